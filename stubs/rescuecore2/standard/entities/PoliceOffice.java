// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import rescuecore2.worldmodel.EntityID;
import seu.states.PoliceOfficeState;
import seu.states.EntityState;

public class PoliceOffice extends Building {
    /**
     * Package-private here, public in rescuecore2.
     */
    PoliceOffice(EntityID id) {
        super(id);
    }

    @Override
    public StandardEntityURN getStandardURN() {
        return StandardEntityURN.POLICE_OFFICE;
    }

    /**
     * No such method in rescuecore2.
     */
    @Override
    protected EntityState makeState() {
        return new PoliceOfficeState(this);
    }

    @Override
    public PoliceOfficeState getState() {
        return (PoliceOfficeState) super.getState();
    }
}
