/*
 * Tracks what an agent knows about one human over time. Time-stamped histories hold HP, damage,
 * buriedness, position, position extra and direction, each updated through
 * Util.updateSingleDataList with a limit of 301. When the human is the agent itself, arrays
 * indexed by cycle also hold its position history, area, moved flag, stuck count, submitted action
 * and blockade flag. setProperty writes each incoming value both to the entity and to the matching
 * history. updatePositionHistory is meant to run once per cycle in cycle order, because the moved
 * and stuck values read the entries of the previous cycle. Other helpers decide whether a human
 * needs rescue or loading, whether it can be rescued in time, and which direction to take along a
 * path.
 */
package seu.states;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.Edge;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.PoliceForce;
import rescuecore2.standard.entities.Refuge;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;
import rescuecore2.worldmodel.Property;

import seu.agent.Util;
import seu.entities.Node;
import seu.entities.Path;
import seu.entities.Report;
import seu.utilities.base.SingleData;

public abstract class HumanState extends EntityState {

	/**
	 * Shadows EntityState.me with the Human type so human properties can be read without casts.
	 */
	private Human me;
	
	public HumanState(Human me) {
		super(me);
		this.me = me;
		
		// Seeded at time -1 so the latest-value getters never see an empty list. Before any report
		// they give HP 10000, damage 0, buriedness 0 and position extra 0 (the distance along a
		// road, which this world never tells).
		m_hp.addLast(new SingleData<Integer>(10000, -1));
		// Field initializers run before this constructor body, so the lists already exist when
		// they are seeded.
		m_damage.addLast(new SingleData<Integer>(0, -1));
		m_buriedness.addLast(new SingleData<Integer>(0, -1));
		m_positionExtra.addLast(new SingleData<Integer>(0, -1));
	}
	
	/*
	 * Hp, damage, buriedness are kept as time-stamped histories
	 */
	private LinkedList<SingleData<Integer>> m_hp = new LinkedList<SingleData<Integer>>();
	private LinkedList<SingleData<Integer>> m_damage = new LinkedList<SingleData<Integer>>();
	private LinkedList<SingleData<Integer>> m_buriedness = new LinkedList<SingleData<Integer>>();
	
	
	/**
	 * Latest-value getters read the tail of each history, not the entity.
	 */
	public int getHp() {
		return m_hp.getLast().getObject().intValue();
	}
	public int getDamage() {
		return m_damage.getLast().getObject().intValue();
	}
	public int getBuriedness() {
		return m_buriedness.getLast().getObject().intValue();
	}

	
	/**
	 * Lookup by time is done by Util.searchSingleDataForTime over the history.
	 */
	public int getHp(int time) {
		return Util.searchSingleDataForTime(m_hp, time);
	}
	/**
	 * Returns the live list, so callers that change it change this state.
	 */
	public List<SingleData<Integer>> getAllHp() {
		return m_hp;
	}
	
	public int getDamage(int time) {
		return Util.searchSingleDataForTime(m_damage, time);
	}
	public List<SingleData<Integer>> getAllDamage() {
		return m_damage;
	}
	
	public int getBuriedness(int time) {
		return Util.searchSingleDataForTime(m_buriedness, time);
	}
	public List<SingleData<Integer>> getAllBuriedness() {
		return m_buriedness;
	}
	
	/**
	 * The comparison runs before the update, because after it getHp would return the new value and
	 * the change would never be seen. For example, latest 10000 and new 9800 sets the civilian's
	 * changed flag.
	 */
	public void setHp(StandardWorldModel world, int value, int time) {
		if (me instanceof Civilian) {
			if (value != getHp()) {
				((Civilian) me).getState().m_propertyChanged = true;
			}
		}
		Util.updateSingleDataList(m_hp, value, time, true, 301);
	}
	public void setDamage(StandardWorldModel world, int value, int time) {
		if (me instanceof Civilian) {
			if (value != getDamage()) {
				((Civilian) me).getState().m_propertyChanged = true;
			}
		}
		Util.updateSingleDataList(m_damage, value, time, true, 301);
	}
	/**
	 * Unlike HP and damage, a change in buriedness does not set the civilian's changed flag.
	 */
	public void setBuriedness(StandardWorldModel world, int value, int time) {
		Util.updateSingleDataList(m_buriedness, value, time, true, 301);
	}
	public void setProperty(StandardWorldModel world, int time, Property type,
			int[] value) {
			if (type == me.getPositionProperty()) {
				me.setPosition(new EntityID(value[0]));
				setPosition(world, value[0], time);
			} else if (type == me.getHPProperty()) {
				me.setHP(value[0]);
				setHp(world, value[0], time);
			} else if (type == me.getDamageProperty()) {
				me.setDamage(value[0]);
				setDamage(world, value[0], time);
			} else if (type == me.getBuriednessProperty()) {
				me.setBuriedness(value[0]);
				setBuriedness(world, value[0], time);
			} else if (type == me.getPositionHistoryProperty()) {
				me.setPositionHistory(value);
				setPositionHistory(value);
			} else {
				super.setProperty(world, time, type, value);
			}
	}
	@Override
	public String toString() {
		return super.toString();
	}
	
	/**
	 * Reads the entity's current fields, not the histories. The result is true only for an
	 * unburied civilian with damage from 0 to 998 that is inside a building other than a refuge.
	 */
	public boolean needLoad(StandardWorldModel world) {
		StandardEntity pos = me.getPosition(world);
		if (me.getBuriedness()==0 && me.getDamage()>=0 && me.getDamage() < 999
				&& pos!=null && !(me.getPosition( world) instanceof Refuge) 
				&& me instanceof Civilian && pos instanceof Building) {
			return true;
		}
		return false;
	}
	
	/**
	 * Same as needLoad but with no upper limit on damage.
	 */
	public boolean needLoadDead(StandardWorldModel world) {
		StandardEntity pos = me.getPosition(world);
		if (me.getBuriedness()==0 && me.getDamage()>=0 && pos!=null 
				&& !(me.getPosition( world) instanceof Refuge) 
				&& me instanceof Civilian && pos instanceof Building) {
			return true;
		}
		return false;
	}
	
	/**
	 * Applies to any human type: it must be alive, buried, have a position, and not be in a
	 * refuge.
	 */
	public boolean needRescue(StandardWorldModel world) {
		StandardEntity pos = me.getPosition(world);
		if(me.getHP() > 0 && me.getBuriedness() > 0 && pos!=null && !(me.getPosition(world) instanceof Refuge)) {
			return true;
		}
		return false;
	}	
	
	
	/**
	 * Same as needRescue without the HP check.
	 */
	public boolean needRescueDead(StandardWorldModel world) {
		StandardEntity pos = me.getPosition(world);
		if(me.getBuriedness() > 0 && pos!=null && !(me.getPosition(world) instanceof Refuge)) {
			return true;
		}
		return false;
	}	
	
	
	public boolean isBuried() {
		if (me.getBuriedness()>0) {
			return true;
		}
		return false;		
	}
	
	public Report reportLocked = new Report();
	public Report reportUnlocked = new Report();
	
	public boolean isAtLeader = false;
	public boolean isPfLeader = false;
	public boolean isFbLeader = false;
	public boolean isVirtualCenter = false;
	private boolean needGiveWay = false;
	public boolean locked = false;
	
	public void updateGiveWay(boolean giveWay) {
		needGiveWay = giveWay;
	}
	
	/**
	 * A police force never gives way, whatever updateGiveWay stored.
	 */
	public boolean giveWay() {
		if (me instanceof PoliceForce) {
			return false;
		}
		return needGiveWay;
	}	
	
	/**
	 * Non-civilians always count as rescuable. Otherwise the ambulance team count minus 2 is used
	 * as the workers available. At most 1 worker also gives true. Example: 6 teams gives atNum 4.
	 * With dead time 100, now 60 and buriedness 30, the result is 40 - 5 - 4 - ceil(7.5) = 23,
	 * which is above 0, so true.
	 */
	public boolean isRescueAble(StandardWorldModel world) {
		if (!(me instanceof Civilian)) {
			return true;
		}
		int atNum = world.getState().ambulanceTeams.size() - 2;
		if(atNum<=1) {
			return true;
		}
		int allowanceCycle = 4;
		int eLifespan = ((Civilian)me).getState().getDeadTime() - world.getState().getTime();
		int elapseTime = 5;
		int buriedness = getBuriedness();
		int diff = eLifespan - elapseTime - allowanceCycle - (int) Math.ceil((double)buriedness/(double)atNum);
		if(diff > 0) {
			return true;
		}
		return false;
		
	}
	
	
	public int m_sayToTime = -1;
	
	/**
	 * Starts at 2 rather than 0.
	 */
	private int m_lastUpdateTime = 2;
	
	public int lastUpdateTime(){
		return m_lastUpdateTime;
	}
	
	public void setLastUpdateTime(int value){
		m_lastUpdateTime = value;
	}	
	
	private float m_lastStimValue = 0;
	
	public float lastStimValue(){
		return m_lastStimValue;
	}	
	
	public void setLastStimValue(float value){
		m_lastStimValue = value;
	}	
	
	/**
	 * Both concentration values start at 0.5.
	 */
	private float m_lastConcentration = 0.5f;
	
	public float lastConcentration(){
		return m_lastConcentration;
	}	
	
	public void setLastConcentration(float value){
		m_lastConcentration = value;
	}	
	
	private float m_concentration = 0.5f;
	
	public float concentration(){
		return m_concentration;
	}	
	
	public void setConcentration(float value){
		m_concentration = value;
	}	
	
	
	/**
	 * Returns the area the human stands in. If the position is another human, such as a carrier,
	 * it returns that human's area. It returns null when there is no position or the position is
	 * neither an area nor a human.
	 */
	public Area getAreaPosition(StandardWorldModel world) {
		Area mlo = null;
		StandardEntity pos = me.getPosition(world);

		if (pos instanceof Area) {
			mlo = (Area) pos;
		}
		else if (pos instanceof Human) {
			mlo = (Area) ((Human) pos).getPosition(world);
		}
		
		return mlo;
	}
	/***********************************
	 * Position property to LinkedList
	 ***********************************/
	protected LinkedList<SingleData<Integer>> m_position = new LinkedList<SingleData<Integer>>();
	private LinkedList<SingleData<Integer>> m_positionExtra = new LinkedList<SingleData<Integer>>();
	private LinkedList<SingleData<Integer>> m_direction = new LinkedList<SingleData<Integer>>();
	private int[] m_positionHistory;
	
	/**
	 * m_position and m_direction get no seed in the constructor, so getIdPosition and getDirection
	 * throw NoSuchElementException until setPosition or setDirection has been called.
	 */
	public int getIdPosition() {
		return m_position.getLast().getObject().intValue();
	}

	public int getPositionExtra() {
		return m_positionExtra.getLast().getObject().intValue();
	}
	
	public List<SingleData<Integer>> getAllPosExtra() {
		return m_positionExtra;
	}
	
	public int getDirection() {
		return m_direction.getLast().getObject().intValue();
	}
	
	public int getIdPosition(int time) {
		return Util.searchSingleDataForTime(m_position, time);
	}
	
	public int getPositionExtra(int time) {
		return Util.searchSingleDataForTime(m_positionExtra, time);
	}
	
	public int getDirection(int time) {
		return Util.searchSingleDataForTime(m_direction, time);
	}
	public void setPosition(StandardWorldModel world, int value, int time) {
		world.getState().getParameter();
		Util.updateSingleDataList(m_position, value, time, true, 301);
	}
	public void setPositionExtra(StandardWorldModel world, int value, int time) {
		world.getState().getParameter();
		Util.updateSingleDataList(m_positionExtra, value, time, true, 301);
	}
	public void setDirection(StandardWorldModel world, int value, int time) {
		world.getState().getParameter();
		Util.updateSingleDataList(m_direction, value, time, true, 301);
	}
	
	public void setPositionHistory(int value[]) {
		m_positionHistory = value;
	}
	
	public int[] getPositionHistory() {
		return m_positionHistory;
	}	
	
	
	/**
	 * One list of roads is added for each cycle whose position history held any ids. The latest
	 * list is at the end.
	 */
	public LinkedList<List> getPositionHistoryNodes() {
		return positionHistoryMap;
	}

	
	/**
	 * The per-cycle arrays have SIM_TIME + 2 slots, so indexes 0 to 301 are valid.
	 * updatePositionHistory writes nothing after cycle 300.
	 */
	private final int SIM_TIME = 300;
	private int[][] positionHistory = new int[SIM_TIME + 2][];
	
	public void updatePositionHistory(StandardWorldModel world){
		if (world.getState().getTime() > SIM_TIME) {
			return;
		}
		// An identity check: only the agent's own human gets per-cycle records.
		if (me != world.getState().me) return;

		int ph[] = getPositionHistory();
		int time = world.getState().getTime();

		// ph must already be set by setPositionHistory, since ph[0] is read below.
		positionHistory[time] = ph;
		
		moHistory[time] = getAreaPosition(world);
		// The moved flag is stored before calStuckCycles runs, because that method reads
		// hasMovedInPrevCycle at this same cycle.
		hasMovedInPrevCycle[time] = hasMovedInLastCycle(world);
		stuckCycles[time] = calStuckCycles(world);
		
		// The three working lists are cleared on every call, so they describe only the latest
		// cycle.
		m_poshistObjs.clear();
		m_poshistRoads.clear();
		m_poshistNodes.clear();
		
		// A first id of 0 stops the call after the per-cycle arrays are filled but before any
		// roads are collected.
		if (ph[0] == 0) {
			System.out.println("aa");
			return;
		}
		for (int i=0;i<ph.length;i++) { 
			// Every id is cast to Road, so an id that is not a road throws ClassCastException.
			Road node = (Road) world.getEntity(new EntityID(ph[i]));
			m_poshistNodes.add(node);
		}
		
		if(!m_poshistNodes.isEmpty()){
			// A copy is stored so that clearing m_poshistNodes next cycle does not empty the
			// stored entry.
			positionHistoryMap.addLast(new ArrayList(m_poshistNodes));
		}
		
		// m_poshistObjs gets the same roads, and m_poshistRoads is left empty.
		m_poshistObjs.addAll(m_poshistNodes);
		
		if (ph.length < 2) return;
	}

	public int[] getPositionHistory(int time) {
		return positionHistory[time];
	}
	
	private final List m_poshistObjs = new ArrayList();

	public List getPosHistObjs() {
		return m_poshistObjs;
	}

	private final List m_poshistRoads = new ArrayList();

	public List getPosHistRoads() {
		return m_poshistRoads;
	}

	private final List m_poshistNodes = new ArrayList();
	protected LinkedList<List> positionHistoryMap = new LinkedList<List>();
	
	public List getPosHistNodes() {
		return m_poshistNodes;
	}

	public Node getLatestPositionHistoryNodes(Road rd, StandardWorldModel world) {
		// The history holds roads. Returns the road's head if the latest history contains the road
		// it leads to, otherwise its tail likewise, otherwise null.
		if(positionHistoryMap.isEmpty()) return null;
		// Only the latest cycle's roads are checked. The head is tested before the tail, so the
		// head wins when both match.
		List<Road> historyNodes = positionHistoryMap.getLast();

		if (rd.getState().getPointHead(world) != null && historyNodes.contains(rd.getState().getPointHead(world).getNeighborhood(world))) {
			return rd.getState().getPointHead(world);
		} else if (rd.getState().getPointTail(world) != null && historyNodes.contains(rd.getState().getPointTail(world).getNeighborhood(world))) {
			return rd.getState().getPointTail(world);
		}
		return null;
	}
	
	/**
	 * Returns true only when the area object differs from the one stored for the previous cycle,
	 * and false in every other case. The time must be at least 1, since index time - 1 is read.
	 */
	private boolean hasMovedInLastCycle(StandardWorldModel world) {
		Area posNow = getAreaPosition(world);
		Area posPre = moHistory[world.getState().getTime()-1];
		
		if (posNow != posPre) return true;
		
		if (posNow instanceof Road || posNow instanceof Building) {
			return false;
		}
		else if (posNow instanceof Road) {
			int posExtraNow = getPositionExtra();
			int posExtraPre = getPositionExtra(world.getState().getTime()-1);

			if(Math.abs(posExtraNow - posExtraPre)> 20) return true;
			return false;
		}//沿着Road移动了
		return false;
	}

	private boolean[] hasMovedInPrevCycle = new boolean[SIM_TIME + 2];
	
	public boolean HasMovedInPrevCycle(int time){
		return hasMovedInPrevCycle[time];
	}	
	
	/**
	 * Reads the flag that updatePositionHistory stored for the world's current cycle.
	 */
	public boolean HasMovedInLastCycle(StandardWorldModel world) {
		return hasMovedInPrevCycle[world.getState().getTime()];
	}
	

	private Area[] moHistory = new Area[SIM_TIME + 2];
	
	
	/**
	 * Every array slot starts at 0, which matches no action code, so a cycle with no setAct gives
	 * false here and in getRested.
	 */
	public boolean getSubmittedMoveAct(int time) {
		if(subMittedAct[time]==MOVE_ACT) {
			return true;
		}
		return false;
	}
	
	public boolean submittedMoveAct() {
		// Reads the cycle before the record's own time, so setTime must already hold a time of at
		// least 1.
		if(subMittedAct[getTime()-1] == MOVE_ACT) return true;
		return false;
	}

	public boolean rested() {
		if(subMittedAct[getTime()-1] == REST_ACT) return true;
		return false;
	}
	
	public boolean getRested(int time) {
		if(subMittedAct[time] == REST_ACT){
			return true;
		}
		return false;
	}
	
	
	/**
	 * isValidAct accepts every code from 128 to 137, including 132, 133 and 135, which have no
	 * name here.
	 */
	public static final int REST_ACT = 128;
	public static final int MOVE_ACT = 129;
	public static final int LOAD_ACT = 130;
	public static final int UNLOAD_ACT = 131;
	
	public static final int EXTINGUISH_ACT = 134;
	public static final int RESCUE_ACT = 136;
	public static final int CLEAR_ACT = 137;

	private int[] subMittedAct = new int[SIM_TIME + 2];
	
	/**
	 * Stores the action at the record's current time, not the world's. Codes outside the range
	 * throw Error.
	 */
	public void setAct(int act, int targetId) {
		if(!isValidAct(act)) {
			throw new Error("WHA");
		}
		subMittedAct[getTime()] = act;
	}
	
	/**
	 * Any code above MOVE_ACT counts as an action. For example, LOAD_ACT 130 gives true, while
	 * MOVE_ACT, REST_ACT and an empty slot give false.
	 */
	public boolean submittedAction() {
		if(subMittedAct[getTime()-1] > MOVE_ACT) {
			return true;
		}
		return false;
	}
	
	private boolean isValidAct(int act) {
		if(act>= REST_ACT && act <= CLEAR_ACT) {
			return true;
		}
		return false;
	}

	
	public int getSubmittedAction(int time) {
		return subMittedAct[time];
	}
	
	private int[] stuckCycles = new int[SIM_TIME + 2];
	
	/**
	 * The count resets to 0 when the previous cycle's action was not a move or when the agent
	 * changed area this cycle. Otherwise it grows by one: with a previous count of 2, a move
	 * submitted and no area change, the result is 3. The action is read at getTime() - 1, but the
	 * arrays are read at world time, so both times should agree.
	 */
	private int calStuckCycles(StandardWorldModel world) {
		int prevVal = stuckCycles[world.getState().getTime() - 1];
		if(!submittedMoveAct()) return 0;
		if(hasMovedInPrevCycle[world.getState().getTime()]) {
			return 0;
		}
		return prevVal + 1;
	}
	
	public int getStuckCycles(int time) {
		return stuckCycles[time];
	}
	public int getStuckCycles() {
		return stuckCycles[getTime()];
	}
	

	private boolean[] wereLockedByBlockade = new boolean[SIM_TIME + 2];
	
	public ArrayList<Node> nearBlockNodes = null;
	
	public void setWereLockedByBlockade(StandardWorldModel world, boolean isLocked) {
		// Indexed by world time, while the getter with no argument reads at the record's own time.
		wereLockedByBlockade[world.getState().getTime()] = isLocked;
	}
	
	public boolean getWereLockedByBlockade(int time) {
		return wereLockedByBlockade[time];
	}
	
	public boolean getWereLockedByBlockade() {
		return wereLockedByBlockade[getTime()];
	}	
	
	
	
	/**
	 * If the agent is off the path, the route is just the path's first road whose condition is not
	 * passable. If every road there is passable, the search continues. Otherwise it counts the
	 * roads that are not passable before the agent's road in toRoute(true) order and in
	 * toRoute(false) order. toRoute(true) is chosen only when its count is strictly greater. For
	 * example, counts 3 and 1 choose true, and a tie chooses false.
	 */
	public ArrayList<EntityID> pathMove(Path path, StandardWorldModel model) {
		if(path==null) return null;
		if(!path.isOnPath(me.getPosition(model))){
			for(Road rd : path.getContainedRoads()){
				if(rd.getState().getCondition()==RoadState.CONDITION_PASSABLE) continue;
				return new ArrayList<EntityID>(Collections.singleton(rd.getID()));
			}
		}
		// A building position is mapped to the road just outside it. With no such road, no route
		// is returned.
		StandardEntity pos = outsidePosition(me, model);
		if(pos==null) return null;
		ArrayList<EntityID> route = path.toRoute(true);
		int headValue = 0;
		int tailValue = 0;
		boolean toTail = false;
		for(EntityID eId : route){
			// When the agent's road is not on the route, every road that is not passable on the
			// whole route is counted.
			if(eId.equals(pos.getID())) break;
			if(model.getEntity(eId) instanceof Road){
				if(((Road) model.getEntity(eId)).getState().getCondition() == RoadState.CONDITION_PASSABLE) continue;
				headValue++;
			}
		}
		route = path.toRoute(false);
		for(EntityID eId : route){
			if(eId.equals(pos.getID())) break;
			if(model.getEntity(eId) instanceof Road){
				if(((Road) model.getEntity(eId)).getState().getCondition() == RoadState.CONDITION_PASSABLE) continue;
				tailValue++;
			}
		}
		if(headValue>tailValue) {
			toTail = true;
		}
		route = path.toRoute(toTail);
		if(route!=null) {
			return route;
		}
		return null;
	}
	
	/**
	 * A road returns itself, and a building returns the first passable edge neighbour that is a
	 * Road. Any other case, no position included, returns null.
	 */
	public static Road outsidePosition(Human mo, StandardWorldModel world){
		StandardEntity mop = mo.getPosition(world);
		if(mop==null) return null;
		if(mop instanceof Road){
			return (Road) mop;
		}
		if(mop instanceof Building){
			// Edges are read in the building's own order, and the first match is returned.
			for(Edge eg : ((Building) mop).getEdges()){
				if(eg.isPassable() && world.getEntity(eg.getNeighbour()) instanceof Road){
					return (Road) world.getEntity(eg.getNeighbour());
				}
			}
		}
		return null;
	}	
}
