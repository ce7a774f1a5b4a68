// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import rescuecore2.worldmodel.EntityID;
import rescuecore2.worldmodel.Property;
import rescuecore2.worldmodel.properties.EntityRefProperty;
import rescuecore2.worldmodel.properties.IntArrayProperty;
import rescuecore2.worldmodel.properties.IntProperty;
import seu.states.HumanState;

/** A person: where it is (an area, or an agent carrying it), its x, y and its health. */
public abstract class Human extends StandardEntity {
    private final IntProperty x = new IntProperty("x");
    private final IntProperty y = new IntProperty("y");
    private final EntityRefProperty position = new EntityRefProperty("position");
    private final IntArrayProperty positionHistory = new IntArrayProperty("positionHistory");
    private final IntProperty hp = new IntProperty("hp");
    private final IntProperty damage = new IntProperty("damage");
    private final IntProperty buriedness = new IntProperty("buriedness");

    Human(EntityID id) {
        super(id);
        addProperties(x, y, position, positionHistory, hp, damage, buriedness);
    }

    @Override
    public HumanState getState() {
        return (HumanState) super.getState();
    }

    /** Its own x, y if known, else where its position entity is. */
    @Override
    int[] getLocation(StandardWorldModel world) {
        if (x.isDefined() && y.isDefined()) {
            return new int[] {getX(), getY()};
        }
        StandardEntity at = getPosition(world);
        return at == null ? null : at.getLocation(world);
    }

    public int getX() {
        return x.getIntValue();
    }

    public void setX(int v) {
        x.setValue(v);
    }

    public int getY() {
        return y.getIntValue();
    }

    public void setY(int v) {
        y.setValue(v);
    }

    /** The id of the entity it is on or in, null while unknown. */
    public EntityID getPosition() {
        return position.getValue();
    }

    /** The entity it is on or in, from the given world; null while unknown. */
    public StandardEntity getPosition(StandardWorldModel world) {
        return world.getEntity(getPosition());
    }

    public void setPosition(EntityID v) {
        position.setValue(v);
    }

    public boolean isPositionDefined() {
        return position.isDefined();
    }

    public Property getPositionProperty() {
        return position;
    }

    public void setPositionHistory(int[] v) {
        positionHistory.setValue(v);
    }

    public Property getPositionHistoryProperty() {
        return positionHistory;
    }

    public int getHP() {
        return hp.getIntValue();
    }

    public void setHP(int v) {
        hp.setValue(v);
    }

    public boolean isHPDefined() {
        return hp.isDefined();
    }

    public Property getHPProperty() {
        return hp;
    }

    public int getDamage() {
        return damage.getIntValue();
    }

    public void setDamage(int v) {
        damage.setValue(v);
    }

    public boolean isDamageDefined() {
        return damage.isDefined();
    }

    public Property getDamageProperty() {
        return damage;
    }

    public int getBuriedness() {
        return buriedness.getIntValue();
    }

    public void setBuriedness(int v) {
        buriedness.setValue(v);
    }

    public boolean isBuriednessDefined() {
        return buriedness.isDefined();
    }

    public Property getBuriednessProperty() {
        return buriedness;
    }
}
