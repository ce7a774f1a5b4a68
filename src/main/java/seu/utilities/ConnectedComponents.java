/*
 * Splits the road network into connected components each step by breadth-first search from the
 * roads at path ends, crossing only unblocked paths, so blocked paths mark the borders between
 * components. step() rebuilds the components and their lookup maps; for a police agent it then
 * counts agents, civilians needing help, refuges and burning buildings per component, evaluates
 * each component's flows and scores each bordering blocked path by the surplus agents on its
 * sides. isReachable and the maps read the state left by the last step() call, and myGraph is the
 * component holding this agent. A static Prim routine builds a minimum spanning tree over a
 * distance matrix.
 */
package seu.utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import rescuecore2.standard.entities.AmbulanceTeam;
import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.PoliceForce;
import rescuecore2.standard.entities.Refuge;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

import seu.entities.Path;

public class ConnectedComponents {

	private final StandardWorldModel world;
	
	/**
	 * All connectors in the world.
	 */
	public List<Road> totalNodes;

	/**
	 * Connected Component list
	 */
	public ArrayList<Graph> mainInfo;
	
	/**
	 * Score per blocked path, filled only for police agents; only positive scores are kept.
	 */
	public HashMap<Path, Integer> m_additionalPathValue;
	
	/**
	 * Key is ConnectorID , Value is Connected Component ID
	 */
	public HashMap<Integer,Integer> mapPathNode;
	
	/**
	 * Ids of blocked paths met during the search; each may border one or two components.
	 */
	public HashSet<Integer> connectedBlockedPaths;
	
	/**
	 * Unblocked path id to the index of the component whose search crossed that path.
	 */
	private HashMap<Integer,Integer> mapPath;
	
	/**
	 * Key is edgeID , Value is Semi Connected Component ID
	 */
	public HashMap<Integer,Integer> mapEdgeNode;
		
	/**
	 * Indexed by path id and sized to the path count each step, so path ids must run from 0 to
	 * that count minus one.
	 */
	private ArrayList<Boolean> isPathVisited;
	
	/**
	 * Component holding this agent's position, or a graph built from its passed roads when none
	 * does.
	 */
	public Graph myGraph = null;

	/**
	 * Collects each path's head and tail road once and sorts them by id; these seed the component
	 * search in every step.
	 */
	public ConnectedComponents(StandardWorldModel worldModel,List<Path>paths) {
		this.world = worldModel;
		mainInfo = new ArrayList<Graph>();
		totalNodes = new ArrayList<Road>();
		m_additionalPathValue = new HashMap<Path, Integer>();
		connectedBlockedPaths = new HashSet<Integer>();
		mapPath = new HashMap<Integer, Integer>();
		mapEdgeNode = new HashMap<Integer, Integer>();
		mapPathNode = new HashMap<Integer, Integer>();
		isPathVisited = new ArrayList<Boolean>();

		for(Iterator<Path> it = paths.iterator(); it.hasNext();){
			Path path = it.next();
		
			if(!totalNodes.contains(path.getHeadNode())){
				totalNodes.add(path.getHeadNode());
			}

			if(!totalNodes.contains(path.getTailNode())){
				totalNodes.add(path.getTailNode());
			}
		}
		
		Collections.sort(totalNodes,AgentUtil.idComparator);
	}

	/**
	 * Vertex ids of one-vertex components holding civilians, ambulance teams or fire brigades;
	 * never cleared, so ids gather across steps.
	 */
	public HashSet<Integer> containedMovingAgents = new HashSet<Integer>();
	
	/**
	 * Components are rebuilt for every agent, but counting, flow evaluation and path scoring run
	 * only for police forces. Counts go onto the freshly built Graph objects, so they never carry
	 * over from an earlier step.
	 */
	public void step() {
		createConnectedComponents();

		if(!(world.getState().me instanceof PoliceForce)){
			return;
		}
		
		updateGraphForEvaluation();

		m_additionalPathValue = new HashMap<Path, Integer>();

		for (Iterator<Graph> it = mainInfo.iterator(); it.hasNext();) {
			Graph g = it.next();

			g.evaluateGraphFlows(world.getState().getTime());

			// Blocked paths are rescored after each graph's flow evaluation; the last pass, after
			// every graph's, decides: a zero or negative value drops an earlier entry.
			for (Iterator<Integer> itId = connectedBlockedPaths.iterator(); itId
					.hasNext();) {
				Path path = world.getState().paths.get(itId.next());

				int value = evaluateBlockedPath(path);

				if (value > 0) {
					m_additionalPathValue.put(path, value);
				} else {
					m_additionalPathValue.remove(path);
				}
			}
			
			if(g.vertices.size() < 2 && (g.m_numOfCivilian + g.m_numOfAmbulanceTeam + g.m_numOfFireBrigade > 0)){
				containedMovingAgents.add(g.vertices.iterator().next());
			}
			
		}

	}
	

	
	///////////////////////////////////////////////////////////////////////////////
    //-------------------------createConnectedComponents-------------------------//
    ///////////////////////////////////////////////////////////////////////////////

	private void createConnectedComponents(){
		
		// Every map and list is replaced rather than cleared, so references taken before this call
		// keep the old state.
		mainInfo = new ArrayList<>();
		myGraph = null;
		mapPathNode = new HashMap<>();
		mapPath = new HashMap<>();;
		mapEdgeNode = new HashMap<>();;
		connectedBlockedPaths = new HashSet<>();
		isPathVisited = new ArrayList<>();

		HashSet<Road> connectorsLeft = new HashSet<Road>(totalNodes);

		for(int i=0;i<world.getState().paths.size();i++){
			isPathVisited.add(false);
		}

		int index = 0;

		// Each call removes at least its seed road, so the loop ends; index equals the component's
		// position in mainInfo, which every map lookup relies on.
		while (!connectorsLeft.isEmpty()) {

			createOneConnectedComponents(connectorsLeft,index);
			index++;
		}

		if (!(world.getState().me instanceof Human)) {
			return;
		}

		for (Iterator<Graph> it = mainInfo.iterator(); it.hasNext();) {
			Graph g = it.next();
			
			if (g.isContains(getOutsidePosition((Human)world.getState().me),world)) {
				myGraph = g;
				break;
			}
		}
		// When no component holds the agent, a graph of the roads it has passed is appended; no
		// map points to its index, so map lookups never lead to it.
		if(myGraph == null){
			myGraph = new Graph();
			mainInfo.add(myGraph);
			for(Iterator<Road> it = world.getState().passedRoads.iterator();it.hasNext();){
				Road r = it.next();
				myGraph.vertices.add(new Integer(r.getID().getValue()));
			}
			
			return ;
		}
	}

	/**
	 * Returns the road or building the human is on, null when it has no position, and throws Error
	 * for any other position type.
	 */
	public Area getOutsidePosition(Human mo) {
		StandardEntity mop = mo.getPosition(world);
		Area mlo;
		
		if(mop == null)
			return null;

		if (mop instanceof Area) {
			mlo = (Area)mop;
			
			if(mlo instanceof Road){
				return mlo;
			}else if(mlo instanceof Building){
				return mlo;
			}
		}
		throw new Error(mop.toString());
	}
	
	
	/**
	 * Breadth-first search from an arbitrary remaining road: v is a FIFO queue, and each junction
	 * reached over an unblocked path joins this component. Example: with A–B open and B–C blocked,
	 * A and B land in one component together with the roads the blocked path lists for B's end,
	 * while C starts another.
	 */
	private void createOneConnectedComponents(HashSet connectorsLeft,int index) {

		if(connectorsLeft.isEmpty()){
			return;
		}
		
		Graph g = new Graph();
		
		ArrayList<Road> v = new ArrayList<Road>();
		
		Road n = (Road)connectorsLeft.iterator().next();
		
		mapPathNode.put(new Integer(n.getID().getValue()), new Integer(index));
		
		connectorsLeft.remove(n);
		
		g.vertices.add(new Integer(n.getID().getValue()));
		g.index = index;
		
		v.add(n);
		
		while (!v.isEmpty()) {

			Road nowC = v.get(0);

			v.remove(0);

			for (Iterator itPath = nowC.getState().getContainedPaths(world).iterator(); itPath.hasNext();) {
				Path path = (Path)itPath.next();
				
				if (isPathVisited.get(path.id)) {
					continue;
				}
				
				// A blocked path is never marked visited, so the search on each side meets it and
				// each side adds the roads reachable from its own end.
				if (path.isBlocked) {
					if(path.reachableRoadsFromEnds != null && path.reachableRoadsFromEnds.get(nowC.getID().getValue()) != null){
						ArrayList<Road> roadss = path.reachableRoadsFromEnds.get(nowC.getID().getValue());

						for (Iterator<Road> itEdge = roadss.iterator(); itEdge
								.hasNext();) {
							Road rd = itEdge.next();
						
							mapEdgeNode.put(new Integer(rd.getID().getValue()), new Integer(index));
							
							g.vertices.add(new Integer(rd.getID().getValue()));
							g.buildings.addAll(rd.getState().getConnectedBuildings(world));
						}
					}
					connectedBlockedPaths.add(new Integer(path.id));
					
				} else {
				
					isPathVisited.set(path.id,true);
					g.edges.add(new Integer(path.id));
					g.buildings.addAll(path.getConnectedBuildings());
				
					mapPath.put(new Integer(path.id), new Integer(index));
					
					// A path whose two ends are the same road leads nowhere new, so it is logged
					// and not followed.
					if(path.getHeadNode().getID().getValue() == path.getTailNode().getID().getValue()){
						System.out.println(new StringBuilder(" Closed Path: ").append(path.getHeadRoad()).toString());
						continue;
					}
				
					Road end = path.getHeadNode();
				
					if(end.getID().getValue() == nowC.getID().getValue()){
						end = path.getTailNode();
					}
				
					// A junction already assigned to a component is not queued again, which also
					// keeps cycles from looping.
					if(mapPathNode.containsKey(end.getID().getValue()) == true){
						continue;
					}
			
					connectorsLeft.remove(end);
					g.vertices.add(new Integer(end.getID().getValue()));
				
					mapPathNode.put(new Integer(end.getID().getValue()), new Integer(index));
				
					v.add(end);
				}
			
			}
		}
		mainInfo.add(g);
	}
	
	/**
	 * Tallies what sits in each component. Refuges, burning buildings and agents in buildings
	 * count toward the component of their first neighbouring road; agents on a road use that road;
	 * any other position type is printed and counts nowhere.
	 */
	private void updateGraphForEvaluation(){
		
		for(Iterator<StandardEntity> it = world.getEntitiesOfType(StandardEntityURN.REFUGE).iterator();it.hasNext();){
			Refuge r = (Refuge)it.next();
			
			Graph g = null;
			
			for(EntityID eId : r.getNeighbours()){
				if(world.getEntity(eId) instanceof Road){
					g = getGraph((Road)world.getEntity(eId));
					break;
				}
			}
			
			if(g != null)
				g.m_numRefuge++;
		}
		
		for(Iterator<StandardEntity> it = world.getEntitiesOfType(StandardEntityURN.AMBULANCE_TEAM).iterator();it.hasNext();){
			AmbulanceTeam at = (AmbulanceTeam)it.next();
			
			if(at.getPosition(world) == null)
				continue;
			
			Area mlo = null;
			if (at.getPosition(world) instanceof Area) {
				mlo = (Area)at.getPosition(world);
			}else{
				System.out.println(at.getPosition(world).toString());
			}
			
			Road node = null;
			if(mlo instanceof Building){
				for(EntityID eId : ((Building)mlo).getNeighbours()){
					if(world.getEntity(eId) instanceof Road){
						node = (Road)world.getEntity(eId);
						break;
					}
				}
			}else if (mlo instanceof Road){
				node = (Road)mlo;
			}
			
			Graph g = getGraph(node);
			if(g != null)
				g.m_numOfAmbulanceTeam++;
		}

		for(Iterator<StandardEntity> it = world.getEntitiesOfType(StandardEntityURN.FIRE_BRIGADE).iterator();it.hasNext();){
			FireBrigade fb = (FireBrigade)it.next();
			
			if(fb.getPosition(world) == null)
				continue;
			
			Area mlo = null;
			if (fb.getPosition(world) instanceof Area) {
				mlo = (Area)fb.getPosition(world);
			}else{
				System.out.println(fb.getPosition(world).toString());
			}
			
			Road node = null;
			if(mlo instanceof Building){
				for(EntityID eId : ((Building)mlo).getNeighbours()){
					if(world.getEntity(eId) instanceof Road){
						node = (Road)world.getEntity(eId);
						break;
					}
				}
			}else if (mlo instanceof Road){
				node = (Road)mlo;
			}
			
			Graph g = getGraph(node);
			if(g != null)
				g.m_numOfFireBrigade++;
		}

		for(Iterator<StandardEntity> it = world.getEntitiesOfType(StandardEntityURN.POLICE_FORCE).iterator();it.hasNext();){
			PoliceForce pf = (PoliceForce)it.next();
			
			if(pf.getPosition(world) == null)
				continue;
			
			Area mlo = null;
			if (pf.getPosition(world) instanceof Area) {
				mlo = (Area)pf.getPosition(world);
			}else{
				System.out.println(pf.getPosition(world).toString());
			}
			
			Road node = null;
			if(mlo instanceof Building){
				for(EntityID eId : ((Building)mlo).getNeighbours()){
					if(world.getEntity(eId) instanceof Road){
						node = (Road)world.getEntity(eId);
						break;
					}
				}
			}else if (mlo instanceof Road){
				node = (Road)mlo;
			}
			
			Graph g = getGraph(node);
			if(g != null)
				g.m_numOfPoliceForce++;
		}
		
		// Only civilians that need loading or rescue and are inside a building are counted; those
		// on roads are skipped.
		for(Iterator<StandardEntity> it = world.getEntitiesOfType(StandardEntityURN.CIVILIAN).iterator();it.hasNext();){
			Civilian c = (Civilian)it.next();
			
			if(c.getPosition(world) == null)
				continue;
			
			if(!c.getState().needLoad(world) && !c.getState().needRescue(world)){
				continue;
			}
			
			Area mlo = null;
			if (c.getPosition(world) instanceof Area) {
				mlo = (Area)c.getPosition(world);
			}else{
				System.out.println(c.getPosition(world).toString());
			}
			
			Road node = null;
			if(mlo instanceof Building){
				for(EntityID eId : ((Building)mlo).getNeighbours()){
					if(world.getEntity(eId) instanceof Road){
						node = (Road)world.getEntity(eId);
						break;
					}
				}
			}else{
				continue;
			}
			
			Graph g = getGraph(node);
			if(g != null)
				g.m_numOfCivilian++;
		}

		for(Iterator<StandardEntity> it = world.getEntitiesOfType(StandardEntityURN.BUILDING).iterator();it.hasNext();){
			Building b = (Building)it.next();
			
			if(b.isOnFire() == false || b == null){
				continue;
			}
			
			Road en = null;
			
			for(EntityID eId : b.getNeighbours()){
				if(world.getEntity(eId) instanceof Road){
					en = (Road)world.getEntity(eId);
					break;
				}
			}
			
			Graph g = getGraph(en);
			
			if(g != null){
				g.m_totalCivValue += b.getState().getCivPossibility(world);
				g.m_numOfBurningBuilding++;
				g.m_totalAreaOfBurningBuilding += b.getTotalArea();
			}
		}
	}
	
	
	/**
	 * Looks up a road's component first as a junction, then as a road reachable from a blocked
	 * path's end, then through the first path it lies on; null when none applies. Prints the road
	 * to standard output on every call.
	 */
	private Graph getGraph(Road connector){
		System.out.println(connector);
		
		// no adjacent road was found for the entity
		if(connector == null)
			return null;
		
		if(mapPathNode.containsKey(connector.getID().getValue())){
			return mainInfo.get(mapPathNode.get(connector.getID().getValue()));
		}
		
		if(mapEdgeNode.containsKey(connector.getID().getValue())){
			return mainInfo.get(mapEdgeNode.get(connector.getID().getValue()));
		}

		if(connector.getState().getContainedPaths(world).isEmpty())
			return null;
		
		if(mapPath.containsKey(connector.getState().getContainedPaths(world).get(0).id)){
			return mainInfo.get(mapPath.get(connector.getState().getContainedPaths(world).get(0).id));
		}
		
		return null;
	}

	/**
	 * Sums, per side, the ambulance teams and fire brigades above the numbers needed. Distinct
	 * components on both ends add their surpluses; otherwise the result is their difference.
	 * Example: head surplus 2, tail surplus 3 gives 5 across two components, but 0 when both ends
	 * share one component, since both sides then read the same counts.
	 */
	private int evaluateBlockedPath(Path path) {

		Graph g1 = mainInfo.get(mapPathNode.get(path.getHeadNode().getID().getValue()));
		Graph g2 = mainInfo.get(mapPathNode.get(path.getTailNode().getID().getValue()));

		int value1 = 0;
		int value2 = 0;

		if ( g1!=null && (g1.m_numOfAmbulanceTeam > g1.m_maxATNeeded)){
			value1 += g1.m_numOfAmbulanceTeam - g1.m_maxATNeeded;
		}
		if( g1!=null &&  (g1.m_numOfFireBrigade > g1.m_maxFBNeeded)){
			value1 += g1.m_numOfFireBrigade - g1.m_maxFBNeeded;
		}

		if (g2 != null && g2.m_numOfAmbulanceTeam > g2.m_maxATNeeded) {
			value2 += g2.m_numOfAmbulanceTeam - g2.m_maxATNeeded;
		}
		if (g2 != null && g2.m_numOfFireBrigade > g2.m_maxFBNeeded) {
			value2 += g2.m_numOfFireBrigade - g2.m_maxFBNeeded;
		} 

		int result = Math.abs(value1-value2);
		
		if(g1 != null && g2 != null && g1 != g2){
			result= value1 + value2;
		}

		// From time 30 on, a path beside a component with ambulance teams or fire brigades but no
		// refuge gains 4, once, the head side checked first.
		if(world.getState().getTime() >= 30 ){
			if (g1 != null && (g1.m_numOfAmbulanceTeam > 0 || g1.m_numOfFireBrigade > 0)
					&& g1.m_numRefuge == 0) {
				result += 4;
			} else if (g2 != null && (g2.m_numOfAmbulanceTeam > 0 || g2.m_numOfFireBrigade > 0)
					&& g2.m_numRefuge == 0) {
				result += 4;
			}
		}

		return result;	
	}

	/**
	 * Roads, or any entity while myGraph is null, get a random answer that is true about 30% of
	 * the time.
	 */
	public boolean isReachable(StandardEntity real){

		if(myGraph == null || real instanceof Road){

			if(Math.random()<0.3){
				return true;
			}else{
				return false;
			}
		}else{
			
			// A building, or a human in one, maps to the building's first neighbouring road; other
			// entity types leave node null and are reported unreachable.
			Road node = null;
			
			if(real instanceof Human){
			
			StandardEntity mro = ((Human)real).getPosition(world);
			
			Area mlo = null;
			
			if (mro instanceof Area) {
				mlo = (Area)mro;
			}
			
			if(mlo instanceof Building){
				for(EntityID eId : ((Building)mlo).getNeighbours()){
					if(world.getEntity(eId) instanceof Road){
						node = (Road)world.getEntity(eId);
						break;
					}
				}
			}else if (mlo instanceof Road){
				node = (Road)mlo;
			}
			
			}else if(real instanceof Building){
				for(EntityID eId : ((Building)real).getNeighbours()){
					if(world.getEntity(eId) instanceof Road){
						node = (Road)world.getEntity(eId);
						break;
					}
				}
			}
			
			if(node == null){
				System.out.println(new StringBuilder("reachable : ?  ").append(real).toString());
				return false;
			}
			
			// These maps cover every component: a road in them is reachable only in myGraph.
			if(mapPathNode.containsKey(node.getID().getValue())){
				return myGraph.vertices.contains(node.getID().getValue());
			}
			
			if(mapEdgeNode.containsKey(node.getID().getValue())){
				return myGraph.vertices.contains(node.getID().getValue());
			}
			
			// A road on no path (one between two junctions, say) is cut off by no blocked path
			// these components know of.
			if(node.getState().getContainedPaths(world).size() == 0){
				System.out.println("no path");
				return true;
			}
			// Otherwise the road is reachable only if myGraph crossed the first path it lies on.
			System.out.println("have path");
			if(myGraph.edges.contains(node.getState().getContainedPaths(world).get(0).id)){
				return true;
			}else{
				return false;
			}
		}
	}

	
	/**
	 * Builds a minimum spanning tree over vertices 1..n rooted at n; dist and tree are indexed
	 * from 1, so they need n + 1 entries per dimension. A negative tree[v] marks a vertex still
	 * outside the tree and names its nearest tree vertex; adding a vertex flips the sign, leaving
	 * its parent.
	 */
	public static void minimumSpanningTreePrim(int n, int[][] dist, int[] tree) {
		int v, k = 0;
		int mindist;
		int n1 = n - 1;

		for (int i = 1; i <= n1; i++)
			tree[i] = -n;
		tree[n] = 0;
		for (int i = 1; i <= n1; i++) {
			mindist = Integer.MAX_VALUE;
			for (v = 1; v <= n1; v++) {
				int node = tree[v];
				if (node <= 0) {
					int d = dist[-node][v];
					if (d < mindist) {
						mindist = d;
						k = v;
					}
				}
			}
			// Adds the nearest outside vertex k, then lets each outside vertex closer to k than to
			// its current nearest tree vertex point at k. Example, n = 3, symmetric dist(3,1) = 5,
			// dist(3,2) = 2, dist(1,2) = 1: first k = 2 with parent 3, then vertex 1 switches to
			// -2 and joins with parent 2.
			tree[k] = -tree[k];
			for (v = 1; v <= n1; v++) {
				int node = tree[v];
				if (node <= 0 && dist[v][k] < dist[v][-node]) {
					tree[v] = -k;
				}
			}
		}
	}
}
