// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import rescuecore2.worldmodel.EntityID;
import seu.states.PoliceForceState;
import seu.states.EntityState;

public class PoliceForce extends Human {
    /**
     * Package-private here, public in rescuecore2.
     */
    PoliceForce(EntityID id) {
        super(id);
    }

    @Override
    public StandardEntityURN getStandardURN() {
        return StandardEntityURN.POLICE_FORCE;
    }

    /**
     * No such method in rescuecore2.
     */
    @Override
    protected EntityState makeState() {
        return new PoliceForceState(this);
    }

    @Override
    public PoliceForceState getState() {
        return (PoliceForceState) super.getState();
    }
}
