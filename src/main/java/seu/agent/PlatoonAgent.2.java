/*
 * Base behaviour shared by ambulance, fire and police platoon agents. Each cycle, prepareForAct
 * first refreshes the agent's knowledge: road passability from the change set, its own position
 * history, buildings occupied by fire brigades, seen and empty buildings, and the civilian
 * likelihood of each building. It then reports to the message manager and sends queued messages as
 * a say, after which act tries a fixed chain of fallback steps. Every action helper sets the
 * shared action flag, and each chain returns once it is set, so only the first successful step
 * issues a command. Search targets come from civilians heard but not yet located, from a radial
 * partition picked by the agent's index in its sorted team list, from burned unvisited buildings,
 * and finally from a random walk.
 */
package seu.agent;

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

import rescuecore2.messages.Command;
import rescuecore2.standard.components.StandardAgent;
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
import rescuecore2.standard.entities.StandardEntityFactory;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.standard.messages.AKSay;
import rescuecore2.standard.messages.AKSpeak;
import rescuecore2.worldmodel.ChangeSet;
import rescuecore2.worldmodel.EntityID;

import seu.messages.AgentMessageManager;
import seu.messages.SayMessageManager;
import seu.utilities.Condition;
import seu.utilities.ConstantConditions;
import seu.utilities.Partition.RadialPartition;
import seu.utilities.PathMaker;

public abstract class PlatoonAgent<E extends StandardEntity> extends StandardAgent<E> implements ConstantConditions {

	/**
	 * Upper bound on the number of area IDs randomWalk returns, counting the starting area.
	 */
	private static final int RANDOM_WALK_LENGTH = 50;

	/**
	 * Stays null until assigned elsewhere; report and the radio import in updateModel are skipped
	 * while it is null.
	 */
	protected AgentMessageManager agentMessageManager = null;
	/**
	 * When non-null, it receives the cycle's agent messages in prepareForAct, and its byte buffer
	 * is sent as a say. It also imports says from known non-civilian speakers.
	 */
	public SayMessageManager sayMessageManager = null;

	/**
	 * setSearchPartition drops partitions whose buildings are all empty, and partitionSearch
	 * removes myPartition once nothing is left in it.
	 */
	protected List<RadialPartition> searchPartitions;
	protected RadialPartition basePartition = null;
	protected RadialPartition myPartition;

	/**
	 * Filled in postConnect with every agent of this agent's own type, sorted by ID. This agent's
	 * index picks its partition, and gotoPossibleCivBuildings uses the list for its nearest-member
	 * test.
	 */
	public List<Human> myExploreTeams = new ArrayList();

	/**
	 * The path of the latest move command; police use it in checkAgentCurrentPosition to mark the
	 * roads they have walked as checked.
	 */
	public List<EntityID> movePath = new ArrayList();

	protected PathMaker search;
	public int speakChannel = -1;

	protected List<EntityID> buildingIDs;
	protected List<EntityID> roadIDs;
	protected List<EntityID> refugeIDs;
	private Map<EntityID, Set<EntityID>> neighbours;

	/**
	 * Position history shifted once per cycle in checkAgentCurrentPosition: current is this
	 * cycle's area, lastPosition1 the previous one, lastPosition2 the one before. tryMove compares
	 * the three to detect standing still.
	 */
	private Area currentPosition;
	private Area lastPosition1;
	private Area lastPosition2;
	private Area lastPosition3;

	/**
	 * Set by clear, rescue and extinguish, and reset in act only after tryMove has run. So tryMove
	 * sees whether the previous cycle ended in that kind of action, and skips stuck recovery for
	 * it.
	 */
	boolean isClear = false;
	boolean isRescue = false;
	boolean isExtinguish = false;

	/**
	 * Stuck-recovery state for tryMove. Detection sets both flags and nudges within the current
	 * area. The next cycle random-walks and clears trymove. The one after random-walks again and
	 * clears moveAgain.
	 */
	boolean trymove = false;
	boolean moveAgain = false;

	/**
	 * True once any command has been sent this cycle; act and the search chains check it after
	 * each step and stop.
	 */
	boolean action = false;


	protected Human m_unloadedHumanoid = null;


	protected Human myLoadedVictim = null;
	/**
	 * Copied from the agent's entity state in prepareForAct; checkFullBuildings reads
	 * submittedMoveAct.
	 */
	protected boolean submittedAction = false;
	protected boolean submittedMoveAct = false;



	/**
	 * Maps a building to the cycle it was last found occupied by a fire brigade.
	 * checkFullBuildings drops entries older than MIN_TIME_TO_CLEAR_FULL_BUILDINGS.
	 */
	protected final Map<Building, Integer> fullBuildingsTimeMap = new HashMap<Building, Integer>();
	/**
	 * A live key-set view of the map, so removing through its iterator also removes the map entry.
	 */
	protected final Collection fullBuildings = fullBuildingsTimeMap.keySet();

	protected Human giveWayRequirer = null;

	private final int m_prevTimeRoamed = -1;
	protected boolean roamed = false;
	/**
	 * Rebuilt by updateBuildingSet each cycle from updated buildings within 10000 of the agent.
	 */
	protected final HashSet<Building> visibleBuildingsIC = new HashSet<Building>();


	/**
	 * search is built over the world model here. Every building, road and refuge is seeded into
	 * the unknown/unvisited lists, and myExploreTeams is filled.
	 */
	@Override
	protected void postConnect()
	{
		super.postConnect();

		search = new PathMaker((StandardWorldModel)model);

		// Refuge extends Building in rescuecore2, so a refuge lands both in unVisitedBuildings and
		// in unKnownRefuges.
		for(StandardEntity next : (StandardWorldModel)model)
		{
			if(next instanceof Building)
				unVisitedBuildings.add((Building)next);
			if(next instanceof Road)
				unKnownRoads.add((Road)next);
			if(next instanceof Refuge)
				unKnownRefuges.add((Refuge)next);
		}
		// Only the branch matching this agent's type runs; any other entity type leaves
		// myExploreTeams empty.
		if(me() instanceof AmbulanceTeam)
		{
			myExploreTeams.addAll(((StandardWorldModel)model).getState().ambulanceTeams);
		}else
		if(me() instanceof FireBrigade)
		{
			myExploreTeams.addAll(((StandardWorldModel)model).getState().fireBrigades);
		}else
		if(me() instanceof PoliceForce)
		{
			myExploreTeams.addAll(((StandardWorldModel)model).getState().policeForces);
		}
		// Sorting by ID makes an agent's index depend only on which agents are in the list, not on
		// the iteration order of the world state.
		Collections.sort(myExploreTeams,Util.idComparator);

	}

	/**
	 * The order matters. Position history must shift before act's tryMove reads it.
	 * updateBuildingSet must refresh notSeenBuildings and hearableCount before
	 * updateForCivilianSearch recomputes possibilities from them.
	 */
	public void prepareForAct(final int time, final ChangeSet changed)
	{
		// Before agentIgnoreTime nothing is tracked, so the position history starts filling only
		// after it.
		if(getTime() < agentIgnoreTime) return;


		// If reading the submission state throws, the error is logged and the cycle goes on with
		// the previous flag values.
		try {
			if(me() instanceof AmbulanceTeam)
				{
					AmbulanceTeam at = (AmbulanceTeam)me();
					submittedMoveAct = at.getState().submittedMoveAct();
					submittedAction = at.getState().submittedAction();
				}else
			if(me() instanceof FireBrigade)
				{
					FireBrigade fb = (FireBrigade)me();
					submittedMoveAct = fb.getState().submittedMoveAct();
					submittedAction = fb.getState().submittedAction();
				}else
			if(me() instanceof PoliceForce)
				{
					PoliceForce pf = (PoliceForce)me();
					submittedMoveAct = pf.getState().submittedMoveAct();
					submittedAction = pf.getState().submittedAction();
				}

		}catch (Exception e) {
			System.out.println(me()+" submit failed");
			e.printStackTrace();
		}

		checkAround(changed);
		checkAgentCurrentPosition();
		checkFullBuildings();
		updateBuildingSet();
		updateForCivilianSearch();
		if(agentMessageManager != null){
			try{
				report(agentMessageManager);
			}catch (Exception e) {
				System.out.println("report failed");
				e.printStackTrace();
			}
		}
		doSomethingIfWereStuckByHumanoids();

		try{
			// Without speak, messages to centres and to agents both go out through the say. With
			// speak, only the messages to agents are added.
			if(!useSpeak){
				HashSet addtionMsgs = new HashSet(agentMessageManager.getMessagesToCenters());
				addtionMsgs.addAll(agentMessageManager.getMessagesToAgents());
				if(sayMessageManager != null){
					sayMessageManager.sendAdditionalMessages(addtionMsgs);
					if(sayMessageManager.getMessageBytes() != null)
						sendSay(time, sayMessageManager.getMessageBytes());
				}

			}else{
				HashSet addtionMsgs = new HashSet(agentMessageManager.getMessagesToAgents());
				if(sayMessageManager != null){
					sayMessageManager.sendAdditionalMessages(addtionMsgs);
					if(sayMessageManager.getMessageBytes() != null)
						sendSay(time, sayMessageManager.getMessageBytes());
				}
			}
		}catch (Exception e) {
			System.out.println(me()+" sayMessage failed");
			e.printStackTrace();
		}
	}

	/**
	 * Runs each step in turn and returns as soon as one sets action. The blockade-locked branches
	 * give fire brigades and ambulances a local fallback.
	 */
	protected void act()
	{
		if(getTime() < agentIgnoreTime) return;

		// Cleared first so a command from the previous cycle does not stop this cycle's chain.
		action = false;

		pfClearInBuilding();
		if(action) return;

		tryMove();
		if(action) return;

		isClear = false;
		isRescue = false;
		isExtinguish = false;

		// Fire brigades are excluded inside restIfIsDamaging. A damaged agent rests in a refuge or
		// walks toward one.
		restIfIsDamaging();
		if(action) return;


		// When the agent's state says it was locked by a blockade this cycle, a fire brigade
		// fights nearby fire first. Failing that, it walks to an unseen building.
		if(me() instanceof FireBrigade)
		{
			FireBrigade fb = (FireBrigade)me();
			if(fb.getState().getWereLockedByBlockade(getTime()))
			{
				extinguishNearFire();
				if(action) return;
				searchNearBuilding();
				if(action) return;
			}
		}

		if(me() instanceof AmbulanceTeam)
		{
			AmbulanceTeam at = (AmbulanceTeam)me();
			if(at.getState().getWereLockedByBlockade(getTime()))
			{
				searchNearBuilding();
				if(action) return;
			}
		}
	}
	/**
	 * Only police standing inside a building. Each neighbouring area gets a clear on its first
	 * blockade. The whole scan stops at the first neighbour whose blockades are undefined or
	 * empty, or which lies more than 10000 away.
	 */
	protected void pfClearInBuilding(){
		if(!(me() instanceof PoliceForce && location() instanceof Building))
			return;
		for(StandardEntity next : search.findNeighbours(location()))
		{
			if(next instanceof Area)
			{
				Area ar = (Area)next;
				if(!ar.isBlockadesDefined())
					return;
				if(ar.getBlockades().isEmpty())
					return;
				if(((StandardWorldModel)model).getDistance(location(),ar)>10000)
					return;
				clear(ar.getBlockades().get(0));
			}
		}


	}
	/**
	 * Skipped by a fire brigade in a refuge and by an agent whose last action was its own kind of
	 * work (clear, rescue or extinguish).
	 */
	protected void tryMove(){

		if((location() instanceof Refuge) && (me() instanceof FireBrigade))
			return ;

		if((me() instanceof PoliceForce) && isClear)
			return ;

		if((me() instanceof AmbulanceTeam) && isRescue)
			return ;

		if((me() instanceof FireBrigade) && isExtinguish)
			return ;

		// Trace: stuck at cycle t sets both flags. At t+1 it walks and trymove becomes false. At
		// t+2 it walks and moveAgain becomes false, unless the three-cycle test fires again.
		if(moveAgain){
			move(this.randomWalk());
			if(trymove)
				trymove = false ;
			else
				moveAgain = false ;
		}


		// The history needs three filled cycles, so the first cycles after start never trigger
		// stuck handling.
		if(lastPosition2==null || lastPosition1==null || currentPosition==null)
			return;

		// Same area for three cycles: nudge inside it now, then walk randomly on the following cycles
		if(lastPosition2==lastPosition1 && lastPosition2==currentPosition){
			trymove = true ;
			moveAgain = true ;
			List<EntityID> temp = new ArrayList<EntityID>();
			temp.add(currentPosition.getID());
			// Moves inside the same area to its centre coordinates, a one-area path with an
			// explicit destination point.
			move(temp,currentPosition.getX(),currentPosition.getY());
		}

	}


	/**
	 * Builds a path one area at a time, choosing a random neighbour not already on the path. It
	 * stops after RANDOM_WALK_LENGTH areas or when no new candidate exists, so the result holds at
	 * least the start. The area visited last cycle is never a first choice.
	 */
	protected List<EntityID> randomWalk() {

		List<EntityID> result = new ArrayList<EntityID>(RANDOM_WALK_LENGTH);
		Set<StandardEntity> seen = new HashSet<StandardEntity>();

		StandardEntity current = location();

		for(int i = 0; i<RANDOM_WALK_LENGTH; i++)
		{
			result.add(current.getID());
			seen.add(current);


			List<StandardEntity> neighbours = new ArrayList<StandardEntity>(search.findNeighbours(current));
			List<StandardEntity> safeNeighbours = new ArrayList<StandardEntity>();
			List<StandardEntity> fireNeighbours = new ArrayList<StandardEntity>();
			List<StandardEntity> visitedNeighbours = new ArrayList<StandardEntity>();
			List<Road> checkedRoads  = new ArrayList<Road>();

			for(StandardEntity it : neighbours){
				if(it == lastPosition1)
					continue;

				// Non-police treat every road as safe. Police prefer roads not yet in
				// checkedRoads, then keep checked roads only when their blockades are known and
				// empty.
				if(it instanceof Road){
					Road r = (Road) it;
					if(me() instanceof PoliceForce){
						if(modelState.checkedRoads.contains(r)){
							if(r.isBlockadesDefined() && r.getBlockades().isEmpty())
								checkedRoads.add(r);
						}else
							safeNeighbours.add(r);
					}else
						safeNeighbours.add(it);

				}else
					if(it instanceof Building){
						Building b = (Building)it;
						// Burning buildings and refuges are last-resort candidates; unvisited
						// buildings are preferred, visited ones held back.
						if(b.getState().isBurning() || b instanceof Refuge)
							fireNeighbours.add(b);
						else
							if(modelState.visitedBuildings.contains(b))
								visitedNeighbours.add(b);
							else
								safeNeighbours.add(it);
					}
			}
			// Fallbacks when nothing is preferred. Police take checked roads and visited
			// buildings, else step back or into fire. Others take visited buildings, else step
			// back or into fire only while the agent itself stands in a building. The test uses
			// location(), not the walk's current area.
			if(safeNeighbours.isEmpty()){
				if(me() instanceof PoliceForce){
					if(checkedRoads.isEmpty() && visitedNeighbours.isEmpty()){
						safeNeighbours.add(lastPosition1);
						safeNeighbours.addAll(fireNeighbours);
					}else{
						safeNeighbours.addAll(checkedRoads);
						safeNeighbours.addAll(visitedNeighbours);
					}
				}else{
					if(!visitedNeighbours.isEmpty())
						safeNeighbours.addAll(visitedNeighbours);
					else
						if(location() instanceof Building){
							safeNeighbours.add(lastPosition1);
							safeNeighbours.addAll(fireNeighbours);
						}
				}

			}
			// The shuffle makes the first unseen entry a uniform random pick among the candidates.
			Collections.shuffle(safeNeighbours, random);
			boolean found = false;
			for(StandardEntity next : safeNeighbours)
			{
				if(!seen.contains(next))
				{
					current = next;
					found = true;
					break;
				}
			}
			if(!found) break;

		}
		return result;
	}


	/**
	 * Humans are judged by the area they stand in, and an unknown position gives false. With
	 * speak, the CG answer is returned as is. Without it, an unreachable target still passes about
	 * 30% of the time.
	 */
	public final Condition REACHABLE_C = new Condition(){
		public boolean eval(Object obj)
		{
			boolean reachable= false;
			if(obj instanceof Human){
				Human mv = (Human)obj;
				if(mv.getPosition(model) == null) return false;
				reachable= ((StandardWorldModel)model).getState().CG.isReachable(mv.getPosition(model));
			}else{
				reachable= ((StandardWorldModel)model).getState().CG.isReachable((Area)obj);
			}
			if(reachable || useSpeak) return reachable;
			// Without radio, occasionally try a target that looks unreachable
			return Math.random() < 0.3 ? true : false;
		}
	};

	/**
	 * True only for buildings currently in fullBuildings, the ones recently occupied by a fire
	 * brigade.
	 */
	public Condition FULL_BUILDING_C = new Condition() {
		public boolean eval(Object obj) {
			if(obj instanceof Building)
				return fullBuildings.contains(obj);
			else
				return false;
		};
	};

	/**
	 * Sorts buildings in descending order of 100 × getCivPossibility plus getVisibleBldgProb.
	 * Since the second term stays between 0.5 and 0.999, a possibility gap above about 0.005
	 * outweighs it.
	 */
	Comparator allocationProbComparator = new Comparator(){
		public int compare(Object obj1, Object obj2){
			Building b1 = (Building)obj1;
			Building b2 = (Building)obj2;
			double v1 = b1.getState().getCivPossibility((StandardWorldModel)model) * 100
			+ getVisibleBldgProb(b1);
			double v2 = b2.getState().getCivPossibility((StandardWorldModel)model) * 100
			+  getVisibleBldgProb(b2);
			return Double.compare(v2, v1);

		}
	};

	/**
	 * Example: 5 visible of a maximum of 10 with civPossiblity 0.1 gives 0.4 + 0.1 = 0.5. Then 4
	 * hearable of 16 gives 0.25, and the result is 0.5 + 0.25 + 0.03125 = 0.78125. A null building
	 * gives 0.5.
	 */
	protected double getVisibleBldgProb(Building bld) {
		if(bld == null) return 0.5;
		double hearable = bld.getState().getVisibleBuildings().size() * 0.8 / ((StandardWorldModel)model).getState().m_maxVisibleBuildingsPerBuilding + bld.getState().civPossiblity;
		double heard = bld.getState().getHearableBuildings().size() / (double)((StandardWorldModel)model).getState().m_maxHearableBuildingsPerBuilding;
		return Math.min(0.999, 0.5 + hearable/2 + heard/8);
	}

	/**
	 * Records any refuge the agent stands in as useful, shifts the position history, and marks the
	 * current area as checked. Roads also get this cycle as their pass time.
	 */
	private void checkAgentCurrentPosition() {
		if(location()instanceof Refuge){
			Refuge re = (Refuge)location();
			if(!usefulRefuges.contains(re))
				usefulRefuges.add(re);
			if(unKnownRefuges.contains(re))
				unKnownRefuges.remove(re);
		}

		lastPosition2 = lastPosition1 ;
		lastPosition1 = currentPosition;

		// When the location is not an area (the agent is carried), the position of the carrying
		// human is used.
		if(location() instanceof Area)
			currentPosition = (Area)location();
		else
			currentPosition = (Area)((Human)location()).getPosition(model);

		// Police mark every road on movePath up to the current area as checked. For the path [r1,
		// b2, r3, r4] with the agent on r3, both r1 and r3 are marked.
		if(me() instanceof PoliceForce){
			if(movePath.contains(currentPosition.getID())){
				int end = movePath.indexOf(currentPosition.getID());
				for(int i = 0 ;i<=end;i++){
					if(model.getEntity(movePath.get(i)) instanceof Road){
						Road r = (Road)model.getEntity(movePath.get(i));
						if(!((StandardWorldModel)model).getState().checkedRoads.contains(r))
							((StandardWorldModel)model).getState().checkedRoads.add(r);
					}
				}
			}
		}

		if(currentPosition instanceof Area){
			if(currentPosition instanceof Building)
				((Building)currentPosition).getState().setAreaChecked(true);
			else if(currentPosition instanceof Road){
				((Road)currentPosition).getState().setAreaChecked(true);
				((Road)currentPosition).getState().setPassTime(getTime());
			}
		}
	}

	private void stepWorldCG(){
		((StandardWorldModel)model).getState().CG.step();
	}

	/**
	 * Expires full marks, then adds new ones when this agent is a fire brigade. Example: a
	 * building marked at cycle 10 stays full through 13 (13 − 10 is not above 3) and is dropped at
	 * 14.
	 */
	protected void checkFullBuildings() {
		int time = getTime();
		Iterator it = fullBuildings.iterator();
		while (it.hasNext()) {
			Building bldg = (Building)it.next();

			int fullTime = ((Integer)fullBuildingsTimeMap.get(bldg)).intValue();
			if (time - fullTime > MIN_TIME_TO_CLEAR_FULL_BUILDINGS)
				it.remove();
		}

		// A fire brigade that sent a move but did not move takes its non-refuge destination
		// building as full. Any updated fire brigade standing in a non-refuge building marks that
		// building full as well.
		if (me() instanceof FireBrigade) {
			FireBrigade fb = (FireBrigade)me();
			if (!fb.getState().HasMovedInLastCycle((StandardWorldModel)model) &&
				this.submittedMoveAct && pathEnd instanceof Building) {
				Building bldg = (Building)(pathEnd);
				if (!(bldg instanceof Refuge))
					setBuildingIsFull(bldg, time);
			}
			
			for (Iterator it1 = ((StandardWorldModel)model).getState().updatedHumans.iterator();it1.hasNext();) {
				Human mo = (Human)it1.next();
				if (mo instanceof FireBrigade) {
					if (mo.getPosition(model) instanceof Building) {
						Building bldg = (Building)mo.getPosition(model);
						if (!(bldg instanceof Refuge))
							setBuildingIsFull(bldg, time);
						
					}
				}
			}
		}
	}

	/**
	 * Overwrites the stamp, so a building seen full again restarts its expiry window.
	 */
	protected void setBuildingIsFull(Building bldg, int time){
		fullBuildingsTimeMap.remove(bldg);
		fullBuildingsTimeMap.put(bldg, time);
	}

	/**
	 * Returns the object farthest from this agent; on ties the earliest in the list wins. Null or
	 * empty input prints an error and returns null.
	 */
	public StandardEntity getFarestObject(List<StandardEntity> objects)
	{
		if(objects == null || objects.isEmpty())
		{
			System.err.println("getFarestObject : objects is empty");
			return null;
		}
		StandardEntity result = objects.get(0);
		int maxDist = ((StandardWorldModel)model).getDistance((StandardEntity)me(), result);
		for(StandardEntity ro : objects)
		{
			if(((StandardWorldModel)model).getDistance((StandardEntity)me(), ro) > maxDist)
			{
				result = ro;
				maxDist = ((StandardWorldModel)model).getDistance((StandardEntity)me(), ro);
			}
		}
		return result;
	}

	/**
	 * Rests when damage exceeds 50, or when HP is below 5000 with damage above 5. Example: HP 4000
	 * and damage 10 rests. act checks action, not this return value, so a refuge with no path lets
	 * the chain continue.
	 */
	protected boolean restIfIsDamaging() {
		if (me() instanceof FireBrigade)
			return false;
		if ((me() instanceof Human) &&
				(((Human)me()).getDamage() > 50 ||
				((Human)me()).getHP() < 5000 && ((Human)me()).getDamage() > 5)) {
			restAtRefuge();
			return true;
		} else
			return false;
	}

	/**
	 * Issues rest in a refuge, otherwise a move along a path to a refuge if one is found.
	 */
	protected void restAtRefuge()
	{
		if (location() instanceof Refuge) {
			rest();
		} else
			moveToRefuge();
	}

	/**
	 * Among burning buildings closer than extinguishDistance, it extinguishes the one with the
	 * lowest fieryness below 4. Ties keep the first found. Example: fieryness 1 and 3 picks the 1.
	 * Nothing is sent with an empty tank.
	 */
	protected void extinguishNearFire() {
		if(!(me() instanceof FireBrigade))
			return;
		FireBrigade self = (FireBrigade)me();
		List<Building> nearFires = new ArrayList();
		nearFires.clear();
		for(Building b : ((StandardWorldModel)model).getState().burningBuildings)
		{
			if(((StandardWorldModel)model).getDistance((StandardEntity)me(), b) < extinguishDistance)
				nearFires.add(b);
		}

		if(nearFires.isEmpty())
			return;
		if(self.getWater() == 0)
			return;
		Building fire = null;
		int lowestFieryness = 4;
		for(Building b : nearFires)
		{
			if(b.getFieryness() < lowestFieryness)
			{
				lowestFieryness = b.getFieryness();
				fire = b;
			}
		}

		extinguish(fire.getID());
	}

	/**
	 * Candidates are unseen buildings that pass REACHABLE_C and are neither burning nor burned;
	 * distance is not filtered. With more than three, time % 4 picks one of the first four, so
	 * cycle 13 picks index 1.
	 */
	protected void searchNearBuilding()
	{
		List nearBldg = REACHABLE_C.and(BURNING_C.not()).and(BURNED_C.not()).extract(((StandardWorldModel)model).getState().notSeenBuildings);
		if (!(nearBldg.isEmpty()))
			if(nearBldg.size()>3)
			move((Building)nearBldg.get(getTime()%4));
			else
				move((Building)nearBldg.get(0));
	}

	/**
	 * Skipped for the first four cycles. Updated buildings within 10000 count as seen: they leave
	 * notSeenBuildings and join visitedBuildings. A seen building with no updated civilian or
	 * buried agent inside is marked empty with possibility 0.
	 */
	protected void updateBuildingSet() {
		if (getTime() <= 4)
			return;

		visibleBuildingsIC.clear();
		for (Building b : ((StandardWorldModel)model).getState().updatedBuildings) {
			if (((StandardWorldModel)model).getDistance((StandardEntity)me(), b) <= 10000)
				visibleBuildingsIC.add(b);
		}
		((StandardWorldModel)model).getState().notSeenBuildings.removeAll(visibleBuildingsIC);
		((StandardWorldModel)model).getState().visitedBuildings.addAll(visibleBuildingsIC);

		// Seen buildings without any civilian or buried agent inside are marked empty
		for (Building b :visibleBuildingsIC) {
			// The human list is rebuilt for every seen building, from updated civilians plus
			// buried agents.
			ArrayList<Human> temp = new ArrayList(((StandardWorldModel)model).getState().updatedCivilians);
			temp.addAll(((StandardWorldModel)model).getState().buriedAgents);
			boolean hasHum = false;
			for (Human h : temp) {
				if (h.getPosition(model) == b) {
					hasHum = true;
					break;
				}
			}
			if (!hasHum) {
				((StandardWorldModel)model).getState().emptyBuildings.add(b);
				b.getState().setEmptyTime(getTime());
				b.getState().civPossiblity = 0;
			}
		}

		// Seen buildings are removed from the visible and hearable lists of still-unseen
		// buildings. This shrinks the counts that getVisibleBldgProb and getSearchTargets use.
		for (Building bld : ((StandardWorldModel)model).getState().notSeenBuildings) {
			bld.getState().removeVisibleBuildings(visibleBuildingsIC);
			bld.getState().removeHearableBuildings(visibleBuildingsIC);
		}
		ArrayList<Building> hearable = new ArrayList<Building>();
		hearable.clear();
		Iterator i = ((StandardWorldModel)model).getState().buildings.iterator();
		do {
			if (!(i.hasNext()))
				break;
			Building b = (Building)i.next();
			if (((StandardWorldModel)model).getDistance((StandardEntity)me(), b) > MAX_HEARING_DISTANCE)
				continue;
			hearable.add(b);
		}while (true);

		Iterator it = hearable.iterator();
		do {
			if (!(it.hasNext()))
				return;
			Building b = (Building)it.next();
			if (((StandardWorldModel)model).getState().notSeenBuildings.contains(b))
				b.getState().hearableCount += 1;
			if (b.getState().isBurned())
				b.getState().hearableCount = 0;
		}while (true);
	}


	/**
	 * Base likelihood is 80 / buildings. Example: 400 buildings gives 0.2, and hearableCount 3
	 * gives 0.2 × 0.512 = 0.1024, plus getCivPossibility. From a count of 60 on, only the
	 * getCivPossibility term remains. Burning, burned and seen buildings stay at 0.
	 */
	protected void updateForCivilianSearch() {
		double basePossibility =
			80.0 / ((StandardWorldModel)model).getState().buildings.size();
		for (Iterator it = ((StandardWorldModel)model).getState().buildings.iterator(); it.hasNext(); ) {
			Building b = (Building)it.next();
			b.getState().civPossiblity = 0;
			if (b.getState().isBurned() || b.getState().isBurning())
				continue;

			if (((StandardWorldModel)model).getState().notSeenBuildings.contains(b)) {
				if (b.getState().hearableCount < 60)
					b.getState().civPossiblity = basePossibility * Math.pow(0.80D, b.getState().hearableCount);
				b.getState().civPossiblity += b.getState().getCivPossibility((StandardWorldModel)model);
			}
		}
	}

	/**
	 * −1 means never reported buried. It is held at 0 while buried and counts up afterwards, so
	 * two more victim reports go out once the agent is freed.
	 */
	private int reportedBuried=-1;
	/**
	 * Reports this agent's position and buried state and its blockade-locked state, then fires
	 * within 30000, found civilians and other located civilians not in a refuge. Does nothing up
	 * to the kernel's ignore-until cycle.
	 */
	private void report(AgentMessageManager agentMessageManager) {
		if(getTime() <= config.getIntValue("kernel.agents.ignoreuntil")) return;
		if(agentMessageManager == null) return;
		Human me = null;
		if(me() instanceof Human){
			me = (Human)me();
			if(me.isPositionDefined()){
				agentMessageManager.reportPosition(me);
				if(me.getBuriedness() > 0){
					reportedBuried = 0;
					agentMessageManager.reportVictim(me) ;
				}else if(reportedBuried >= 0 && reportedBuried < 2){
					reportedBuried++;
					agentMessageManager.reportVictim(me) ;
				}
			}
		}


		// Skipped for police, and also when me() is not a Human, since me stays null. Starts only
		// after cycle 5.
		if(!(me instanceof PoliceForce)){
			if(getTime() > 5){
				if(checkLockedInBlockades(me)){
					// The locked report is sent only while reportLocked's count is at most 1, and
					// each send updates it. Becoming unlocked resets reportLocked, and the
					// unlocked report follows the same rule with reportUnlocked.
					if(modelState.reportLocked.getCount() <= 1){
						modelState.reportUnlocked.reset();
						modelState.setWereLockedByBlockade(true,getTime());
						modelState.reportLocked.update(getTime());
						modelState.report.update(getTime());
						if(!modelState.lockedByBlockadeAgentMap.values().contains(me())){
							modelState.lockedByBlockadeAgentMap.put(me.getID().getValue(), me);
						}
						agentMessageManager.reportLockedByBlockade();
					}
				}else{
					modelState.lockedByBlockadeAgentMap.remove(me.getID().getValue());
					modelState.reportLocked.reset();
					if(modelState.reportUnlocked.getCount() <= 1){
						modelState.reportUnlocked.update(getTime());
						modelState.report.update(getTime());
						agentMessageManager.reportUnlockedByBlockade();
					}
				}
			}
		}


		for(Building b: modelState.updatedBuildings){
			if(((StandardWorldModel)model).getDistance(b.getID(), me.getID()) > 30000){
				continue;
			}
			if(b.isOnFire()){
				agentMessageManager.reportFire(b);
				b.getState().report.update(getTime());
				continue;
			}
		}

		// Found civilians are always reported; the rest of the updated civilians are reported as
		// victims only when their position is known and is not a refuge.
		for(Civilian civ : modelState.foundVictimCivilianIC){
			agentMessageManager.reportFoundCivilian(civ);
			civ.getState().report.update(getTime());
		}
		ArrayList<Civilian> victims = new ArrayList(modelState.updatedCivilians);
		victims.removeAll(modelState.foundVictimCivilianIC);

		for(Civilian civ : victims){
			if(civ.getPosition(model) instanceof Refuge) continue;
			if(!civ.isPositionDefined()) continue;
			agentMessageManager.reportVictim(civ);
			civ.getState().report.update(getTime());
		}

		for( Iterator i = modelState.updatedRoads.iterator(); i.hasNext(); ) {
			Road road = (Road)i.next();
		}
	}

	/**
	 * Not locked when the position is unknown or is an ambulance or police agent carrying this
	 * one. Also not locked when a path leads to a refuge or to the area of any unburied police
	 * force. With no such path it is locked if refuges exist. Without refuges, reaching any centre
	 * counts as free.
	 */
	private boolean checkLockedInBlockades(Human me)
	{
		StandardEntity mo = me.getPosition(model);

		if(mo == null || mo instanceof AmbulanceTeam) return false;
		if(mo instanceof PoliceForce) return false;

		if (!((StandardWorldModel)model).getEntitiesOfType(StandardEntityURN.REFUGE).isEmpty() &&
				this.search.breadthFirstSearch((EntityID)mo.getID(), this.getRefugesID()) != null)
			return false;

		List testDestination = new ArrayList();
		ArrayList<PoliceForce> police = new ArrayList();
		for (Iterator it = modelState.policeForces.iterator(); it.hasNext(); ) {
			PoliceForce pf = (PoliceForce)it.next();
			if ((pf.isBuriednessDefined()) && (pf.getBuriedness() == 0))
				police.add(pf);
		}
		for (PoliceForce pf : police) {
			if(pf.getPosition(model) == null)continue;

			if (this.search.breadthFirstSearch(me.getPosition(), Collections.singleton(pf.getPosition())) != null)
				return false;
		}

		if (!getRefuges().isEmpty())
			return true;

		// Without refuges, being able to reach any centre counts as not locked
		testDestination = new ArrayList();
		testDestination.addAll(((StandardWorldModel)model).getEntitiesOfType(StandardEntityURN.AMBULANCE_CENTRE));
		testDestination.addAll(((StandardWorldModel)model).getEntitiesOfType(StandardEntityURN.FIRE_STATION));
		testDestination.addAll(((StandardWorldModel)model).getEntitiesOfType(StandardEntityURN.POLICE_OFFICE));
		for (Iterator it = testDestination.iterator(); it.hasNext(); ) { Object o = it.next();

		StandardEntity objectArea = (StandardEntity)o;
		if (this.search.breadthFirstSearch((EntityID)me.getPosition(),
				Collections.singleton(objectArea.getID())) != null)
			return false;
		}
		return true;
	}


	/**
	 * Radio messages go to agentMessageManager, and says from known non-civilians to
	 * sayMessageManager. Says from unknown or unfound civilians record where they were heard. A
	 * null sender, empty radio content or an already-found civilian ends the whole batch, as does
	 * the return after handling one civilian.
	 */
	public void updateModel(Collection<Command> heard){

		for (Command next : heard) {
			if(next instanceof AKSpeak)
			{
				AKSpeak message = (AKSpeak)next;
				if(message.getAgentID() == null || message.getContent().length == 0)
					return ;


				StandardEntity sender = ((StandardWorldModel)model).getEntity(message.getAgentID());
				if((sender != me()) && agentMessageManager != null)
					agentMessageManager.importMessage(message.getContent(), getTime(), sender);

			}else if(next instanceof AKSay){
				AKSay message = (AKSay)next;

				if(message.getAgentID() == null ){
					return;
				}

				StandardEntity sender = ((StandardWorldModel)model).getEntity(message.getAgentID());
				// The new civilian is registered in the model and its state time set to 0. When
				// SPECIAL_BUILDING_C holds for this agent, no hear position is recorded.
				if (sender == null)
				{
					// Unknown speaker: register it as a civilian heard from here
					sender = StandardEntityFactory.INSTANCE.makeEntity(StandardEntityURN.CIVILIAN, message.getAgentID());

					((StandardWorldModel)model).addEntity(sender);
					((StandardWorldModel)model).getState().add(message.getAgentID());

					sender.getState().setTime(0);
					if(!SPECIAL_BUILDING_C.eval(me())){
						if(me() instanceof AmbulanceTeam){
							AmbulanceTeam at = (AmbulanceTeam)me();
							((Civilian)sender).getState().addHearPosition((StandardWorldModel)model, (Area)location(), at.getState().getPositionExtra(),true);
							((Civilian)sender).getState().updatePossiblePositions((StandardWorldModel)model);
						}else if(me() instanceof FireBrigade){
							FireBrigade fb = (FireBrigade)me();
							((Civilian)sender).getState().addHearPosition((StandardWorldModel)model, (Area)location(), fb.getState().getPositionExtra(),true);
							((Civilian)sender).getState().updatePossiblePositions((StandardWorldModel)model);
						}else if(me() instanceof PoliceForce){
							PoliceForce pf = (PoliceForce)me();
							((Civilian)sender).getState().addHearPosition((StandardWorldModel)model, (Area)location(), pf.getState().getPositionExtra(), true);
							((Civilian)sender).getState().updatePossiblePositions((StandardWorldModel)model);
						}
					}

				}
				else if (sender != me())
				{
					if(sender instanceof Civilian){
						Civilian civ = (Civilian)sender;

						if(civ.getState().hasFound()) return;

						Area mo;
						// A hearing is recorded only while the agent stands in an area, not while
						// it is carried.
						if(location() instanceof Area){
							mo = (Area)location();
							if(me() instanceof AmbulanceTeam){
								AmbulanceTeam at = (AmbulanceTeam)me();
								// A civilian with no known position, heard for the first time,
								// joins heardCivilians and is reported once with this agent's
								// position extra.
								if(civ.getPosition(model) != null)
									;
								else
									if(((StandardWorldModel)model).getState().heardCivilians.contains(civ))
										;
									else{
										((StandardWorldModel)model).getState().heardCivilians.add(civ);
										if(agentMessageManager != null)
											agentMessageManager.reportHeardCivilian(civ, mo, at.getState().getPositionExtra());
									}

								civ.getState().addHearPosition((StandardWorldModel)model, mo, at.getState().getPositionExtra(),true);
								civ.getState().updatePossiblePositions((StandardWorldModel)model);
							}else if(me() instanceof FireBrigade){
								FireBrigade fb = (FireBrigade)me();
								if(civ.getPosition(model) != null)
									;
								else
									if(((StandardWorldModel)model).getState().heardCivilians.contains(civ))
										;
									else{
										((StandardWorldModel)model).getState().heardCivilians.add(civ);
										if(agentMessageManager != null)
											agentMessageManager.reportHeardCivilian(civ, mo, fb.getState().getPositionExtra());
									}

								civ.getState().addHearPosition((StandardWorldModel)model, mo, fb.getState().getPositionExtra(), true);
								civ.getState().updatePossiblePositions((StandardWorldModel)model);
							}else if(me() instanceof PoliceForce){
								PoliceForce pf = (PoliceForce)me();
								if(civ.getPosition(model) != null)
									;
								else
									if(((StandardWorldModel)model).getState().heardCivilians.contains(civ))
										;
									else{
										((StandardWorldModel)model).getState().heardCivilians.add(civ);
										if(agentMessageManager != null)
											agentMessageManager.reportHeardCivilian(civ, mo, pf.getState().getPositionExtra());
									}

								civ.getState().addHearPosition((StandardWorldModel)model, mo, pf.getState().getPositionExtra(), true);
								civ.getState().updatePossiblePositions((StandardWorldModel)model);
							}
						}
						return;

					}else{
						if(sayMessageManager != null){
							if(message.getContent().length == 0)
								return ;
							sayMessageManager.importMessage(message.getContent(), getTime(), sender);
						}
					}
				}
			}
		}

	}

	/**
	 * Each helper sends one command stamped with the current time and sets action. clear,
	 * extinguish and rescue also set the flag tryMove reads on the next cycle.
	 */
	protected void clear(EntityID target) {
		sendClear(getTime(), target);
		action = true;
		isClear = true ;
	}

	protected void extinguish(EntityID target) {
		sendExtinguish(getTime(), target, extinguishPower);
		action = true;
		isExtinguish = true ;
	}

	/**
	 * The target is remembered as myLoadedVictim once load is sent.
	 */
	protected void load(Human target)
	{
		sendLoad(getTime(), target.getID());
		myLoadedVictim = target;
		action = true;
	}
	/**
	 * Last entity of the path sent by either path-based move; checkFullBuildings uses it to detect
	 * a blocked building entry.
	 */
	private StandardEntity pathEnd  = null;

	/**
	 * Uses a breadth-first path from the current area. Without a path nothing is sent, and action
	 * and movePath stay unchanged.
	 */
	protected void move(StandardEntity target)
	{
		List p = null;
		p = this.search.breadthFirstSearch(location().getID(), target.getID());
		if(p != null){
			movePath.clear();
			List<EntityID> path =  p;
			movePath.addAll(path);
			pathEnd  = (StandardEntity)((StandardWorldModel)model).getEntity((((List<EntityID>)path).get(path.size() - 1)));
			sendMove(getTime(), path);
			action = true;
		}
	}

	/**
	 * A null path sends nothing; otherwise movePath and pathEnd are replaced before the move is
	 * sent.
	 */
	protected void move(List<EntityID> path)
	{
		if(path != null){
			movePath.clear();
			movePath.addAll(path);
			pathEnd  = (StandardEntity)((StandardWorldModel)model).getEntity((((List<EntityID>)path).get(path.size() - 1)));
			sendMove(getTime(), path);
			action = true;
		}
	}

	/**
	 * Unlike the other moves, this one leaves pathEnd at its earlier value.
	 */
	protected void move(List<EntityID> path , int destX , int destY)
	{
		movePath.clear();
		movePath.addAll(path);
		sendMove(getTime(), path , destX , destY);
		action = true;
	}

	protected void rescue(StandardEntity target) {
		sendRescue(getTime(), target.getID());
		action = true;
		isRescue = true;
	}

	protected void rest() {
		sendRest(getTime());
		action = true;
	}

	protected void unload() {
		sendUnload(getTime());
		action = true;
	}

	/**
	 * Targets the nearest refuge set by breadth-first search; with no path the agent does nothing.
	 */
	protected void moveToRefuge() {
		List<EntityID> path = this.search.breadthFirstSearch(location().getID(), getRefugesID());
		if (path == null)
			return;
		move(path);
	}


	/**
	 * True only on exactly the kernel's ignore-until cycle.
	 */
	protected boolean commandIgnore(int time)
	{
		if(time == config.getIntValue("kernel.agents.ignoreuntil"))
			return true;
		else
			return false;
	}

	/**
	 * Without speak, an existing partition is kept. Otherwise partitions with no non-empty
	 * buildings are dropped, and the partition at this agent's team index is chosen. Example: five
	 * partitions and index 2 gives partition 2; index 7 gives a random one.
	 */
	protected void setSearchPartition()
	{
		if(myPartition != null && !useSpeak)
			return;
		myPartition = null;

		if(searchPartitions == null || searchPartitions.isEmpty())
			return;

		for(Iterator it = searchPartitions.iterator(); it.hasNext();){
			RadialPartition rp = (RadialPartition)it.next();
			List<Building> partiBlds = rp.getContainedBuildings();
			partiBlds.removeAll(((StandardWorldModel)model).getState().emptyBuildings);
			if(partiBlds == null || partiBlds.isEmpty())
				it.remove();
		}

		int searchSize = searchPartitions.size();
		for(int i=0; i<searchSize; i++){
			if(myExploreTeams.indexOf(me()) == i){
				myPartition = searchPartitions.get(i);
				break;
			}
		}

		if(myPartition == null && searchSize>0)
			myPartition = searchPartitions.get(random.nextInt(searchSize));
	}

	/**
	 * Civilian chosen on an earlier call, pursued first while its position is still unknown.
	 */
	private Civilian m_lastHearedCivTarget = null;

	/**
	 * Heard civilians are those whose position is unknown. A civilian is chosen only if this agent
	 * is the team member nearest its most possible building. Civilians without such a building are
	 * dropped, and one whose possible positions leave nothing to check is discarded before trying
	 * the next.
	 */
	protected void gotoPossibleCivBuildings(boolean onlyInPartition) {
		List heared = new ArrayList();
		for (Civilian civ : ((StandardWorldModel)model).getState().civilians) {
			if(civ.getPosition(model) == null)
				heared.add(civ);
		}

		if(heared.isEmpty())
			return;

		if(m_lastHearedCivTarget != null)
			if(heared.contains(m_lastHearedCivTarget))
				moveHearedCivilian(m_lastHearedCivTarget);

		m_lastHearedCivTarget = null;
		Civilian tmp = null;
		do {
			tmp = null;
			Iterator it = heared.iterator();
			do{
				if(!it.hasNext())
					break;

				Civilian civ = (Civilian)it.next();
				if(civ.getState().getMostPossibleBuilding() == null){
					it.remove();
					continue;
				}

				if (((StandardWorldModel)model).getState().getNearestObjectInRange(civ.getState().getMostPossibleBuilding(), myExploreTeams) == me()){
					tmp = civ;
					break;
				}


			}while(true);

			if (tmp == null)
				return;


			heared.remove(tmp);

			List res = correctListToCheck(tmp.getState().getPossiblePositions());

			if(res != null && !res.isEmpty())
				break;


		} while (true);

		m_lastHearedCivTarget = tmp;

		moveHearedCivilian(m_lastHearedCivTarget);
	}

	private Building m_CivBldg = null;

	/**
	 * The civilian must have no known position, else an Error is thrown. Possible buildings are
	 * ranked by allocationProbComparator. The first one that is unseen, not burning or burned, not
	 * here, not in traffic and reachable is chosen. If none qualifies, m_CivBldg keeps its earlier
	 * value.
	 */
	private void moveHearedCivilian(Civilian civ) {
		if (civ.getPosition(model) != null)
			throw new Error("WTF");

		if (m_CivBldg != null)
			checkShouldContinueAndMove(m_CivBldg, true);

		List<Building> possible = m_lastHearedCivTarget.getState().getPossiblePositions();
		Collections.sort(possible, allocationProbComparator);
		for (Building bldg : possible) {
			if ((bldg != null) && (!bldg.getState().isBurning()) && (!bldg.getState().isBurned()) && (((StandardWorldModel)model).getState().notSeenBuildings.contains(bldg)) && (location() != bldg) && (!((StandardWorldModel)model).getState().isInTraffic(bldg)) && (REACHABLE_C.eval(bldg))) {
				m_CivBldg = bldg;
				break;
			}
		}

		if (m_CivBldg != null)
			move(m_CivBldg);
	}

	/**
	 * Without speak, and always for police, it returns the partition's buildings minus the empty
	 * ones. Otherwise it returns reachable unseen buildings inside the partition, or all reachable
	 * unseen buildings when none lie inside it.
	 */
	protected List<Building> getSearchBuildings(RadialPartition partition){
		if(partition == null)
			return null;

		if(!useSpeak){
			ArrayList<Building> tmpBuildings = new ArrayList();
			tmpBuildings.addAll(partition.getContainedBuildings());
			tmpBuildings.removeAll(((StandardWorldModel)model).getState().emptyBuildings);
			return tmpBuildings;
		}

		List<Building> result = new ArrayList<Building>();
		List<Building> best = new ArrayList<Building>();

		if(me() instanceof PoliceForce){
			ArrayList<Building> tmpBuildings = new ArrayList();
			tmpBuildings.addAll(partition.getContainedBuildings());
			tmpBuildings.removeAll(((StandardWorldModel)model).getState().emptyBuildings);
			return tmpBuildings;
		}else{
			for(Iterator i = ((StandardWorldModel)model).getState().notSeenBuildings.iterator(); i.hasNext();) {
				Building b = (Building)i.next();
				if(!REACHABLE_C.eval(b))
					continue;
				if(partition.isInPartition(b))
					best.add(b);
				result.add(b);
			}
		}
		if(!best.isEmpty())
			return best;
		else
			return result;
	}

	/**
	 * Moves to mlo unless it is the current area or is burning or burned. It also must be unseen
	 * when mustBeNew, and not full. With speak, it must not be occupied by any ambulance or
	 * platoon agent. For non-police, it must not be visible and must be reachable. The agent must
	 * have been stuck for at most 2 cycles.
	 */
	protected void checkShouldContinueAndMove(Area mlo, boolean mustBeNew) {
		if(mlo == null) return;
		if (location() == mlo) return;

		if (mlo instanceof Building) {
			Building bldg = (Building)mlo;
			if ((bldg.getState().isBurning()) || (bldg.getState().isBurned()))
				return;
			if ((mustBeNew) && (!((StandardWorldModel)model).getState().notSeenBuildings.contains(bldg))) {
				return;
			}

			if (FULL_BUILDING_C.eval(bldg)){
				return;
			}
			try{
				List vAgs = null;
				vAgs = new ArrayList<Human>();
				for (AmbulanceTeam at : ((StandardWorldModel)model).getState().ambulanceTeams) {
					if (at.getPosition(model) != bldg) continue;
					vAgs.add(at);
				}
				if ((Util.getConditionCount(vAgs, AMBULANCE_TEAM_C) > 0) && (useSpeak)) {
					return;
				}
				for (Human hum : ((StandardWorldModel)model).getState().platoonAgents) {
					if (hum.getPosition(model) != bldg) continue;
					vAgs.add(hum);
				}
				if((vAgs.size() > 0) && (useSpeak))
					return;
			}catch (Exception e) {
				System.out.println(me()+"  "+bldg);
				e.printStackTrace();
			}

		}

		if (!(me() instanceof PoliceForce) && (mlo.getState().isVisible((StandardWorldModel)model) || (!REACHABLE_C.eval(mlo)))) {
			return;
		}

		if (me() instanceof AmbulanceTeam) {
			AmbulanceTeam at = (AmbulanceTeam)me();
			if (at.getState().getStuckCycles() > 2)
				return;
		}else if (me() instanceof FireBrigade ) {
			FireBrigade fb = (FireBrigade)me();
			if (fb.getState().getStuckCycles() > 2)
				return;
		}else if (me() instanceof PoliceForce ) {
			PoliceForce pf = (PoliceForce)me();
			if (pf.getState().getStuckCycles() > 2)
				return;
		}

		move(mlo);
	}

	/**
	 * Both partition types take the same path in partitionSearch.
	 */
	private final int QUAD_PARTITION = 0;
	private final int AMORPH_PARTITION = 1;
	private Area m_searchTarget = null;
	private List<Building> m_partiBuildings = new ArrayList();


	/**
	 * An unseen previous target is tried first. Otherwise a new weighted target is drawn from
	 * myPartition, choosing a partition first when none is set.
	 */
	protected void partitionSearch(int type)
	{
		if((m_searchTarget != null) && (((StandardWorldModel)model).getState().notSeenBuildings.contains(m_searchTarget))){
			checkShouldContinueAndMove(m_searchTarget, true);
		}
		if(action) return;

		switch(type){
		case QUAD_PARTITION:
		case AMORPH_PARTITION:
			Area lastTarget = m_searchTarget;
			m_searchTarget = null;
			if(searchPartitions == null || searchPartitions.isEmpty() )
				return;
			if(((StandardWorldModel)model).getState().notSeenBuildings.isEmpty())
				return;


			if(myPartition == null)
			{
				setSearchPartition();

			}

			if(myPartition == null){
				m_searchTarget = null;
				m_partiBuildings = new ArrayList();
				return;
			}

			List tmp = new ArrayList(myPartition.getContainedBuildings());
			tmp.removeAll(((StandardWorldModel)model).getState().emptyBuildings);
			// Once every building in the partition is empty it is removed, and myPartition becomes
			// null. getSearchTargets then returns null, so no move is sent and the next call
			// chooses a new partition.
			if(tmp == null || tmp.isEmpty()){
				searchPartitions.remove(myPartition);
				myPartition = null;
				m_searchTarget = null;
			}

			m_searchTarget = getSearchTargets(myPartition, lastTarget);

			if(m_searchTarget != null)
				move(m_searchTarget);
			break;
		default:
			System.err.println("   ****  no such partition type!  ***");
			break;
		}
	}


	/**
	 * Fallback order: heard civilians, then the partition search, then burned buildings, then a
	 * random walk. Each step runs only if the previous one sent nothing.
	 */
	protected void searchCivilians(boolean onlyInPartition) {
		if (getTime() < agentIgnoreTime )
			return;
		gotoPossibleCivBuildings(onlyInPartition);
		if(action) return;
		partitionSearch(AMORPH_PARTITION);
		if(action) return;
		searchBurntCivilians();
		if(action) return;
		move(randomWalk());
		if(action) return;
	}

	/**
	 * Candidates are unseen, non-burning buildings and roads in the partition with possibility
	 * above 1e-6, reachable unless the agent is police. Each weighs max(possibility, 0.04).
	 * Example: A at 0.2 and B at 0.01 give weights 0.2 and 0.04 and a total of 0.24. A draw of 0.5
	 * picks A (0.833), and 0.9 picks B.
	 */
	protected Area getSearchTargets(RadialPartition partition,Area exception){
		Area result = null;

		if(partition == null)
			return null;
		double totalValue = 0;

		ArrayList<Area> targets = new ArrayList();
		for(Building b :((StandardWorldModel)model).getState().buildings){
			// Every building's civTotalPossiblity is reset. Candidates then get the summed
			// possibility of the unseen buildings visible from them.
			b.getState().civTotalPossiblity =0;
			if(partition != null && !partition.isInPartition(b))
				continue;
			if(b.getState().isBurned() || b.getState().isBurning())
				continue;
			if(((StandardWorldModel)model).getState().notSeenBuildings.contains(b)){
				if(b.getState().civPossiblity > 0.000001){
					for( Building bld : b.getState().getVisibleBuildings()){
						if(!((StandardWorldModel)model).getState().notSeenBuildings.contains(bld))
							continue;
						b.getState().civTotalPossiblity+=bld.getState().civPossiblity;
					}
					if(me() instanceof PoliceForce || REACHABLE_C.eval(b)){
						totalValue+=b.getState().civPossiblity>0.04?b.getState().civPossiblity:0.04;
						targets.add(b);
					}
				}
			}
		}

		for(Road n :((StandardWorldModel)model).getState().roads){
			n.getState().civTotalPossiblity = n.getState().civPossiblity ;
			if(partition != null && !partition.isInPartition(n))
				continue;
			if(n.getState().civPossiblity > 0.000001){
				if(me() instanceof PoliceForce || REACHABLE_C.eval(n)){
					totalValue+=n.getState().civPossiblity>0.04?n.getState().civPossiblity:0.04;
					targets.add(n);
				}
			}
		}

		// With no weighted candidate, every reachable unseen building that is not burning and not
		// the excluded area weighs 0.04.
		if(targets.isEmpty()){
			for(Building b :((StandardWorldModel)model).getState().notSeenBuildings)
				if(!b.getState().isBurning()  &&  !b.getState().isBurned() && exception != b)
					if(me() instanceof PoliceForce || REACHABLE_C.eval(b))
						targets.add(b);
			totalValue = 0.04 * targets.size() ;
		}
		// Pick a target at random, weighted by civilian possibility (at least 0.04 each)
		double rnd = Math.random();
		double p = 0;
		for(int i=0; i<targets.size(); i++){
			Area tar = targets.get(i);
			if(tar == location() || exception == tar)
				continue;
			else if(tar instanceof Building){
				Building b = (Building)tar;
				p += (b.getState().civPossiblity>0.04?b.getState().civPossiblity:0.04) / totalValue;
				if(p>=rnd){
					result = tar;
					break;
				}
			}else if(tar instanceof Road){
				Road r = (Road)tar;
				p += (r.getState().civPossiblity>0.04?r.getState().civPossiblity:0.04) / totalValue;
				if(p>=rnd){
					result = tar;
					break;
				}
			}
		}
		// The current area and the excluded area count toward the total but are skipped in the
		// draw, so the draw can end with no result. With speak, a random unseen building is used
		// then.
		if(result == null || result == location()){
			if(useSpeak)
				result = ((StandardWorldModel)model).getState().notSeenBuildings.get(
						random.nextInt(((StandardWorldModel)model).getState().notSeenBuildings.size()));
		}
		if(result == null)
			return null;


		// Along the route, prefer a closer road or connected building with better value
		List<EntityID> route = this.search.breadthFirstSearch(location().getID(), Collections.singleton(result.getID()));
		if(route == null)
			return null;
		// i counts only roads that pass the checks, in steps of 2. A road scores possibility / (i
		// + 1), and each connected building scores its unseen hearable possibility / (i + 1.5).
		// Since maxValue starts at −1000, the first qualifying road replaces the drawn target.
		int i = 0;
		double maxValue = -1000;
		for(EntityID eId:route){
			Area mo = (((StandardWorldModel)model).getEntity(eId) instanceof Area)?(Area)((StandardWorldModel)model).getEntity(eId):null;
			if(mo == null || !(mo instanceof Road) || exception == mo)
				continue;

			if(mo instanceof Building){
				Building b = (Building)mo;
				if(b.getState().civPossiblity <0.00001)
					continue;
			}else if(mo instanceof Road){
				Road r = (Road)mo;
				if(r.getState().civPossiblity <0.00001)
					continue;
			}

			double v =  ((Road) mo).getState().civPossiblity/(i+1.0);
			if(v > maxValue){
				maxValue = v;
				result = mo;
			}
			for(Building b :  ((Road)mo).getState().getConnectedBuildings((StandardWorldModel)model)){
				double tmp =0;
				for(Building bld : b.getState().getHearableBuildings()){
					if(!((StandardWorldModel)model).getState().notSeenBuildings.contains(bld) || exception == bld)
						continue;
					tmp+=bld.getState().civPossiblity;
				}
				v = tmp/(i+1.5);
				if(v > maxValue){
					maxValue = v;
					result = b;
				}
			}
			i += 2 ;
		}

		return result;
	}
	private Building m_burntCivilianBuilding = null;
	/**
	 * Distance used both for hearing counts in updateBuildingSet and for the 50% near pick in
	 * searchBurntCivilians.
	 */
	public static final int MAX_HEARING_DISTANCE = 30000;
	public static final int HUMANOID_SEARCH_RADIUS = 30000;
	/**
	 * A full mark survives up to this many cycles after its stamp; it is dropped once the gap
	 * exceeds it.
	 */
	public static final int MIN_TIME_TO_CLEAR_FULL_BUILDINGS = 3;
	public static final int MIN_TIME_INTEVAL_TO_CHECK_CIV = 10;
	private Map<EntityID, Set<EntityID>> graph;

	/**
	 * The previous burnt target is kept while it is not visible. Otherwise it picks the first
	 * reachable, unvisited, burned building. Failing that, each nearby candidate within hearing
	 * distance has a 50% chance, else time % 8 or time % 4 picks from those candidates, nearest
	 * first.
	 */
	protected void searchBurntCivilians() {
		if ((m_burntCivilianBuilding != null) && (!m_burntCivilianBuilding.getState().isVisible((StandardWorldModel)model)))
			moveToBurntBuilding(m_burntCivilianBuilding);
		m_burntCivilianBuilding = null;

		List<Building> burntBuildings = new ArrayList<Building>(((StandardWorldModel)model).getState().buildings);
		// Candidates are all buildings not in the world state's visitedBuildings.
		burntBuildings.removeAll(((StandardWorldModel)model).getState().visitedBuildings);

		for(Building b:burntBuildings){
			if(b.getState().isVisible((StandardWorldModel)model) || b.getState().isBurning())
				continue;
			if(!isReachable(b.getID()))
				continue;
			if(b.getState().isBurned()){
				m_burntCivilianBuilding = b;
				break;
			}
		}

		if (m_burntCivilianBuilding == null) {
			if (burntBuildings.isEmpty())
				return;

			ArrayList walkBuildings = null;

			walkBuildings = new ArrayList(burntBuildings);
			for (Building b: burntBuildings) {
				if(b.getState().isVisible((StandardWorldModel)model) || b.getState().isBurning()){
					walkBuildings.remove(b);
					continue;
				}if(!isReachable(b.getID())){
					walkBuildings.remove(b);
					continue;
				} 
				// The 50% draw runs per building in list order, so with several near buildings the
				// earlier ones are more likely to be chosen.
				if (((StandardWorldModel)model).getDistance(location(), b) < MAX_HEARING_DISTANCE &&
						Math.random() < .5) {
					move(b);
					return;
				}
			}

			Collections.sort(walkBuildings, distanceToMeComparator);
			if(walkBuildings.size() > 7){
				move((Building)walkBuildings.get(getTime()%8));
				return;
			}if(walkBuildings.size() > 3){
				move((Building)walkBuildings.get(getTime()%4));
				return;
			}
			if(!walkBuildings.isEmpty())
				move((Building)walkBuildings.get(0));
			return;
		}
		move(m_burntCivilianBuilding);
	}

	/**
	 * Skips a full, burning or visible target, and one where any platoon agent stands. Non-police
	 * also need the target reachable.
	 */
	protected void moveToBurntBuilding(Building target) {
		if ((FULL_BUILDING_C.eval(target)) || (target.getState().isBurning()) ||
				(target.getState().isVisible((StandardWorldModel)model)))
		{
				return;
		}
			
		try {
			List vAgs = null;
			vAgs = new ArrayList<Human>();
			for (Human hum : ((StandardWorldModel)model).getState().platoonAgents) {
				if (hum.getPosition(model) != target)
					continue;

				vAgs.add(hum);
			}
			if (vAgs.size() > 0)
				return;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (!(me() instanceof PoliceForce) &&
				(target.getState().isVisible((StandardWorldModel)model)
				|| (!REACHABLE_C.eval(target))))
		{
			return;			
		}
		
		move(target);

	}

	/**
	 * Null or empty input gives null. Otherwise it returns a possibly empty list of the buildings
	 * that are unseen, not burning or burned, and not full; other objects are dropped.
	 */
	protected List correctListToCheck(Collection bldgs) {
		if (bldgs == null || bldgs.isEmpty())
			return null;
		List res = new ArrayList();
		for (Iterator it = bldgs.iterator(); it.hasNext(); ) {
			Object obj = it.next();
			if ((obj instanceof Building)) {
				Building tmp = (Building)obj;
				if (((tmp.getState().isBurning()) || (tmp.getState().isBurned())) ||
						(!((StandardWorldModel)model).getState().notSeenBuildings.contains(tmp)) || 
						(FULL_BUILDING_C.eval(tmp))) {
					continue;
				}
				res.add(tmp);
			}
		}


		return res;
	}

	/**
	 * Skipped on an impassable road, in the first cycles, and inside buildings. When the agent has
	 * been stuck for at least one cycle, world traffic is recomputed, and police also ask others
	 * to give way through the say manager.
	 */
	protected void doSomethingIfWereStuckByHumanoids() {
		Area pos = (Area)location();
		if ((pos instanceof Road) && (NOT_PASSABLE_C.eval(pos))) return;

		int time = getTime();
		if (time <= agentIgnoreTime + 1)
			return;

		if (me() instanceof AmbulanceTeam) {
			AmbulanceTeam at = (AmbulanceTeam)me();
			if (at.getState().getStuckCycles() > 0) {
				if (pos instanceof Building) return;
				((StandardWorldModel)model).getState().computeTraffic();
			}
		}else if (me() instanceof FireBrigade) {
			FireBrigade fb = (FireBrigade)me();
			if (fb.getState().getStuckCycles() > 0) {
				if (pos instanceof Building) return;
				((StandardWorldModel)model).getState().computeTraffic(); 
				if (me() instanceof PoliceForce)
					sayMessageManager.reportGiveWay();
			}
		}else  if (me() instanceof PoliceForce) {
			PoliceForce pf = (PoliceForce)me();
			if (pf.getState().getStuckCycles() > 0) {
				if (pos instanceof Building) return;
				((StandardWorldModel)model).getState().computeTraffic(); 
				sayMessageManager.reportGiveWay();
			}
		}
	}

	/**
	 * Orders buildings nearest to this agent first.
	 */
	Comparator distanceToMeComparator = new Comparator()
	{
		public int compare(Object obj1, Object obj2)
		{
			Building civ1 = (Building)obj1;
			Building civ2 = (Building)obj2;
			if (((StandardWorldModel)model).getDistance((StandardEntity)me(), civ1) > ((StandardWorldModel)model).getDistance((StandardEntity)me(), civ2))
				return 1;
			if (((StandardWorldModel)model).getDistance((StandardEntity)me(), civ1) == ((StandardWorldModel)model).getDistance((StandardEntity)me(), civ2))
				return 0;
			return -1;
		}
	};


	/**
	 * Sorts each changed road into passable or unpassable. A road counts as passable only when its
	 * blockades are defined and empty, so undefined blockades count as unpassable. Changed
	 * buildings go to visited and to danger or safe by fire state. The contains checks keep each
	 * list free of duplicates.
	 */
	public void checkAround(ChangeSet changed) {
		for (EntityID next : changed.getChangedEntities()) {
			if(((StandardWorldModel)model).getEntity(next) instanceof Road){
				Road r = (Road)((StandardWorldModel)model).getEntity(next);
				if(!passedRoads.contains(r))
					passedRoads.add(r);
				if(unKnownRoads.contains(r))
					unKnownRoads.remove(r);
				if(r.isBlockadesDefined()&&r.getBlockades().isEmpty()){
					if(!passableRoads.contains(r))
						passableRoads.add(r);
					if(unpassableRoads.contains(r))
						unpassableRoads.remove(r);
				}
				else{
					if(passableRoads.contains(r))
						passableRoads.remove(r);
					if(!unpassableRoads.contains(r))
						unpassableRoads.add(r);
				}
			}
			if(((StandardWorldModel)model).getEntity(next) instanceof Building){
				Building b = (Building)((StandardWorldModel)model).getEntity(next);
				if(!visitedBuildings.contains(b))
					visitedBuildings.add(b);

				if(b.isOnFire()){
					if(safeBuildings.contains(b))
						safeBuildings.remove(b);
					if(!dangerBuildings.contains(b))
						dangerBuildings.add(b);
				}else{
					if(!safeBuildings.contains(b))
						safeBuildings.add(b);
					if(dangerBuildings.contains(b))
						dangerBuildings.remove(b);
				}
			}
		}
	}

	/**
	 * True when a breadth-first path exists and none of its areas is in unpassableRoads. Those are
	 * roads this agent saw blocked or with undefined blockades.
	 */
	public boolean isReachable(EntityID goals){
		List<EntityID> passPath = this.search.breadthFirstSearch(location().getID(), goals);
		if(passPath == null)
			return false;
		StandardEntity en ;
		for( EntityID next : passPath){
			en = ((StandardWorldModel)model).getEntity(next);
			if (unpassableRoads.contains(en)) {
				return false;}
		}
		return true;
	}

	/**
	 * Per-agent road knowledge kept by checkAround and postConnect.
	 */
	List<Road> passedRoads = new ArrayList();
	List<Road> passableRoads = new ArrayList();
	List<Road> unpassableRoads = new ArrayList();
	List<Road> unKnownRoads = new ArrayList();

	List<Building> unVisitedBuildings = new ArrayList();
	/**
	 * Filled by checkAround; updateBuildingSet and searchBurntCivilians read the world state's
	 * visitedBuildings instead of this list.
	 */
	List<Building> visitedBuildings = new ArrayList();
	List<Building> safeBuildings = new ArrayList();
	List<Building> dangerBuildings = new ArrayList();


	/**
	 * A refuge moves from unknown to useful once the agent stands in it, in
	 * checkAgentCurrentPosition.
	 */
	List<Refuge> unKnownRefuges = new ArrayList();
	List<Refuge> usefulRefuges = new ArrayList();
}
