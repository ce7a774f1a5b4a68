/*
 * Base for map partitions built from a set of paths. The constructor derives the partition's roads
 * and nodes from those paths, and makes an Entrance for each contained node whose neighbour entity
 * is a building. Subclasses decide membership through isInPartition. Entrances are built during
 * construction and call back into this object, so the field order in the constructor matters.
 */
package seu.utilities.Partition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardWorldModel;

import seu.entities.Node;
import seu.entities.Path;
import seu.utilities.AgentUtil;

public abstract class MapPartition implements PartitionConstants{

	public final int id;
	
	protected HashSet<Path> paths;
	protected HashSet<Road> roads;
	protected HashSet<Node> nodes;
	
	/** Nodes of the partition whose neighbour is a building */
	protected List<Entrance> entrances;
	protected final StandardWorldModel world;
	protected boolean isBoundary;
	
//////////////////////////////////////////////////////////////////////////////////////
//////////////////////// Constructors /////////////////////////////////
/////////////////////////////////////////////////////////////////////////////////////	

	public MapPartition(int id, Boolean isBoundary, HashSet<Path> paths, StandardWorldModel world) {
		super();
		this.id=id;
		this.world = world;
		this.paths = paths;
		// isBoundary is a Boolean unboxed into a boolean, so passing null throws a
		// NullPointerException.
		this.isBoundary = isBoundary;
		// world and paths must be assigned before these calls, since each Entrance reads
		// partition.world and calls getConnectedPaths on this partly built object.
		initialRoads();
		initialEntrances();
	}
	
	public abstract boolean isInPartition(StandardEntity entity);
	
	public HashSet<Path> getConnectedPaths(Node checkNode) {
		// A path counts as connected when any of its nodes returns from me().getLine() the very
		// same object that checkNode does, because == compares references. With no match the
		// method returns null, not an empty set.
		HashSet<Path> connectedPaths = new HashSet<Path>();
		for(Path path: paths){
			HashSet<Node> nodes = path.getContainedNodes();
			boolean isConnected=false;
			for(Node node: nodes){
				if(node.me().getLine() == checkNode.me().getLine()){
					isConnected=true;
					break;
				}
			}
			if(isConnected)
				connectedPaths.add(path);
		}
		if(connectedPaths.size()==0)
			return null;
		return connectedPaths;
	}
	
	public Road getConnectedRoads(Node checkNode){
		// Returns the neighbour only when it resolves to a Road; a building neighbour or an ID the
		// world does not know gives null.
		if( world.getEntity(checkNode.me().getNeighbour()) instanceof Road)
			return (Road) world.getEntity(checkNode.me().getNeighbour());
		return null;
	}

	private void initialRoads(){
		roads = new HashSet<Road>();
		nodes = new HashSet<Node>();
		// With null paths both sets stay empty, so roads and nodes are never null after
		// construction.
		if(paths==null) return;
		for(Path path: paths) {
			roads.addAll(path.getContainedRoads());
			nodes.addAll(path.getContainedNodes());
		}
	}
	
	private void initialEntrances() {
		entrances = new ArrayList<Entrance>();
		if(paths==null) return;
		ArrayList<Node> nodesInPartition = new ArrayList<Node>();
		for(Path path: paths) {
			nodesInPartition.addAll(path.getContainedNodes());
		}
		for (Node node : nodesInPartition) {
			if( world.getEntity(node.me().getNeighbour()) instanceof Building){
				// The id is the number of entrances created so far, so ids run 0, 1, 2 in node
				// order before the sort.
				Entrance et = new Entrance(entrances.size(), node, this);
				entrances.add(et);
			}
		}
		Collections.sort(entrances, AgentUtil.entranceIdComparator);
	}
	
//////////////////////////////////////////////////////////////////////////////////////
///////////////////////// Getter & Setter /////////////////////////////
//////////////////////////////////////////////////////////////////////////////////////	
	
	public HashSet<Path> getContainedPaths(){
		return paths;
	}
	
	public HashSet<Road> getContainedRoads(){
		return roads;
	}
	
	public List<Entrance> getEntrances() {
		return entrances;
	}

	@Override
	public String toString() {
		String result = "partition id:" + id+ "\t  ";
		result += roads.iterator().next();
		return result;
	}
}
