/*
 * Wraps a police office in building state, keeping a typed reference to it.
 */
package seu.states;

import rescuecore2.standard.entities.PoliceOffice;

public class PoliceOfficeState extends BuildingState {

    private PoliceOffice me;

    public PoliceOfficeState(PoliceOffice me) {
        super(me);
        this.me = me;
    }

}
