/*
 * Keeps an agent's picture of the rescue map. At time 0 it sorts the world model's entities into
 * typed lists. The constructor then derives nodes, paths, neighbourhoods and connected components
 * a single time. After that, update or updateChangeSet refreshes entity states each cycle, and
 * both finish in updateValsAndCols, which rebuilds the buried-agent and burning-building sets
 * (updateChangeSet does so only from time 2). The lists are public and read directly by other
 * code. Fire helpers find neighbour, near and ray-connected buildings, and can cache visible and
 * hearable buildings in a file named after a hash of node coordinates. The map centre, size and
 * building-area figures are static, so every instance in the process shares them.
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

public class WorldState implements ConstantConditions
{
  /**
   * A HashMap of entities.
   */
  private final HashMap<EntityID, StandardEntity> idEntityMap = new HashMap<EntityID, StandardEntity>();

  /**
   * The agent's ID.
   */
  public EntityID selfId;

  private StandardWorldModel world;
  private SeuParameter mparameter;
  /**
   * The number of available comms channels.
   */
  public int channelCount;
  public int channel1;
  public int channel2;
  public int channel3; 
  /**
   * The complete list of entities.
   */
  public final List<Area> areas = new ArrayList<Area>();
  public final List<Road> roads = new ArrayList<Road>();
  public final List<Building> buildings = new ArrayList<Building>();
  /**
   * Refuges and the three kinds of centre building. They are left out of notSeenBuildings and out
   * of the computed visible and hearable sets.
   */
  public final List<Building> specialBuildings = new ArrayList<Building>();
  public final List<Refuge> refuges = new ArrayList<Refuge>();
  public   List<Refuge> usefulRefuges = new ArrayList<Refuge>();
  public  List<Road> checkedRoads = new ArrayList<Road>();

  public final List<Blockade> blockades = new ArrayList<Blockade>();
  public final List<Road> passableRoads = new ArrayList<Road>(); // All roads which may have no blockades
  /**
   * unKnownRoads gets every road passed to update and loses a road once a change set reports it.
   * updateChangeSet keeps passableRoads and unPassableRoads disjoint, split on whether the road
   * lists blockades.
   */
  public final List<Road> unPassableRoads = new ArrayList<Road>();
  public final List<Road> unKnownRoads = new ArrayList<Road>();
  /**
   * The complete list of Agents Groups.
   */
  public final List<Human> humans = new ArrayList<Human>();
  public final List<Civilian> civilians = new ArrayList<Civilian>();
  public final List<AmbulanceTeam> ambulanceTeams = new ArrayList<AmbulanceTeam>();
  public final List<FireBrigade> fireBrigades = new ArrayList<FireBrigade>();
  public final List<PoliceForce> policeForces = new ArrayList<PoliceForce>();
  public final ArrayList<AmbulanceCentre> ambulanceCenters = new ArrayList<AmbulanceCentre>();
  public final ArrayList<FireStation> fireStations = new ArrayList<FireStation>();
  public final ArrayList<PoliceOffice> policeOffices = new ArrayList<PoliceOffice>();
  /**
   * agents holds platoon and centre agents together, while centerAgents and platoonAgents split
   * them. All are filled at time 0 and sorted by ID at time 2.
   */
  public final List<StandardEntity> agents = new ArrayList<StandardEntity>();
  public final List<Building> centerAgents = new ArrayList<Building>();
  public final List<Human> platoonAgents = new ArrayList<Human>(); 
  /**
   * Receives every platoon agent once, at time 2.
   */
  public final List<Human> needHelpAgents = new ArrayList<Human>();
  /**
   * Built from the paths after initialAllPaths; null when the constructor got a non-positive ID.
   */
  public final ConnectedComponents CG;

  protected int m_time = 0;
  /**
   * The bounds are seeded so the first area seen replaces them; only setWorldRange moves them.
   */
  private int m_MaxX = 0;
  private int m_MaxY = 0;
  private int m_MinX = Integer.MAX_VALUE;
  private int m_MinY = Integer.MAX_VALUE;
  
  public void setTime(int time)
  {
	  this.m_time = time;
  }
  
  public int getTime()
  {
	  return this.m_time;
  }

  /**
   * Get the entity associated with a particular ID.
   * @param id The ID to look up.
   * @return The corresponding entity or null if the entity is not known.
   */
  public StandardEntity get(EntityID id)
  {
    return this.idEntityMap.get(id);
  }

  /**
   * Get all entities.
   * @return All entities.
   */
  public Collection<StandardEntity> getEntities()
  {
    return this.idEntityMap.values();
  }

  public SeuParameter getParameter()
  {
	  return this.mparameter;
  }
  
  public int getMaxX()
  {
	  return this.m_MaxX;
  }
  
  public int getMaxY()
  {
	  return this.m_MaxY;
  }
  
  public int getMinX()
  {
	  return this.m_MinX;
  }
  
  public int getMinY()
  {
	  return this.m_MinY;
  }
  
  /**
   * Create a new WorldState, this is called when the Agent boots up. For a
   * positive agent ID all entities are collected and the paths, neighbourhoods
   * and connected components of the map are computed.
   */
  public WorldState(StandardWorldModel world, EntityID selfId)
  {
	  this.world = world;
	  this.mparameter = new SeuParameter();
	  // The steps run in a fixed order. update at time 0 makes add classify every entity, the
	  // boundaries need the areas, computePrimitiveCalcs needs the paths initialAllPaths builds,
	  // and ConnectedComponents is given those paths.
	  if(selfId.getValue() > 0)
	  {
		  this.update(world.getAllEntities(), 0);
		  this.me = world.getEntity(selfId);
		  this.calculateAverageAreas();
		  // getBoundary pads each side by 100. With area X from 0 to 5000 this gives 5100 - (-100)
		  // = 5200.
		  mapWidth = this.getBoundary(3) - this.getBoundary(2);
		  mapHeight = this.getBoundary(0) - this.getBoundary(1);
		  // Special buildings are never queued as unseen.
		  this.notSeenBuildings.addAll(this.buildings);
		  this.notSeenBuildings.removeAll(this.specialBuildings);
		  this.initialAllPaths();
		  this.computePrimitiveCalcs();
		  this.CG = new ConnectedComponents(world, this.paths);
	  }
	  else
	  {
		  this.me = null;
		  this.CG = null;
	  }
  }
   
  /**
   * Classification runs only while m_time is 0, so the constructor's single pass puts every Area
   * and agent in its typed lists. After that only Humans and Civilians are appended, with no check
   * for ones already listed.
   */
  public void add(EntityID id){
	     this.idEntityMap.put(id, this.world.getEntity(id));
	     StandardEntity entity = this.world.getEntity(id);
	     if(this.getTime() == 0)
	     {
	    	 if(entity instanceof Area)
	    	 {
	    		 this.areas.add((Area) entity);
	    		 if (entity instanceof Road){
	    			 this.roads.add((Road)entity);
	    			 // Each road's head and tail nodes are collected; contains keeps an equal node
	    			 // from being added twice.
	    			 Node nd = ((Road)entity).getState().getPointHead(this.world);
	    			 if(nd != null && !nodes.contains(nd)) nodes.add(nd);
	    			 nd = ((Road)entity).getState().getPointTail(this.world);
	    			 if(nd != null && !nodes.contains(nd)) nodes.add(nd);
	    		 }
	    		 else if ( entity instanceof Building){
	    			 this.buildings.add((Building)entity);
	    			 if(entity instanceof Refuge) {
	    				 this.refuges.add((Refuge)entity);
	    				 this.specialBuildings.add((Refuge)entity);
	    			 }
	    			 else if( entity instanceof AmbulanceCentre) {
	    				// Centres are also Buildings, so they appear in buildings and
	    				// specialBuildings as well as in the agent lists.
	    				this.agents.add((AmbulanceCentre)entity);
	     				this.ambulanceCenters.add((AmbulanceCentre)entity);
	    				this.specialBuildings.add((AmbulanceCentre)entity);
	    				this.centerAgents.add((AmbulanceCentre)entity);
	    			 }
	    			 else if( entity instanceof FireStation) {
	    				this.agents.add((FireStation)entity);
	    				this.fireStations.add((FireStation)entity);
	    				this.specialBuildings.add((FireStation)entity);
	    				this.centerAgents.add((FireStation)entity);
	    			 }
	    			 else if( entity instanceof PoliceOffice) {
	    				this.agents.add((PoliceOffice)entity);
	    				this.policeOffices.add((PoliceOffice)entity);
	    				this.specialBuildings.add((PoliceOffice)entity);
	    				this.centerAgents.add((PoliceOffice)entity);
	    			 }
	    		 }
	    	 }
	    	 else if (entity instanceof Human){
	    		 this.humans.add((Human)entity);
	    		 if (entity instanceof Civilian) this.civilians.add((Civilian)entity);
	    		 else if (entity instanceof AmbulanceTeam){
	    			 this.agents.add((AmbulanceTeam)entity);
	    			 this.ambulanceTeams.add((AmbulanceTeam)entity);
	    			 this.platoonAgents.add((AmbulanceTeam)entity);
	    		 }
	    		 else if (entity instanceof FireBrigade){
	    			 this.agents.add((FireBrigade)entity);
	    			 this.fireBrigades.add((FireBrigade)entity);
	    			 this.platoonAgents.add((FireBrigade)entity);
	    		 }
	    		 else if (entity instanceof PoliceForce){
	    			 this.agents.add((PoliceForce)entity);
	    			 this.policeForces.add((PoliceForce)entity);
	    			 this.platoonAgents.add((PoliceForce)entity);
	    		 }
	    	 }
	     }
	     else
	     {
	    	 if (entity instanceof Human){
	    		 this.humans.add((Human)entity);
	    		 if (entity instanceof Civilian) this.civilians.add((Civilian)entity);
	    	 }
	     }
   }
  
  /**
   * Scans the areas in idEntityMap for extreme centre coordinates. The bounds are never reset, so
   * repeated calls can only widen them.
   */
  public void setWorldRange()
  {
	  Iterator it = this.idEntityMap.values().iterator();
	  while(it.hasNext())
	  {
		  Object obj = it.next();
		  if(!(obj instanceof Area)) continue;
		  Area area = (Area)obj;
		  if(this.m_MinX > area.getX()) this.m_MinX = area.getX();
		  if(this.m_MaxX < area.getX()) this.m_MaxX = area.getX();
		  if(this.m_MinY > area.getY()) this.m_MinY = area.getY();
		  if(this.m_MaxY < area.getY()) this.m_MaxY = area.getY();
	  }
  }
  
  
  public final List<Building> emptyBuildings = new ArrayList<Building>();
  public final List<Building> notSeenBuildings = new ArrayList<Building>();
  public final HashSet<Building> visitedBuildings = new HashSet<Building>();
  public final ArrayList<Human> buriedAgents = new ArrayList<Human>();	
  public final HashMap<Integer,Human> lockedByBlockadeAgentMap = new HashMap<Integer,Human>();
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
  public final Set<Area> inTraffic = new HashSet();
  /**
   * Static, so the first centre computed is shared by every instance.
   */
  public static Node Center = null;
  public StandardEntity me;
  /**
   * Sizes wereLockedByBlockade.
   */
  private static final int SIMULATING_TIME = 300;
  public static int mapWidth = 0;
  public static int mapHeight = 0;
  
  public final HashSet<Road> blockRoads = new HashSet<Road>();
  public final List<RadialPartition> radialParitions = new ArrayList<RadialPartition>();
  public int m_maxVisibleBuildingsPerNode = 0;
  public int m_maxHearableBuildingsPerNode = 0;
  public int m_maxVisibleBuildingsPerBuilding = 0;
  public int m_maxHearableBuildingsPerBuilding = 0;
  /**
   * Static area figures written by calculateAverageAreas.
   */
  public static float mapBuildingAreaTotal = 0f;
  public static float mapBuildingAreaAverage = 0f;
  private Long hashValue = null;

  /**
   * RAY_DOMAIN is the ray step in degrees for setConnectedNeighbours; FIRE_PASSING_DISTANCE bounds
   * nearBuildings.
   */
  int RAY_DOMAIN = 3;
  int FIRE_PASSING_DISTANCE = 50000;
  public final HashSet<Road> passedRoads = new HashSet<Road>();
  
  
  public Report reportLocked = new Report();
  public Report reportUnlocked = new Report();
  public Report report= new Report();
  
  /**
   * Indexed by time and covering times 0 to SIMULATING_TIME + 1 (301). A larger time throws
   * ArrayIndexOutOfBoundsException.
   */
  private boolean wereLockedByBlockade[] = new boolean[SIMULATING_TIME + 2];
  private boolean areaCheck = false;
  
  public void setWereLockedByBlockade(boolean locked,int time){
	  wereLockedByBlockade[time] = locked;
  }
  public boolean getWereLockedByBlockade(int time){
	  return wereLockedByBlockade[time] ;
  }
  public void setAreaChecked(boolean check){
	  areaCheck = check;
  }
  public boolean getAreaChecked(){
	  return areaCheck ;
  }
  
  /**
   * Computes the hash on first use; later calls return the cached value.
   */
  public Long getHashValue(){
	  if (this.hashValue == null)
		  return hash();
	  return this.hashValue;
  }
  
  /**
   * Sums the X and Y of every node in list order, restarting the sum at 0 whenever an addition
   * would reach Long.MAX_VALUE. The result is cached in hashValue and never recomputed, so it
   * reflects the nodes at the first call. initializeVisibleBuildingsPerBuilding uses it as the
   * cache file name.
   */
  public long hash(){
	  if(this.hashValue == null){
		  long sum = 0;
		  Iterator<Node> i = this.nodes.iterator();
		  while(i.hasNext()){
			  Node n = i.next();
			  if(Long.MAX_VALUE - sum  <= n.getX()){ sum = 0; }
			  sum += n.getX();
			  if(Long.MAX_VALUE - sum  <= n.getY()){ sum = 0; }
			  sum += n.getY();
		  }
		  this.hashValue = new Long(sum);
	  }
	  return this.hashValue;
  }

  /**
   * Gets the building with the given estimated coordinates
   */
  public Building getBuilding(int ox, int oy){
	  Iterator<Building> i = this.buildings.iterator();
	  while (true){
	    if(!i.hasNext()){
	      System.out.println("parser error");
	      throw new NullPointerException();
	    }
	    Building b = i.next();
	    if(b.getState().isBuilding(ox, oy)) return b;
	  }
  }

  /**
   * An comparator made for sorting the entities based on there ID number.
   */
  public static final Comparator ID_COMP = new Comparator()
  {
    // Entities are ordered by Util.idComparator. Any other pair is logged and ordered by the
    // difference of their hashCodes.
    final Comparator<StandardEntity> idComparator = Util.idComparator;

    public int compare (Object obj1, Object obj2)
    {
      if (obj1 instanceof StandardEntity && obj2 instanceof StandardEntity)
      {
        return this.idComparator.compare((StandardEntity)obj1,
            (StandardEntity)obj2);
      }
      else
      {
        System.err.println("Invalid Compare : " + obj1 + " With : " + obj2);
        return obj1.hashCode() - obj2.hashCode();
      }
    }
  };

  /**
   * The centre is static, so only the first instance computes it. The area total is static and
   * summed again from zero on each call. With no buildings the average is 0f / 0, which is NaN.
   */
  public void calculateAverageAreas()
  {
    if(WorldState.Center == null) WorldState.Center = this.getCenter();
    WorldState.mapBuildingAreaTotal = 0f;
    for(Building b : this.buildings) WorldState.mapBuildingAreaTotal += b.getTotalArea();
    WorldState.mapBuildingAreaAverage = WorldState.mapBuildingAreaTotal / this.buildings.size();
  }
  
  /**
   * Returns the cached static Center if set. Otherwise it averages the midpoints of every node's
   * me() segment and picks the node whose midpoint is closest to that average; on a tie the
   * earlier node stays. For midpoints (0,0) and (10,0) the average is (5,0), and the first node
   * stays because the second is not strictly closer. With no nodes it returns null and leaves
   * Center unset.
   */
  public Node getCenter()
  {
	 if(Center != null) return Center;
	  
	 if(this.nodes.size() == 0) return null; 
	 
	 // long sums keep many coordinates from overflowing; the divisions below are integer
	 // divisions.
	 long x = 0;
	 long y = 0;
	 for(int i = this.nodes.size() - 1; i >= 0; i--)
	 {
		 Node node = this.nodes.get(i);
		 x += (node.me().getEndX() + node.me().getStartX())/2;
		 y += (node.me().getEndY() + node.me().getStartY())/2;
	 }
	 x = x / this.nodes.size();
	 y = y / this.nodes.size();
	 Node result = this.nodes.get(0);
	 for(int i = 1; i < this.nodes.size(); i++)
	 {
		 Node temp = this.nodes.get(i);
		 if(AgentUtil.distance((int)x, (int)y, (result.me().getEndX() + result.me().getStartX())/2, (result.me().getEndY() + result.me().getStartY())/2) 
				 > AgentUtil.distance((int)x, (int)y, (temp.me().getEndX() + temp.me().getStartX())/2, (temp.me().getEndY() + temp.me().getStartY())/2))
		 {
			 result = temp;
		 }
	 }
	 Center = result;
	 return result;
  }
  
  
  /**
   * Searching for the boundaries of the map
   */
  
  private int getBoundary(int dir)
  {
	  int result = -1;
	  int overlap = 100;
	  if(this == null || this.areas.isEmpty()) return -1;
	  int max = -1;
	  if(dir == 0 || dir == 1) max = this.areas.get(0).getY();
	  if(dir == 2 || dir == 3) max = this.areas.get(0).getX();
	  switch(dir)
	  {
	  case 0:
	    Iterator it = this.areas.iterator();
        while(it.hasNext())
        {
       	 Area res = (Area) it.next();
       	 if(res.getY() > max) max = res.getY(); 
        }
        result = max + overlap;
        break;
	  case 1:
	    it = this.areas.iterator();
        while(it.hasNext())
        {
       	 Area res = (Area) it.next();
       	 if(res.getY() < max) max = res.getY(); 
        }
        result = max - overlap;
        break;
	  case 2:
		it = this.areas.iterator();
        while(it.hasNext())
        {
       	 Area res = (Area) it.next();
       	 if(res.getX() < max) max = res.getX(); 
        }
	    result = max - overlap;
	    break;
	  case 3:
	    it = this.areas.iterator();
        while(it.hasNext())
        {
       	 Area res = (Area) it.next();
       	 if(res.getX() > max) max = res.getX(); 
        }
	    result = max + overlap;
	    break;
	  }
	  return result;
  }
  /**
   * Collects the visible and hearable buildings of every building, loading
   * them from a cache file or computing and saving them when it can't be read.
   */
  protected void initializeVisibleBuildingsPerBuilding()
  {
	  long hash = hash();
      boolean loaded = false;
      String prefix = new String("visble/");
      
	  // The cache file sits in the relative directory visble/ and is named after the node hash, so
	  // maps with the same nodes share one file.
	  String fname = prefix + hash + ".vb";
      
     try{
      	long start = System.currentTimeMillis();
      	File f = new File(fname);
    	BufferedReader br = new BufferedReader(new FileReader(f));
    	String line;
    	// Each record reads one integer per line, matching the writer below: visible count, the
    	// building's X and Y, that many X/Y pairs, then the hearable count and its X/Y pairs.
    	while((line = br.readLine()) != null){
    		int quantity = Integer.parseInt(line);
    		int x = Integer.parseInt(br.readLine());
    		int y = Integer.parseInt(br.readLine());
    		// Buildings are identified by coordinates through getBuilding, not by ID.
    		Building bl = this.getBuilding(x,y);
    		
    		for(int c = 0 ; c < quantity ; c++){
      			int ox = Integer.parseInt(br.readLine());
      			int oy = Integer.parseInt(br.readLine());
      			
      			//add visible building to building
      			bl.getState().addVisibleBuildings(this.getBuilding(ox, oy));
    		}
    			
    		this.m_maxVisibleBuildingsPerBuilding = Math.max(this.m_maxVisibleBuildingsPerBuilding, bl.getState().getVisibleBuildings().size());

    		quantity = Integer.parseInt(br.readLine());
    		for(int c = 0 ; c < quantity ; c++){
      			int ox = Integer.parseInt(br.readLine());
      			int oy = Integer.parseInt(br.readLine());
      			//add hearable building to building
      			bl.getState().addHearableBuildings(this.getBuilding(ox, oy));
    		}
    		this.m_maxHearableBuildingsPerBuilding = Math.max(this.m_maxHearableBuildingsPerBuilding, bl.getState().getHearableBuildings().size());
    	}
    	
    	long finish = System.currentTimeMillis();
    	long totalTimeForProcess = finish - start;
    	
    	loaded = true;
      }
      catch(Exception e)
      {
    	  Iterator it = this.buildings.iterator();
    	  while(it.hasNext()){
    		  Building b = (Building) it.next();
    		  ArrayList<Building> see =new ArrayList<Building>();
    	      ArrayList<Building> hearable =new ArrayList<Building>();
    	      for(Building next : this.buildings){
    	    	  if(this.world.getDistance(b,next) < 10000 && !this.specialBuildings.contains(next)){
    	    		  see.add(next);
    	    		  b.getState().addVisibleBuildings(next);
    	    		  // see only grows, so its final size is this building's visible count, and
    	    		  // the max keeps the largest seen.
    	    		  this.m_maxVisibleBuildingsPerBuilding = Math.max(this.m_maxVisibleBuildingsPerBuilding, see.size()); 
    	    	  }
    	    	  if(this.world.getDistance(b, next) < 30000 && !this.specialBuildings.contains(next)){
    	    		  hearable.add(next);
    	    		  b.getState().addHearableBuildings(next);
    	    		  this.m_maxHearableBuildingsPerBuilding = Math.max(this.m_maxHearableBuildingsPerBuilding, hearable.size());
    	    	  }
    	      }
    	  }
      }
     try
     {
      	//save the computed visible and hearable buildings if they are not provided.
      	long start = System.currentTimeMillis();
      	// Writes only when the read failed, in the same record layout the reader expects. Any
      	// exception while writing is swallowed by the empty catch.
      	if(!loaded){
        	File f = new File(fname);
         	f.createNewFile();
        	BufferedWriter bw = new BufferedWriter(new FileWriter(f));
        	Iterator<Building> i = this.buildings.iterator();
        	while(i.hasNext()){
        		Building b = i.next();
        		bw.write(b.getState().getVisibleBuildings().size()+"\n");
        		bw.write(b.getX()+"\n");
        		bw.write(b.getY()+"\n");
        		for(int c = 0; c < b.getState().getVisibleBuildings().size(); c++){
        			bw.write( ((Building)b.getState().getVisibleBuildings().get(c)).getX()+"\n");
        			bw.write( ((Building)b.getState().getVisibleBuildings().get(c)).getY()+"\n");
        		}
        		bw.write(b.getState().getHearableBuildings().size()+"\n");
        		for(int c = 0 ; c < b.getState().getHearableBuildings().size(); c++){
        			bw.write( ((Building)b.getState().getHearableBuildings().get(c)).getX()+"\n");
        			bw.write( ((Building)b.getState().getHearableBuildings().get(c)).getY()+"\n");
        		}
        	}
        	bw.close();
           	
        	long finish = System.currentTimeMillis();
        	long totalTimeForProcess = finish - start;
        }
      }
     catch(Exception e)
     {}
  }

  /**
   * Finds the node at the given location using the nodes list.
   * @param x X location.
   * @param y Y location.
   * @return The node at the x,y location.
   */
  private Node getNode(int x, int y){
	  Iterator<Node> i = this.nodes.iterator();
	  while (true){
	  // When no node matches, this throws NullPointerException rather than returning null.
	  if(!i.hasNext()) throw new NullPointerException();
	  Node n = i.next();
	    if(n.isNode(x, y)) return n;
	  }
  }

  /**
   * Computes some calculations. This method is called by the Constructor and all the
   * Calculations are cached in the respective properties.
   * @return true when all the computations are done.
   */
  private boolean computePrimitiveCalcs()
  {
    Iterator it = this.roads.iterator();
    while(it.hasNext())
    {
      Road road = (Road) it.next();
      // Return values are dropped; the calls happen at start-up so each road's state holds these
      // results before the first cycle.
      road.getState().getNeighborhood(this.world);
      road.getState().getConnectedBuildings(this.world);
      road.getState().getConnectedRoads(this.world);
      road.getState().getContainedPaths(this.paths);
    }

    Iterator it1 = this.buildings.iterator();
    while(it1.hasNext())
    {
      Building bldg = (Building) it1.next();
      // setNeighbourBuildings must run for every building before setBuildingConnections, which
      // reads neighbourBuildings.
      this.setNeighbourBuildings(bldg);
      bldg.getState().getNeighborhood(this.world);
      bldg.getState().getContainedPaths(this.paths);
    }

    return true;
  }
  
  /**
   * Adds every building within 60000, including build itself at distance 0. neighbourBuildings
   * feeds setConnectedNeighbours and getDangerousBuildings.
   */
  private void setNeighbourBuildings(Building build)
  {
	  Iterator it = this.buildings.iterator();
	  while(it.hasNext()){
		  Building b = (Building) it.next();
		  if(this.world.getDistance(b, build) < 60000){
			  build.getState().neighbourBuildings.add(b);
		  }
	  }
  }
  
  /**
   * Partitions the map into radial sections around its center,
   * one per agent of the own type.
   */
  private void generatePartitions()
  {
	  Node center = this.getCenter();
	  List<Node> tmpNodes = new ArrayList<Node>(this.nodes);
	  
	  // Police and fire use their platoon size as the part count. An ambulance centre derives it
	  // from the map's aspect ratio, and anything else uses the ambulance team count.
	  int maxPartNum = 1;
	  if( this.me instanceof PoliceForce || this.me instanceof PoliceOffice){
		  maxPartNum = this.policeForces.size();
	  }else if( this.me instanceof FireBrigade || this.me instanceof FireStation ){
		  maxPartNum = this.fireBrigades.size();
	  }else if( this.me instanceof AmbulanceCentre ){
		  // bili is the aspect ratio folded to at least 1. A ratio of 2.5 gives (int)3.5 = 3
		  // parts; a ratio of 1.5 gives (int)4.5 * 3 = 12 parts.
		  float bili = (float)(this.world.getBounds().getWidth() / this.world.getBounds().getHeight());
		  if(bili < 1.0f) bili = 1.0f / bili;
		  if(bili > 2.0f)
			  maxPartNum = (int)(bili + 1);
		  else
			  maxPartNum = ((((int)(bili*3)) * 3)); 
	  }
	  else{
		  maxPartNum = this.ambulanceTeams.size();	  
	  }
	  
	  // Sectors are equal slices of 360 degrees, so 4 parts give 0-90, 90-180, 180-270 and
	  // 270-360.
	  double dir_base = 360.0 / maxPartNum;
	  for(int i = 0 ; i < maxPartNum ; i++){
		  RadialPartition rp = new RadialPartition(i,i*dir_base,(i+1)*dir_base,this.world);
		  this.radialParitions.add(rp);
	  }
	  
	  for(int i = 0; i < this.radialParitions.size(); i++){
		  RadialPartition rp = this.radialParitions.get(i);
		  // Each partition gets its two ring neighbours, wrapping from last to first; with one
		  // partition both neighbours are itself.
		  rp.setNeighbourPartition(this.radialParitions.get( i + 1 >= this.radialParitions.size() ? 0 :   i + 1));
		  rp.setNeighbourPartition(this.radialParitions.get( i - 1 < 0 ? this.radialParitions.size() - 1 :   i - 1));
	  }
	  
	  Iterator<Node> it = tmpNodes.iterator();
	  while(it.hasNext())
	  {
		  Node node = (Node) it.next();
		  // The direction is matched against half-open [startDir, endDir) ranges, so a node
		  // exactly at an endDir falls into the next sector.
		  int dir = AgentUtil.normalizedDirection(center, node);
		  this.addToPartition(dir, node);
	  }
	  
	  for(RadialPartition rp : this.radialParitions)
	  {
		  rp.fillPartitions();
	  }
  }
  /**
   * Checks every partition, so a node goes into each sector whose half-open range holds dir.
   */
  private void addToPartition(int dir , Node node)
  {
	  for(RadialPartition rp : this.radialParitions){
		if( dir >= rp.startDir && dir < rp.endDir )
			rp.nodes.add(node);
	  }
  }
  
  /**
   * updates the state of the world with the given set of entities.
   */
  public void update(Collection<StandardEntity> objs, int time)
  {
    // m_time is set first because add classifies entities only when it is 0.
    this.m_time = time;
    Iterator it1 = objs.iterator();
    while(it1.hasNext())
    {
      StandardEntity obj = (StandardEntity) it1.next();
      this.add(obj.getID());
      // The state is stamped with the time and then given every property of the entity, defined or
      // not.
      obj.getState().setTime(time);

      Iterator it2 = obj.getProperties().iterator();
      while(it2.hasNext())
      {
        Property pro = (Property) it2.next();
        obj.getState().setProperty(this.world, time, pro, pro.getValue());
      }

      if(obj instanceof Road)
      {
    	  // Every road passed in is appended again with no duplicate check; updateChangeSet later
    	  // removes a road from this list.
    	  this.unKnownRoads.add((Road)obj);
      }
      if(obj instanceof Human)
      {
       this.updatedHumans.add((Human)obj);
       if(obj instanceof AmbulanceTeam) {
        	AmbulanceTeam at = (AmbulanceTeam)obj;
        	at.getState().m_sayToTime = time;
        }
        else if(obj instanceof FireBrigade) {
        	FireBrigade fb = (FireBrigade)obj;
        	fb.getState().m_sayToTime = time;
        }
        else if(obj instanceof PoliceForce) {
        	PoliceForce pf = (PoliceForce)obj;
        	pf.getState().m_sayToTime = time;
        }
        else if(obj instanceof Civilian) {
          	Civilian civ = (Civilian)obj;
          	civ.getState().m_sayToTime = time;
          	civ.getState().setFound();
          	civ.getState().setParticle(this.world, time, civ.getState().getHp(), civ.getState().getDamage(), civ.getState().getBuriedness(), 1);
          	
          	// A civilian inside a non-refuge building counts as a found victim for this cycle and
          	// is dropped from heardCivilians.
          	if( civ.getPosition(this.world) instanceof Building && !(civ.getPosition(this.world) instanceof Refuge)){
  				this.foundVictimCivilianIC.add(civ);
  				this.heardCivilians.remove(civ); 
  			}
          }
      }

      if(obj instanceof Building)
      {
    	  Building bldg = (Building)obj;
    	  this.updatedBuildings.add((Building)obj);
    	  if( bldg.getState().m_justIgnited){
    		  int dist = this.world.getDistance(this.me, bldg);
    		  // The ignite time is estimated back from this agent's distance, one cycle per 10000
    		  // plus one. At time 20 and distance 35000 it is 20 - 3 - 1 = 16, and results below 0
    		  // become 0.
    		  int value= time -( dist / 10000 )-1;
    		  bldg.getState().setIgniteTime(Math.max(0,value));
    	  }
    	  bldg.getState().setSeenTime(time);
    	  // Fieryness is checked as defined before isBurned reads it; a burned building leaves the
    	  // unseen list.
    	  if(bldg.isFierynessDefined() && bldg.getState().isBurned())
    		  notSeenBuildings.remove(bldg);
      }
      else if(obj instanceof Road)
      {
        Road rd = ((Road)obj);
        this.updatedRoads.add(rd);
        // Road conditions are set only after time 1. A road gets 1 when PASSABLE_C holds and
        // leaves blockRoads, otherwise it gets 2 and joins blockRoads; its first contained path
        // then has its length recomputed.
        if (time > 1){
          if (PASSABLE_C.eval(rd)) {
            rd.getState().setCondition(1);
            this.blockRoads.remove(rd);
          }
          else {
            rd.getState().setCondition(2);
            this.blockRoads.add(rd);
          }
          if (rd.getState().getContainedPaths(this.world).size() > 0)
        	  ((Path)rd.getState().getContainedPaths(this.world).get(0)).calculateLength(this.world);
        }
      }
    }

    // Runs the time-2 setup when due and rebuilds the buried and burning sets.
    this.updateValsAndCols();
  }

  /**
   * Applies only the entities and properties the change set reports, from time 2 on. Earlier times
   * return before touching m_time or any list. The per-cycle updated lists and
   * foundVictimCivilianIC are cleared first, so afterwards they hold only this cycle's entities.
   */
  public void updateChangeSet(ChangeSet changeSet, int time){
	  if (time < 2)
		      return;
	  this.m_time = time;
	  this.foundVictimCivilianIC.clear();
	  this.updatedHumans.clear();
	  this.updatedBuildings.clear();
	  this.updatedCivilians.clear();
	  this.updatedRoads.clear();
	  for (EntityID e : changeSet.getChangedEntities()) {
		  StandardEntity obj = world.getEntity(e);
		  if (obj == null) {
			  // An ID the world model lacks is created from the change set's URN through the
			  // current registry. It is then added both to the world model and to this state's map
			  // and lists.
			  obj = (StandardEntity) Registry.getCurrentRegistry().createEntity(changeSet.getEntityURN(e), e);
			  world.addEntity(obj);
			  this.add(e);
		  }
	      obj.getState().setTime(time);
	      for (Property p : changeSet.getChangedProperties(e)) {
	          // takeValue copies the reported value into the entity's own property before the
	          // state receives it.
	          Property existingProperty = obj.getProperty(p.getURN());
	          existingProperty.takeValue(p);
	          obj.getState().setProperty(this.world, time, p, p.getValue());
	      }
	      if(obj instanceof Road)
	      {
	    	  Road ro = (Road)obj;
	    	  this.unKnownRoads.remove(ro);
	    	  // Here passability depends only on whether the road lists blockades, and each road
	    	  // sits in at most one of the two lists.
	    	  if(ro.getBlockades().isEmpty())
	    	  {
	    		  if(!this.passableRoads.contains(ro)) this.passableRoads.add(ro);
	    		  if(this.unPassableRoads.contains(ro))
	    		  {
	    			  this.unPassableRoads.remove(ro);
	    	     } 
	    	   } 
	    	  else if(!this.unPassableRoads.contains(ro))
	    	  {
	    		  this.unPassableRoads.add(ro);
	    		  if(this.passableRoads.contains(ro))
	    		  {
	    			  this.passableRoads.remove(ro);
	    		  }
	    	  }
	      }
	      if(obj instanceof Human)
	      {
	       this.updatedHumans.add((Human)obj);
	       if(obj instanceof AmbulanceTeam) {
	        	AmbulanceTeam at = (AmbulanceTeam)obj;
	        	at.getState().m_sayToTime = time;
	        }
	        else if(obj instanceof FireBrigade) {
	        	FireBrigade fb = (FireBrigade)obj;
	        	fb.getState().m_sayToTime = time;
	        }
	        else if(obj instanceof PoliceForce) {
	        	PoliceForce pf = (PoliceForce)obj;
	        	pf.getState().m_sayToTime = time;
	        }
	        else if(obj instanceof Civilian) {
	          	Civilian civ = (Civilian)obj;
	          	civ.getState().m_sayToTime = time;
	          	civ.getState().setFound();
	          	civ.getState().setParticle(this.world, time, civ.getState().getHp(), civ.getState().getDamage(), civ.getState().getBuriedness(), 1);
	          	
	          	if( civ.getPosition(this.world) instanceof Building && !(civ.getPosition(this.world) instanceof Refuge)){
	  				this.foundVictimCivilianIC.add(civ);
	  				this.heardCivilians.remove(civ); 
	  			}
	          }
	      }

	      if(obj instanceof Building)
	      {
	    	  Building bldg = (Building)obj;
	    	  this.updatedBuildings.add((Building)obj);
	    	  if( bldg.getState().m_justIgnited){
	    		  int dist = this.world.getDistance(this.me, bldg);
	    		  int value= time -( dist / 10000 )-1;
	    		  bldg.getState().setIgniteTime(Math.max(0,value));
	    	  }
	    	  bldg.getState().setSeenTime(time);
	    	  if(bldg.isFierynessDefined() && bldg.getState().isBurned())
	    		  notSeenBuildings.remove(bldg);
	      }
	      else if(obj instanceof Road)
	      {
	        Road rd = ((Road)obj);
	        this.updatedRoads.add(rd);
	        if (time > 1){
	          if (PASSABLE_C.eval(rd)) {
	            rd.getState().setCondition(1);
	            this.blockRoads.remove(rd);
	          }
	          else {
	            rd.getState().setCondition(2);
	            this.blockRoads.add(rd);
	          }
	          // Unlike update, the contained paths are looked up in this.paths.
	          if (rd.getState().getContainedPaths(this.paths).size() > 0)
	        	  ((Path)rd.getState().getContainedPaths(this.paths).get(0)).calculateLength(this.world);
	        }
	      }
	  }
	  
	  this.updateValsAndCols();
  }
  /**
   * Updates the values and collections after an "update(...)" call is made
   */
  private void updateValsAndCols()
  {
    switch(this.m_time)
    {
    // This setup runs only in a call made with m_time exactly 2; for updateChangeSet that is the
    // first call that gets past its time check.
    case 2 :
      // Sorting comes first so that index 0 of each agent list holds the lowest ID when leaders
      // are picked below.
      this.sortByID();
      this.needHelpAgents.addAll(this.platoonAgents);
      //Reset the fieryness of all special buildings with fieryness != 0 at time 2 to 0.
      for(Building b : this.specialBuildings)
    	  if(b.isFierynessDefined() && b.getFieryness() != 0)
    	  {
    		  // The zero fieryness is set at the state's own last time, not at m_time.
    		  b.getState().setProperty(this.world, b.getState().getTime(), b.getFierynessProperty(), new int[1]);
    	  }
      
      // Leaders are chosen only when the map has no centre of any kind. A platoon agent that is
      // first of its type by ID flags itself as leader.
      if(this.ambulanceCenters.isEmpty() && this.policeOffices.isEmpty() && this.fireStations.isEmpty())
      {
    	if(this.me instanceof AmbulanceTeam)
      	{
      		AmbulanceTeam self = (AmbulanceTeam)this.me; 
      		if(self == this.ambulanceTeams.get(0)) self.getState().isAtLeader = true;
      	}	
		else if(this.me instanceof FireBrigade)
	  	{
	  		FireBrigade self = (FireBrigade)this.me;
	  		if(self == this.fireBrigades.get(0)) self.getState().isFbLeader = true;
	  	}
	  	else if(this.me instanceof PoliceForce)
      	{
      		PoliceForce self = (PoliceForce)this.me;
      		if(self == this.policeForces.get(0)) self.getState().isPfLeader = true;
      	}
      }
      break;
    default : 
    }
    
    //Check buried platoon agents 
    this.buriedAgents.clear();
    Iterator it = this.platoonAgents.iterator();
    while(it.hasNext())
    {
    	Human plt = (Human)it.next();
    	if(plt.isBuriednessDefined() && plt.getBuriedness() > 0)
    	{
    		buriedAgents.add(plt);
    	}
    }
    
    //add building in field that is on fire to burning buildings set.
    this.burningBuildings.clear();
    Iterator it1 = this.buildings.iterator();
    while(it1.hasNext()){
    	Building b = (Building)it1.next();
    	if(b.isFierynessDefined() && b.isOnFire()) this.burningBuildings.add(b);
    }
  }
  
  /**
   * Sorts every typed agent and area list by entity ID, and nodes by AgentUtil.nodeIdComparator.
   * refuges, specialBuildings and the centre-type lists keep their insertion order.
   */
  public void sortByID()
  {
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
   * Builds the paths of the map from its roads, marks paths with a dead end
   * and sorts the paths by the ID of their head node.
   */
  private void initialAllPaths()
  {
	HashSet<Road> roadSet = new HashSet<Road>(this.roads);  
	// Every road gets initNode before any road gets initRoadNode.
	for(Road rd : this.roads)
	{
	  rd.getState().initNode(this.world);	
	}
	for(Road rd : this.roads)
	{
	  rd.getState().initRoadNode(this.world);
	}
	
	
	int pathIdCount = 0;
	while(!roadSet.isEmpty())
	{
	  // pathIdCount counts only non-null paths; the loop ends only once roadSet is empty.
	  Path path = Path.cartographerPath(pathIdCount,roadSet, this.world);
	  if(path != null)
	  {
	    // A path with fewer than three nodes, or whose head or tail connects to fewer than two
	    // roads, is marked with one dead end.
	    if(path.getContainedNodes().size() < 3)
	    {
		  path.setOneEndDead();
	    }
	    else
	    if(path.getTailNode().getState().getConnectedRoads(this.world).size() < 2 || path.getHeadNode().getState().getConnectedRoads(this.world).size() < 2)
	    {
		  path.setOneEndDead();
	    }
	    
	    this.paths.add(path);
	    pathIdCount++;
	  }
	}
	//here we should sort the paths so the head node of them are sorted
	//according to the headNode id	  
	for(Path p : this.paths)
	{
	  // Paths are turned so the head has the smaller node ID. Sorting by head ID and then
	  // renumbering makes each path's id equal to its list index.
	  if(p.getHeadNode().getID().getValue() > p.getTailNode().getID().getValue())
	  {
	    p.reverse();
	  }
	}
	
	
	// Compares head IDs explicitly rather than by subtraction; equal heads keep their relative
	// order under the stable sort.
	Comparator pathHeadComparator = new Comparator()
	{
     public int compare(Object o1, Object o2) 
     {
       Path p1 = (Path) o1;
       Path p2 = (Path) o2;
       int p1HeadId = p1.getHeadNode().getID().getValue();
       int p2HeadId = p2.getHeadNode().getID().getValue();
       if(p1HeadId > p2HeadId)
       {
    	 return 1;
       }
       else
       if(p1HeadId == p2HeadId)
       {
    	 return 0;   
       }
       else
       {
    	 return -1;
       }
     }
	};
	
	Collections.sort(this.paths, pathHeadComparator);
	for(int i = 0; i < this.paths.size(); i++)
	{
	  Path p = this.paths.get(i);
	  p.setId(i);
	}
    
  }



  /**
   * Method used to sort a manipulable list using a comparator so the ID of
   * the entities are shown in increasing order through the array of list
   * @param inp provided input that needs to be sorted in place
   */
  public static void sortByID(List inp)
  {
    // Sorts in place with ID_COMP, so any non-entity element is ordered by hashCode.
    Collections.sort(inp, ID_COMP);
  }
  
  public void computeTraffic()
  {
    // Rebuilds inTraffic as the roads that me's distance property places within 30000. It then
    // drops roads NOT_PASSABLE_C accepts and roads with five or fewer platoon agents on them, so
    // every kept road holds at least six.
    int range = 30000;
    this.inTraffic.clear();
    this.inTraffic.addAll(this.me.getState().distancePrp.lte(range).extract(this.roads));
    Iterator it = this.inTraffic.iterator();
    while(it.hasNext())
    {
      Road r = (Road) it.next();
      if(NOT_PASSABLE_C.eval(r)) 
      {
        it.remove();
      }
      else
      {
        int agentCount = 0;
        for(Human at : this.platoonAgents)
        {
		 // Each road costs a full scan of platoonAgents, with positions compared by identity.
		 if(at.getPosition(this.world) instanceof Road && (Road)at.getPosition(this.world) == r)
		  {
			agentCount++;  
		  }
        }
        if(agentCount <= 5)
        {
          it.remove();
        }
      }
    }
  }
  
  public boolean isInTraffic(Area mo)
  {
    // Reads the set from the last computeTraffic call.
    return this.inTraffic.contains(mo);
  }
  
  
  /**
   * Returns first nearest object in the given range.
   */
  public StandardEntity getNearestObjectInRange(StandardEntity entity, Collection range){
	  // Keeps the first entity with the strictly smallest distance and skips entities whose
	  // distance lookup throws. An empty or all-failing range returns null; me is not skipped
	  // here.
	  StandardEntity result = null;
	  int distance = Integer.MAX_VALUE;

	  Iterator it = range.iterator();
	  while(it.hasNext())
	  {
		  StandardEntity ro = (StandardEntity) it.next();
		  try{
		  if( distance > this.world.getDistance(entity, ro)){
			  distance = this.world.getDistance(entity, ro);
			  result = ro;
		  }
		  }catch(Exception e){
			   continue;
		  }
	  }
	  return result;
  }

/**
* Returns the shortest distance to the nearest object in the given range.
* @param entity
* @param range Entities to check range from the points.
* @return shortest distance to the neareset object
*/
  public int getDistToNearestObjectInRange(StandardEntity entity, Collection range ){
	  // Returns Integer.MAX_VALUE for an empty range, or when only me is present or every lookup
	  // fails. me is skipped, so the agent itself never yields distance 0.
	  int distance = Integer.MAX_VALUE;
	  if(range.isEmpty() || range.size() == 0)
		  return distance;
	  
	  Iterator it = range.iterator();
	  while(it.hasNext())
	  {
		  StandardEntity ro = (StandardEntity) it.next();
		  if(ro == this.me) continue;
		  int tmpDist = Integer.MAX_VALUE;
		  try{
		  	tmpDist =  this.world.getDistance(entity, ro);
		  }catch(Exception e){
			   continue;
		  }if( distance > tmpDist){
			 	  distance = tmpDist;
		  }
	  }
	  return distance;
  }
  
  /**
   * Compute connectedBuldings for all Buildings in the map
   */
  public void setBuildingConnections()
  {
    // Needs neighbourBuildings from the constructor's setNeighbourBuildings pass. Buildings are
    // handled in list order, each pass resetting its neighbours' counters first.
    Iterator it = this.buildings.iterator();
    
    while(it.hasNext())
    {
    	Building build = (Building)it.next();
    	this.setConnectedNeighbours(build);
    }
  }
  
  

  public final Map m_objSetKdTreeMap = new HashMap();
  public final Map m_objSetObjNeighboursMapMap = new HashMap();
  
  /**
   * Initializing buildings which are in prediction system range.
   */
  public void initializeNearBuildings(){
	  // Compares every pair, so the cost grows with the square of the building count. Each
	  // building also lands in its own nearBuildings, being 0 from itself and so under
	  // FIRE_PASSING_DISTANCE (50000).
	  Iterator<Building> it = this.buildings.iterator();
	  
	  while(it.hasNext()){
		  Building bld1 = it.next();
		  Iterator<Building> it2 = this.buildings.iterator();
		  while(it2.hasNext()){
			  Building tmp = it2.next();
			  if(this.world.getDistance(tmp, bld1) < this.FIRE_PASSING_DISTANCE)
				  bld1.getState().nearBuildings.add(tmp);
		  }
	  }
  }

  

  /**
   * Casts rays from the building's centre every RAY_DOMAIN degrees from 0 to 177. On each ray it
   * takes the nearest neighbour wall on the right side and on the left side; each hit neighbour's
   * counter rises and its smallest hit distance is kept in distanceValue. A neighbour's connected
   * value is counter * RAY_DOMAIN / 450, so 30 hits give 30 * 3 / 450 = 0.2. The 60 angles and two
   * sides allow at most 120 hits, giving 0.8.
   */
  private void setConnectedNeighbours(Building building){
	  
	  ArrayList<Wall> edges = new ArrayList<Wall>();
	  Iterator<Building> it = building.getState().neighbourBuildings.iterator();
	  while(it.hasNext()){
		  Building b = it.next();
		  if(building == b)
			  continue;
		  // Counters live on each neighbour's state and are reset here, so they hold only this
		  // building's hits.
		  b.getState().counter = 0;
		  int[] apexes = b.getApexList(); 
		  // Walls join consecutive (x, y) apex pairs of the neighbour's outline, the last back to the first.
		  for(int j=0; j<apexes.length; j+=2){
			  edges.add(new Wall(apexes[j], apexes[j+1], apexes[(j+2) % apexes.length], apexes[(j+3) % apexes.length], b));
		    }
	  }
	  
	  ArrayList<Wall> myEdge = new ArrayList<Wall>();
	  int[] apexes = building.getApexList(); 
	  for(int i=0; i<apexes.length - 2; i+=2){
		  myEdge.add(new Wall(apexes[i], apexes[i+1], apexes[i+2], apexes[i+3], building));
	    }
	  
	  HashSet<Building> connected = new HashSet<Building>(64);
	  
	  for (int i=0; i<180; i+=this.RAY_DOMAIN) {
		  
	    double ang = i * Math.PI / 180;
	    double tg = Math.tan(ang+Math.PI/2);
	    
	    ArrayList<Wall> rightN = new ArrayList<Wall>();
	    ArrayList<Wall> leftN = new ArrayList<Wall>();
	    for (int j=0; j < edges.size(); j++) {
	      Wall edg = edges.get(j);
	      if (AgentUtil.crossesWall(building.getX(), building.getY(), ang,tg, edg)) {
	        if(edg.right) rightN.add(edg);
	        else          leftN.add(edg);
	      }
	    }
	    
	    if (rightN.size() > 0) {
	    
	      Wall minEdg = rightN.get(0);
	      for (int k=1; k<rightN.size(); k++) {
	        Wall edg = rightN.get(k);
	        if (minEdg.distance > edg.distance) minEdg = edg;
	      }

	      
	      // A hit at distance 0 or less adds no connection.
	      if(minEdg.distance>0)
	      {
	        connected.add(minEdg.b);
	        minEdg.b.getState().counter++;
	        Float min = (Float)building.getState().distanceValue.get(minEdg.b);
	        if(min == null || min > minEdg.distance){
	         building.getState().distanceValue.put(minEdg.b,new Float(minEdg.distance));
	        }
	      }
	    }
	    
	    if (leftN.size() > 0) {
	      
	      Wall minEdg = leftN.get(0);
	      for (int k=1; k<leftN.size(); k++) {
	        Wall edg = leftN.get(k);
	        if (minEdg.distance > edg.distance) minEdg = edg;
	      }
	      
	      
	      if(minEdg.distance>0)
	      {
	        connected.add(minEdg.b);
	        minEdg.b.getState().counter++;
	        Float min = (Float)building.getState().distanceValue.get(minEdg.b);
	        if(min == null || min > minEdg.distance){
	         building.getState().distanceValue.put(minEdg.b,new Float(minEdg.distance));
	        }
	      }
	    }
	  }

	  building.getState().connectedBuildings.clear();
	  building.getState().connectedBuildings.addAll(connected);
	  // connectedValues and connectedValueMap come from the same counters, matched index by index
	  // with connectedBuildings.
	  building.getState().connectedValues = new float[building.getState().connectedBuildings.size()];
	  for(int i= building.getState().connectedBuildings.size() -1 ; i>=0;i--){
		  building.getState().connectedValues[i] = building.getState().connectedBuildings.get(i).getState().counter * this.RAY_DOMAIN / 450f;
		  building.getState().connectedValueMap.put(building.getState().connectedBuildings.get(i), building.getState().connectedValues[i]);
	  }
}



public void initialBuildingsForPrediction(){
	
	// Calls initializeFireFigures on each building's state in list order.
	Iterator<Building> it = this.buildings.iterator();
	
	while(it.hasNext())
	{ Building bld = it.next();
	  bld.getState().initializeFireFigures();
	}

}


	/**
	 * @return buildings that are dangerous to move neer them.
	 */
	public Collection<Building> getDangerousBuildings(){
		// Returns the burning buildings plus every building within 60000 of one, through
		// neighbourBuildings. The set drops duplicates, and the result reflects burningBuildings
		// from the last updateValsAndCols.
		HashSet<Building> bldList=new HashSet<Building>();
		bldList.addAll(this.burningBuildings);
		for(Building bld:this.burningBuildings){
				bldList.addAll(bld.getState().neighbourBuildings);
		}
		
		return bldList;
	}
}
