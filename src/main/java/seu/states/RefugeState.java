/*
 * Wraps a refuge in building state, keeping a typed reference to it.
 */
package seu.states;

import rescuecore2.standard.entities.Refuge;

public class RefugeState extends BuildingState {

    private Refuge me;

    public RefugeState(Refuge me) {
        super(me);
        this.me = me;
    }
}
