/*
 * Holds state for a fire brigade on top of the human state: how much water it has, the distance to
 * its target building and the building and fire site that the center assigned to it. The water
 * property is taken out of setProperty, and every other property goes on to HumanState.
 */
package seu.states;

import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.Property;

import seu.utilities.FireSite;

public class FireBrigadeState extends HumanState {
	
	public FireBrigadeState(FireBrigade me) {
		super(me);
		this.me = me;
	}
	/**
	 * Typed as FireBrigade so getWaterProperty can be reached. The constructor sets it after
	 * super, so it is null while the superclass constructor runs.
	 */
	private FireBrigade me;
	
	public boolean isTargetAssigned = false;
	
	/**
	 * A cached value that only changes when setDistanceToTargetBuilding is called, so it can be
	 * stale once the brigade moves.
	 */
	int m_distanceToTargetBuilding;
	
	public int getDistanceToTargetBuilding() {
		return m_distanceToTargetBuilding;
	}
	
	public void setDistanceToTargetBuilding(StandardWorldModel world, Building b) {
		m_distanceToTargetBuilding = world.getDistance(me, b);
	}
	private int m_waterQuantity;
	public int getWaterQuantity() {
		return m_waterQuantity;
	}
	public void setWaterQuantity(int value) {
		m_waterQuantity = value;
	}
	
	
	private Building m_centerAssignedTarget = null;
	public void setCenterAssignedTarget(Building target) {
		m_centerAssignedTarget = target;
	}
	
	public Building getCenterAssignedTarget() {
		return m_centerAssignedTarget;
	}
	
	@Override
	public void setProperty(StandardWorldModel world, int time, Property type, int[] value) {
		if (type == me.getWaterProperty()) {
			setWaterQuantity(value[0]);
		} else {
			super.setProperty(world, time, type, value);
		}
	}
	
	private FireSite m_centerAssigned = null;
	private int m_centerAssignedTime;
	
	public void setCenterAssignedFireSite(FireSite fs, int time) {
		m_centerAssigned = fs;
		m_centerAssignedTime = time;
	}

	public FireSite getCenterAssignedFireSite() {
		return m_centerAssigned;
	}
}
