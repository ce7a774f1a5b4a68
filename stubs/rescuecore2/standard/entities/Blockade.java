// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import java.awt.Shape;

import rescuecore2.worldmodel.EntityID;
import rescuecore2.worldmodel.Property;
import rescuecore2.worldmodel.properties.EntityRefProperty;
import rescuecore2.worldmodel.properties.IntArrayProperty;
import rescuecore2.worldmodel.properties.IntProperty;
import seu.states.BlockadeState;
import seu.states.EntityState;

/** Rubble on an area: its outline, the area it lies on, its centre and the cost to clear it. */
public class Blockade extends StandardEntity {
    private final IntProperty x = new IntProperty("x");
    private final IntProperty y = new IntProperty("y");
    private final EntityRefProperty position = new EntityRefProperty("position");
    private final IntArrayProperty apexes = new IntArrayProperty("apexes");
    private final IntProperty repairCost = new IntProperty("repairCost");

    /**
     * Unlike rescuecore2, whose constructor is public, only code in this package can create one.
     */
    Blockade(EntityID id) {
        super(id);
        addProperties(x, y, position, apexes, repairCost);
    }

    @Override
    public StandardEntityURN getStandardURN() {
        return StandardEntityURN.BLOCKADE;
    }

    @Override
    protected EntityState makeState() {
        return new BlockadeState(this);
    }

    @Override
    int[] getLocation(StandardWorldModel world) {
        return x.isDefined() && y.isDefined() ? new int[] {x.getIntValue(), y.getIntValue()} : null;
    }

    /**
     * Unlike rescuecore2's Blockade, there is no public getX or getY here, so x and y are read
     * only through getLocation or the property objects.
     */
    public void setX(int v) {
        x.setValue(v);
    }

    public Property getXProperty() {
        return x;
    }

    public void setY(int v) {
        y.setValue(v);
    }

    public Property getYProperty() {
        return y;
    }

    public EntityID getPosition() {
        return position.getValue();
    }

    public void setPosition(EntityID v) {
        position.setValue(v);
    }

    public Property getPositionProperty() {
        return position;
    }

    public int[] getApexes() {
        return apexes.getValue();
    }

    public void setApexes(int[] v) {
        apexes.setValue(v);
    }

    public Property getApexesProperty() {
        return apexes;
    }

    public int getRepairCost() {
        return repairCost.getIntValue();
    }

    public void setRepairCost(int v) {
        repairCost.setValue(v);
    }

    public Property getRepairCostProperty() {
        return repairCost;
    }

    /** The outline as a polygon (empty while the apexes are unknown). */
    public Shape getShape() {
        return polygon(getApexes());
    }
}
