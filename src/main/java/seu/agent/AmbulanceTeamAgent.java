/*
 * An ambulance team agent that, each cycle, refreshes its view of the world (radio channels, heard
 * messages, surroundings, its loaded victim and the centre-assigned targets), sends its queued
 * messages, and then takes one action. act tries its steps in a fixed priority: unload or head to
 * a refuge, load a civilian here, free buried agents, follow the centre's targets, follow a
 * self-ranked civilian, search buildings, search civilians and rest. It stops at the first step
 * that sets the inherited action flag. Several of these steps skip victims in
 * modelState.savedHumanoids and add to it, so a victim handled once drops out of the later
 * searches. A concentration-scoring selection and a channel-driven variant, channelWork, are
 * defined alongside.
 */
package seu.agent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import rescuecore2.log.Logger;
import rescuecore2.messages.Command;
import rescuecore2.standard.entities.AmbulanceTeam;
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
import rescuecore2.worldmodel.ChangeSet;
import rescuecore2.worldmodel.EntityID;

import seu.messages.AgentMessageManager;
import seu.messages.SayMessageManager;
import seu.states.AmbulanceTeamState;
import seu.states.CivilianState;
import seu.states.FireBrigadeState;
import seu.states.PoliceForceState;
import seu.states.WorldState;
import seu.utilities.DistanceSorter;

public class AmbulanceTeamAgent extends
		PlatoonAgent<AmbulanceTeam> {
	
	/**
	 * The agent's own state, re-read from me() every cycle in prepareForAct; it carries the
	 * current, next, last and selected targets.
	 */
	private AmbulanceTeamState myState;
	
	/**
	 * Holds every building at connect time; updateUnexploredBuildings removes any entity that
	 * appears in a change set.
	 */
	private Collection<StandardEntity> unexploredBuildings;
	/**
	 * Candidates for the concentration-based choice, rebuilt by updateRescueList and sorted
	 * highest concentration first by targetEvaluate.
	 */
	protected List<Civilian> iSelectList = new ArrayList<Civilian>();
	protected List<Civilian> visiableBuriedList = new ArrayList<Civilian>();
	/**
	 * Grows through checkAround with each civilian seen; evaluateCivilian declares a local of the
	 * same name, which hides this field there.
	 */
	protected List<Civilian> needRescueCivilian= new ArrayList<Civilian>();
	protected int lockIndex=0;
	
	/**
	 * Chosen by evaluateCivilian and kept across cycles until it lands in savedHumanoids.
	 */
	public Civilian  myTarget;
	/**
	 * Cycle of the most recent evaluateCivilian run.
	 */
	public int assTime=0;
	/**
	 * Index into the ranked list in evaluateCivilian; rescueCivs steps it through 0..4 when the
	 * target cannot be reached, and rescueMyTarget resets it to 0 after a rescue.
	 */
	public int  assgin=0;
	
	@Override
	protected void postConnect() {
		super.postConnect();
		// Indexing these types lets getEntitiesOfType return them later in this class.
		model.indexClass(StandardEntityURN.CIVILIAN,
				StandardEntityURN.FIRE_BRIGADE, StandardEntityURN.POLICE_FORCE,
				StandardEntityURN.AMBULANCE_TEAM, StandardEntityURN.REFUGE,
				StandardEntityURN.BUILDING);
		unexploredBuildings = (model)
				.getEntitiesOfType(StandardEntityURN.BUILDING);
	}

	@Override
	protected void think(int time, ChangeSet changed,
			Collection<Command> heard) {
		// Preparation must come first, since it sets modelState and myState, which the steps in
		// act read.
		prepareForAct(time, changed, heard);
		act(time);
	}

	public void prepareForAct(int time, ChangeSet changed,
			Collection<Command> heard) {

		// Before agentIgnoreTime the agent does nothing. On exactly that cycle channels are set up
		// once; a failure is only logged, which can leave agentMessageManager null, and the later
		// code checks for that.
		if (time < agentIgnoreTime) {
			return;
		} else if (time == agentIgnoreTime) {
			try {
				initialChannels(time);
			} catch (Exception e) {
				System.out.println(me() + " initialChannel failed");
				e.printStackTrace();
			}

		}

		// model update blocks
		try {
			// Heard commands go into the model before the base preparation and before the state
			// snapshots taken on the next lines.
			updateModel(heard);
		} catch (Exception e) {
			System.out.println(me() + "updateModel failed");
			e.printStackTrace();
		}

		super.prepareForAct(time, changed);
		// Snapshots are taken after the update so that every act step this cycle sees the same
		// states.
		modelState = model.getState();
		myState=me().getState();
		checkAround(changed);
		// The order matters: a stale loaded victim is cleared before anything reads it, and the
		// victim report is queued before messages are sent below.
		checkMyVictim();
		reportUnloadedVictim();
		initialTarget();

		try {
			if (agentMessageManager != null) {

				// Messages are sent at the end of preparation, so a victim report queued on this
				// cycle goes out on this same cycle.
				agentMessageManager.sendMessages();
				if (agentMessageManager.getMessageBytes() != null)
					sendSpeak(time, speakChannel, agentMessageManager
							.getMessageBytes());
			}
		} catch (Exception e) {
			System.out.println(me() + " sendMessage failed");
			e.printStackTrace();
		}
	}

	public void act(int time) {
		if (time < agentIgnoreTime) {
			return;
		}
		// The base behaviour runs first; if it set action, none of this agent's steps run.
		super.act();
		if (action) {
			return;
		}
		// Each step below runs only if no earlier step set action, so the order is the priority.
		goToRefuge();
		if (action){
			return;
		}
		   loadHere();
		if (action) {
			return;
		}
           rescueBuriedAgents();
		if (action) {
			return;
		}
		rescueTarget();
		if (action) {
			return;
		}
		rescueCivs();
			if (action) {
				return;
			}
			
		atSearch();
		System.out.println(me()+" 2");
			if (action) {
				return;
			}
		searchCivilians(true);
		System.out.println(me()+" 3");
			if (action) {
				return;
			}
		restAtRefuge();
			if (action) {
				return;
			}

	}

	/**
	 * Walks the targets nearest first. At a target's own position it loads an unburied civilian
	 * (not inside a refuge) or rescues a buried one; otherwise it moves along the first path
	 * found. A target here that fits neither case is passed over, and the loop goes on.
	 */
	protected void rescueSomeOne() {
		for (Human next : getTargets()) {
			if (next.getPosition().equals(location().getID())) {
				if (next instanceof Civilian && next.getBuriedness() == 0
						&& !(location() instanceof Refuge)) 
				{
					load(next);
					return;
				} else if (next.getBuriedness() > 0) {
					rescue(next);
					return;
				}
			} else {
				List<EntityID> path = search.breadthFirstSearch(me()
						.getPosition(), next.getPosition());
				if (path != null) {
					move(path);
					return;
				}
			}
		}
	}

	
	/**
	 * With speak on: more than 3 channels subscribes to channel 3, 2 or 3 channels subscribe to
	 * channel 1, and speaking is always on channel 1. With one channel no subscription is sent and
	 * speakChannel keeps its value. Example: channelCount 4 gives subscribe 3 and speak 1.
	 */
	protected void initialChannels(int time) {
		if (useSpeak) {

			if (model.getState().channelCount > 3) {
				sendSubscribe(time, 3);
				speakChannel = 1;
			} else if (model.getState().channelCount > 2) {
				sendSubscribe(time, 1);
				speakChannel = 1;
			} else if (model.getState().channelCount > 1) {
				sendSubscribe(time, 1);
				speakChannel = 1;
			}
			agentMessageManager = new AgentMessageManager(model, me().getID());
		} else {
			sayMessageManager = new SayMessageManager(model, me().getID());
		}
	}

	/**
	 * Reports the recorded victim against the first refuge and then clears it, so it is sent once.
	 * Without a message manager or a refuge the record stays for a later cycle.
	 */
	private void reportUnloadedVictim() {
		if (m_unloadedHumanoid!=null) {
			if(agentMessageManager==null || this.getRefuges().isEmpty())
				return;
			agentMessageManager.reportVictim(m_unloadedHumanoid,this.getRefuges().get(0));
			m_unloadedHumanoid = null;
		}

	}

	protected void initialTarget() {

		
		// Overwritten from the centre's assignment every cycle, so any shifting that
		// checkLastTarget does lasts only for the current cycle.
		myState.currentTarget = myState.getCenterAssignedTarget();
		myState.nextTarget = myState.getCenterSecondAssignedTarget();
		if (myState.currentTarget != null) {
			System.out.println(me() + " : " + getTime() +" 1st "+myState.currentTarget+" 2nd "+myState.nextTarget);
		}
	}

	// 将好人送到refuge
	private void goToRefuge() {
		// While a victim is aboard it is marked saved and recorded for reporting on every cycle.
		// The agent unloads at a refuge; with no refuges at all it unloads on a road or walks at
		// random; otherwise it heads for a refuge.
		if (isMyVictimLoaded()) {
			modelState.savedHumanoids.add(getMyLoadedVictim());
			m_unloadedHumanoid = getMyLoadedVictim();
			if (me().getPosition(model) instanceof Refuge) {
				unload();
			} else if (getRefuges().isEmpty()) {
				if (location() instanceof Road) {
					unload();

				} else {
					randomSearch(getTime());
				}
			} else {
				moveToRefuge();
			}
		}
			
		// Damage above 40, or HP below 5000 with damage above 4, forces a rest and ends the cycle
		// even if a move was issued above. Example: HP 4800 and damage 5 rests; HP 6000 and damage
		// 30 does not.
		if ((me().getDamage() > 40)||((me().getHP()<5000)&&(me().getDamage()>4))) {
			restAtRefuge();
			action = true;
		}
	}

	/**
	 * Drops a loaded civilian whose position is no longer this agent; a loaded victim that is not
	 * a civilian is kept.
	 */
	protected void checkMyVictim() {
		if ((myLoadedVictim instanceof Civilian)
				&& !(myLoadedVictim.getPosition(model) == me())) {
			myLoadedVictim = null;

		}
	}

	protected boolean isMyVictimLoaded() {
		if (myLoadedVictim != null) {
			return true;
		} else {
			return false;
		}
	}

	public Human getMyLoadedVictim() {
		return myLoadedVictim;
	}

	/**
	 * Keeps only the civilians that NEED_LOAD_C marks and that stand at this location. The teams
	 * here are ranked by ID, and the team at rank i loads the i-th civilian. Example: three teams
	 * and two civilians, so ranks 0 and 1 load and rank 2 does nothing.
	 */
	private void loadHere() {
	    StandardEntity mpos = location();
	    ArrayList<Civilian> civilianHereNeedLoad=NEED_LOAD_C.extract(modelState.updatedCivilians, model);
	    for(Iterator<Civilian> cit = civilianHereNeedLoad.iterator(); cit.hasNext();){
	    	if(cit.next().getPosition(model)!=mpos)
	    		cit.remove();
	    }
	    if (!civilianHereNeedLoad.isEmpty()) {
	    	ArrayList<AmbulanceTeam> ambulanceHere = new  ArrayList<AmbulanceTeam>();
	    	ambulanceHere.clear();
	    	for (Iterator it = modelState.ambulanceTeams.iterator(); it.hasNext();) {

	    		AmbulanceTeam at = (AmbulanceTeam) it.next();
	    		if (location() == at.getPosition(model)) {
	    			ambulanceHere.add(at);
	    		}
	    	}
	    	// ambulances at the same place split the civilians by ID order
	    	Collections.sort(ambulanceHere,Util.idComparator);
	    	int index = ambulanceHere.indexOf(me());
           
	    	if ((index < civilianHereNeedLoad.size())
	    			) {
	    		myState.mySelectedTarget = civilianHereNeedLoad.get(
	    				index);
	    		load(myState.mySelectedTarget);
	    	}
	        else {return;}
	    }
	    else {
	    	return;
	    }
	}

	private Human myAgentTarget=null;
	/**
	 * Starting at -30 lets the back-off check pass from cycle 0 onward.
	 */
	private int m_notReachableTime=-30;

	protected void rescueBuriedAgents() {
		// After a search that found no target, the search is skipped for 10 cycles. Example: a
		// failure at cycle 50 skips cycles 50 to 59 and searches again at 60.
		if(getTime()<(m_notReachableTime+10))
			return;
		// A chosen agent is kept across cycles and followed while it still needs rescue. Once it
		// is freed, or at its position, every outcome but a rescue adds it to savedHumanoids, so it
		// drops out of the candidate search below.
		if(myAgentTarget!=null)
		{
			if(location()!=myAgentTarget.getPosition(model) && checkNeedRescue(model,myAgentTarget))
			{
			     	move(myAgentTarget.getPosition(model));
			     	return;
			}
			else
			{
				if(myAgentTarget.getState().isVisible(model))
				{
						if(checkNeedRescue(model,myAgentTarget))
						{
							rescue(myAgentTarget);
							return;
						}
						else if(checkNeedLoad(model,myAgentTarget))
						{
							load(myAgentTarget);
							model.getState().savedHumanoids.add(myAgentTarget);
							return;
						}
						else
							model.getState().savedHumanoids.add(myAgentTarget);
				}
				else
					model.getState().savedHumanoids.add(myAgentTarget);
			}
		}
		// Cleared so that the search below starts afresh; this is also reached after the kept
		// target was marked saved.
		myAgentTarget = null;

		int minDist = Integer.MAX_VALUE;
		
		// Candidates are modelState.buriedAgents that still need rescue and are not yet saved.
		for (Iterator it = modelState.buriedAgents.iterator(); it.hasNext();) {

			Human target = (Human) it.next();
			
			if(target.getPosition(model)==null)
				continue;
			if(checkNeedRescue(model,target)==false || model.getState().savedHumanoids.contains(target))
				continue;
			// skip agents in burnt buildings or deeply buried in burning ones
			if(target.getPosition(model) instanceof Building)
			{	
				Building b = (Building) target.getPosition(model);
				// This reads as (burning and buriedness above 30) or burned, since && binds before
				// ||.
				if(b.getState().isBurning() && target.getBuriedness()>30 || b.getState().isBurned())
				{
					continue;
				}
			}
			// The distance is the sum of road lengths along the breadth-first path; areas that are
			// not roads add nothing, so a target in this agent's own area scores 0.
			int dist=0;
			try
			{
				List<EntityID> path = search.breadthFirstSearch(
						location().getID(), target.getPosition());
				
				for (EntityID id : path) {
					StandardEntity next = model.getEntity(id);
					if (next instanceof Road) {
                         dist+=((Road) next).getState().getLength(model);
					}
				}
				
			}catch(Exception e){
				// A failed or null path makes the for-each throw. A target with no way to it is no
				// candidate.
				continue;
				
			}
			// The strict comparison keeps the earliest of targets at equal distance.
			if (dist < minDist) {
				minDist = dist;
				myAgentTarget=target;
			}
		}
		
		// minDist can stay at MAX_VALUE only when no candidate passed the filters and had a way to it.
		if (minDist >= Integer.MAX_VALUE-1000) {
			// Starts the 10-cycle back-off checked at the top.
			m_notReachableTime = getTime();
            return;
		}
		
		// Handled like the kept target, except that when nothing is done at the position the
		// method returns instead of moving on.
		if(myAgentTarget != null && myAgentTarget.getPosition(model)!=null)
		{
			if(location()==myAgentTarget.getPosition(model))
			{
				//if visible and in building.
				if(myAgentTarget.getState().isVisible(model))
				{
					if(checkNeedRescue(model,myAgentTarget))
					{
						rescue(myAgentTarget);
						return;
					}
					else if(checkNeedLoad(model,myAgentTarget))
					{
						load(myAgentTarget);
						model.getState().savedHumanoids.add(myAgentTarget);
						return;
					}
					else
						model.getState().savedHumanoids.add(myAgentTarget);
				}
				else
					model.getState().savedHumanoids.add(myAgentTarget);
				return;
			}
			else
			{
				  move(myAgentTarget.getPosition(model));
				  return;
			}
		}
			
	}

	/**
	 * Follows the centre-assigned target. checkLastTarget first moves on from a saved or stuck
	 * target; then the agent rescues, loads or moves toward it.
	 */
	private void rescueTarget() {
		checkLastTarget();
		if ((myState.currentTarget == null)||(myState.currentTarget.getPosition(model)==null) ||modelState.savedHumanoids.contains(myState.currentTarget))
			return;
		// Recorded so that checkLastTarget and rescueBySelf can refer back to it.
		myState.lastTarget = myState.currentTarget;

		if (location() == myState.currentTarget.getPosition(model)) {
			//if visible and in building.

			if(myState.currentTarget.getState().isVisible(model))
			{
				if(checkNeedRescue(model,myState.currentTarget))
				{
					rescue(myState.currentTarget);
					return;
				}
				else if(checkNeedLoad(model,myState.currentTarget))
				{
					model.getState().savedHumanoids.add(myState.currentTarget);
					load(myState.currentTarget);
					return;
				}
				else{
					model.getState().savedHumanoids.add(myState.currentTarget);
					// The recursion ends: the target was just marked saved, so checkLastTarget
					// moves to nextTarget and clears it, and a second pass with nothing to do
					// finds the current target null.
					rescueTarget();
				}
			}
			else
			{				
				// The target is at this place but not visible, so its position is set to the first
				// refuge, and it is marked saved and queued for reporting. This reads
				// getRefuges().get(0), so at least one refuge is needed.
				myState.currentTarget.getState().setProperty(model, getTime(), myState.currentTarget.getPositionProperty(), new int[]{getRefuges().get(0).getID().getValue()});
				model.getState().savedHumanoids.add(myState.currentTarget);
				m_unloadedHumanoid = myState.currentTarget;	
				
			}
		}
		else {
			move(myState.currentTarget.getPosition(model));
		}
	}
	
	/**
	 * Moves on to nextTarget when the current target is saved or null. The stuck check then
	 * replaces a current target after more than one stuck cycle, without clearing nextTarget.
	 */
	protected void checkLastTarget()
	{
		if(model.getState().savedHumanoids.contains(myState.currentTarget)){
			myState.currentTarget = myState.nextTarget;
			myState.nextTarget = null;
		}
		if(myState.currentTarget == null){
			myState.currentTarget = myState.nextTarget;
			myState.nextTarget = null;
		}
		
		if(myState.currentTarget!=null&&myState.getStuckCycles(getTime())>1)
			myState.currentTarget = myState.nextTarget;
	}
	
	/**
	 * updateLastConcentration must run before updateAllConcentration, because it copies only while
	 * m_updateConcentrationTime differs from now, and updateAllConcentration sets it to now.
	 */
	protected void rescueTargetNoCommand()
	{
		updateLastConcentration();
		updateRescueList();
		updateAllConcentration();
		targetEvaluate();
		rescueBySelf();
	}
	
	
	
	//didnt consider other platoon's target
		protected void updateRescueList()
		{
			// Keeps civilians that have a position, are not saved, are reachable, need rescue or
			// loading, can be rescued and are in a building. The two small-index loaders take
			// unburied ones first, even in burned buildings, since that check comes before the
			// burn test, and they fall back to the rest only when none exist. Other teams take
			// civilians outside burned buildings and not deeply buried in burning ones.
			iSelectList.clear();
			List<Civilian> tmp = new ArrayList<Civilian>();
			for(Iterator it=modelState.civilians.iterator();it.hasNext();)
			{
				Civilian target = (Civilian) it.next();
				CivilianState cst = target.getState();
				if(target.getPosition(model)==null)
					continue;
				if (modelState.savedHumanoids.contains(target)) {
					continue;
				}
				
				
			    // The dead-time estimate is refreshed for each candidate before it is judged.
			    cst.updateCivilianDeadTime(model);
			    if(REACHABLE_C.eval(target.getPosition(model)))
			    {
				    if(cst.needRescue(model) || cst.needLoad(model))
				    {
				    	if(cst.isRescueAble(model))
				    	{
				    		if(target.getPosition(model) instanceof Building)
				    		{
				    			Building bld = (Building) target.getPosition(model);
				    			if(smallIndexLoader.contains(me())&&target.getBuriedness()==0){
				    				iSelectList.add(target);
				    			}
				    			if(bld.getState().isBurned()||(bld.getState().isBurning()&&target.getBuriedness()>30))
				    				continue;
				    			if(smallIndexLoader.contains(me()))
				    				tmp.add(target);
	                            else
	                            	iSelectList.add(target);
				    		}
				    	}
				    }
			    }
			}
			// Loaders with no unburied candidate fall back to the buried ones collected in tmp.
			if(iSelectList.isEmpty())
				iSelectList.addAll(tmp);
			iSelectList.removeAll(modelState.savedHumanoids);
		}
		/**
		 * Walks the ranked list. An entry may be swapped for the last target; after the last
		 * target is handled, hasCheckLast is set and the same index is tried again, and then it
		 * yields its own civilian because needChangeToLast returns false.
		 */
		private void rescueBySelf()
		{
			int humIndex = 0;		
			while(humIndex < iSelectList.size())
			{
				Civilian civ = iSelectList.get(humIndex);
				if(civ ==myState.getLastTarget() && hasCheckLast){
					humIndex++;
					continue;	
				}
				
				if(needChangeToLast(civ))
					civ = myState.getLastTarget();
		
				// A last target stuck for 2 or more cycles outside a building is skipped: the flag
				// is set, and the next pass steps past it at the first check.
				if((civ ==myState.getLastTarget())&&(myState.getStuckCycles()>=2) && (!(location() instanceof Building))){
					hasCheckLast = true;
					continue;
				}
				
	  			myState.mySelectedTarget = civ;
	  			if(REACHABLE_C.eval(civ))
				    
	  				rescueTarget_noChannel();	
	  			if(myState.mySelectedTarget == myState.getLastTarget()){
					hasCheckLast = true;
					continue;
				}
	  	humIndex++;		
			}
				me().getState().setLastTarget(null);
				hasCheckLast = true;			
		}
		/**
		 * The first two entries of modelState.ambulanceTeams, filled by initialSmallIndexLoader.
		 */
		private final List<AmbulanceTeam> smallIndexLoader = new ArrayList<AmbulanceTeam>(); 
		protected void initialSmallIndexLoader()
		{
			for(AmbulanceTeam sa : modelState.ambulanceTeams)
			{				
				if(modelState.ambulanceTeams.indexOf(sa)<2)
					smallIndexLoader.add(sa);		
			}
		}

		/**
		 * Returns the loader nearest the civilian by straight-line distance, skipping loaders with
		 * no position; it returns null for a null civilian or when no loader qualifies.
		 */
		private AmbulanceTeam getNearestSAFromLoadList(Civilian tar)
		{
			if(tar == null)
				return null;
			int minDist = Integer.MAX_VALUE;
			AmbulanceTeam nearest = null;
			for(AmbulanceTeam sa : smallIndexLoader)
			{
				if(sa.getPosition(model)==null)
					continue;
				int dist = model.getDistance(sa, tar);
				if(dist < minDist){
					nearest = sa;
					minDist = model.getDistance(sa, tar);
				}
			}
			return nearest;			
		}
		
		// counts the ambulance teams standing at the target's position
		private int getNumATRescueing(Human myTarget)
		{
			int n=0;
			for(AmbulanceTeam sa :modelState.ambulanceTeams)
			{
				if(sa.getPosition(model) == myTarget.getPosition(model))
					n++;
			}
			return n;
		}
		
		/**
		 * Decides whether this team takes a lightly buried target. It says yes when already there,
		 * which is checked first because this team would count toward the next test. It says no
		 * when any team stands at it, and yes when there are fewer than two loaders. Otherwise it
		 * says yes only if this team is a loader and is the nearest one, or the nearest loader is
		 * busy.
		 */
		private boolean assignedSmallBuriedness()
		{
			if(location() == myState.mySelectedTarget.getPosition(model))
				return true;
			if(getNumATRescueing(myState.mySelectedTarget)>0)
				return false;
			if(smallIndexLoader.size()<2)
				return true;
			if((getNearestSAFromLoadList(myState.mySelectedTarget) == me())&&
			   smallIndexLoader.contains(me()))
			{
                return true;
			}
						
			if(smallIndexLoader.contains(me())&&(getNearestSAFromLoadList(myState.mySelectedTarget)!= null) &&(getNearestSAFromLoadList(myState.mySelectedTarget).getState().isBusyNow(model)))
			{
				return true;
			}
			return false;
		}
		
		private void rescueTarget_noChannel()
		{
			if(myState.mySelectedTarget ==null)
				return;
			// Targets with buriedness below 5 go only to the teams picked by
			// assignedSmallBuriedness.
			if(myState.mySelectedTarget.getBuriedness()<5 && !assignedSmallBuriedness())
				return;
			if(location() == myState.mySelectedTarget.getPosition(model))
			{
				if(myState.mySelectedTarget.getState().isVisible(model))
				{
					if(myState.mySelectedTarget.getState().needRescue(model)){
						rescue(myState.mySelectedTarget);
					}
					else if(myState.mySelectedTarget.getState().needLoad(model))
					{
						model.getState().savedHumanoids.add(myState.mySelectedTarget);
						load(myState.mySelectedTarget);
					}
					else
						model.getState().savedHumanoids.add(myState.mySelectedTarget);
				}
				else
				{
					
					// As in rescueTarget, an unseen target here is moved to the first refuge and
					// marked saved, which needs a refuge to exist.
					myState.mySelectedTarget.getState().setProperty(model, getTime(), myState.mySelectedTarget.getPositionProperty(), new int[]{getRefuges().get(0).getID().getValue()});
					model.getState().savedHumanoids.add(myState.mySelectedTarget);
				}
			}
			else
				move(myState.mySelectedTarget.getPosition(model));

		}
		
		/**
		 * Once set, needChangeToLast always returns false; rescueBySelf sets it after its first
		 * look at the last target.
		 */
		private boolean hasCheckLast=false;
		
		/**
		 * Swaps in the last target unless: it was already checked or there is none; the candidate
		 * is the last target; the last target has left the list (this also marks it checked); the
		 * candidate passes AGENT_C while the last target does not; or the candidate is over 1.35
		 * times as concentrated. Example: last 0.6 gives a limit of 0.81, so 0.85 keeps the
		 * candidate and 0.8 swaps.
		 */
		private boolean needChangeToLast(Civilian checkTarget)
		{
			//dont ever repeat same target
			if(hasCheckLast||myState.getLastTarget()==null)
				return false;
			if(checkTarget ==myState.getLastTarget())
				return false;
			if(iSelectList.contains(myState.getLastTarget())==false){
				hasCheckLast=true;
				return false;
			}
			//Last target should be considered alone
			if(AGENT_C.eval(checkTarget)&&!AGENT_C.eval(myState.getLastTarget()))
				return false;
			
			float checkCon = checkTarget.getState().concentration();
			float lastCon = myState.getLastTarget().getState().concentration();
			if(checkCon >1.35*lastCon)
				return false;
			
		return true;	
		}
		
		/**
		 * Logs and returns null on a null or empty list; the affinity methods return early before
		 * reaching here with an empty list.
		 */
		public StandardEntity getNearestObject(List<StandardEntity> objects)
		{
			if(objects != null && !objects.isEmpty())
				return modelState.getNearestObjectInRange(me(), objects);
			System.err.println("getNearestObject : objects is empty");
			return null;
		}
		
/**************************Evaluate********************************/		
		public float getUpdatedStimValue(Civilian civ){
			
			CivilianState cst = civ.getState();
			float stm = 0.8f*cst.lastStimValue() ;
			stm += getUpdatedStimPlus(civ);
			cst.setLastStimValue(stm);
			return stm;
		}
		
		/************************getUpdatedStimPlus************************/
		
		//	平民影响增加权重
		protected float w_disMe=0.45f;
		/**
		 * Each weight scales one affinity, most clamped to at least -1, into the stimulus
		 * increment.
		 */
		protected float w_disRef=0.28f;
		protected float w_disBB=0.5f;
		protected float w_atNum = 0.32f;
		protected float w_civNum = 0.12f;
		protected float hp_impact = 1.8f;
		protected float dmg_impact = 0.8f;
		protected float brdness_impact = 0.4f;
		
		/**
		 * Subtracted once on every stimulus update.
		 */
		protected final float natural_death_rate=0.005f;

		/**
		 * A weighted sum of the five affinities, minus the death rate, plus the pairwise term, all
		 * scaled by the last concentration. A civilian whose last concentration is 0 gains
		 * nothing.
		 */
		protected float getUpdatedStimPlus(Civilian civ) {

			float stm = 0;
			float s = 0;
			
			s = affinityMe(civ)*w_disMe;
			stm += s;
			
			s = affinityRefuge(civ)*w_disRef;
			stm += s;

			s = affinityBurningBld(civ)*w_disBB;
			stm += s;
			
			s = affinityATNum(civ)*w_atNum;
			stm += s;
			
			s=affinityNumAround(civ)*w_civNum;
			stm += s;
			
			stm -= natural_death_rate;
			s = getAbsAffection(civ);
			stm += s;
			
			return stm*civ.getState().lastConcentration();

		}
		
    	protected float affinityRefuge(Civilian civ) {
	    	List<StandardEntity> refuges = new ArrayList<StandardEntity>(modelState.refuges); 
	    	if(refuges.isEmpty())
	    		return 0.0f;
	    	
			 // mapRate grows the distance scale on maps whose mean side, after dividing by 1000,
			 // exceeds 350. Example: 700 gives mapRate 2.
			 float aveLength = (WorldState.mapHeight+WorldState.mapWidth)/2/1000; 		
			 float mapRate = 1.0f;
			//the default map is 350
			 if(aveLength > 350.0f) mapRate = aveLength/350.0f;
			 // One minus the distance to the nearest refuge (divided by 1000) over 50·mapRate,
			 // floored at -1. Example: 25000 on the default map gives 0.5.
			 float v = 1-(model.getDistance(civ,getNearestObject(refuges))/1000f/50/mapRate);
			 if (v < -1) {
			 	v = -1;
			 	}
			
			 return v;
		}
    	/**
    	 * Within 10 units of the nearest burning building the affinity rises from 0.5 to 1; beyond
    	 * that it falls by 1/(50·mapRate) per unit. Example: 5 gives 0.75, and 35 gives 0.5 at
    	 * mapRate 1.
    	 */
    	protected float affinityBurningBld(Civilian civ) {
              
    		if(model.getState().burningBuildings.size()==0)
    			return 0;
    		float affinity = 1.0f;
			float aveLength = (WorldState.mapHeight+WorldState.mapWidth)/2/1000; 		
			float mapRate = 1.0f;
			//the default map is 350
			if(aveLength > 350.0f) mapRate = aveLength/350.0f;
			List<StandardEntity> burnings = new ArrayList<StandardEntity>(model.getState().burningBuildings);
    		float getDistance=model.getDistance(civ, getNearestObject(burnings))/1000f;
    		final float saveDis=10.0f;
    		if (getDistance < saveDis)
    			affinity = (0.5f + (0.5f * (getDistance/saveDis)));
    		else {
    			affinity = 1f-((getDistance - saveDis)/50/mapRate);
    		}
			if (affinity < -1) {
			affinity = -1;
			}
    		return affinity;
    	}
    	
		/**
		 * Counts the teams at the civilian's building, this one included, as 1 − n/2. Example: 0
		 * teams give 1, 2 give 0, 4 or more give -1; a civilian outside a building gives 0.
		 */
		protected float affinityATNum(Human hum) {

		    if(!(hum.getPosition(model) instanceof Building))
		    		return 0.0f;

		    	int n = 0;
	 			for (AmbulanceTeam sa : modelState.ambulanceTeams)
				{
					
					if(sa.getPosition(model) ==hum.getPosition(model))
						n++;
				}
				
	    		float affinity = 1.0f-(float)n/2.0f;
				
	    		if (affinity<-1) {
		    		affinity = -1;
		    		}
	    		
	    		return affinity;
		}
    		
    	/**
    	 * Example: a distance of 50000 at mapRate 1 gives 1 − 0.01·50 = 0.5; the result is floored
    	 * at -1.
    	 */
    	protected float affinityMe(Civilian civ)
		{
    		 float aveLength = (WorldState.mapHeight+WorldState.mapWidth)/2/1000; 		
			 float mapRate = 1.0f;
			//the default map is 350
			 if(aveLength > 350.0f) mapRate = aveLength/350.0f;
			float v = 1-0.01f*(model.getDistance(me(),civ)/1000f/mapRate);
			if (v < -1) {
				v = -1;
				}
			return v;
		}
    	
    	/**
    	 * Counts other unsaved civilians with HP above 100 within 60 units, after scaling the
    	 * distance by 0.001. The result is -1 + 0.4n, capped at 1 from 5 civilians up. Example: n
    	 * = 2 gives -0.2.
    	 */
    	protected float affinityNumAround(Civilian hum){
    		
    		int n=0;
    		for(Civilian civ : modelState.civilians){
    			if(civ.getPosition(model)==null ||civ.getHP()<=100|| model.getState().savedHumanoids.contains(civ))
    				continue;
   		   	 if(civ.getID()==hum.getID())
    	    	  continue;
    	     if(model.getDistance(civ, hum)*0.001<60.0)
    	    	  n++;
    		}
    		if(n>=5)
    			return 1.0f;
    		else 
    			return -1.0f+0.4f*n;
 
    	}
		

		////////////////////Absolute Values Estimation/////////////////////
		//just for Civ

		protected float getAbsAffection(Civilian civ) {

			float v = 0.0f;
			for(Civilian h : iSelectList){
				 v += ((getAbsAffinity(civ,h)-getAbsAffinity(h,civ))*h.getState().lastConcentration());
			}

			return v;
		}
		
		/**
		 * Combines the HP, damage and buriedness curves of the differences tar − me, weighted by
		 * their impact factors; the same ID gives 1.
		 */
		protected float getAbsAffinity(Civilian me, Civilian tar) {
			
			if (me.getID() == tar.getID())
				return 1.0f;
	        float v = 0;
	        float s = 0;
	        int hpDelta=0;
	        int dmgDelta=0;
	        
	        hpDelta = tar.getHP() - me.getHP();
	        dmgDelta = tar.getDamage() - me.getDamage();
	        
	        s = hp_impact*getHpFuncValue(hpDelta);
	        v = v + s;

	        s = dmg_impact*getDamageFuncValue(dmgDelta);
	        v = v + s;

			s = brdness_impact*getBuriednessFuncValue
			(tar.getBuriedness() - me.getBuriedness());
	        v = v + s;	     
	        
	        return v;
	    }

		/**
		 * The HP gap is scored gently when positive and more steeply when negative, floored at 0.
		 * Example: +5000 gives 0.615, −5000 gives 0.5, and −10000 or below gives 0.
		 */
		protected float getHpFuncValue(int hpDelta) {

			float k2 = 0.0001f ;
			float k1 = -0.77f*k2;		

			float v = 0.0f;
			if (hpDelta > 0)
				v = 1 + hpDelta * k1;
			else
				v = 1 + hpDelta * k2;
			
			return Math.max(v, 0.0f);
		}
		
		/**
		 * Example: a damage gap of +100 gives 0.6, −100 gives 0.692, and +250 or more gives 0.
		 */
		protected float getDamageFuncValue(int damageDelta) {

			float k1 = -0.004f;
			float k2 = -0.77f*k1;

			float v = 0.0f;
			if (damageDelta > 0) {
				v = 1 + damageDelta * k1;
			} else {
				v = 1 + damageDelta * k2;
			}
			return Math.max(v, 0.0f);
				
		}
		
		
		/**
		 * Example: a buriedness gap of +30 gives about 0.615, and −30 gives 0.5.
		 */
		protected float getBuriednessFuncValue(int getBuriednessDelta) {

			float k2 = 0.016666668f ;
			float k1 = -0.77f*k2;

			float v = 0.0f;
			if (getBuriednessDelta > 0)
					v = 1 + getBuriednessDelta*k1;
			else
				    v = 1 + getBuriednessDelta*k2;
			return Math.max(v, 0.0f);
		}

    

    /**
     * Orders by concentration, highest first.
     */
    Comparator concentrationComparator=new Comparator()
    {
	public int compare(Object obj1,Object obj2)
	    {
		Civilian civ1=(Civilian)obj1;
		Civilian civ2=(Civilian)obj2;
		if(civ1.getState().concentration()<civ2.getState().concentration())
		    return 1;
		else if(civ1.getState().concentration()==civ2.getState().concentration())
		    return 0;
		else 
		    return -1;
	    }    
    };
    
    
    
    
    /**
     * Orders by buriedness, deepest first.
     */
    Comparator getBuriednessComparator = new Comparator() {
    	
    	public int compare(Object obj1, Object obj2) {

    		Human civ1 = (Human) obj1;
    		Human civ2 = (Human) obj2;
    		if (civ1.getBuriedness() < civ2.getBuriedness())
    			return 1;
    		else if (civ1.getBuriedness() == civ2
    				.getBuriedness())
    			return 0;
    		else
    			return -1;
    	}
    };

    
    /**
     * The cycle of the last updateAllConcentration; it keeps the last-concentration copy to once
     * per cycle.
     */
    private int m_updateConcentrationTime=0;//用于辨别是否是第一次计算
    
    protected void updateAllConcentration()
    {
    	m_updateConcentrationTime=getTime();
    	for(Civilian h : iSelectList)
    		updateConcentration(h); 	
    }
    
    /**
     * Maps the stimulus through a logistic centred at 0.5: s = 0.5 gives 0.5, and s = 2.5 gives
     * about 0.88. When MOVING_AGENT_C holds, 1 is added with a cap of 1.5, so such civilians rank
     * above every other one, which stays below 1.
     */
    protected void updateConcentration(Civilian civ)
    {
    	float s=getUpdatedStimValue(civ);
    	float v=(float)(1.0/(1+Math.exp(0.5-s)));
    	
    	if(MOVING_AGENT_C.eval(civ)){
    		v= (float) (v+1.0);
    		if(v>1.5)
    			v=1.5f;
    	}
    	
	    civ.getState().setConcentration(v);
    }
    
    protected void updateLastConcentration()
    {
			if (m_updateConcentrationTime!= getTime()) {
				for (Civilian civ : iSelectList) {
					civ.getState().setLastConcentration(
							civ.getState().concentration());
				}
			} else
				return;
		}
	    
    protected void targetEvaluate()
    {
    	Collections.sort(iSelectList,concentrationComparator);
    }
    
    protected void randomSearch(int time) {
    	sendMove(time, randomWalk());
    }

    /**
     * Only civilians can need loading; any other human gives false.
     */
    protected boolean checkNeedLoad(StandardWorldModel model, Human target)
    {
        	if(target instanceof Civilian){
        		Civilian civ = (Civilian)target;
        		CivilianState cst = civ.getState();
        		return cst.needLoad(model);
        	}
        	
        	return false;
    }
    
    /**
     * Asks the state of the matching type; a human of any other type gives false.
     */
    protected boolean checkNeedRescue(StandardWorldModel model, Human target) {
		if (target instanceof Civilian) {
			Civilian civ = (Civilian) target;
			CivilianState cst = civ.getState();
			return cst.needRescue(model);
		}
		 
		if (target instanceof AmbulanceTeam) {
			AmbulanceTeam at = (AmbulanceTeam) target;
			AmbulanceTeamState atst = at.getState();
			return atst.needRescue(model);
		} 
		
		 if (target instanceof FireBrigade) {
			 FireBrigade fb = (FireBrigade) target;
			 FireBrigadeState fbst = fb.getState();
			return fbst.needRescue(model);
		}
		
		if (target instanceof PoliceForce) {
			PoliceForce pf = (PoliceForce) target;
			PoliceForceState pfst = pf.getState();
			return pfst.needRescue(model);
		}
		return false;
	}
    /**
     * A variant that issues commands directly. With a civilian aboard it unloads at a refuge or
     * moves toward one; if no path is found it falls through to the targets, nearest first. With
     * nothing to do it walks at random.
     */
    protected void channelWork(int time, ChangeSet changed,
			Collection<Command> heard) {
		updateUnexploredBuildings(changed);
		
		if (someoneOnBoard()) {
			if (location() instanceof Refuge) {
				Logger.info("Unloading");
				sendUnload(time);
				return;
			} else {
				List<EntityID> path = search.breadthFirstSearch(
						location().getID(), getRefugesID());
				if (path != null) {
					Logger.info("Moving to refuge");
					sendMove(time, path);
					return;
				} else {
					Logger.debug("Failed to plan path to refuge");
				}
			}
		}

		// Go through targets (by distance) and check for things we can do
		for (Human next : getTargets()) {
			if (next.getPosition().equals(location().getID())) {
				if (next instanceof Civilian && next.getBuriedness() == 0
						&& !(location() instanceof Refuge)) {
					Logger.info("Loading " + next);
					sendLoad(time, next.getID());
					return;
				} else if (next.getBuriedness() > 0) {
					Logger.info("Rescueing " + next);
					sendRescue(time, next.getID());
					return;
				}
			} else {
				List<EntityID> path = search.breadthFirstSearch(
						location().getID(), next.getPosition());
				if (path != null) {
					Logger.info("Moving to target");
					sendMove(time, path);
					return;
				}
			}
		}
		Logger.info("Moving randomly");
		sendMove(time, randomWalk());
	}

	@Override
	protected EnumSet<StandardEntityURN> getRequestedEntityURNsEnum() {
		return EnumSet.of(StandardEntityURN.AMBULANCE_TEAM);
	}

	/**
	 * A civilian is aboard when its position is this agent's ID.
	 */
	private boolean someoneOnBoard() {
		for (StandardEntity next : (model)
				.getEntitiesOfType(StandardEntityURN.CIVILIAN)) {
			if (((Human) next).getPosition().equals(getID())) {
				Logger.debug(next + " is on board");
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops this agent, humans with undefined HP, buriedness, damage or position, the dead, and
	 * those neither buried nor damaged, then sorts the rest by distance from here. Example:
	 * buriedness 0 with damage 10 stays.
	 */
	private List<Human> getTargets() {
		List<Human> targets = new ArrayList<Human>();
		for (StandardEntity next : (model)
				.getEntitiesOfType(StandardEntityURN.CIVILIAN,
						StandardEntityURN.FIRE_BRIGADE,
						StandardEntityURN.POLICE_FORCE,
						StandardEntityURN.AMBULANCE_TEAM)) {
			Human h = (Human) next;
			if (h == me()) {
				continue;
			}
			if (!h.isHPDefined() || !h.isBuriednessDefined()
					|| !h.isDamageDefined() || !h.isPositionDefined()) {
				continue;
			}
			if (h.getHP() <= 0) {
				continue;
			}
			if (h.getBuriedness() <= 0 && h.getDamage() <= 0) {
				continue;
			}
			targets.add(h);
		}
		Collections.sort(targets, new DistanceSorter(location(), model));
		return targets;
	}

	/**
	 * Changed entities that are not buildings are not in the collection, so removing them changes
	 * nothing.
	 */
	private void updateUnexploredBuildings(ChangeSet changed) {
		for (EntityID next : changed.getChangedEntities()) {
			StandardEntity e = model.getEntity(next);
			if (e != null) {
				unexploredBuildings.remove(e);
			}
		}
	}
	@Override
	public String toString() {
		return "ambulance team";
	}
	
	
	/**
	 * Picks a new target when there is none or it was saved. If its area is unreachable, the
	 * ranking index advances (wrapping after 4) before picking again, and then the current target
	 * is pursued.
	 */
	public void rescueCivs(){
		System.out.println(""+getTime());
		if(myTarget==null||modelState.savedHumanoids.contains(myTarget))
			evaluateCivilian();
		if(myTarget== null)
			return;	
		
		EntityID epi=myTarget.getPosition(model).getID();
		if(!isReachable(epi))
		{
			// pick the next candidate in the ranking, wrapping after 4
			assgin++;
			if(assgin>4){
				assgin=0;
			}
			System.out.println(""+getTime()+" assgin again "+assgin);
			evaluateCivilian();
		}
		rescueMyTarget();	
	}
/**
 * Scores the rescuable civilians and sorts them lowest value first, then takes the one at index
 * assgin, or the first if the list is shorter. An empty list leaves myTarget as it was. Example:
 * buriedness 10, HP 6000 and distance 30000 give 1250 + 6000 + 1000 = 8250.
 */
public void evaluateCivilian()
{
	List<StandardEntity> temp = new ArrayList<StandardEntity>(model.getEntitiesOfType(StandardEntityURN.CIVILIAN));

	List<Civilian> needRescueCivilian = new ArrayList<Civilian>();
	
	System.out.println(" needRescueCivilian = "+needRescueCivilian);
	
	for(StandardEntity next : temp)
	{
		if(next instanceof Civilian)
		{
			Civilian civ = (Civilian)next;
			if(isAbleToRescue(civ))
			{
				needRescueCivilian.add(civ);
			}
		}
	}
	if(needRescueCivilian.isEmpty())
		return;

	for(Civilian next :needRescueCivilian)
	{
			setRescueValue(next);
	}

	Collections.sort(needRescueCivilian,valueComparator);
	for(Civilian civilian :needRescueCivilian)
	{
	}
	assTime=getTime();
	if(assgin<needRescueCivilian.size())
		myTarget = needRescueCivilian.get(assgin);
	else
		myTarget = needRescueCivilian.get(0);
	
}
/**
 * Mirrors rescueTarget for myTarget; after marking it saved with nothing to do, it hands over to
 * the centre target through rescueTarget.
 */
public void rescueMyTarget()
{
	if ((myTarget == null)||(myTarget.getPosition(model)==null) ||modelState.savedHumanoids.contains(myTarget))
		return;

	if (location() == myTarget.getPosition(model)) {
		if(myTarget.getState().isVisible(model))
		{
			if(checkNeedRescue(model,myTarget))
			{
				rescue(myTarget);
				assgin=0;
				return;
			}
			else if(checkNeedLoad(model,myTarget))
			{
				model.getState().savedHumanoids.add(myTarget);
				load(myTarget);
				return;
			}
			else{
				model.getState().savedHumanoids.add(myTarget);
				rescueTarget();
			}
		}
		else
		{
			
			myTarget.getState().setProperty(model, getTime(), myTarget.getPositionProperty(), new int[]{this.getRefuges().get(0).getID().getValue()});
			model.getState().savedHumanoids.add(myTarget);
			m_unloadedHumanoid = myTarget;	
			
		}
	}
	else {
		move(myTarget.getPosition(model) );
	}
}


/**
 * Smaller is preferred: less buried, lower HP, closer. Civilians with undefined properties keep
 * their earlier value.
 */
public void setRescueValue(Civilian civ)
{
	if((civ.isBuriednessDefined())&&(civ.isHPDefined())&&(civ.isPositionDefined()))
	{
		civ.getState().rescueValue=(int)(civ.getBuriedness()*125+civ.getHP()+
				model.getDistance(me(),civ)/30);
	}
	return ;
}
/**
 * Keeps reachable civilians in buildings other than refuges. It drops those with any undefined
 * property, the fully healthy (HP 10000, no damage, not buried) and those with damage above 199.
 */
public boolean isAbleToRescue(Civilian civ)
{

	if(!civ.isBuriednessDefined()) return false;
	if(!civ.isDamageDefined()) return false;
	if(!civ.isHPDefined()) return false;
	if(!civ.isPositionDefined()) return false;
	if(!isReachable(civ.getPosition())) return false;
	if(civ.getPosition(model) instanceof Refuge) return false;
	if(!(civ.getPosition(model) instanceof Building)) return false;
	if((civ.getHP()==10000)&&(civ.getDamage()==0)&&(civ.getBuriedness()==0)) return false;

	if(civ.getDamage()>199 ) return false;
	if(civ.getDamage()> 199 && civ.getHP()<5000 && civ .getBuriedness()>5) return false;
	if(civ.getDamage()> 199 && civ.getHP()<2000) return false;

	return true;
	
}
/**
 * Orders by rescue value, lowest first.
 */
Comparator valueComparator=new Comparator()
{
public int compare(Object obj1,Object obj2)
    {
    Civilian civ1=(Civilian)obj1;
    Civilian civ2=(Civilian)obj2;
    if(civ1.getState().getRescueValue()>civ2.getState().getRescueValue())
        return 1;
    else if(civ1.getState().getRescueValue()==civ2.getState().getRescueValue())
        return 0;
    else 
        return -1;
    }    
};

/**
 * Goes to the nearest unvisited building at distance 10000 or more; if every unvisited building is
 * nearer, it issues no move.
 */
protected void atSearch() {

	if(unVisitedBuildings.isEmpty())
		return;
	 
	Collections.sort(unVisitedBuildings, distanceToMeComparator);
	for(Building next : unVisitedBuildings) {
		if(model.getDistance(location(), next)< 10000)  // skip buildings closer than 10000
			continue;
		
		move(next);
		return;
	}
	
}

/**
 * Keeps the base road and building lists, then collects every civilian ever seen, without
 * duplicates and never removing any.
 */
@Override
public void checkAround(ChangeSet changed) {

	super.checkAround(changed);
	for (EntityID next : changed.getChangedEntities()) {
		if ((model.getEntity(next) instanceof Civilian)) {
			Civilian civ = (Civilian) model.getEntity(next);
			if (!(needRescueCivilian.contains(civ))) 
				needRescueCivilian.add(civ);
		}
	}

}
}
