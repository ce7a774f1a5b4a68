/*
 * Keeps one agent's sorted, cross-linked view of the simulator world model. At construction it
 * adds every entity as of time zero, sorting each into typed lists (roads, buildings, agents and
 * so on). It then builds road nodes, paths, building visibility, radial partitions and connected
 * components, in that order, because each step reads what the step before it produced. Each cycle,
 * updateChangeSet from time 2 onward copies the changed properties into the entities and their
 * states, sorts roads into passable and blocked, and tracks civilians and fires. Both update paths
 * end in updateValsAndCols, which rebuilds the buried-agent and burning-building sets.
 */
package seu.states;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rescuecore2.registry.Registry;
import rescuecore2.standard.entities.AmbulanceCentre;
import rescuecore2.standard.entities.AmbulanceTeam;
import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Blockade;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.FireStation;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.PoliceForce;
import rescuecore2.standard.entities.PoliceOffice;
import rescuecore2.standard.entities.Refuge;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.ChangeSet;
import rescuecore2.worldmodel.EntityID;
import rescuecore2.worldmodel.Property;

import seu.SeuParameter;
import seu.agent.Util;
import seu.entities.Node;
import seu.entities.Path;
import seu.entities.Report;
import seu.utilities.AgentUtil;
import seu.utilities.ConnectedComponents;
import seu.utilities.ConstantConditions;
import seu.utilities.Partition.RadialPartition;
import seu.utilities.Wall;

/**
 * The PASSABLE_C and NOT_PASSABLE_C conditions used below are not declared in this class, so they
 * come from the implemented ConstantConditions interface.
 */
public class WorldState implements ConstantConditions {
	private StandardWorldModel world;

	/**
	 * Runs the start-up pipeline only for a positive self id. Each step reads lists filled by the
	 * steps before it, so reordering them leaves later steps working on empty data.
	 */
	public WorldState(StandardWorldModel world, rescuecore2.worldmodel.EntityID selfId) {
		this.world = world;
		mparameter = new SeuParameter();
		// The first update() call puts the whole model through add() while the time is zero, which
		// is the only time static entities such as roads and buildings are sorted into lists.
		if (selfId.getValue() > 0) {
			this.update(world.getAllEntities(), 0);// let it start from zero to be easy to get obj from world model and update it to current state
			me = world.getEntity(selfId);
			calculateAverageAreas();
			// getBoundary pads each edge by 100, so with area centres spanning x from 0 to 1000
			// the width is (1000 + 100) - (0 - 100) = 1200.
			mapWidth = getBoundary(3) - getBoundary(2);// right lef
			mapHeight = getBoundary(0) - getBoundary(1);// bottom ,top

			// Starts from all buildings minus refuges and centre buildings. It has to come after
			// update(), because earlier the buildings list is still empty.
			notSeenBuildings.addAll(buildings);
			notSeenBuildings.removeAll(specialBuildings);

			// Paths must exist before partitioning, the primitive calculations and
			// ConnectedComponents, since all three are handed the paths list.
			initialAllPaths();
			initializeVisibleBuildingsPerBuilding();

			// partitioning
			generatePartitions();

			computePrimitiveCalcs();

			// Built last, from the finished paths list.
			CG = new ConnectedComponents(world, paths);
		}// end of if {
		else {
			// For a non-positive id nothing is built: every list stays empty, and me and CG are
			// null.
			me = null;
			CG = null;
		}
	}

	/**
	 * Filled only by add(). It maps each id to the world model's entity at the moment it was
	 * added.
	 */
	private final HashMap<rescuecore2.worldmodel.EntityID, StandardEntity> idEntityMap = new HashMap<rescuecore2.worldmodel.EntityID, StandardEntity>();
	public EntityID selfId;// my id
	/**
	 * The number of available comms channels.
	 */
	public int channelCount;
	public int channel1;
	public int channel2;
	public int channel3;

	public void setTime(int time) {
		m_time = time;
	}

	public int getTime() {
		return m_time;
	}

	/**
	 * Returns null for any id that was never passed to add().
	 */
	public StandardEntity get(EntityID id) {
		return idEntityMap.get(id);
	}

	public Collection<StandardEntity> getEntities() {
		return idEntityMap.values();
	}

	public SeuParameter getParameter() {
		return mparameter;
	}


	/**
	 * Only setWorldRange() changes these. Until it runs, the minimums stay at Integer.MAX_VALUE
	 * and the maximums at 0.
	 */
	protected int m_time = 0;
	private int m_MaxX = 0;
	private int m_MaxY = 0;
	private int m_MinX = Integer.MAX_VALUE;
	private int m_MinY = Integer.MAX_VALUE;

	private SeuParameter mparameter;
	public final List<Area> areas = new ArrayList<Area>();
	public final List<Road> roads = new ArrayList<Road>();
	public final List<Building> buildings = new ArrayList<Building>();
	public final List<Building> specialBuildings = new ArrayList<Building>();
	public final List<Refuge> refuges = new ArrayList<Refuge>();
	public   List<Refuge> usefulRefuges = new ArrayList<Refuge>();
	public  List<Road> checkedRoads = new ArrayList<Road>();
	public final List<Blockade> blockades = new ArrayList<Blockade>();
	public final List<Road> passableRoads = new ArrayList<Road>();
	public final List<Road> unPassableRoads = new ArrayList<Road>();
	public final List<Road> unKnownRoads = new ArrayList<Road>();
	public final List<Human> humans = new ArrayList<Human>();
	public final List<Civilian> civilians = new ArrayList<Civilian>();
	public final List<AmbulanceTeam> ambulanceTeams = new ArrayList<AmbulanceTeam>();
	public final List<FireBrigade> fireBrigades = new ArrayList<FireBrigade>();
	public final List<PoliceForce> policeForces = new ArrayList<PoliceForce>();

	public final ArrayList<AmbulanceCentre> ambulanceCenters = new ArrayList<AmbulanceCentre>();
	public final ArrayList<FireStation> fireStations = new ArrayList<FireStation>();
	public final ArrayList<PoliceOffice> policeOffices = new ArrayList<PoliceOffice>();

	public final List<StandardEntity> agents = new ArrayList<StandardEntity>();
	public final List<Building> centerAgents = new ArrayList<Building>();
	public final List<Human> platoonAgents = new ArrayList<Human>();
	public final List<Human> needHelpAgents = new ArrayList<Human>();

	public final ConnectedComponents CG;

	public int getMaxX() {
		return m_MaxX;
	}

	public int getMaxY() {
		return m_MaxY;
	}

	public int getMinX() {
		return m_MinX;
	}

	public int getMinY() {
		return m_MinY;
	}

	public StandardEntity me;
	/**
	 * Sizes the per-cycle lock record below to SIMULATING_TIME + 2 slots.
	 */
	private static final int SIMULATING_TIME = 300;

	/**
	 * add few objects to a specific collection of objects
	 *
	 * @param id An EntityID me received
	 */
	public void add(EntityID id) {
		// Always records the id, but sorts the entity into lists only by the current time. At time
		// 0 every type is classified, and later only humans are, so roads or buildings first seen
		// after time 0 appear in no typed list.
		idEntityMap.put(id, world.getEntity(id));
		StandardEntity entity = world.getEntity(id);

		// Refuges and the three kinds of centre go into specialBuildings. Centres are also agents
		// and centerAgents, while refuges are not agents.
		if (getTime() == 0) {// i need to update every static objects
			if (entity instanceof Area) {// roads building refuges
				areas.add((Area) entity);
				if (entity instanceof Road) {
					roads.add((Road) entity);

					// each head and tail node once (a road may have neither)
					Node nd = ((Road) entity).getState().getPointHead(world);
					if (nd != null && !nodes.contains(nd))
						nodes.add(nd);
					nd = ((Road) entity).getState().getPointTail(world);
					if (nd != null && !nodes.contains(nd))
						nodes.add(nd);
				} else if (entity instanceof Building) {
					buildings.add((Building) entity);
					if (entity instanceof Refuge) {
						refuges.add((Refuge) entity);
						specialBuildings.add((Refuge) entity);
					} else if (entity instanceof AmbulanceCentre) {
						agents.add((AmbulanceCentre) entity);
						ambulanceCenters.add((AmbulanceCentre) entity);
						specialBuildings.add((AmbulanceCentre) entity);
						centerAgents.add((AmbulanceCentre) entity);
					} else if (entity instanceof FireStation) {
						agents.add((FireStation) entity);
						fireStations.add((FireStation) entity);
						specialBuildings.add((FireStation) entity);
						centerAgents.add((FireStation) entity);
					} else if (entity instanceof PoliceOffice) {
						agents.add((PoliceOffice) entity);
						policeOffices.add((PoliceOffice) entity);
						specialBuildings.add((PoliceOffice) entity);
						centerAgents.add((PoliceOffice) entity);
					}
				}
			} else if (entity instanceof Human) {
				humans.add((Human) entity);
				if (entity instanceof Civilian) {
					civilians.add((Civilian) entity);
				} else if (entity instanceof AmbulanceTeam) {
					agents.add((AmbulanceTeam) entity);
					ambulanceTeams.add((AmbulanceTeam) entity);
					platoonAgents.add((AmbulanceTeam) entity);
				} else if (entity instanceof FireBrigade) {
					agents.add((FireBrigade) entity);
					fireBrigades.add((FireBrigade) entity);
					platoonAgents.add((FireBrigade) entity);
				} else if (entity instanceof PoliceForce) {
					agents.add((PoliceForce) entity);
					policeForces.add((PoliceForce) entity);
					platoonAgents.add((PoliceForce) entity);
				}
			}
		} else if (entity instanceof Human) {// dynamic
			humans.add((Human) entity);
			if (entity instanceof Civilian)
				civilians.add((Civilian) entity);
		}
	}

	/**
	 * Finds the extremes of area centre points among the entities added so far. Later calls only
	 * widen the range and never shrink it.
	 */
	public void setWorldRange() {
		Iterator it = idEntityMap.values().iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (!(obj instanceof Area))
				continue;
			Area po = (Area) obj;
			if (this.m_MinX > po.getX())
				m_MinX = po.getX();
			if (this.m_MaxX < po.getX())
				m_MaxX = po.getX();
			if (this.m_MinY > po.getY())
				m_MinY = po.getY();
			if (this.m_MaxY < po.getY())
				m_MaxY = po.getY();
		}
	}// end of setRange

	// To be updated
	public final List<Building> emptyBuildings = new ArrayList<Building>();
	/**
	 * Holds buildings not yet confirmed burned; update paths remove a building once its fieryness
	 * is defined and its state reports it burned.
	 */
	public final List<Building> notSeenBuildings = new ArrayList<Building>();
	public final HashSet<Building> visitedBuildings = new HashSet<Building>();
	public final ArrayList<Human> buriedAgents = new ArrayList<Human>();
	public final HashMap<Integer, Human> lockedByBlockadeAgentMap = new HashMap<Integer, Human>();
	public final HashSet<Building> burningBuildings = new HashSet<Building>();
	public final HashSet<Building> reBurningBuildings = new HashSet<Building>();
	public final List<Human> updatedHumans = new ArrayList<Human>();
	public List<Building> updatedBuildings = new ArrayList<Building>();
	public final List<Civilian> updatedCivilians = new ArrayList<Civilian>();
	public List<Road> updatedRoads = new ArrayList<Road>();
	public List<Blockade> updatedBlockades = new ArrayList<Blockade>();
	public final List<Path> paths = new ArrayList<Path>();
	public final List<Node> nodes = new ArrayList<Node>();
	public ArrayList<Civilian> foundVictimCivilianIC = new ArrayList<Civilian>();
	public final HashSet<Civilian> heardCivilians = new HashSet<Civilian>();
	public final HashSet<Human> savedHumanoids = new HashSet<Human>();
	public final HashSet<Node> passedNodes = new HashSet<Node>();
	public final Set<Area> inTraffic = new HashSet<Area>();

	public Node Center = null;
	/**
	 * Static, so every WorldState in the same JVM shares these, and the instance built last sets
	 * the values.
	 */
	public static int mapWidth = 0;
	public static int mapHeight = 0;

	// non passable (temporarily and permanently) roads
	public final HashSet<Road> blockRoads = new HashSet<Road>();
	public final List<RadialPartition> radialParitions = new ArrayList<RadialPartition>();

	public int m_maxVisibleBuildingsPerNode = 0;
	public int m_maxHearableBuildingsPerNode = 0;

	public int m_maxVisibleBuildingsPerBuilding = 0;
	public int m_maxHearableBuildingsPerBuilding = 0;

	/**
	 * Also static and shared. calculateAverageAreas overwrites both on each call.
	 */
	public static float mapBuildingAreaTotal = 0;
	public static float mapBuildingAreaAverage = 0;

	/**
	 * Caches hash(). It is set on first use and never reset, so nodes added later do not change
	 * it.
	 */
	private Long hashValue = null;

	// fire related modifications
	int RAY_DOMAIN = 3;
	int FIRE_PASSING_DISTANCE = 50000;

	public final HashSet<Road> passedRoads = new HashSet<Road>();

	public Report reportLocked = new Report();
	public Report reportUnlocked = new Report();
	public Report report = new Report();

	// to check whether agent was locked by blockade
	private boolean[] wereLockedByBlockade = new boolean[SIMULATING_TIME + 2];

	/**
	 * The array has SIMULATING_TIME + 2 = 302 slots, so only times 0 to 301 are valid, and any
	 * other time throws ArrayIndexOutOfBoundsException.
	 */
	public void setWereLockedByBlockade(boolean locked, int time) {
		wereLockedByBlockade[time] = locked;
	}

	public boolean getWereLockedByBlockade(int time) {
		return wereLockedByBlockade[time];
	}

	private boolean areaCheck = false;

	public void setAreaChecked(boolean check) {
		areaCheck = check;
	}

	public boolean getAreaChecked() {
		return areaCheck;
	}

	/**
	 * Either branch returns the cached sum, since hash() stores it the first time it runs.
	 */
	public Long getHashValue() {
		if (hashValue == null) {
			return hash();
		} else {
			return hashValue;
		}
	}

	// simple and fast hash generator
	public long hash() {
		// Adds up the x and y of every node in list order. The value names the visibility cache
		// file, so the same nodes in the same order give the same file.
		if (hashValue == null) {
			long sum = 0;
			for (Iterator<Node> i = nodes.iterator(); i.hasNext(); ) {
				Node node = i.next();
				// Resets the sum to zero before an addition that would reach Long.MAX_VALUE.
				// Because of this the result depends on node order and not just on which nodes
				// there are.
				if(Long.MAX_VALUE - sum <= node.getX()){
					sum = 0;
				}
				sum += (long)node.getX();
				if(Long.MAX_VALUE - sum <= node.getY()){
					sum = 0;
				}
				sum += (long)node.getY();
			}
			hashValue = new Long(sum);
		}
		return hashValue;
	}

	/**
	 * Linear scan for the first building whose state accepts the point. If none matches it prints
	 * and throws, which initializeVisibleBuildingsPerBuilding catches as a failed cache read.
	 */
	public Building getBuilding(int ox, int oy) {
		for (Iterator<Building> i = buildings.iterator(); i.hasNext(); ) {
			Building b = i.next();
			if (b.getState().isBuilding(ox, oy))
				return b;
		}
		System.out.println("parser error");
		throw new NullPointerException();
	}

	/**
	 * Raw comparator for static sortByID(List). StandardEntity pairs are ordered by
	 * Util.idComparator.
	 */
	public static final Comparator ID_COMP = new Comparator() {
		final Comparator<StandardEntity> idComparator = Util.idComparator;

		public int compare(Object obj1, Object obj2) {
			if (obj1 instanceof StandardEntity && obj2 instanceof StandardEntity) {
				return idComparator.compare((StandardEntity) obj1, (StandardEntity) obj2);
			} else {
				System.err.println("Invalid Compare : " + obj1 + " With : " + obj2);
				// Any other pair is ordered by hash-code difference, which can overflow for
				// far-apart hash codes.
				return obj1.hashCode() - obj2.hashCode();
			}
		}
	};

	/**
	 * Also fixes Center the first time, so it must run after add() has filled nodes. Called first,
	 * getCenter returns null and Center stays unset.
	 */
	public void calculateAverageAreas() {
		// Center is set only once per world; partitions are drawn around it.
		if (Center == null)
			Center = getCenter();
		mapBuildingAreaTotal = 0;
		for (Building b : this.buildings)
			mapBuildingAreaTotal += (float) b.getTotalArea();
		// Float division, so an empty buildings list gives 0/0, which is NaN.
		mapBuildingAreaAverage = mapBuildingAreaTotal / this.buildings.size();
	}

	/**
	 * Returns the node whose midpoint is nearest the mean of all node midpoints, not the mean
	 * point itself. The result is cached in Center.
	 */
	public Node getCenter() {
		if (Center != null)//center has been defined before
			return Center;
		if (nodes.size() == 0)
			return null;//not enough info to calc center
		// Midpoints use integer division. For midpoints (0,0), (10,0) and (4,0) the mean x is 14 /
		// 3 = 4, so the node at (4,0) is picked.
		long x = 0;
		long y = 0;
		//get sum of nodes x and y
		for (int i = nodes.size() - 1; i >= 0; i--) {
			Node node = nodes.get(i);
			x += (node.me().getEndX() + node.me().getStartX()) / 2;
			y += (node.me().getEndY() + node.me().getStartY()) / 2;
		}
		x /= nodes.size();
		y /= nodes.size();
		// Strict comparison, so among equally near nodes the one earliest in the list wins.
		Node result = nodes.get(0);
		for (int i = 1; i < nodes.size(); i++) {
			Node temp = nodes.get(i);
			if (AgentUtil.distance((int) x, (int) y, (result.me().getEndX() + result.me().getStartX()) / 2, (result.me().getEndY() + result.me().getStartY()) / 2) >
					AgentUtil.distance((int) x, (int) y, (temp.me().getEndX() + temp.me().getStartX()) / 2, (temp.me().getEndY() + temp.me().getStartY()) / 2))
				result = temp;
		}
		Center = result;
		return result;
	}

	/**
	 * get the coordinate of one edge of the map, used for calculating width and height
	 * @param dir get position of specific edge of the map
	 * @return position of the area
	 */
	private int getBoundary(int dir) {
		// Directions: 0 is the largest area y plus 100, 1 the smallest y minus 100, 2 the smallest
		// x minus 100, and 3 the largest x plus 100. Any other direction, or no areas at all,
		// returns -1.
		int result = -1;
		final int overlap = 100;
		// `this` can never be null, so only the empty check can trigger.
		if (this == null || areas.isEmpty())
			return -1;
		int bound = -1;
		// The search starts from the first area's coordinate on the same axis as the chosen edge.
		if (dir == 0 || dir == 1)
			bound = areas.get(0).getY();
		else if (dir == 2 || dir == 3)
			bound = areas.get(0).getX();
		switch (dir) {
			case 0:
				for (Iterator it = areas.iterator(); it.hasNext(); ) {
					Area res = (Area) it.next();
					if (res.getY() > bound)
						bound = res.getY();
				}
				result = bound + overlap;
				break;
			case 1:
				for (Iterator it = areas.iterator(); it.hasNext(); ) {
					Area res = (Area) it.next();
					if (res.getY() < bound)
						bound = res.getY();
				}
				result = bound - overlap;
				break;
			case 2://west is smaller
				for (Iterator it = areas.iterator(); it.hasNext(); ) {
					Area res = (Area) it.next();
					if (res.getX() < bound)
						bound = res.getX();
				}
				result = bound - overlap;
				break;
			case 3://east is bigger
				for (Iterator it = areas.iterator(); it.hasNext(); ) {
					Area res = (Area) it.next();
					if (res.getX() > bound)
						bound = res.getX();
				}
				result = bound + overlap;
				break;
		}
		return result;
	}

	protected void initializeVisibleBuildingsPerBuilding() {
		// First tries the cache file named by the node hash; any exception while reading drops to
		// computing the sets by distance. The sets are written back only when the file was not
		// read in full.
		long hash = hash();
		boolean loaded = false;
		// The hash depends only on node coordinates and their order, so maps with the same nodes
		// share a cache file.
		String fname = "visble/" + hash + ".vb";
		try {
			File f = new File(fname);
			BufferedReader br = new BufferedReader(new FileReader(f));
			String nl;
			// Each record holds a visible count, the building's x and y, that many x/y pairs, then
			// a hearable count and its pairs, one number per line.
			while ((nl = br.readLine()) != null) {
				int quantity = Integer.parseInt(nl);
				int x = Integer.parseInt(br.readLine());
				int y = Integer.parseInt(br.readLine());
				Building bl = this.getBuilding(x, y);
				for (int c = 0; c < quantity; c++) {

					int ox = Integer.parseInt(br.readLine());
					int oy = Integer.parseInt(br.readLine());

					bl.getState().addVisibleBuildings(this.getBuilding(ox, oy));

				}
				this.m_maxVisibleBuildingsPerBuilding = Math.max(this.m_maxVisibleBuildingsPerBuilding, bl.getState().getVisibleBuildings().size());
				quantity = Integer.parseInt(br.readLine());
				for (int c = 0; c < quantity; c++) {

					int ox = Integer.parseInt(br.readLine());
					int oy = Integer.parseInt(br.readLine());

					bl.getState().addHearableBuildings(this.getBuilding(ox, oy));

				}
				this.m_maxHearableBuildingsPerBuilding = Math.max(this.m_maxHearableBuildingsPerBuilding, bl.getState().getHearableBuildings().size());

			}
			loaded = true;
		} catch (Exception e) {
			// Computes the sets for every ordered building pair, so the cost grows with the square
			// of the building count. A building's own distance of zero puts it in its own sets
			// unless it is special.
			for (Building b : buildings) {
				ArrayList<Building> see = new ArrayList<Building>();
				ArrayList<Building> hearable = new ArrayList<Building>();

				for (Building w : buildings) {
					// Refuges and centres never enter any visible or hearable set. The running
					// maxima record the largest set size over all buildings.
					if (this.world.getDistance(b, w) < 10000 && !this.specialBuildings.contains(w)) {
						see.add(w);
						b.getState().addVisibleBuildings(w);
						m_maxVisibleBuildingsPerBuilding = Math.max(m_maxVisibleBuildingsPerBuilding, see.size());
					}
					if (this.world.getDistance(b, w) < 30000 && !this.specialBuildings.contains(w)) {
						hearable.add(w);
						b.getState().addHearableBuildings(w);
						m_maxHearableBuildingsPerBuilding = Math.max(m_maxHearableBuildingsPerBuilding, hearable.size());
					}
				}
			}
		}
		try {
			// NOTE: if it's already loaded from file, there is no need to save the results
			// Written only when nothing was loaded. If the "visble" directory does not exist,
			// createNewFile throws and the exception is swallowed, so no cache is saved.
			if (!loaded) {
				File f = new File(fname);
				f.createNewFile();
				BufferedWriter bw = new BufferedWriter(new FileWriter(f));
				// Writes the same per-building layout the reader above expects, keyed by building
				// coordinates, since getBuilding later maps those coordinates back to buildings.
				for (Iterator<Building> i = buildings.iterator(); i.hasNext(); ) {
					Building b = i.next();
					bw.write(b.getState().getVisibleBuildings().size() + "\n");
					bw.write(b.getX() + "\n");
					bw.write(b.getY() + "\n");
					for (int c = 0; c < b.getState().getVisibleBuildings().size(); c++) {
						bw.write(b.getState().getVisibleBuildings().get(c).getX() + "\n");
						bw.write(b.getState().getVisibleBuildings().get(c).getY() + "\n");
					}
					bw.write(b.getState().getHearableBuildings().size() + "\n");
					for (int c = 0; c < b.getState().getHearableBuildings().size(); c++) {
						bw.write(b.getState().getHearableBuildings().get(c).getX() + "\n");
						bw.write(b.getState().getHearableBuildings().get(c).getY() + "\n");
					}
				}
				bw.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the first node that accepts the point, and throws NullPointerException when none
	 * does.
	 */
	private Node getNode(int x, int y) {
		for (Iterator<Node> i = nodes.iterator(); i.hasNext(); ) {
			Node n = i.next();
			if (n.isNode(x, y))
				return n;
		}
		throw new NullPointerException();
	}

	/**
	 * Calls each state's neighbourhood, connected-entity and contained-path getters and discards
	 * the results. It needs the finished paths list and the node set, so it runs after
	 * initialAllPaths. It always returns true.
	 */
	private boolean computePrimitiveCalcs() {
		for (Iterator it = roads.iterator(); it.hasNext(); ) {
			Road road = (Road) it.next();
			road.getState().getNeighborhood(world);
			road.getState().getConnectedBuildings(world);
			road.getState().getConnectedRoads(world);
			road.getState().getContainedPaths(paths);
		}
		for (Iterator nodeIt = nodes.iterator(); nodeIt.hasNext(); ) {
			Node node = (Node) nodeIt.next();

			node.getNeighborhood(world);
			node.getConnectedBuildings(world);
			node.getConnectedRoads(world);
			node.getContainedPaths(paths);
		}
		for (Iterator buildingIt = buildings.iterator(); buildingIt.hasNext(); ) {
			Building bldg = (Building) buildingIt.next();
			setNeighbourBuildings(bldg);
			bldg.getState().getNeighborhood(world);
			bldg.getState().getContainedPaths(paths);
		}
		// Each path's route is built twice, once with dead ends and once without.
		for (Path path : paths) {
			//calculate path parameters
			path.getCenter();
			path.toRoute(true);//with dead end
			path.toRoute(false);//without dead end
		}
		return true;
	}// end of computePrimitiveCalcs

	/**
	 * @param build set the building neighbour and tell the details
	 */
	private void setNeighbourBuildings(Building build) {// brute force
		// The building being processed passes the distance test with itself, so it joins its own
		// neighbourBuildings.
		for (Iterator it = buildings.iterator(); it.hasNext(); ) {
			Building b = (Building) it.next();
			if (world.getDistance(b, build) < 60000) {
				build.getState().neighbourBuildings.add(b);
			}
		}
	}// end of setNeighbourBuildings


	/**
	 * Different agents has their specific initialization for map partitioning
	 */
	private void generatePartitions() {
		// The partition count depends on the agent type: police use the police-force count, fire
		// the fire-brigade count, an ambulance centre the map shape, and everyone else the
		// ambulance-team count.
		final int MIN_MULTIPLES_FACTOR = 3;
		Node center = getCenter();
		List<Node> tmpNodes = new ArrayList<Node>(this.nodes);
		int maxPartNum = 1;
		if (me instanceof PoliceForce || me instanceof PoliceOffice) {
			maxPartNum = policeForces.size();
		} else if (me instanceof FireBrigade || me instanceof FireStation) {
			maxPartNum = fireBrigades.size();
		} else if (me instanceof AmbulanceCentre) {
			// The ratio is flipped to be at least 1. A 2.5 ratio gives (int)3.5 = 3 strips, while
			// a 1.5 ratio gives (int)4.5 * 3 = 12 sectors.
			float bili = (float) (world.getBounds().getWidth() / world.getBounds().getHeight());
			if (bili < 1.0) bili = 1.0f / bili;
			if (bili > 2) {
				maxPartNum = (int) (bili + 1);// N by 1
			} else {
				maxPartNum = (int) (bili * MIN_MULTIPLES_FACTOR) * MIN_MULTIPLES_FACTOR;
			}
		} else {
			maxPartNum = ambulanceTeams.size();
		}
		// Sector width in degrees, for example 90 for four partitions. With a count of zero the
		// loops below add no partitions, so no node is placed.
		double dir_base = 360.0 / maxPartNum;
		// create partitions
		for (int i = 0; i < maxPartNum; i++) {
			RadialPartition rp = new RadialPartition(i, i * dir_base, (i + 1) * dir_base, world);
			radialParitions.add(rp);
		}
		// set neighbors of partitions
		for (int i = 0; i < radialParitions.size(); i++) {
			RadialPartition rp = radialParitions.get(i);
			// Neighbours wrap around the circle, so the first and last partitions are neighbours
			// of each other.
			rp.setNeighbourPartition(radialParitions.get(i + 1 >= radialParitions.size() ? 0 : i + 1));
			rp.setNeighbourPartition(radialParitions.get(i - 1 < 0 ? radialParitions.size() - 1 : i - 1));
		}
		// partition nodes
		for (Iterator<Node> it = tmpNodes.iterator(); it.hasNext(); ) {
			Node node = it.next();
			// A node's direction from the map centre picks its sector.
			int dir = AgentUtil.normalizedDirection(center, node);
			addToPartition(dir, node);
		}
		// fill traversable node's arrays
		for (RadialPartition rp : radialParitions) {
			rp.fillPartitions(paths);
		}
	}// end of generatePartitions

	private void addToPartition(int dir, Node node) {
		for (RadialPartition rp : radialParitions) {
			// Each sector is closed at its start and open at its end, so a direction exactly on a
			// boundary goes only to the later sector.
			if (dir >= rp.startDir && dir < rp.endDir) {
				rp.nodes.add(node);
			}
		}
	}

	//Update the current world state for the world map in start up
	public void update(Collection<StandardEntity> objs, int time) {
		// Adds each entity and then replays all of its properties into the entity state under the
		// given time.
		m_time = time;
		for (Iterator objIt = objs.iterator(); objIt.hasNext(); ) {
			StandardEntity obj = (StandardEntity) objIt.next();
			add(obj.getID());// handle static objects
			// The state time is set before the properties are replayed.
			obj.getState().setTime(time);
			for (Iterator propIt = obj.getProperties().iterator(); propIt.hasNext(); ) {
				Property pro = (Property) propIt.next();// start up means i can get all the properties
				obj.getState().setProperty(world, time, pro, pro.getValue());
			}

			// Every road starts as unknown here, and updateChangeSet removes it once it appears in
			// a change set.
			if (obj instanceof Road) {
				unKnownRoads.add((Road) obj);
			}
			if (obj instanceof Human) {
				updatedHumans.add((Human) obj);
				if (obj instanceof AmbulanceTeam) {
					AmbulanceTeam at = (AmbulanceTeam) obj;
					at.getState().m_sayToTime = time;

				} else if (obj instanceof FireBrigade) {
					FireBrigade fb = (FireBrigade) obj;
					fb.getState().m_sayToTime = time;

				} else if (obj instanceof PoliceForce) {
					PoliceForce pf = (PoliceForce) obj;
					pf.getState().m_sayToTime = time;

				} else if (obj instanceof Civilian) {
					Civilian civ = (Civilian) obj;
					civ.getState().m_sayToTime = time;

					// Marks the civilian found and sets its particle from the current hp, damage
					// and buriedness. Civilians in a non-refuge building are then moved from heard
					// to found victims.
					civ.getState().setFound();
					civ.getState().setParticle(world, time, civ.getState().getHp(), civ.getState().getDamage(),
							civ.getState().getBuriedness(), 1);
					// civilian still inside a building that is not a refuge
					if (civ.getPosition(world) instanceof Building && !(civ.getPosition(world) instanceof Refuge)) {
						foundVictimCivilianIC.add(civ);
						heardCivilians.remove(civ);
					}
				}
			}
			if (obj instanceof Building) {
				Building bldg = (Building) obj;

				updatedBuildings.add(bldg);
				// There is a dynamic realation between time that a buildings is fired and distance that building is on it .
				if (bldg.getState().m_justIgnited) {
					// Backdates ignition by one cycle per full 10000 of distance plus one, never
					// below 0. At time 20 and distance 35000 the result is 20 - 3 - 1 = 16.
					int dist = world.getDistance(me, bldg);
					int value = time - (dist / 10000) - 1;
					bldg.getState().setIgniteTime(Math.max(0, value));
				}
				bldg.getState().setSeenTime(time);
				// When the constructor calls this, notSeenBuildings is still empty, so the removal
				// only matters on later calls.
				if (bldg.isFierynessDefined()) {
					if (bldg.getState().isBurned()) {
						notSeenBuildings.remove(bldg);
					}
				}
			} else if (obj instanceof Road) {
				Road rd = (Road) obj;
				updatedRoads.add(rd);
				// It's not applicable in time 1 because all properties haven't true value in this time step
				if (time > 1) {
					// Passability is judged only after time 1, which the time-0 constructor call
					// never reaches.
					if (PASSABLE_C.eval(rd, world)) {
						rd.getState().setCondition(RoadState.CONDITION_PASSABLE);// passable
						blockRoads.remove(rd);
					} else {
						rd.getState().setCondition(RoadState.CONDITION_BLOCKED);// not passable
						blockRoads.add(rd);
					}
					if (rd.getState().getContainedPaths(world).size() > 0)
						rd.getState().getContainedPaths(world).get(0).calculateLength(world);
				}
			}
		}
		this.updateValsAndCols();

	}// end of update

	//Update the current world state for the world map
	public void updateChangeSet(ChangeSet changeSet, int time) {
		// filter changeSet
		if (time < 2) {
			return;
		}
		// These per-cycle lists keep only entities from the current change set; updatedBlockades
		// is not cleared here.
		m_time = time;
		// Only this cycle's victims are kept.
		foundVictimCivilianIC.clear();
		updatedHumans.clear();
		updatedBuildings.clear();
		updatedCivilians.clear();
		updatedRoads.clear();
		for (EntityID e : changeSet.getChangedEntities()) {
			StandardEntity obj = world.getEntity(e);
			// Entities not yet in the model are created from their URN through the current
			// registry, then added to both the world model and this state.
			if (obj == null) {// entity not known yet
				obj = (StandardEntity) Registry.getCurrentRegistry().createEntity(changeSet.getEntityURN(e), e);
				world.addEntity(obj);
				add(e);
			}
			obj.getState().setTime(time);

			for (Property p : changeSet.getChangedProperties(e)) {
				// Copies each change into the stored property before feeding it to the state, so
				// the entity and its state hold the same value.
				Property existingProperty = obj.getProperty(p.getURN());
				existingProperty.takeValue(p);
				obj.getState().setProperty(world, time, p, p.getValue());
			}
			// save unKnownRoads
			if (obj instanceof Road) {
				Road ro = (Road) obj;
				unKnownRoads.remove(ro);
				// something is changed in list of blockades
				if (ro.getBlockades().isEmpty()) {
					// An empty blockade list makes a road passable, and any blockade makes it
					// unpassable. Each road sits in at most one of the two lists.
					if (!passableRoads.contains(ro)) passableRoads.add(ro);
					if (unPassableRoads.contains(ro)) unPassableRoads.remove(ro);
				} else if (!unPassableRoads.contains(ro)) {
					unPassableRoads.add(ro);
					if (passableRoads.contains(ro)) passableRoads.remove(ro);
				}
			}
			if (obj instanceof Human) {
				updatedHumans.add((Human) obj);
				if (obj instanceof AmbulanceTeam) {
					AmbulanceTeam at = (AmbulanceTeam) obj;
					at.getState().m_sayToTime = time;

				} else if (obj instanceof FireBrigade) {
					FireBrigade fb = (FireBrigade) obj;
					fb.getState().m_sayToTime = time;

				} else if (obj instanceof PoliceForce) {
					PoliceForce pf = (PoliceForce) obj;
					pf.getState().m_sayToTime = time;

				} else if (obj instanceof Civilian) {
					Civilian civ = (Civilian) obj;
					civ.getState().m_sayToTime = time;
					updatedCivilians.add(civ);

					// since civilian property values are true
					civ.getState().setFound();
					civ.getState().setParticle(world, time, civ.getState().getHp(), civ.getState().getDamage(),
							civ.getState().getBuriedness(), 1);
					// civilian still inside a building that is not a refuge
					if (civ.getPosition(world) instanceof Building && !(civ.getPosition(world) instanceof Refuge)) {
						foundVictimCivilianIC.add(civ);
						heardCivilians.remove(civ);
					}
				}
			}
			if (obj instanceof Building) {
				Building bldg = (Building) obj;

				updatedBuildings.add(bldg);

				if (bldg.getState().m_justIgnited) {
					// Applies the same ignition backdating as update(): time minus the distance
					// divided by 10000, minus 1, floored at 0.
					int dist = world.getDistance(me, bldg);
					int value = time - (dist / 10000) - 1;
					bldg.getState().setIgniteTime(Math.max(0, value));
				}
				bldg.getState().setSeenTime(time);

				if (bldg.isFierynessDefined()) {
					if (bldg.getState().isBurned()) {
						notSeenBuildings.remove(bldg);
					}
				}
			} else if (obj instanceof Road) {
				Road rd = (Road) obj;
				updatedRoads.add(rd);
				// Always true here, since cycles before 2 have already returned.
				if (time > 1) {// It's Not applicable at first step cycle
					if (PASSABLE_C.eval(rd, world)) {
						rd.getState().setCondition(RoadState.CONDITION_PASSABLE);// pass
						blockRoads.remove(rd);
					}
					// UNKNOWN & IGNORE
					else {
						rd.getState().setCondition(RoadState.CONDITION_BLOCKED);// not
						blockRoads.add(rd);
					}
					if (rd.getState().getContainedPaths(paths).size() > 0)
						rd.getState().getContainedPaths(paths).get(0).calculateLength(world);
				}
			}
		}
		this.updateValsAndCols();

	}// end of updateChangeSet


	/**
	 * Recomputes the derived sets after every update. Time 2 also runs one-time setup, which falls
	 * through to the default.
	 */
	private void updateValsAndCols() {
		// set information (defined/undifined) from first message
		switch (m_time) {
			// Sorting comes first so that the get(0) leader checks below pick the agent with the
			// smallest ID.
			case 2:
				sortByID();// only once
				needHelpAgents.addAll(platoonAgents);
				for (Building b : specialBuildings)
					if (b.isFierynessDefined() && b.getFieryness() != 0) {
						// Any defined, nonzero fieryness on a refuge or centre is overwritten with
						// a one-element int array, whose element is zero.
						b.getState().setProperty(world, b.getState().getTime(), b.getFierynessProperty(), new int[1]);
					}
				// Only maps with no centre buildings elect leaders. The agent first by ID among
				// its own type flags itself as leader.
				if (ambulanceCenters.isEmpty() && policeOffices.isEmpty() && fireStations.isEmpty()) {
					if (me instanceof AmbulanceTeam) {
						AmbulanceTeam self = (AmbulanceTeam) me;
						if (self == ambulanceTeams.get(0)) self.getState().isAtLeader = true;
					} else if (me instanceof FireBrigade) {
						FireBrigade self = (FireBrigade) me;
						if (self == fireBrigades.get(0)) self.getState().isFbLeader = true;
					} else if (me instanceof PoliceForce) {
						PoliceForce self = (PoliceForce) me;
						if (self == policeForces.get(0)) self.getState().isPfLeader = true;
					}
				}
			default:// update
				break;
		}

		// Rebuilt from scratch: every platoon agent with defined buriedness above zero.
		buriedAgents.clear();
		for (Iterator it = platoonAgents.iterator(); it.hasNext(); ) {
			Human plt = (Human) it.next();
			if (plt.isBuriednessDefined() && plt.getBuriedness() > 0) buriedAgents.add(plt);
		}

		// Every building with defined fieryness that reports on fire, recomputed on each update.
		burningBuildings.clear();

		for (Iterator buildingIt = buildings.iterator(); buildingIt.hasNext(); ) {
			Building b = (Building) buildingIt.next();
			if (b.isFierynessDefined() && b.isOnFire()) burningBuildings.add(b);
		}

	}// end of updateValsAndCols

	/**
	 * Sorts entities by ID and nodes by node ID, so later code sees the same order whatever order
	 * entities arrived in.
	 */
	public void sortByID() {
		Collections.sort(this.platoonAgents, Util.idComparator);
		Collections.sort(this.centerAgents, Util.idComparator);
		Collections.sort(this.agents, Util.idComparator);
		Collections.sort(this.nodes, AgentUtil.nodeIdComparator);
		Collections.sort(this.roads, Util.idComparator);
		Collections.sort(this.buildings, Util.idComparator);
		Collections.sort(this.areas, Util.idComparator);
		Collections.sort(this.ambulanceTeams, Util.idComparator);
		Collections.sort(this.fireBrigades, Util.idComparator);
		Collections.sort(this.policeForces, Util.idComparator);
		Collections.sort(this.civilians, Util.idComparator);
	}

	/**
	 * Two passes over the roads: every road gets its nodes first, and only then are roads linked
	 * to nodes.
	 */
	private void initialAllPaths() {// all setup of roads has been done
		HashSet<Road> roadSet = new HashSet<Road>(this.roads);
		// init all nodes
		for (Road rd : this.roads) {
			// Nodes determine
			rd.getState().initNode(this.world);
		}

		// Connect road to nodes
		for (Road rd : this.roads) {
			// Nodes put in it's hashtables
			rd.getState().initRoadNode(this.world);
		}

		// The loop ends only when cartographerPath has removed every road from roadSet. The IDs
		// given here are temporary.
		int pathIdCount = 0;
		while (!roadSet.isEmpty()) {
			Path path = Path.cartographerPath(pathIdCount, roadSet, this.world);
			if (path != null) {
				// A path is marked one-end dead when it has fewer than 3 nodes, or when its head
				// or tail node touches fewer than two roads.
				if (path.getContainedNodes().size() < 3) {
					path.setOneEndDead();
				} else if (path.getTailNode().getState().getConnectedRoads(this.world).size() < 2 ||
						path.getHeadNode().getState().getConnectedRoads(this.world).size() < 2) {
					path.setOneEndDead();
				}
				this.paths.add(path);
				pathIdCount++;
			}
		}
		// Turns each path so its head node ID is no larger than its tail ID. Sorting on head ID
		// and renumbering from 0 then gives IDs that do not depend on the order paths were found.
		for (Path p : this.paths) {
			if (p.getHeadNode().getID().getValue() > p.getTailNode().getID().getValue())
				p.reverse();
		}

		Comparator pathHeadComparator = new Comparator() {
			public int compare(Object o1, Object o2) {
				Path p1 = (Path) o1;
				Path p2 = (Path) o2;
				int p1HeadId = p1.getHeadNode().getID().getValue();
				int p2HeadId = p2.getHeadNode().getID().getValue();
				if (p1HeadId > p2HeadId) return 1;
				else if (p1HeadId == p2HeadId) return 0;
				else return -1;
			}
		};

		Collections.sort(this.paths, pathHeadComparator);
		for (int i = 0; i < this.paths.size(); i++) {
			Path p = this.paths.get(i);
			p.setId(i);
		}

	}// end of initailAllPaths

	/**
	 * Sorts the given list in place with ID_COMP.
	 */
	public static void sortByID(List inp) {
		Collections.sort(inp, ID_COMP);
	}

	/**
	 * Keeps roads within 30000 of this agent, by its state's distance filter, that are not
	 * NOT_PASSABLE and hold more than five platoon agents.
	 */
	public void computeTraffic() {
		int range = 30000;
		this.inTraffic.clear();
		// find roads the calculating agent can see
		this.inTraffic.addAll(this.me.getState().distancePrp.lte(range).extract(this.roads));
		// remove unpassible roads
		for (Iterator it = this.inTraffic.iterator(); it.hasNext(); ) {
			Road r = (Road) it.next();
			if (NOT_PASSABLE_C.eval(r, this.world)) {
				it.remove();
				continue;
			}
			// Counts platoon agents whose position is this road object.
			int agentCount = 0;
			for (Human at : this.platoonAgents) {
				if (at.getPosition(this.world) instanceof Road) {
					if (at.getPosition(this.world) == r) agentCount++;
				}
			}
			// Six agents on a road keep it in traffic, while five remove it.
			if (agentCount <= 5) it.remove();
		}
	}

	public boolean isInTraffic(Area mo) {// roads which are in-traffic
		return inTraffic.contains(mo);
	}

	/**
	 * Linear scan for the least distance to the entity. A distance that throws skips that entry.
	 * Returns null for an empty range, and ties keep the earlier entry.
	 */
	public StandardEntity getNearestObjectInRange(StandardEntity entity, Collection range) {
		StandardEntity result = null;
		int distance = Integer.MAX_VALUE;
		for (Iterator it = range.iterator(); it.hasNext(); ) {
			StandardEntity ro = (StandardEntity) it.next();
			try {
				if (distance > world.getDistance(entity, ro)) {
					distance = world.getDistance(entity, ro);
					result = ro;
				}
			} catch (Exception e) {
			}
		}
		return result;
	}//end of getNearestObjectInRange

	/**
	 * Returns the least distance, or Integer.MAX_VALUE for an empty range. A distance that throws
	 * counts as Integer.MAX_VALUE.
	 */
	public int getDistToNearestObjectInRange(StandardEntity entity, Collection range) {
		int distance = Integer.MAX_VALUE;
		if (range.isEmpty() || range.size() == 0) return distance;
		for (Iterator it = range.iterator(); it.hasNext(); ) {
			StandardEntity ro = (StandardEntity) it.next();
			// This agent's own entity is always left out.
			if (ro == me) continue;
			int tmpDist = Integer.MAX_VALUE;
			try {
				tmpDist = world.getDistance(entity, ro);
			} catch (Exception e) {
			}
			if (distance > tmpDist) distance = tmpDist;
		}
		return distance;
	}//end of getDistToNearestObjectInRange

	/**
	 * Calls setConnectedNeighbours for each building, which needs neighbourBuildings to be filled
	 * already.
	 */
	public void setBuildingConnections() {
		Iterator it = buildings.iterator();
		while (it.hasNext()) {
			this.setConnectedNeighbours((Building) it.next());
		}
	}

	public final Map m_objSetKdTreeMap = new HashMap();
	public final Map m_objSetObjNeighboursMapMap = new HashMap();

	/**
	 * Compares every ordered building pair against FIRE_PASSING_DISTANCE. Each building also adds
	 * itself, at distance zero.
	 */
	public void initializeNearBuildings() {
		for (Iterator<Building> it = this.buildings.iterator(); it.hasNext(); ) {
			Building bld1 = it.next();
			for (Iterator<Building> it2 = this.buildings.iterator(); it2.hasNext(); ) {
				Building tmp = it2.next();
				if (this.world.getDistance(tmp, bld1) < this.FIRE_PASSING_DISTANCE)
					bld1.getState().nearBuildings.add(tmp);
			}
		}
	}

	private void setConnectedNeighbours(Building building) {
		ArrayList<Wall> edges = new ArrayList<Wall>();
		// Uses neighbourBuildings (filled by setNeighbourBuildings in computePrimitiveCalcs): nothing
		// calls initializeNearBuildings, so nearBuildings would be empty. The building
		// itself is in that set (distance zero) and is skipped.
		for (Iterator<Building> it = building.getState().neighbourBuildings.iterator(); it.hasNext(); ) {
			Building b = it.next();
			if (building == b) continue;
			// Resets each neighbour's hit counter before the rays are cast. The counters then hold
			// hits from this building's scan only.
			b.getState().counter = 0;
			int[] apexes = b.getApexList();
			// getApexList holds x,y pairs; each wall joins an apex to the next, the last back to the first.
			for (int j = 0; j < apexes.length; j += 2)
				edges.add(new Wall(apexes[j], apexes[j + 1], apexes[(j + 2) % apexes.length], apexes[(j + 3) % apexes.length], b));
		}
		ArrayList<Wall> myEdge = new ArrayList<Wall>();
		int apexes[] = building.getApexList();
		for (int i = 0; i < apexes.length - 2; i += 2) {
			myEdge.add(new Wall(apexes[i], apexes[i + 1], apexes[i + 2], apexes[i + 3], building));
		}
		HashSet<Building> connected = new HashSet<Building>(64);

		// Casts rays through the building centre at 0, 3, and so on up to 177 degrees, 60 angles
		// in all. On each angle the crossed walls are split by their right flag into two sides.
		for (int i = 0; i < 180; i += RAY_DOMAIN) {
			double ang = (i * Math.PI) / 180.0d;
			double tg = Math.tan(ang + (Math.PI / 2));
			ArrayList<Wall> rightN = new ArrayList<Wall>();
			ArrayList<Wall> leftN = new ArrayList<Wall>();
			for (int j = 0; j < edges.size(); j++) {
				Wall edg = edges.get(j);
				if (AgentUtil.crossesWall(building.getX(), building.getY(), ang, tg, edg)) {
					if (edg.right)
						rightN.add(edg);
					else
						leftN.add(edg);
				}
			}
			// Only the nearest wall on each side counts, so one angle adds at most two hits, one
			// per side.
			if (rightN.size() > 0) {
				Wall minEdg = rightN.get(0);
				for (int k = 1; k < rightN.size(); k++) {
					Wall edg = rightN.get(k);
					if (minEdg.distance > edg.distance)
						minEdg = edg;
				}
				// Walls at distance zero or less give no hit.
				if (minEdg.distance > 0) {
					connected.add(minEdg.b);
					minEdg.b.getState().counter++;
					// distanceValue keeps the smallest distance seen per building. It is not
					// cleared here, so values from earlier calls still count.
					Float min = building.getState().distanceValue.get(minEdg.b);
					if (min == null) {
						building.getState().distanceValue.put(minEdg.b, new Float(minEdg.distance));
					} else if (min > minEdg.distance) {
						building.getState().distanceValue.put(minEdg.b, new Float(minEdg.distance));
					}
				}

			}
			if (leftN.size() > 0) {
				Wall minEdg = leftN.get(0);
				for (int k = 1; k < leftN.size(); k++) {
					Wall edg = leftN.get(k);
					if (minEdg.distance > edg.distance)
						minEdg = edg;
				}
				if (minEdg.distance > 0) {
					connected.add(minEdg.b);
					minEdg.b.getState().counter++;
					Float min = building.getState().distanceValue.get(minEdg.b);
					if (min == null) {
						building.getState().distanceValue.put(minEdg.b, new Float(minEdg.distance));
					} else if (min > minEdg.distance) {
						building.getState().distanceValue.put(minEdg.b, new Float(minEdg.distance));
					}
				}
			}

		}

		// Replaces the old connected list with this scan's set, which has no set order.
		building.getState().connectedBuildings.clear();
		building.getState().connectedBuildings.addAll(connected);
		building.getState().connectedValues = new float[building.getState().connectedBuildings.size()];
		for (int i = building.getState().connectedBuildings.size() - 1; i >= 0; i--) {
			// Each hit adds 3/450. A building hit 15 times scores 15 * 3 / 450 = 0.1, and the most
			// possible is 120 hits, which gives 0.8.
			building.getState().connectedValues[i] = building.getState().connectedBuildings.get(i).getState().counter
					* RAY_DOMAIN / 450.0f;
			building.getState().connectedValueMap.put(building.getState().connectedBuildings.get(i), building.getState().connectedValues[i]);// value
		}
	}

	/**
	 * Calls initializeFireFigures once for each building.
	 */
	public void initialBuildingsForPrediction() {
		for (Iterator<Building> it = this.buildings.iterator(); it.hasNext(); ) {
			Building bld = it.next();
			bld.getState().initializeFireFigures();
		}
	}

	/**
	 * Returns the burning buildings together with each one's neighbourBuildings, without
	 * duplicates. burningBuildings is as of the last updateValsAndCols.
	 */
	public Collection<Building> getDangerousBuildings() {
		HashSet<Building> bldList = new HashSet<Building>();
		bldList.addAll(burningBuildings);
		for (Building bld : burningBuildings)
			bldList.addAll(bld.getState().neighbourBuildings);
		return bldList;
	}
}// end of class
