/*
 * Keeps an agent's view of one building: its fieryness and temperature over time, its estimated
 * fire energy, fuel and temperature, how likely it is to hold civilians, and lists of its
 * neighbours. setProperty is the entry point for world updates. It writes the value onto the
 * wrapped Building, adds it to the time-stamped history, and after turn 3 brings the estimates
 * back in line through newUpdatedTemperature and newUpdatedFieryness. It also moves the building
 * into and out of the world state's burningBuildings and reBurningBuildings sets and records
 * ignition and put-out turns. Run initializeFireFigures before any estimation method, because they
 * compare against its initial fuel and capacity.
 */
package seu.states;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rescuecore2.standard.entities.AmbulanceCentre;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.FireStation;
import rescuecore2.standard.entities.PoliceOffice;
import rescuecore2.standard.entities.Refuge;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.Property;

import seu.agent.Util;
import seu.entities.Path;
import seu.entities.Report;
import seu.utilities.ConstantConditions;
import seu.utilities.Wall;
import seu.utilities.base.SingleData;

public class BuildingState extends AreaState {

	/**
	 * The wrapped entity. The fire-state predicates read its current fieryness, not the stored
	 * history.
	 */
	private Building me;
	
	public int moreExtinguishCount = 0;
	public int extraExtinguishTime = 0;
	
	int m_totalDistanceToVictims;
	
    private SingleData<Integer> waterQuantity;
    protected LinkedList<SingleData<Integer>> m_fieryness;
	protected LinkedList<SingleData<Integer>> m_temperature;
	
	private int[] m_buildingApexes;
	
	/**
	 * Estimates start at value 0 stamped with turn -1000, so any real update is later. The
	 * histories start empty, so the no-argument getTemperature and getFieryness throw
	 * NoSuchElementException until a setter has run.
	 */
	public BuildingState(Building me){
		super(me);
		this.me = me;
		estimatedEnergy = new SingleData<Float>(0.0f,-1000);
		estimatedFuel =  new SingleData<Float>(0.0f, -1000);
		estimatedTemperature = new SingleData<Float>(0.0f,-1000);
		waterQuantity = new SingleData<Integer>(0, -1000);
		m_fieryness = new LinkedList<SingleData<Integer>>();
		m_temperature = new LinkedList<SingleData<Integer>>();
	}
	
	public void setFieryness(int value,int time){
		Util.updateSingleDataList(m_fieryness, value, time, true,301);
	}
	
	/**
	 * Readings below 20 are stored as 20. For example, 15 becomes 20, which matches the 20-degree
	 * starting temperature set in initializeFireFigures.
	 */
	public void setTemperature(int value,int time){
		if (value < 20)
		{
			value = 20;
		}
		Util.updateSingleDataList(m_temperature, value, time, true,301);
	}
	
	public void setBuildingApexes(int[] value){
		m_buildingApexes = value;
	}
	
	public int[] getBuildingApexes() {
		return m_buildingApexes;
	}
	
	public LinkedList<SingleData<Integer>> getTemperatureList()
	{
		return m_temperature;
	}
	
	public int getTemperature(){
		return m_temperature.getLast().getObject();	
	}
	
	public int getTemperature(int time){
		return Util.searchSingleDataForTime(m_temperature, time);
	}
	
	public List<SingleData<Integer>> getAllTemperature(){
		return m_temperature;
	}
	
	public int getFieryness(){
		return m_fieryness.getLast().getObject();		
	}
	
	public int getFieryness(int time){
		return Util.searchSingleDataForTime(m_fieryness, time);
	}
	
	public List<SingleData<Integer>> getAllFieryness(){
		return m_fieryness;
	}
	
	/**
	 * Undefined fieryness counts as not burned. Only 0 qualifies, whereas isUnburned also accepts
	 * 4.
	 */
	public boolean isNoBurned()
	{
		if ( !me.isFierynessDefined() ) return true;
		if ( me.getFieryness() == 0 ) return true;
		return false;
	}
	
	/**
	 * True only for fieryness 1 to 3. Undefined fieryness gives false.
	 */
	public boolean isBurning()
	{
		if ( !me.isFierynessDefined() ) return false;
		if ( 1<=me.getFieryness() && me.getFieryness()<=3 ) return true;
		return false;
	}
	
	/**
	 * Accepts 0 or 4, or undefined fieryness. A building at 4 is both unburned here and listed by
	 * inDangerNeighbors as extinguished.
	 */
	public boolean isUnburned()
	{
		if ( !me.isFierynessDefined() ) return true;
		if (me.getFieryness() == 0 || me.getFieryness() == 4) return true;
		return false;
	}
	
	public boolean isPutOut()
	{
		if ( !me.isFierynessDefined() ) return false;
		if (5 <= me.getFieryness() && me.getFieryness() <= 7) return true;
		return false;
	}
	
	public boolean isBurned()
	{
		if ( !me.isFierynessDefined() ) return false;
		if (me.getFieryness() > 7) return true;
		return false;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
	
	@Override
	public List<Path> getContainedPaths(StandardWorldModel world) {
		// Computed on the first call only. Later calls ignore the world argument and return the
		// cached list.
		if (m_containedPaths == null) {
			m_containedPaths = new ArrayList<Path>();
			for (Path path : world.getState().paths) {
				if (path.getConnectedBuildings().contains(me)) {
					m_containedPaths.add(path);
				}
			}
		}
		return m_containedPaths;
	}
	
	/**
	 * Shares the cache with the world overload, so whichever overload runs first fixes the result
	 * for both.
	 */
	public List<Path> getContainedPaths(List<Path> pathList) {
		if (m_containedPaths == null) {
			m_containedPaths = new ArrayList<Path>();
			for (Path path : pathList) {
				if (path.getConnectedBuildings().contains(me)) {
					m_containedPaths.add(path);
				}
			}
		}
		return m_containedPaths;
	}
	
	@Override
	public Collection getNeighborhood(StandardWorldModel world) {
		return null;
	}
	
	public void setTotalDistanceToVictims(int value) {
		m_totalDistanceToVictims  = value;
	}
	
	private List<Path> m_containedPaths = null;
	
	private List<Building> m_ExtinguishableNeighbours = null;
	
	/**
	 * Cached on the first call. It holds every building within 30000 distance units, including
	 * this building itself, since its distance to itself is 0.
	 */
	public List<Building> getExtinguishableNeighbours(StandardWorldModel world) {
		if (m_ExtinguishableNeighbours == null) {
			m_ExtinguishableNeighbours = new ArrayList<Building>();
			for (Building b: world.getState().buildings) {
				if (world.getDistance(me, b) <= 30000) {
					m_ExtinguishableNeighbours.add(b);
				}
			}
		}
		return m_ExtinguishableNeighbours;
	}
	
	public Report emptyBuildingReport = new Report();
	
	private final HashSet<Civilian> possibleCivilians = new HashSet<Civilian>();
	
	/**
	 * A civilian whose position resolves is dropped from the candidates. One whose position is
	 * unknown is added, and the HashSet ignores repeats.
	 */
	public void addPossibleCivilians(StandardWorldModel world,Civilian civ) {
		if (civ.getPosition(world)!=null) {
			if (possibleCivilians.contains(civ)) {
				possibleCivilians.remove(civ);
			}
			return;
		}
		possibleCivilians.add(civ);
	}
	
	/**
	 * Only unseen, not-burned buildings score above zero. With 1000 buildings the base is 80/1000
	 * = 0.08, and with hearableCount 2 the bonus is 0.08 × 0.8² = 0.0512, added to the stored
	 * value. From 50 onward only the stored value is returned.
	 */
	public double getCivPossibility(StandardWorldModel world) {
		if (world.getState().notSeenBuildings.contains(me) && !this.isBurned()) {
			double base_value = 80.0 / world.getState().buildings.size();
			if (hearableCount < 50)
			{
				return m_civPossiblity + base_value * Math.pow(0.8, this.hearableCount);
			}
			return m_civPossiblity;
		}
		return 0.0;
	}
	private double m_civPossiblity = 0.0;
	public void setCivPossiblity(double value) {
		m_civPossiblity = value;
	}
	
	public List<Building> getVisibleBuildings() {
		return m_visibleBuildings;
	}
	private final List<Building> m_visibleBuildings = new ArrayList<Building>();
	public void addVisibleBuildings(List<Building> blds) {
		m_visibleBuildings.addAll(blds);
	}
	public void addVisibleBuildings(Building b) {
		m_visibleBuildings.add(b);
	}
	
	private final List<Building> m_hearableBuildings = new ArrayList<Building>();
	public void addHearableBuildings(List<Building> blds) {
		m_hearableBuildings.addAll(blds);
	}
	public void addHearableBuildings(Building b) {
		m_hearableBuildings.add(b);
	}
	public List<Building> getHearableBuildings() {
		return m_hearableBuildings;
	}
	
	public void removeVisibleBuildings(Collection<Building> blds) {
		m_visibleBuildings.removeAll(blds);
	}
	
	public void removeHearableBuildings(Collection<Building> blds) {
		m_hearableBuildings.removeAll(blds);
	}
	
	/**
	 * Each increment shrinks the unseen-building bonus in getCivPossibility by a factor of 0.8.
	 */
	public int hearableCount = 0;
	public int heardCount = 0;
	
	/**
	 * Integer.MAX_VALUE means "not ignited". The duration methods then get a negative difference
	 * and clamp it to 0.
	 */
	private int m_ignitedTime = Integer.MAX_VALUE;
	private int m_reignitedTime = Integer.MAX_VALUE;
	public int putoutTime = 300;
	public boolean m_justIgnited = false;
	private int totalBurningTime = 0;
	public int reIgnitionCount = 0;
	
	public void setIgniteTime(int value) {
		m_ignitedTime = value;
	}

	public int getIgniteTime() {
		return m_ignitedTime;
	}

	public int getReigniteTime() {
		return m_reignitedTime;
	}
	
	/**
	 * For example, ignited at turn 10 and now turn 14 gives 4. A building that never ignited gives
	 * 0.
	 */
	public int getBurningTime(StandardWorldModel world) {
		return Math.max(0, world.getState().getTime() - m_ignitedTime);
	}
	
	public int getReburningTime(StandardWorldModel world) {
		return Math.max(0, world.getState().getTime() - m_reignitedTime);
	}
	
	/**
	 * Uses the re-ignition duration when it is positive. A re-ignition in the current turn gives 0
	 * there, so the method falls back to the original ignition duration.
	 */
	public int getBurningTimeToNow(StandardWorldModel world) {
		if(getReburningTime(world)>0) {
			return getReburningTime(world);
		} else {
		return getBurningTime(world);
		}
	}
	
	/**
	 * Differs from getBurningTimeToNow by choosing the re-ignition duration whenever a re-ignition
	 * is recorded, even if that duration is 0.
	 */
	public int getLastBurningTime(StandardWorldModel world) {
		if(m_reignitedTime!=Integer.MAX_VALUE) {
			return getReburningTime(world);
		}
		return getBurningTime(world);
	}
	
	public boolean tempChanged = false;
	@Override
	public void setProperty(
			final StandardWorldModel world,
			final int time,
			final Property type,
			final int[] value)
	{
		// The previous fire state is captured before the update is applied. If fieryness is
		// undefined, the building counts as unburned, not burning and not put out.
		final WorldState wst = world.getState();
		
		boolean wasBurning=false;
		boolean wasUnburned=true;
		boolean isExtinguished=false;
		if (me.isFierynessDefined()) {
			wasBurning = isBurning();
			wasUnburned = (me.getFieryness()==0);
			isExtinguished = isPutOut();
		}
		
		// Both captures read the same value, so the temperature and fieryness resyncs below
		// trigger together whenever this update advances the state's time.
		int tempLastChangeTime = getTime();
		int fireyLastChangeTime = getTime();
		tempChanged = false;
		
		if(type == me.getBrokennessProperty())
			me.setBrokenness(value[0]);
		else if(type == me.getBuildingAttributesProperty())
			me.setBuildingAttributes(value[0]);
		else if(type == me.getBuildingCodeProperty())
			me.setBuildingCode(value[0]);
		else if(type == me.getFierynessProperty())
			{
				me.setFieryness(value[0]); 
				this.setFieryness(value[0], time);
			}
		else if(type == me.getFloorsProperty())
			me.setFloors(value[0]);
		else if(type == me.getGroundAreaProperty())
			me.setGroundArea(value[0]);
		else if(type == me.getIgnitionProperty()) {
			// ignition is not stored
		}else if(type == me.getImportanceProperty())
			me.setImportance(value[0]);
		else if(type == me.getTemperatureProperty())
			{
				me.setTemperature(value[0]); 
				this.setTemperature(value[0], time);
			}
		else if(type == me.getTotalAreaProperty())
			me.setTotalArea(value[0]);
		else
			super.setProperty(world, time, type, value);
		
		if (tempLastChangeTime < getTime())
		{
			tempChanged = true;
			// Estimates are not resynced in the first three turns.
			if (wst.getTime() > 3)
			{
				this.newUpdatedTemperature();
			}
		}
		if (fireyLastChangeTime < getTime())
		{
			if (wst.getTime() > 3)
			{
				this.newUpdatedFieryness();
			}
		}
		
		// Reset on every update. It is set only when the building moves into fieryness 1 to 3 from
		// 0 or from 5 to 7.
		m_justIgnited = false;
		if (wasUnburned && isBurning())
		{
			m_justIgnited = true;
			wst.burningBuildings.add(me);
		}
		
		// A put-out building burning again is a re-ignition. It goes into reBurningBuildings only
		// when no connected building has been burning for more than 2 turns.
		if (isExtinguished && isBurning())
		{
			m_justIgnited = true;
			m_reignitedTime = world.getState().getTime();
			reIgnitionCount++;
			wst.burningBuildings.add(me);
			boolean reBurnCause = true;
			for (Building b: connectedBuildings)
			{
				if (b.getState().isBurning() && b.getState().getBurningTimeToNow(world) > 2)
				{
					reBurnCause = false;
					break;
				}
			}
			if (reBurnCause)
			{
				wst.reBurningBuildings.add(me);
			}
		}
		// On extinguishing, the burn duration is added to the total, both ignition turns return to
		// "not ignited" and the put-out turn is recorded.
		if(wasBurning && isPutOut())
		{
			totalBurningTime += getBurningTimeToNow(world);
			m_ignitedTime = Integer.MAX_VALUE;
			m_reignitedTime = Integer.MAX_VALUE;
			putoutTime = wst.getTime();
			wst.burningBuildings.remove(me);
		}
		// Fieryness 8 removes the building from both shared sets. The isEmpty check stops getLast
		// from throwing on an empty history.
		if (!m_fieryness.isEmpty() && getFieryness() == 8)
		{
			wst.reBurningBuildings.remove(me);
			wst.burningBuildings.remove(me);
		}
	}
	
	private int m_emptyTime = 0;
	public void setEmptyTime(int value) {
		m_emptyTime = value;
	}
	
	/**
	 * True once the stored empty time exceeds 3. For example, 3 gives false and 4 gives true.
	 */
	public boolean isEmpty() {
		if (m_emptyTime > 3) return true;
		return false;
	}
	
	private boolean isReportedAsEmpty = false;
	public boolean isReportedAsEmpty() {
		return isReportedAsEmpty;
	}
	public void setReportedAsEmpty() {
		isReportedAsEmpty = true;
	}
	
	private int m_seenTime = -1;

	public void setSeenTime(int value) {
		m_seenTime = value;
	}
	
	public int getSeenTime() {
		return m_seenTime;
	}
	
	/**
	 * A building whose area equals the map average gives 0.1 / 2 = 0.05. One at three times the
	 * average gives 0.1 / 4 = 0.025.
	 */
	public float initialCivPosibility(StandardWorldModel world) {
		final float f = me.getTotalArea();
		
		return (0.1f) / (1 + (f/world.getState().mapBuildingAreaAverage));
	}
	
	/**
	 * Other buildings read this map with this building as the key inside
	 * simpleCalculateConnectValue. A missing entry makes that unboxing throw NullPointerException.
	 */
	public Map<Building,Float> distanceValue = new HashMap<Building,Float>();
	public ArrayList<Building> neighbourBuildings = new ArrayList<Building>();
	public ArrayList<Building> nearBuildings = new ArrayList<Building>();
	public ArrayList<Building> connectedBuildings = new ArrayList<Building>();
	public int counter = 0;
	/**
	 * Indexed in parallel with connectedBuildings, so both must have the same order and length.
	 */
	public float[] connectedValues;
	public HashMap<Building,Float> connectedValueMap = new HashMap<Building,Float>();
	
	
	/**
	 * A distance of 40000 gives a spread weight of 0, and larger distances make the factor
	 * negative.
	 */
	final static int FIRE_PASSING_DISTANCE = 40000;
	/**
	 * Returns null unless this building's fieryness is defined and is neither 0 nor 4. Otherwise
	 * it lists connected buildings that are unignited and not special, plus connected buildings at
	 * 4 to 7 of any type.
	 */
	public ArrayList<Building> inDangerNeighbors(){
		if( me.isFierynessDefined() && me.getFieryness() != 4 && me.getFieryness() != 0) {
			ArrayList<Building> ret = new ArrayList<Building>();
			if (connectedBuildings == null)System.out.println("empty");
			for (Building b : connectedBuildings) {  //[隣接している全ての建物について]
				if( b.getFieryness() == 0 ) {  //[b が着火していない場合]
					if( b instanceof Refuge ) continue;  //[Refuge は無視]
					if( b instanceof AmbulanceCentre ) continue; //[Ambulance Centre は無視]
					if( b instanceof PoliceOffice ) continue;
					if( b instanceof FireStation ) continue;
					ret.add(b);  //[b をリストに追加]
				} else if( 4 <= b.getFieryness() && b.getFieryness() <= 7 ) { //[着火しているが鎮火済みの場合]
					ret.add(b);  //[b をリストに追加]
				}
			}  //[隣接している全ての建物についてのループ終わり]
			return ret;
		}
		return null;
	}
	
	/**
	 * Adds a score for each connected building that also lists this one and is not special. The
	 * score is connectedValues[i] × (40000 − distance)/40000 × that building's area/100. For
	 * example, 0.5 × 0.5 × 20 = 5 for a distance of 20000 and an area of 2000. Unburned or put-out
	 * neighbours add their score, burning ones subtract it, and burned ones add nothing.
	 */
	public float simpleCalculateConnectValue() {
		float sum = 0.0f;
		for (int i=0; i < this.connectedBuildings.size(); i++) {
			final Building b = this.connectedBuildings.get(i);
			final BuildingState bst = b.getState();
			if (bst.connectedBuildings.contains(me)&&!ConstantConditions.SPECIAL_BUILDING_C.eval(b)) {
				final float connectValue = connectedValues[i] * ((FIRE_PASSING_DISTANCE - bst.distanceValue.get(me))/(float)FIRE_PASSING_DISTANCE) * ((float)me.getTotalArea()/me.getTotalArea());
				double burningValue = (b.getTotalArea()/100.0);  //[燃え移りやすさ]
				final double value = burningValue * connectValue;
				if(bst.isUnburned() || bst.isPutOut()) {
					sum += value;
				} else if( bst.isBurning() ) {
					sum -= value;
				}
			}
		}
		return sum;
	}
	
	/**
	 * Counts connected buildings that are not special and are unburned (0, 4 or undefined) or put
	 * out (5 to 7).
	 */
	public int connectBurnableCount() {
		int sum = 0;
			for (Building b : this.connectedBuildings) {
			final BuildingState bst = b.getState();
			if ((!bst.isUnburned() && !bst.isPutOut())||ConstantConditions.SPECIAL_BUILDING_C.eval(b)) {
				continue;
			}
			sum++;
		}
		return sum;
	}
	
	private final LinkedList<Wall> m_walls = new LinkedList<Wall>();
	private float m_totalWallArea;
	
	public float getTotalWallArea(){
		return m_totalWallArea;
	}
	
	/**
	 * Reads the apex list as x,y pairs and makes a wall from each point to the next. Only walls
	 * that validate add 3000 × length to the area, which is then divided by 1e6. For example,
	 * walls of 10000 and 5000 give 45. A null apex list leaves the area 0 and adds no walls.
	 */
	public void initWalls() {
		m_totalWallArea = 0;
		int[] apexes = null;
		if ((apexes = me.getApexList()) == null)
			return;
		int fx = apexes[0];
		int fy = apexes[1];
		int lx = fx;
		int ly = fy;
		// n moves in steps of 2, and stopping before length-1 makes sure both coordinates of each
		// pair exist.
		for(int n=2; n<(apexes.length-1);) {
			int tx = apexes[n++];
			int ty = apexes[n++];
			Wall w = new Wall(lx, ly, tx, ty, me);
			if(w.validate()) {
				m_walls.add(w);
				m_totalWallArea += 3000 * w.length;
			}
			lx = tx;
			ly = ty;
		}
		Wall w = new Wall(lx, ly, fx, fy, me);
		m_walls.add(w);
		
		m_totalWallArea /= 1000000f;
	}
	
	private final int FLOOR_HEIGHT = 3;
	private float m_volume;
	private float m_initFuel;
	private float m_capacity;
	private int needWaterQuantity;
	private int fireCycle;
	public float deltaEnergy = 0.0f;
	public float energy,fule,temperature;
	private SingleData<Float> estimatedEnergy;
	
	private SingleData<Float> estimatedTemperature;
	private SingleData<Float> estimatedFuel;
	
	/**
	 * initWalls must run first. Volume is computed with integer arithmetic, so it truncates. For
	 * example, ground 1000, 2 floors and code 0 give volume 600, initial fuel 720000, capacity 660
	 * and starting energy 13200 at 20 degrees.
	 */
	public void initializeFireFigures() {
		initWalls();
		m_volume = me.getGroundArea() * me.getFloors() * FLOOR_HEIGHT / 10;
		m_initFuel = getFuelDensity() * me.getGroundArea() * me.getFloors() * FLOOR_HEIGHT / 10;
		m_capacity = m_volume * getThermoCapacity();
		setWaterQuantity(0, 0);
		needWaterQuantity = 0;
		fireCycle = 400;
		setEstimatedEnergy(20 * getCapacity(),0);
		setEstimatedFuel(m_initFuel,0);
		setEstimatedTemperature(20,0);
	}
	
	/**
	 * Building code 0 gives 1200, code 1 gives 800 and any other code gives 350. The value feeds
	 * the initial fuel in initializeFireFigures.
	 */
	public float getFuelDensity() {
		switch (me.getBuildingCode()) {
		case 0:
			return 1200;
		case 1:
			return 800;
		default:
			return 350;
		}
	}
	private float getThermoCapacity() {
		switch (me.getBuildingCode()) {
		case 0:
			return 1.1f;
		case 1:
			return 1.0f;
		default:
			return 1.5f;
		}
	}
	/**
	 * Returns 47 for every code. newUpdatedTemperature raises a burning building's estimate to 1.1
	 * times this value.
	 */
	public float getIgnitionPoint() {
		switch (me.getBuildingCode()) {
		case 0:
			return 47;
		case 1:
			return 47;
		default:
			return 47;
		}
	}
	
	public SingleData<Float> getEstimatedEnergy() {
		return estimatedEnergy;
	}
	public void setEstimatedEnergy(float value,int time) {
		estimatedEnergy = new SingleData<Float>(value,time);
	}
	public SingleData<Float> getEstimatedFuel() {
		return estimatedFuel;
	}
	public void setEstimatedFuel(float value,int time) {
		estimatedFuel = new SingleData<Float>(value,time);
	}
	public SingleData<Float> getEstimatedTemperature() {
		return estimatedTemperature;
	}
	public void setEstimatedTemperature(float value,int time) {
		estimatedTemperature = new SingleData<Float>(value,time);
	}
	public int getWaterQuantity() {
		return waterQuantity.getObject();
	}
	public float getCapacity() {
		return m_capacity;
	}
	public float getInitFuel() {
		return m_initFuel;
	}
	public int getNeedWaterQuantity() {
		return needWaterQuantity;
	}
	public void setNeedWaterQuantity(int value) {
		needWaterQuantity = value;
	}
	public int getFireCycle() {
		return fireCycle;
	}
	public void setFireCycle(int fireCycle) {
		this.fireCycle = fireCycle;
	}
	/**
	 * The estimate is resynced only when it is more than 25 away from the last observed
	 * temperature. For example, an estimate of 100 against an observation of 50 is reset to 50. A
	 * burning building observed below 47 is set to 51.7 instead, and energy is recomputed as
	 * temperature × capacity, stamped with the observation's turn.
	 */
	public void newUpdatedTemperature() {
		
		float temp = estimatedTemperature.getObject();
		if (temp < getTemperature()-25 || temp > getTemperature()+25) {
			temp = getTemperature();
			if (isBurning()) {
				if (temp < getIgnitionPoint()) {
					temp = getIgnitionPoint() * 1.1f;
				}
			}
			int up_time = m_temperature.getLast().getTime();
			this.setEstimatedTemperature(temp,up_time);
			this.setEstimatedEnergy(temp * getCapacity(),up_time);
		}
	}
	private final float DELTA = 0.08f;
	/**
	 * Compares the observed fieryness with the one implied by estimated fuel and does nothing when
	 * they match. delta is the turn gap between the estimate and the observation divided by 10, so
	 * a 5-turn gap gives 0.5.
	 */
	public void newUpdatedFieryness() {
		int fiery = getFieryness();
		int es_fiery = calculateFieryness(estimatedFuel.getObject());
		int es_time = estimatedFuel.getTime();
		if (es_fiery == fiery) return;
		int up_time = m_fieryness.getLast().getTime();
		float delta = (es_time > up_time)?es_time - up_time:up_time - es_time;
		delta = delta / 10;
		float fuel = -1;
		// Fieryness 0 or 4 sets fuel back to full, and anything above 7 sets it to zero.
		if (fiery == 0 || fiery == 4) {
			this.setEstimatedFuel(m_initFuel,up_time);
			fuel = 1.0f;
		}else if (fiery > 7) {
			this.setEstimatedFuel(0, up_time);
			fuel = 0;
		}else {
			switch (fiery) {
			// The estimate has run ahead to 2 while 1 or 5 is observed, so energy and temperature
			// are scaled down and fuel is scaled up. For example, delta 0.2 gives energy × 0.72
			// and fuel × 1.2, with fuel capped at 0.9 of the initial fuel. Any other mismatch
			// resets fuel to 0.8, which calculateFieryness maps to 1 or 5.
			case 1:
			case 5:
				if (es_fiery == 2) {
					this.setEstimatedEnergy(getEstimatedEnergy().getObject() * (1 - delta - DELTA),up_time);
					this.setEstimatedTemperature(getEstimatedTemperature().getObject() * (1 - delta - DELTA),up_time);
					float temp = getEstimatedFuel().getObject() * (1 + delta);
					if (temp > m_initFuel) {
						temp = m_initFuel * 0.9f;
					}
					this.setEstimatedFuel(temp,up_time);
					fuel = temp / m_initFuel;
				}else {
					this.setEstimatedFuel(m_initFuel * 0.8f, up_time);
					fuel = 0.8f;
				}
				break;
			case 2:
			case 6:
				// An estimate still at 1 means too little burning, so energy goes up and fuel goes
				// down, floored at 0.33 of the initial fuel. An estimate of 3 does the opposite,
				// capped at 0.66.
				if (es_fiery == 1) {
					this.setEstimatedEnergy(getEstimatedEnergy().getObject() * (1 + delta + DELTA),up_time);
					this.setEstimatedTemperature(getEstimatedTemperature().getObject() * (1 + delta + DELTA),up_time);
					float temp = getEstimatedFuel().getObject() * (1 - delta);
					if (temp < m_initFuel * 0.33f) {
						temp = m_initFuel * 0.33f;
					}
					this.setEstimatedFuel(temp, up_time);
					fuel = temp / m_initFuel;
				}else if (es_fiery == 3){
					this.setEstimatedEnergy(getEstimatedEnergy().getObject() * (1 - delta - DELTA),up_time);
					this.setEstimatedTemperature(getEstimatedTemperature().getObject() * (1 - delta - DELTA),up_time);
					float temp = getEstimatedFuel().getObject() * (1 + delta);
					if (temp > m_initFuel * 0.66f) {
						temp = m_initFuel * 0.66f;
					}
					this.setEstimatedFuel(temp, up_time);
					fuel = temp / m_initFuel;
				}else {
					// 0.5 lies in the band that calculateFieryness maps to 2 or 6.
					this.setEstimatedFuel(m_initFuel * 0.5f, up_time);
					fuel = 0.5f;
				}
				break;
			case 3:
			case 7:
				// An estimate at 2 while 3 or 7 is observed lowers fuel by (1 − delta). A negative
				// result becomes 0.05 of the initial fuel. Other mismatches reset fuel to 0.15,
				// which lies in the 3 or 7 band.
				if (es_fiery == 2) {
					this.setEstimatedEnergy(getEstimatedEnergy().getObject() * (1 + delta + DELTA),up_time);
					this.setEstimatedTemperature(getEstimatedTemperature().getObject() * (1 + delta + DELTA),up_time);
					float temp = getEstimatedFuel().getObject() * (1 - delta);
					if (temp < 0) {
						temp = m_initFuel * 0.05f;
					}
					this.setEstimatedFuel(temp, up_time);
					fuel = temp / m_initFuel;
				}else {
					this.setEstimatedFuel(m_initFuel * 0.15f, up_time);
					fuel = 0.15f;
				}
				break;
			}
		}
	}
	/**
	 * The band depends on whether the building is currently burning, not on the fuel argument.
	 * With an initial fuel of 1000 and fuel 500, a burning building gives 2 and a non-burning one
	 * gives 6. A burning building with no fuel falls through to 8.
	 */
	public int calculateFieryness(float fuel) {
		if (isBurning()) {
			if (fuel >= m_initFuel * 0.66f){
				return 1;
			}else if (fuel >= m_initFuel * 0.33f) {
				return 2;
			}else if (fuel > 0.0 ) {
				return 3;
			}
		}
		// Full fuel gives 4 if any water has been recorded, otherwise 0.
		if (fuel == m_initFuel) {
			if (getWaterQuantity() > 0)return 4;
			return 0;
		}
		if (fuel >= m_initFuel * 0.66) {
			return 5;
		}else if (fuel >= m_initFuel * 0.33) {
			return 6;
		}else if (fuel > 0.0) {
			return 7;
		}
		return 8;
	}
	public int getWaterNeededToExtinguishFire() {
		return getNeedWaterQuantity();
	}
	/**
	 * Replaces the stored amount with a new time-stamped value, and calculateFieryness reads it to
	 * choose between 4 and 0.
	 */
	public void setWaterQuantity(int waterQuantity, int time) {
		this.waterQuantity = new SingleData<Integer>(waterQuantity,time);
	}

	/**
	 * True only when both coordinates exactly match the building's location.
	 */
	public boolean isBuilding(int x , int y)
	{
		if(me.getX() == x && me.getY() == y)
			return true;
		return false;
	}

}
