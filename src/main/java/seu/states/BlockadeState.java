/*
 * Applies updates to a blockade's properties. Apexes take the whole array, while position (wrapped
 * as an EntityID), repair cost, X and Y take only the first element. Any other property goes to
 * EntityState.
 */
package seu.states;

import rescuecore2.standard.entities.Blockade;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;
import rescuecore2.worldmodel.Property;

/*
 * Blockade
 */
public class BlockadeState extends EntityState {

	private Blockade me;
	
	public BlockadeState(Blockade me) {
		super(me);
		this.me = me;
	}
	
	public void setProperty( StandardWorldModel model, int time, Property type, int[] value) {
		if( type == me.getApexesProperty())
			me.setApexes(value);
		else if( type == me.getPositionProperty())
			me.setPosition(new EntityID(value[0]));
		else if( type == me.getRepairCostProperty())
			me.setRepairCost( value[0]);
		else if( type == me.getXProperty())
			me.setX( value[0]);
		else if( type == me.getYProperty())
			me.setY( value[0]);
		else
			super.setProperty(model, time, type, value);
	}
}
