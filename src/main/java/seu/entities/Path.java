/*
 * Groups a chain of roads into an ordered path and answers questions about it: which roads lie
 * beyond its two ends, which nodes and buildings touch it, whether it is blocked, and how far it
 * can be travelled from each end. A path is built in one of two ways. extractRoadsToOnePath_remove
 * grows greedily from a seed road out of a set it consumes. cartographerPath walks outward in both
 * directions from a road with two road nodes. Both finish in a generatePath overload. The static
 * world is shared by all instances and read by isNeighborRoad, so a world must be set before any
 * neighbour test runs.
 */
package seu.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Edge;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

import seu.states.RoadState;
import seu.utilities.AgentUtil;
import seu.utilities.ConstantConditions;

public class Path {
	public int id; // sub-region id
	/**
	 * Shared by every Path and overwritten by each constructor and by extractRoadsToOnePath_remove.
	 */
	private static StandardWorldModel world;
	// contained elements
	private LinkedList<Road> roads;
	private HashSet<Node> nodes; //related node , not contained 
	private HashSet<Building> connectedBuildings; // connected buildings
	
	
	/**
	 * Creates an empty path; assigning world here replaces the world seen by every other Path.
	 */
	public Path(int id, StandardWorldModel world){
		this.id = id;
		this.headNode = null;
		this.tailNode = null;
		this.roads = new LinkedList<Road>();
		this.nodes = new HashSet<Node>();
		this.connectedBuildings = new HashSet<Building>();
		this.world = world;
	}
	
	/**
	 * Copies the fields of a freshly extracted path, removing the used roads from srcRoads. An
	 * empty srcRoads makes the extraction return null, so the first field read throws
	 * NullPointerException.
	 */
	public Path(int id, HashSet<Road> srcRoads, StandardWorldModel world){
		Path path = extractRoadsToOnePath_remove(id, srcRoads, world);
		this.id = path.id;
		this.headNode = path.headNode;
		this.tailNode = path.tailNode;
		this.roads = path.roads;
		this.nodes = path.nodes;
		this.connectedBuildings = path.connectedBuildings;
		this.world = world;
	}
	
	private Road headNode = null;
	private Road tailNode = null;
	/**
	 * Route caches, filled lazily by toRoute and kept in step with the end roads by reverse.
	 */
	private ArrayList<EntityID> headToTailRoute = null;
	private ArrayList<EntityID> tailToHeadRoute = null;
	private Road m_center;
	/**
	 * The middle road by index, cached on first call: 5 roads give index 2, 4 roads also index 2.
	 * The cached value is not recomputed later, and an empty road list throws on the first call.
	 */
	public Road getCenter() {
		if(m_center == null){
			m_center = roads.get(roads.size()/2);
		}
		return m_center;
	}
	
	public String toString(){
		return new StringBuilder("Path [id = ").append(this.id).append("  center = ")
				.append(this.getCenter()).append("]").toString();
	}
	
	//convenience for traverse Path
	public int headIndex = -1; //related to current WorldInfo
	public int tailIndex = -1; //related to current WorldInfo
	//Blocked APIs
	private boolean oneEndDead = false;
	public void setOneEndDead(){oneEndDead = true;}
	public boolean isOneEndDead(){return oneEndDead;}
	public boolean isBlocked(){
		// Any road dropped by the passable filter marks the whole path as blocked.
		if(ConstantConditions.PASSABLE_C.extract(roads, world).size() < roads.size())  return true;
		return false;
		//return true if at least one Road(entity) in the Path is blocked.
	}
	private boolean m_allRoadsKnown = false;
	/**
	 * Only a true result is cached, so a path with unknown roads is rescanned on every call until
	 * all its roads are known.
	 */
	public boolean allRoadsKnown(){//maybe false if out of the perceive range. 
		//once return true, no need to loop any more. To speed up.
		if(m_allRoadsKnown) return m_allRoadsKnown;
		
		for(Road rd : roads){
			if(rd.getState().getCondition() == RoadState.CONDITION_UNKNOWN){
				return false;	
			}
		}
		m_allRoadsKnown = true;
		return m_allRoadsKnown;
	}
	
	public boolean isPassed(){
		//return true if it have been passed
		if(ConstantConditions.HAS_NOT_BEEN_PASSED_C.extract(roads).size() < roads.size())  return true;
		return false;
	}
	
	
	
	public boolean isOnPath(Node n1, Node n2){
		if(nodes.contains(n1) && nodes.contains(n2)){
			return true;
		}else{
			return false;
		}
	}
	//TODO: Add Building version
	private ArrayList<Edge> edges;
	/**
	 * Matches a contained road or a passable edge of one; the edge list is collected once, on the
	 * first call, and reused afterwards.
	 */
	public boolean isOnPath(StandardEntity mlo){
		if(mlo == null)
			return false;
		if(edges == null){
			edges = new ArrayList<Edge>();
			for(Road rd : roads){
				for(Edge eg : rd.getEdges()){
					if(eg.isPassable()){
						edges.add(eg);
					}
				}
			}
		}
		if(edges.contains(mlo) || roads.contains(mlo)){
			return true;
		}else{
			return false;
		}
	}
	

	public boolean isNeighbourPath(Path path){
		// Two paths are neighbours when this path's nodes include the other path's head or tail
		// end.
		if(nodes.contains(path.getHeadNode()) || nodes.contains(path.getTailNode()))
			return true;
		else
			return false;
	}
	
	/**
	 * Convert some roads to a Path, using side effect.
	 * if augument passed, the arguments will be be changed.
	 * @param id
	 * @param srcRoads
	 * @param world
	 * @return
	 */
	public static Path extractRoadsToOnePath_remove (int id, HashSet<Road> srcRoads, StandardWorldModel world){
		// Returns null for an empty set; otherwise every road taken into the path is removed from
		// srcRoads.
		if(srcRoads.isEmpty()) 	return null;
		Path.world = world;
		HashSet<Road> resultSet = new HashSet<Road>();
		Path resultPath = null;
		HashSet<Road> headNeighborRoads = null;
		HashSet<Road> tailNeighborRoads = null;
		// The seed is whichever road the set iterates first, so repeated calls on the same roads
		// may start elsewhere.
		Road oneOfSrcRoads = new ArrayList<Road>(srcRoads).get(0);
		if(srcRoads.contains(oneOfSrcRoads)){
			srcRoads.remove(oneOfSrcRoads);
		}
		resultSet.add(oneOfSrcRoads);
		// These neighbour sets only decide whether growth is possible at all; the growth itself is
		// chosen by chooseExpandRoad.
		headNeighborRoads = getNeighborInSrcRoads( 
				oneOfSrcRoads.getState().getConnectedRoads(0, world), srcRoads);
		tailNeighborRoads = getNeighborInSrcRoads( 
				oneOfSrcRoads.getState().getConnectedRoads(1, world), srcRoads );
		
		if((headNeighborRoads != null && !headNeighborRoads.isEmpty()) || (tailNeighborRoads != null && !tailNeighborRoads.isEmpty()) ){
			Road currentHeadRoad = oneOfSrcRoads;
			Road currentTailRoad = oneOfSrcRoads;
			boolean headNull = false; boolean tailNull = false;
			// Each pass can add one road per side, so the loop stops at 11 or 12 roads: at size 10
			// it still enters and may reach 12, while at size 11 it stops.
			int maxCapacity = 10;
			//TODO: Judge Blocked Roads, Verified this method please.
			while(!(headNull && tailNull) && resultSet.size() <= maxCapacity ){
				Road cer;
				if( !headNull){
					// Both cursors start on the seed. The first call extends it toward one side,
					// and the second call then sees that ancestor and extends the seed toward the
					// other side.
					cer = chooseExpandRoad(currentHeadRoad, srcRoads, resultSet, world);
					if(cer != null){
						resultSet.add(cer);
						currentHeadRoad = cer;
						srcRoads.remove(cer);
					} else {
						headNull = true;
					}
				}
				if(!tailNull){
					cer = chooseExpandRoad(currentTailRoad, srcRoads, resultSet, world);
					if(cer != null){
						resultSet.add(cer);
						currentTailRoad = cer;
						srcRoads.remove(cer);
					} else {
						tailNull = true;
					}
				}
			}
			if(!resultSet.isEmpty())
				resultPath = generatePath(id, resultSet, world);
		}else{
			resultPath = generatePath(id, resultSet, world);
		}
		return resultPath;
	}
	
	/**
	 * Convert some roads to a Path; A path is formated like 'pre-+-+-+[Start]+-+-+-sur'
	 * if argument is passed, the argument will be be changed.
	 * @param id
	 * @param srcRoads
	 * @param world
	 * @return
	 */
	public static Path cartographerPath (int id, HashSet<Road> srcRoads, StandardWorldModel world){
		// Returns null when the set is empty, when no start road has two road nodes, or when a
		// walk reaches a null road. Removal from srcRoads happens as roads are visited, so it
		// persists even when null is returned.
		if(srcRoads.isEmpty()) 	return null;
		
		ArrayList<Road> preLink = new ArrayList<Road>();
		ArrayList<Road> sufLink = new ArrayList<Road>();
		Road pathSt;
		Road cloneSt;
		boolean oneLinkcheck = false;
		
		//create path from start to end;
		ArrayList<Road> mRoads = new ArrayList<Road>(srcRoads);
		int index = 0;
		pathSt = mRoads.get(index);
		// find a start road with exactly two road nodes, dropping dead ends on the way
		while(pathSt.getState().m_roadnode.size()!=2&&index<mRoads.size()-1){
			if(pathSt.getState().m_roadnode.size()==1){srcRoads.remove(pathSt);}
			index++;
			pathSt=mRoads.get(index);
		}
		srcRoads.remove(pathSt);
		
		if(pathSt.getState().m_roadnode.size() != 2 ) return null;
		
		//add preLink and sufLink for cartographer
		//preLink
		cloneSt = pathSt;
		if(cloneSt.getState().getPointTail(world) == null) return null;
		
		// The road next to the start's tail point seeds the list, so the first getOtherEndNode
		// step has a previous road to turn away from.
		preLink.add((Road) cloneSt.getState().getPointTail(world).getNeighborhood(world));
		// Moves one road at a time away from the previous one. The flag is set only when the
		// reached road has at least one road node and not exactly two, so such a road ends the
		// walk.
		while(oneLinkcheck == false){
			preLink.add(cloneSt);
			srcRoads.remove(cloneSt);
			//if forward is blocked
			cloneSt = cloneSt.getState().getOtherEndNode(preLink.get(preLink.size()-2), world);
			if(cloneSt == null) return null;
			for(Node nd : cloneSt.getState().m_roadnode){
				if(cloneSt.getState().m_roadnode.size() != 2){
					oneLinkcheck = true;
				}
			}
		}
		// After appending the terminal road, the start and the seed neighbour are taken out,
		// leaving only the roads beyond the start up to the terminal.
		preLink.add(cloneSt);
		srcRoads.remove(cloneSt);
		preLink.remove(pathSt);
		preLink.remove((Road) pathSt.getState().getPointTail(world).getNeighborhood(world));
		
		//sufLink
		oneLinkcheck = false;
		// Same walk in the other direction, seeded from the road next to the start's head point.
		cloneSt = pathSt;
		sufLink.add((Road) cloneSt.getState().getPointHead(world).getNeighborhood(world));
		while(oneLinkcheck == false){
			sufLink.add(cloneSt);
			srcRoads.remove(cloneSt);
			//if forward is blocked
			cloneSt = cloneSt.getState().getOtherEndNode(sufLink.get(sufLink.size()-2), world);
			if(cloneSt == null) return null;
			for(Node nd : cloneSt.getState().m_roadnode){
				if(cloneSt.getState().m_roadnode.size() !=2){
					oneLinkcheck = true;
				}
			}
		}
		
		sufLink.remove(pathSt);
		sufLink.remove((Road) pathSt.getState().getPointHead(world).getNeighborhood(world));
		sufLink.add(cloneSt);
		srcRoads.remove(cloneSt);
		
		//path is generated.
		return generatePath(id,pathSt, preLink, sufLink, world);
		
		
	}
	/**
	 * Orders the roads as preLink reversed, then the start, then sufLink. With preLink [a,b,T1]
	 * and sufLink [c,T2] this gives T1,b,a,start,c,T2, and the end roads are the first and last
	 * contained roads.
	 */
	private static Path generatePath(int id, Road pathSt,
			ArrayList<Road> preLink, ArrayList<Road> sufLink, StandardWorldModel world) {
		Path ans = new Path(id, world);
		
		ans.roads.clear();
		ans.roads.addFirst(preLink.get(preLink.size()-1));
		for(int i = preLink.size() - 2 ; i >= 0; i--){
			ans.roads.addLast(preLink.get(i));
		}
		ans.roads.addLast(pathSt);
		for(int i = 0; i < sufLink.size(); i++){
			ans.roads.addLast(sufLink.get(i));
		}
		for(Road rd : ans.roads){
			ans.connectedBuildings.addAll(rd.getState().getConnectedBuildings(world));
		}
		for(Road rd : ans.roads){
			ans.nodes.addAll(rd.getState().m_node);
		}
		ans.headNode = ans.roads.getFirst();
		ans.tailNode = ans.roads.getLast();
		return ans;
	}

	/**
	 * Picks the next road to add next to curRoad, or null. The side to grow is the one without a
	 * neighbour already in haveRoads. When neither side has one, it is the side of the first
	 * srcRoads neighbour found, and HEAD if there is none. When both sides have one, nothing can
	 * be added.
	 */
	private static Road chooseExpandRoad(Road curRoad, HashSet<Road> srcRoads, HashSet<Road> haveRoads, StandardWorldModel world){
		Road result = null;
		// Starting at the minimum lets the first acceptable candidate win.
		int maxDistance = Integer.MIN_VALUE;
		
		if(srcRoads == null || haveRoads == null || !haveRoads.contains(curRoad)){
			return null;
		}
		int HEAD = 0;
		int TAIL = 1;
		int i_searchNode = 0;
		boolean haveHeadAncestor = false;
		boolean haveTailAncestor = false;
		//judge CanExpand, if ancestor on both sides, can't expand
		for(Road rd: haveRoads){
			if(isNeighborRoad(curRoad, rd, HEAD)){
				haveHeadAncestor = true;
			}else if (isNeighborRoad(curRoad, rd, TAIL)){
				haveTailAncestor = true;
			}
		}
		//judge cardinalDirection; HEAD<->0, TAIL<->1
		if(!haveHeadAncestor && !haveTailAncestor){
			//search which roads are in scrRoads
			for(Road rd : srcRoads){
				if(isNeighborRoad(curRoad, rd, HEAD)){
					i_searchNode = HEAD;
					break;
				} else if(isNeighborRoad(curRoad, rd, TAIL)){
					i_searchNode = TAIL;
					break; 
				}
			}	
		} else if(!haveHeadAncestor){
			i_searchNode = HEAD;
		}else if(!haveTailAncestor){
			i_searchNode = TAIL;
		}else{
			return null; //can not expand toward head or tail
		}
		
		HashSet<Road> haveRoadsEcCurrent = new HashSet<Road>(haveRoads);
		haveRoadsEcCurrent.remove(curRoad);
		for(Road rd : srcRoads){
			if(isNeighborRoad(curRoad, rd, i_searchNode )){
				//judge isloop
				boolean isLoop = false;
				// A candidate touching any other road already taken would close a loop, so it is
				// rejected.
				for(Road road: haveRoadsEcCurrent){
					if(isNeighborRoad(rd, road, HEAD) || 
							isNeighborRoad(rd, road, TAIL) ){
						isLoop = true;
						break;
					}
				}
				//judge distance
				if(!isLoop && world.getDistance(curRoad.getID(), rd.getID()) > maxDistance){
					maxDistance = world.getDistance(curRoad.getID(), rd.getID());
					result = rd;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Reads the static world, so a Path must have been constructed, or roads extracted, first.
	 */
	public static boolean isNeighborRoad(Road originRoad, Road checkedRoad, int HEAD_TAIL) {
		// Compares by entity ID against the roads connected on the given side, 0 for head and 1
		// for tail.
		List<Road> neighbors = originRoad.getState().getConnectedRoads(HEAD_TAIL, world);
		boolean isNeighbor = false;
		for(Road rd : neighbors){
			if(rd.getID().equals(checkedRoad.getID())){
				isNeighbor = true; break;
			}
		}
		return isNeighbor;
	}
	
	/**
	 * Returns null if either argument is null. Matches are made by integer ID, so the returned
	 * roads are the srcRoads instances, not those in nei.
	 */
	private static HashSet<Road> getNeighborInSrcRoads(List<Road> nei, HashSet<Road> srcRoads){
		HashSet<Road> result = new HashSet<Road>();
		if(nei == null || srcRoads == null)	return null;
		HashMap<Integer, Road> M_idToRoad= new HashMap<Integer, Road>();
		for(Road rd : srcRoads){
			M_idToRoad.put(rd.getID().getValue(), rd);
		}
		for(Road rd : nei){
			Road returnRD = M_idToRoad.get(rd.getID().getValue());
			if( returnRD != null && !result.contains(returnRD)){
				result.add(returnRD);
			}
		}
		return result;
	}
	
	/**
	 * Finds the end roads of an unordered road set, then orders the set by chaining adjacent
	 * roads. A road lacking a neighbour on a side is an end on that side: the first end found sets
	 * headNode and headRoad, the second sets tailNode. A single road gets both from its own two
	 * points.
	 */
	public static Path generatePath(int id, HashSet<Road> containedRoads, StandardWorldModel world){
		Path path = new Path(id, world);
		
		path.roads.addAll(containedRoads);
		Road headRoad = null;
		for(Road rd : path.roads){
			Node head = rd.getState().getPointHead(world);
			Node tail = rd.getState().getPointTail(world);
			path.nodes.add(head);
			path.nodes.add(tail);
			//judge it's headNode and TailNode
			boolean haveHeadNeighbor = false;
			boolean haveTailNeighbor = false;
			for(Road road : path.roads){
				// Because of the else-if, a road adjacent to the same road on both sides counts
				// only as a head neighbour.
				if(rd != road && isNeighborRoad(rd, road, 0)){
					haveHeadNeighbor = true;
				}else if (rd != road && isNeighborRoad(rd, road, 1)){
					haveTailNeighbor = true;
				}
			}
			try{
				if(!haveHeadNeighbor){
					if(path.headNode == null){
						path.headNode = (Road) rd.getState().getPointHead(world).getNeighborhood(world);
						headRoad = rd;
					}else{
						if(path.tailNode != null){
							// A third end raises an exception that is caught and printed; the rest
							// of that road's ends are skipped, but its buildings are still added.
							throw new Exception();
						}else{
							path.tailNode = (Road) rd.getState().getPointHead(world).getNeighborhood(world);
						}
					}
				}
				if(!haveTailNeighbor){
					if(path.headNode == null){
						path.headNode = (Road) rd.getState().getPointTail(world).getNeighborhood(world);
						headRoad = rd;
					}else{
						if(path.tailNode != null){
							throw new Exception();
						}else{
							path.tailNode = (Road) rd.getState().getPointTail(world).getNeighborhood(world);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			path.connectedBuildings.addAll(rd.getState().getConnectedBuildings(world));
			
		}	
		if(headRoad !=null){
			path.roads.clear();
			path.roads.addFirst(headRoad);
			HashSet<Road> conRoads = new HashSet<Road>(containedRoads);
			conRoads.remove(headRoad);
			// Each pass appends one remaining road adjacent to the current last road, then
			// continues from that road.
			while(!conRoads.isEmpty()){
				for(Road rd: conRoads){
						if(isNeighborRoad(headRoad, rd, 0) || isNeighborRoad(headRoad, rd, 1)){
							path.roads.addLast(rd);
							break;
						}
				}
				conRoads.remove(path.roads.getLast());
				headRoad = path.roads.getLast();
			}
			return path;
		}else{
			System.out.println("head Road is NULL!   BUT in fact is a circled path!  ");
			path.roads.clear();
			
			// Without any end, an arbitrary road starts the order and the roads beyond its two
			// points become the end roads.
			headRoad = containedRoads.iterator().next();
			path.roads.addFirst(headRoad);
			
			path.headNode = (Road) headRoad.getState().getPointHead(world).getNeighborhood(world);
			path.tailNode = (Road) headRoad.getState().getPointTail(world).getNeighborhood(world);
			
			HashSet<Road> conRoads = new HashSet<Road>(containedRoads);
			conRoads.remove(headRoad);
			while(!conRoads.isEmpty()){
				for(Road rd: conRoads){
						if(isNeighborRoad(headRoad, rd, 0) || isNeighborRoad(headRoad, rd, 1)){
							path.roads.addLast(rd);
							break;
						}
				}
				conRoads.remove(path.roads.getLast());
				headRoad = path.roads.getLast();
			}
			return path;
		}
		
		
	}

	public void setId(int id) {
		this.id = id;
	}

	public Road getHeadNode(){
		return headNode;
	}
	public Road getTailNode(){
		return tailNode;
	}
	public Road getTailRoad(){
		return roads.getLast();
	}
	public Road getHeadRoad(){
		return roads.getFirst();
	}

	/**
	 * return connected buildings, not contained
	 * @return
	 */
	public HashSet<Building> getConnectedBuildings() {
		return connectedBuildings;
	}

	/**
	 * Returns the live list, so changes made by callers alter this path.
	 */
	public LinkedList<Road> getContainedRoads() {
		return roads;
	}

	public HashSet<Node> getContainedNodes() {
		return nodes;
	}
	/**
	 * The set mixes roads and nodes.
	 */
	public HashSet<StandardEntity> getContainedObjs(){
		HashSet objs = new HashSet(roads);
		objs.addAll(nodes);
		return objs;
	}
	/**
	 * @param toTail true for the route from head to tail, false for tail to head
	 * @return the cached or newly built route
	 */
	public ArrayList<EntityID> toRoute(boolean toTail){
		if(toTail && headToTailRoute != null) return headToTailRoute;
		if(!toTail && tailToHeadRoute != null) return tailToHeadRoute;
		Road origin = toTail? headNode : tailNode;
		ArrayList<EntityID> result = new ArrayList<EntityID>();
		result.add(origin.getID());
		HashSet have = new HashSet<StandardEntity>();
		have.add(origin);
		boolean hasNext = true;
		while(hasNext){
			hasNext = false;
			HashSet<StandardEntity> neighbor = new HashSet<StandardEntity>(origin.getState().getNeighborhood(world));
			neighbor.removeAll(have);
			for(StandardEntity mlo : neighbor ){
				if(this.isOnPath(mlo)){
					result.add(mlo.getID());
					have.add(mlo);
					origin = (Road) mlo;
					hasNext = true;
					break;
				}
			}
		}
		
		if(toTail){
			headToTailRoute = result;
		}else{
			tailToHeadRoute = result;
		}
			
		return result;
	}

	/**
	 * Swaps the end roads and reverses the road order. If both routes are cached they are swapped.
	 * If only one is cached, it is reversed in place: old head→tail [A,B,C] becomes [C,B,A], which
	 * is the new head→tail route. The cached center is left as it was.
	 */
	public void reverse() {
		Road head = headNode;
		headNode = tailNode;
		tailNode = head;
		
		
		ArrayList tempL  = null; 
		if( tailToHeadRoute != null && headToTailRoute != null){
			//switch
			tempL = tailToHeadRoute;
			tailToHeadRoute = headToTailRoute;
			headToTailRoute = tempL;
		}else{
			EntityID tempID = null;
			if(tailToHeadRoute != null){
				for(int i = 0; i < tailToHeadRoute.size()/2; i++ ){
					tempID = tailToHeadRoute.get(i);
					tailToHeadRoute.set(i, tailToHeadRoute.get(tailToHeadRoute.size()-1-i));
					tailToHeadRoute.set(tailToHeadRoute.size()-1-i, tempID);
				}
			}
			if( headToTailRoute != null ){
				for(int i = 0; i < headToTailRoute.size()/2; i++ ){
					tempID = headToTailRoute.get(i);
					headToTailRoute.set(i, headToTailRoute.get(headToTailRoute.size()-1-i));
					headToTailRoute.set(headToTailRoute.size()-1-i, tempID);
				}
			}
		}
		LinkedList<Road> newRoads = new LinkedList<Road>();
		for(int i = roads.size()-1; i >= 0; i-- ){
			newRoads.add(roads.get(i));
		}
		roads = newRoads;
	}

	private int m_blockadesTime = -1;
	private int[] m_count;
	/**
	 * 
	 * @param time
	 * @return [0] = number of blocks, [1] = number of unknown roads 
	 */	
	public int[] getNumOfBlockadesOnPath(int time){
		// Memoised per time step: a second call with the same time returns the same array. For
		// roads [blocked, unknown, passable] the result is [1,1].
		if(m_blockadesTime == time)	return m_count;
		m_blockadesTime = time;
		m_count = new int[2];
		for(Road rd : roads){
			if(rd.getState().getCondition() == RoadState.CONDITION_BLOCKED) m_count[0]++;
			if(rd.getState().getCondition() == RoadState.CONDITION_UNKNOWN)	m_count[1]++;
		}
		return m_count;
	}

	//a normalized value represents how much this path is to be cleared
	private float m_pathPassValue = -1;
	public HashMap<Integer, ArrayList<Road>> reachableRoadsFromEnds;
	
	public float getPathPassValue(StandardWorldModel world){
		if(m_pathPassValue > 0){
			return m_pathPassValue; 
		}else{
			// Distance from the world state's center to this path's center road, halved, divided
			// by world width plus height, then scaled by 10. A distance of 1000 in a 10000×10000
			// world gives 1000/2/20000×10 = 0.25. Only positive results are cached.
			m_pathPassValue = AgentUtil.distance(world.getState().getCenter().me(),  getCenter())/2.0F/(Math.abs(world.getWorldBounds().first().second()-world.getWorldBounds().second().second())+Math.abs(world.getWorldBounds().first().first()-world.getWorldBounds().second().first()));
			m_pathPassValue *= 10;
		}
		return m_pathPassValue;
	}
	
	public int length = 0;
	public boolean isBlocked = false;
	public boolean isCleared = false;
	/**
	 * need to do after update info
	 * @param world 
	 * @return if all roads are cleared; false when the path was already marked cleared
	 */
	public boolean calculateLength(StandardWorldModel world){
		isBlocked = false;
		reachableRoadsFromEnds = new HashMap<Integer, ArrayList<Road>>();
		if(isCleared){
			length = 0;
			for (Road r : roads) {
				length += r.getState().getLength(world);
			}
			reachableRoadsFromEnds.put(tailNode.getID().getValue(),
					new ArrayList<Road>(roads));
			reachableRoadsFromEnds.put(headNode.getID().getValue(),
					new ArrayList<Road>(roads));
			return false;
		}
		ArrayList<Road> heads = new ArrayList<Road>();
		Road rd;
		// Route entries that are not roads, such as edges, are skipped.
		for(EntityID eId : toRoute(true)){
			if(!(world.getEntity(eId) instanceof Road))
				continue;
			rd = (Road) world.getEntity(eId);
			if(rd.getState().getCondition() == RoadState.CONDITION_PASSABLE){
				heads.add(rd);
			}else if(rd.getState().getCondition() == RoadState.CONDITION_BLOCKED){
				break;
			}
		}
		ArrayList<Road> tails = new ArrayList<Road>();
		for(EntityID eId : toRoute(false)){
			if(!(world.getEntity(eId) instanceof Road))
				continue;
			rd = (Road) world.getEntity(eId);
			if(rd.getState().getCondition() == RoadState.CONDITION_PASSABLE){
				tails.add(rd);
			}else if(rd.getState().getCondition() == RoadState.CONDITION_BLOCKED){
				break;
			}
		}
		reachableRoadsFromEnds.put(tailNode.getID().getValue(), tails);
		// If both ends share an ID, this later put overwrites the tail entry.
		reachableRoadsFromEnds.put(headNode.getID().getValue(), heads);
		
		boolean flag = true;
		length = 0;
		for (Road r : roads) {
			if (r.getState().getCondition() == RoadState.CONDITION_PASSABLE) {
				length += r.getState().getLength(world);
			} else {
				flag = false;
				if (r.getState().getCondition() == RoadState.CONDITION_BLOCKED) {
					isBlocked = true;
					// Each blocked road adds a large penalty on top of its own length: lengths 10,
					// 20 and 30 with the middle road blocked give 10+1073741+20+30 = 1073801.
					length += 1073741;
				}
				length += r.getState().getLength(world);
			}
		}
		
		isCleared = flag;

		return flag;
	}
	
}
