/*
 * Building state for a fire station that keeps its entity as a FireStation.
 */
package seu.states;

import rescuecore2.standard.entities.FireStation;

public class FireStationState extends BuildingState {
	public FireStationState(FireStation me) {
		super(me);
		this.me = me;
	}
	private FireStation me;
}
