// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import rescuecore2.worldmodel.EntityID;
import rescuecore2.worldmodel.Property;
import rescuecore2.worldmodel.properties.IntProperty;
import seu.states.FireBrigadeState;
import seu.states.EntityState;

/** A fire brigade: a human with a water tank. */
public class FireBrigade extends Human {
    private final IntProperty water = new IntProperty("water");

    FireBrigade(EntityID id) {
        // Unlike rescuecore2, whose constructor is public, only code in this package can create
        // one.
        super(id);
        addProperties(water);
    }

    public int getWater() {
        return water.getIntValue();
    }

    public void setWater(int v) {
        water.setValue(v);
    }

    public Property getWaterProperty() {
        return water;
    }

    @Override
    public StandardEntityURN getStandardURN() {
        return StandardEntityURN.FIRE_BRIGADE;
    }

    @Override
    protected EntityState makeState() {
        return new FireBrigadeState(this);
    }

    @Override
    public FireBrigadeState getState() {
        return (FireBrigadeState) super.getState();
    }
}
