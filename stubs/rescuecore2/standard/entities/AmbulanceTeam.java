// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import rescuecore2.worldmodel.EntityID;
import seu.states.AmbulanceTeamState;
import seu.states.EntityState;

public class AmbulanceTeam extends Human {
    /**
     * Unlike rescuecore2, whose constructor is public, only code in this package can create one.
     */
    AmbulanceTeam(EntityID id) {
        super(id);
    }

    @Override
    public StandardEntityURN getStandardURN() {
        return StandardEntityURN.AMBULANCE_TEAM;
    }

    @Override
    protected EntityState makeState() {
        return new AmbulanceTeamState(this);
    }

    @Override
    public AmbulanceTeamState getState() {
        return (AmbulanceTeamState) super.getState();
    }
}
