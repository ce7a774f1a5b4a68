/*
 * Building state for an ambulance centre, adding nothing to BuildingState.
 */
package seu.states;

import rescuecore2.standard.entities.AmbulanceCentre;

public class AmbulanceCentreState extends BuildingState
{

	private AmbulanceCentre me;

	public AmbulanceCentreState( AmbulanceCentre me)
	{
		super(me);
		
	}
}
