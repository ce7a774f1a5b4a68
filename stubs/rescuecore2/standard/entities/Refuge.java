// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import rescuecore2.worldmodel.EntityID;
import seu.states.RefugeState;
import seu.states.EntityState;

public class Refuge extends Building {
    /**
     * Package-private here, public in rescuecore2.
     */
    Refuge(EntityID id) {
        super(id);
    }

    @Override
    public StandardEntityURN getStandardURN() {
        return StandardEntityURN.REFUGE;
    }

    /**
     * No such method in rescuecore2.
     */
    @Override
    protected EntityState makeState() {
        return new RefugeState(this);
    }

    @Override
    public RefugeState getState() {
        return (RefugeState) super.getState();
    }
}
