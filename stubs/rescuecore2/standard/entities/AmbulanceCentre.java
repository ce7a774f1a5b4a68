// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import rescuecore2.worldmodel.EntityID;
import seu.states.AmbulanceCentreState;
import seu.states.EntityState;

public class AmbulanceCentre extends Building {
    /**
     * Unlike rescuecore2, whose constructor is public, only code in this package can create one.
     */
    AmbulanceCentre(EntityID id) {
        super(id);
    }

    @Override
    public StandardEntityURN getStandardURN() {
        return StandardEntityURN.AMBULANCE_CENTRE;
    }

    @Override
    protected EntityState makeState() {
        return new AmbulanceCentreState(this);
    }

    @Override
    public AmbulanceCentreState getState() {
        return (AmbulanceCentreState) super.getState();
    }
}
