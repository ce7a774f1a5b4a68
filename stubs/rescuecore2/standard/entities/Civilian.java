// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import rescuecore2.worldmodel.EntityID;
import seu.states.CivilianState;
import seu.states.EntityState;

public class Civilian extends Human {
    /**
     * Unlike rescuecore2, whose constructor is public, only code in this package can create one.
     */
    Civilian(EntityID id) {
        super(id);
    }

    @Override
    public StandardEntityURN getStandardURN() {
        return StandardEntityURN.CIVILIAN;
    }

    @Override
    protected EntityState makeState() {
        return new CivilianState(this);
    }

    @Override
    public CivilianState getState() {
        return (CivilianState) super.getState();
    }
}
