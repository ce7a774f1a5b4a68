/*
 * A partition covering the direction range startDir to endDir, filled from nodes that callers add
 * to the public nodes list. fillPartitions turns those nodes into roads and paths, then gathers
 * buildings from both. The getters for contained items return copies, while the unseen-building
 * and clearing-path lists are cached on first use. Membership checks resolve a human to its area
 * and test roads or buildings. Neighbour partitions are linked through setNeighbourPartition for
 * the neighbour check.
 */
package seu.utilities.Partition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardWorldModel;

import seu.entities.Node;
import seu.entities.Path;

public class RadialPartition {
	
	private final StandardWorldModel world;
	public final int id;
	public final double startDir;
	public final double endDir;
	/**
	 * Must be filled before fillPartitions runs, since every road and path is found from these
	 * nodes.
	 */
	public List<Node> nodes;
	
	private List<Road> roads;
	
	private List<Building> buildings;
	
	private List<Path> paths;
	
	/**
	 * RadialPartition does not override equals or hashCode, so this set compares by identity and a
	 * repeated setNeighbourPartition with the same object adds nothing.
	 */
	public HashSet<RadialPartition> neighbourPartitions = new HashSet<RadialPartition>();
	
	public RadialPartition(int id, double startDir, double endDir, StandardWorldModel world){
		this.world=world;
		this.id=id;
		this.startDir=startDir;
		this.endDir=endDir;
		this.nodes = new ArrayList<Node>();
		this.roads = new ArrayList<Road>();
		this.buildings = new ArrayList<Building>();
		this.paths = new ArrayList<Path>();
	}
	
	 public void setNeighbourPartition(RadialPartition rp){
		 this.neighbourPartitions.add(rp);
	 }
	 
	 /**
	  * Lists with contains checks drop duplicates and keep first-seen order, so repeated calls add
	  * nothing new. Buildings come from the collected roads and paths, so nodes must be filled
	  * first. A road between two junctions lies on no path, so its buildings come from the road.
	  * worldPaths are the paths of the world state, which is still being built.
	  */
	 public void fillPartitions(List<Path> worldPaths){
		 for(Node node: nodes){
			 for(Road r: node.getConnectedRoads(world))
				 if(!roads.contains(r))
					 roads.add(r);
			 for(Path p: node.getContainedPaths(worldPaths))
				 if(!paths.contains(p))
					 paths.add(p);
		 }
		 
		 for (Road r : roads)
			 for (Building b : r.getState().getConnectedBuildings(world))
				 if (!buildings.contains(b))
					 buildings.add(b);
		 
		 for (Path path : paths) {
			for(Building b : path.getConnectedBuildings())
				if(!buildings.contains(b))
					buildings.add(b);
		}
	 }
	 
	 public List<Building> getContainedBuildings(){
		 // A copy, so callers can change the result without touching the partition's own list.
		 return new ArrayList<Building>(buildings);
	 }
	 
	 /**
	  * Built on the first call and then kept, so a later fillPartitions or change to
	  * specialBuildings does not reach it; callers get the cached list itself, not a copy. Calling
	  * it before fillPartitions caches an empty list.
	  */
	 private List<Building> m_unSeenBuildings = null;
	 public List<Building> getUnSeenBuildings()
	 {
		 if (m_unSeenBuildings == null)
		 {
			 m_unSeenBuildings = new ArrayList<Building>(buildings);
			 m_unSeenBuildings.removeAll(world.getState().specialBuildings);
		 }
		 return m_unSeenBuildings;
	 }
	 
	 /**
	  * Like the unseen-building cache: filled from paths on the first call only and returned
	  * without copying.
	  */
	 private List<Path> m_clearPaths = null;
	 public List<Path> getClearingPaths()
	 {
		 if (m_clearPaths == null)
		 {
			 m_clearPaths = new ArrayList<Path>(paths);
		 }
		 return m_clearPaths;
	 }
	 
	 public List<Path> getContainedPaths(){
		 return new ArrayList<Path>(paths);
	 }
	 
	 public List<Road> getContainedRoads(){
		 return new ArrayList<Road>(roads);
	 }
	 
	 public boolean isInPartition(StandardEntity ro){
		 // A human is judged by the area it stands on; an entity that is neither a human nor an
		 // area, or a human whose position is not an area, gives false.
		 Area mlo = null;
		 if (ro instanceof Human) {
		 	if(((Human)ro).getPosition(world) instanceof Area)
		 		mlo = (Area) ((Human)ro).getPosition(world);
		 } else if (ro instanceof Area) {
			mlo = (Area) ro;
		 }
		 // Contains on these lists is a linear scan, so each check costs time in proportion to the
		 // partition's size.
		 if(mlo instanceof Road){
			 return roads.contains(mlo);
		 }else if (mlo instanceof Building) {
			 return buildings.contains(mlo);
		}
		 return false;
	 }
	 
	 public boolean isInNeighbourPartition(StandardEntity ro){
		 // Only neighbours are tested, not this partition itself, and the first match ends the
		 // loop.
		 for(RadialPartition rp : neighbourPartitions)
		 {
			 if(rp.isInPartition(ro))
				 return true;
		 }
		 return false;
	 }
	 
	 @Override
	public String toString() {
		 return "RadialPartition[" + id + "]";
	}
}
