/*
 * Holds a police force's clearing state: its current, previous and next target areas, the center's
 * first and second assigned targets with the time of the first, the clearing partitions, and a map
 * and list of blocked paths. The map and list start null and exist only after initBlkPath.
 * getDirectDistance measures how far the agent is from a path, with 0 meaning it is already on it.
 */
package seu.states;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Edge;
import rescuecore2.standard.entities.PoliceForce;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardWorldModel;

import seu.entities.BlockedPath;
import seu.entities.Path;
import seu.utilities.AgentUtil;
import seu.utilities.Partition.RadialPartition;

public class PoliceForceState extends HumanState {

	public PoliceForceState(PoliceForce me) {
		super(me);
		this.me = me;
	}

	private PoliceForce me;

	
	/**
	 * Orders by value, highest first; equal values compare as equal.
	 */
	static public class blockedPathComparator implements Comparator<BlockedPath> {
		@Override
		public int compare(BlockedPath o1, BlockedPath o2) {
			if (o1.getValue() > o2.getValue()) {
				return -1;
			} else if (o1.getValue() == o2.getValue()) {
				return 0;
			} else {
				return +1;
			}
		}
	}
	
	public Area myCurrentTarget = null;
	public Area lastTarget = null; //target for previous cycle
	public Area nextTarget = null;
	public Map<Path, BlockedPath> mapBlockedPaths;
	public RadialPartition myClearPartition = null;
	public List<RadialPartition> clearPartitions;
	protected Area m_centerAssigned;
	protected Area m_centerSecondAssigned;
	/**
	 * Stays -1 until setCenterAssignedTarget is first called.
	 */
	private int m_centerAssignedTime = -1;
	
	public int getCenterAssignedTime(){
		return m_centerAssignedTime;
	}

	public void setCenterAssignedTarget(Area target, int time) {
		m_centerAssigned = target;
		m_centerAssignedTime = time;
	}
	
	public Area getCenterAssignedTarget() {
		return m_centerAssigned;
	}	
	
	public void setCenterSecondAssignedTarget(Area target) {		
		m_centerSecondAssigned = target;
	}
	
	public Area getCenterSecondAssignedTarget() {
		return m_centerSecondAssigned;
	}

	
	/**
	 * Replaces both with new empty collections, dropping any blocked paths recorded before.
	 */
	public void initBlkPath() {
		mapBlockedPaths = new HashMap<Path, BlockedPath>();
		blockedPaths = new ArrayList<BlockedPath>();
	}
	
	public Path targetPath = null;
	public List<BlockedPath> blockedPaths;
	
	/**
	 * A building position is swapped for a road beside it. The loop keeps overwriting mlo, so the
	 * last passable road edge is used, where outsidePosition uses the first. If the agent is on
	 * the path the result is 0. Otherwise it is the smaller straight-line distance to the path's
	 * head node or tail node.
	 */
	public int getDirectDistance(Path p, StandardWorldModel world) {
		Area mlo = null;
		if (me.getPosition(world) instanceof Area){
			mlo = (Area)me.getPosition(world);
		}

		if(mlo instanceof Building){
			for(Edge eg : ((Building) mlo).getEdges()){
				if(eg.isPassable() && world.getEntity(eg.getNeighbour()) instanceof Road){
					mlo = (Road) world.getEntity(eg.getNeighbour());
				}
			}
		}
		
		if (p.isOnPath(mlo)) return 0;
		return Math.min(AgentUtil.distance(me, p.getHeadNode()), AgentUtil.distance( me, p.getTailNode()));
	}
	
	public double randomCoef = 0;	
}
