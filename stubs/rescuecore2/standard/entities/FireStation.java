// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import rescuecore2.worldmodel.EntityID;
import seu.states.FireStationState;
import seu.states.EntityState;

public class FireStation extends Building {
    /**
     * Package-private here, public in rescuecore2.
     */
    FireStation(EntityID id) {
        super(id);
    }

    @Override
    public StandardEntityURN getStandardURN() {
        return StandardEntityURN.FIRE_STATION;
    }

    /**
     * No such method in rescuecore2.
     */
    @Override
    protected EntityState makeState() {
        return new FireStationState(this);
    }

    @Override
    public FireStationState getState() {
        return (FireStationState) super.getState();
    }
}
