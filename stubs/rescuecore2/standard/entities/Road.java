// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import rescuecore2.worldmodel.EntityID;
import seu.states.EntityState;
import seu.states.RoadState;

public class Road extends Area {
    /**
     * Package-private here, public in rescuecore2.
     */
    Road(EntityID id) {
        super(id);
    }

    @Override
    public StandardEntityURN getStandardURN() {
        return StandardEntityURN.ROAD;
    }

    /**
     * No such method in rescuecore2.
     */
    @Override
    protected EntityState makeState() {
        return new RoadState(this);
    }

    @Override
    public RoadState getState() {
        return (RoadState) super.getState();
    }
}
