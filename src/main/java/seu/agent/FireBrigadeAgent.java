/*
 * Drives a fire brigade in the rescue simulation: think runs prepareForAct, which applies heard
 * messages, rebuilds the fire sites from burning buildings and sends queued messages, and then
 * act, which chooses a command. Fire sites persist across cycles; a burning building that fits
 * several sites merges them, and each site is re-scored every cycle by burning area, distance from
 * the agent and trapped civilians nearby. act tries, in order, the base platoon behaviour, the
 * refuge step, extinguishing or approaching the chosen site, and finally a civilian search.
 */
package seu.agent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rescuecore2.log.Logger;
import rescuecore2.messages.Command;
import rescuecore2.misc.Handy;
import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.Refuge;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.worldmodel.ChangeSet;
import rescuecore2.worldmodel.EntityID;

import seu.entities.ExtraProperty;
import seu.messages.AgentMessageManager;
import seu.messages.SayMessageManager;
import seu.states.FireBrigadeState;
import seu.utilities.Condition;
import seu.utilities.DistanceSorter;
import seu.utilities.FireSite;

public class FireBrigadeAgent extends PlatoonAgent<FireBrigade>{

	/**
	 * Refreshed from me() every cycle in prepareForAct.
	 */
	private FireBrigadeState myState;
	
	/**
	 * Kept across cycles; updateFireSites adds, merges and refreshes sites, and sortFireSite
	 * reorders this list in place.
	 */
	public ArrayList<FireSite> fireSites = new ArrayList<FireSite>();
	/**
	 * Cleared at the start of each cycle by initialEvironment and set by selectFireSites, so it
	 * only holds a site during act.
	 */
	private FireSite targetSite;
	private Building targetBuilding;
	/**
	 * Read by moreWaterEveryCycle, which clears it once the building no longer qualifies for an
	 * extra extinguish.
	 */
	private Building lastTargetBuilding;
	private FireSite lastTargetSite;
	
	protected ArrayList<Integer> channels;
	
	@Override
	public String toString() {
		return "SEU's FireBrigade";
	}
	
	@Override
	protected void postConnect() {
		super.postConnect();
		
		// Index building and refuge entities, then build the state's building connections once
		// after connecting.
		model.indexClass(StandardEntityURN.BUILDING, StandardEntityURN.REFUGE);
		model.getState().setBuildingConnections();
	}
	
	public void prepareForAct(int time,ChangeSet changed,Collection<Command> heard){
		// Before agentIgnoreTime the agent does nothing; at exactly that cycle the channels and
		// message manager are set up once.
		if (time < agentIgnoreTime)
			return;
		if (time == agentIgnoreTime) {
			try {
				initialChannels(time);
			} catch (Exception e) {
				System.out.println("initialChannel failed");
				e.printStackTrace();
			}
		}
		
		// A failure while applying heard messages is printed and the cycle continues with the
		// model as it stands.
		try {
			updateModel(heard);
		} catch (Exception e) {
			System.out.println(me() + "updateModel failed");
			e.printStackTrace();
		}
		
		super.prepareForAct(time, changed);
		// Cache the states after super.prepareForAct so the later steps of this cycle read the
		// refreshed values.
		modelState = model.getState();
		myState = me().getState();
		
		// Must run before updateFireSites and act: it saves last cycle's site for the stickiness
		// bonus in sortFireSite and clears the targets.
		initialEvironment();
		updateFireSites();
		try {
			// initialChannels only creates this manager when useSpeak is set, so with say messages
			// nothing is sent here.
			if (agentMessageManager != null) {
				agentMessageManager.sendMessages();
				if (agentMessageManager.getMessageBytes() != null)
					sendSpeak(time, speakChannel, agentMessageManager.getMessageBytes());
			}
		} catch (Exception e) {
			System.out.println(me() +" sendMessage failed");
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Assigns each burning building to every fire site whose addFire accepts it, meaning any
	 * result other than -1. A building no site accepts starts a new site; one accepted by several
	 * sites merges them into the first, and the merged site moves to the end of the list.
	 */
	private void updateFireSites() {
		for (Building b: modelState.burningBuildings) {
			// Buildings with fieryness 5 to 7 are not added to any site.
			if (b.getFieryness() >= 5 && b.getFieryness() <= 7) {
				continue;
			}
			boolean isNewSite = true;
			ArrayList<Integer> siteHaveThisFire = new ArrayList<Integer>();
			
			for (int i =0; i < fireSites.size(); i++) {
				FireSite fs = fireSites.get(i);
				if (fs.addFire(b) != -1) {
					siteHaveThisFire.add(new Integer(i));
					isNewSite = false;
				}
				
			}
			if (isNewSite) {
				FireSite newSite = new FireSite(b,model);
				fireSites.add(newSite);
			} else if (siteHaveThisFire.size() > 1) {
				// the fire joins several sites, so merge them into the first one
				FireSite mergeSite = fireSites.get(siteHaveThisFire.get(0));
				for (int i = 1; i < siteHaveThisFire.size(); i++) {
					mergeSite.mergeWith(fireSites.get(siteHaveThisFire.get(i)));
				}
				ArrayList<FireSite> needToRemove = new ArrayList<FireSite>();
				for (int i = 0; i < siteHaveThisFire.size(); i++) {
					needToRemove.add(fireSites.get(siteHaveThisFire.get(i)));
				}
				// removeAll also removes mergeSite, since its index is in siteHaveThisFire, so it
				// is added back once below.
				fireSites.removeAll(needToRemove);
				fireSites.add(mergeSite);
			}
		}
				
		// Every site, old or new, is refreshed each cycle, including the victim count that
		// sortFireSite reads.
		for (FireSite fs: fireSites) {
			fs.updateDangerousFires();
			fs.updateSite(model);
			calculateVictimsAroundSite(fs);
		}
	}
	
	/**
	 * Sums the four directional counts; each band limits only one coordinate, so a civilian's
	 * building can fall in two bands and be counted twice.
	 */
	public void calculateVictimsAroundSite(FireSite site) {
		int victimAround = 0;
				
		int count = 0;
		for (int i = 0; i < 4; i++) {
			count = getNumberVictimInDirection(i,site);
			victimAround+= count;
		}
		
		site.setNumberVictimsAround(victimAround);
		
	}
	
	//direction: 0=north 1=east 2=south 3=west
		public int getNumberVictimInDirection(int direction, FireSite site) {
			// Only civilians inside a building who need loading or rescue count; each adds its
			// building, so a building holding three such civilians is counted three times.
			ArrayList<Human> temp = new ArrayList<Human>();
			for (Civilian civ: modelState.civilians) {
				if (civ.getPosition(model) == null)
					continue; 
				if (!(civ.getPosition(model) instanceof Building))
					continue;
				if (civ.getState().needLoad(model) || civ.getState().needRescue(model)) {
					temp.add(civ);
				}
			}
			
			ArrayList positions = new ArrayList();
			for (Human hm: temp) {
				positions.add(hm.getPosition(model));
			}
			int count = 0;
			// Each band reaches a third of the site's extent inside its edge and 2000 beyond it;
			// with m_minY 10000 and m_maxY 40000, y_DepthSearch is 10000 and the north band takes
			// Y from 30000 to 42000.
			int mainDepthSearch = 2000;
			int x_DepthSearch = Math.abs((site.m_maxX - site.m_minX)/3);
			int y_DepthSearch = Math.abs((site.m_maxY - site.m_minY)/3);
			
			switch (direction) {
			case 0:
				//north
				Condition northCondition = Y_PRP.gte(site.m_maxY - y_DepthSearch).and(Y_PRP.lte(site.m_maxY + mainDepthSearch));
				count = Util.getConditionCount(positions, northCondition);
				break;
			case 1:
				//east
				Condition eastCondition = X_PRP.gte(site.m_maxX - x_DepthSearch).and(X_PRP.lte(site.m_maxX + mainDepthSearch));
				count = Util.getConditionCount(positions, eastCondition);
				break;
			case 2:
				//south
				Condition southCondition = Y_PRP.gte(site.m_minY - mainDepthSearch).and(Y_PRP.lte(site.m_minY + y_DepthSearch));
				count = Util.getConditionCount(positions, southCondition);
				break;
			case 3:
				//west
				Condition westCondition = X_PRP.gte(site.m_minX - mainDepthSearch).and(X_PRP.lte(site.m_minX + x_DepthSearch));
				count = Util.getConditionCount(positions, westCondition);
				break;
			default:
				break;
			}
			
			return count;
		}
			
		/**
		 * Reads an Area's X coordinate; positions holds only buildings, so the cast holds for the
		 * conditions built above.
		 */
		private final ExtraProperty X_PRP = new ExtraProperty() {

			@Override
			public Object eval(Object obj) {
				return new Integer(((Area)obj).getX());
			}
		};
		private final ExtraProperty Y_PRP = new ExtraProperty() {

			@Override
			public Object eval(Object obj) {
				return new Integer(((Area)obj).getY());
			}
		};
	
	private void initialEvironment() {
		lastTargetSite = targetSite;
		targetSite = null;
		targetBuilding = null;
	}
	
	@Override
	protected void think(int time,ChangeSet changed,Collection<Command> heard){
		prepareForAct(time, changed, heard);
		act(time);
	}
	
	/**
	 * Each step returns once it has acted. In a refuge the agent may extinguish any site building
	 * within 10000, elsewhere only within extinguishDistance; if none is in range it moves along
	 * the first path planPathToFire finds, and with no site or no path it searches for civilians.
	 */
	private void act(int time) {
		
		if (time < agentIgnoreTime)
			return;
		
		super.act();
		if (action) {
			return;
		}
		
		moveToRefugeIfDamagedOrTankIsEmpty(time);
		if (action) {
			return;
		}
		
		selectFireSites();
		if (targetSite != null) {
			for (Building next: targetSite.burningBuildings()) {
				if (!(location() instanceof Refuge)) {
					if (model.getDistance(me(), next) <= extinguishDistance) {
						extinguish(next.getID());
						return;
					}
				}
				if (location() instanceof Refuge && model.getDistance(me(), next) <= 10000) {
					extinguish(next.getID());
					return;
				}
			}
			for (Building next : targetSite.burningBuildings()) {
				List<EntityID> path = planPathToFire(next);
				if (path != null) {
					Logger.info("Moving to target");
					move(path);
					return;
				}
			}
		}
		
		searchCivilians(true);
		if (action) {
			return;
		}
		
	}
	
	/**
	 * Scores from sortFireSite; entries persist across cycles and are overwritten for each site
	 * still in fireSites before sorting.
	 */
	HashMap<FireSite, Float> groupValueMap = new HashMap<FireSite, Float>();
	/**
	 * fireSites is sorted by descending score and the loop keeps overwriting targetSite, so the
	 * last non-empty site, the one with the lowest score, is chosen.
	 */
	private void selectFireSites() {
		sortFireSite();
		for (FireSite site: fireSites) {
			if (site.burningBuildings().isEmpty()) {
				continue;
			}
			targetSite = site;
		}		
	
	}
	
	private void sortFireSite() {
		
		for (FireSite fs: fireSites) {
			if (fs.burningBuildings().isEmpty()) {
				// Float.MIN_VALUE is the smallest positive float; such sites are skipped in
				// selectFireSites anyway.
				groupValueMap.put(fs, Float.MIN_VALUE);
				continue;
			}
			
			// The distance term is fixed at 900 up to 30 and the squared distance beyond: a
			// distance of 50000 becomes 50 and gives 2500, so a site with burning area 3000 scores
			// 300 + 2500 = 2800 before the victim term.
			int selfDistanceValue = 900;
			int distance = fs.distance(me().getX(), me().getY())/1000;
			if (distance  > 30)
				selfDistanceValue = (int)java.lang.Math.pow(distance, 2);
			float value = fs.getBurningArea()/10.0f +  selfDistanceValue;
			
			
			// The victim term is small: 10 victims around 4 burning buildings add 10 / 50 / 5 =
			// 0.04.
			float victim = (fs.getNumberVictimsAround()/50.0f)/((float)fs.burningBuildings().size() + 1);
			value += victim;
			
			// The lowest value wins, so last cycle's site is kept by lowering its value by 6 percent.
			if(lastTargetSite == fs){
				value /= 1.06f;
			}
			
			groupValueMap.put(fs, value);
		}
		
		// Every site in fireSites has just been put in the map, so the comparator's unboxed
		// lookups never see null.
		Collections.sort(fireSites, new HashValueComaparator(groupValueMap));
		
	}	
	
	
		/**
		 * Orders keys by descending mapped value: compare is positive when t2's value is larger,
		 * placing t1 after it. Both keys must be in the map, since a missing value fails on
		 * unboxing.
		 */
		public class HashValueComaparator<T> implements Comparator<T>{
			   
			Map<T, Float> hashValue;
		    public HashValueComaparator(Map<T, Float> valueMap) {
		    	hashValue = valueMap;
		    }
		 
			@Override
			public int compare(T t1, T t2) {
				if (hashValue.get(t2) > hashValue.get(t1)) {
		            return 1;
		        } else if (hashValue.get(t1) > hashValue.get(t2)) {
		            return -1;
		        } else {
		            return 0;
		        } 
		    }
		}
		
		
	protected void initialChannels(int time){
		if (useSpeak) {
			// More than 3 channels subscribes to 3. Otherwise more than 2 subscribes to 1, and
			// more than 1 subscribes to and speaks on 1, the only radio channel. With one channel
			// nothing is subscribed, but the manager is still created.
			if(model.getState().channelCount > 3){				
				sendSubscribe(time, 3);
				speakChannel = 2;
			}else if(model.getState().channelCount > 2){
				sendSubscribe(time, 1);
				speakChannel = 2;
			}else if(model.getState().channelCount > 1){
				sendSubscribe(time, 1);
				speakChannel = 1;
			}
			agentMessageManager = new AgentMessageManager(model, me().getID());
		} else {
			// Without speaking, messages go through the say manager and this method leaves
			// agentMessageManager unset.
			sayMessageManager = new SayMessageManager(model, me().getID());
		}
		
	}
	
	/**
	 * Sends one extra extinguish at lastTargetBuilding while it has fieryness 5 to 7, is within
	 * extinguishDistance and borders a building with fieryness 8; moreExtinguishCount must be 0,
	 * so after one extra send the next call resets the count and drops the building.
	 */
	private void moreWaterEveryCycle() {
		if (lastTargetBuilding != null) {
			if (lastTargetBuilding.getState().getFieryness() >= 5 && lastTargetBuilding.getState().getFieryness() <= 7 && lastTargetBuilding.getState().moreExtinguishCount < 1 && lastTargetBuilding.getState().moreExtinguishCount >= 0
					&& model.getDistance(me(), lastTargetBuilding) < extinguishDistance
					&& hasBurnedDownAround(lastTargetBuilding)) {
				lastTargetBuilding.getState().moreExtinguishCount++;
				sendExtinguish(getTime(), lastTargetBuilding.getID(),
						extinguishPower);
			} else {
				lastTargetBuilding.getState().moreExtinguishCount = 0;
				lastTargetBuilding = null;
			}
		}
	}
	
	/**
	 * True as soon as any connected building has fieryness 8; false for a building with no
	 * connections.
	 */
	private boolean hasBurnedDownAround(Building buil) {
		boolean flag = false;
		for (Building b: buil.getState().connectedBuildings) {
			if (b.getFieryness() == 8) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Distance from this agent to an entity, or null for anything else; used below to pick the
	 * nearest refuge.
	 */
	protected final ExtraProperty distancePrp = new ExtraProperty() {

		@Override
		public Object eval(Object obj) {
			if (obj instanceof StandardEntity)
				return new Integer(model.getDistance(me(), (StandardEntity)obj));
			return null;
		}
	};
	
	private void moveToRefugeIfDamagedOrTankIsEmpty(int time){
		int requiredWater = 10000;
		if (targetSite != null) {
			Building nearestRefuge = (Building) distancePrp.min(modelState.refuges);
			if (model.getDistance(me(), nearestRefuge) <= 140000) {
				if (targetSite.getTotalArea() <= 9050) {
					requiredWater = 5000;
				}else {
					requiredWater = 15000;
				}
			}
		}
		
		// In a refuge the refill target is 16000 less 1000 per visible brigade sharing it, kept
		// between 10000 and extinguishWater: 3 brigades give 13000, 8 give 8000, raised to 10000.
		// Below the target the agent rests.
		int fbCount = 0;
		if ( me().getPosition(model) instanceof Refuge){
			for(int i=0;i<modelState.fireBrigades.size();i++){
				FireBrigade fb = modelState.fireBrigades.get(i);
				if (fb.getPosition(model) == me().getPosition(model)){
                    if (fb.getState().isVisible(model))
                        fbCount++;
                }
            }
		
			requiredWater = 16000 - (fbCount * 1000);
	        requiredWater = Util.max(requiredWater, 10000);
	        requiredWater = Util.min(requiredWater, extinguishWater);
	        
	        if(me().getWater() < requiredWater){
	            rest();
	        }
		}
		// This check runs whether or not rest was called above.
		if ((me().getDamage() > 70 && me().getHP() <= 4000) || me().getWater() == 0) {
			restAtRefuge(time);
		}		
	}
	
	private void restAtRefuge(int time) {
		// Plans a breadth-first path to any refuge; with none found the agent moves along a random
		// walk instead.
		List<EntityID> path = search.breadthFirstSearch(location().getID(), getRefugesID());
		if (path != null) {
			Logger.info("Moving to refuge");
			move(path);
			return;
		}else {
			Logger.debug("Couldn't plan a path to a refuge.");
			path = randomWalk();
			Logger.info("Moving Randomly");
			move(path);
		}
	}

	@Override
	protected EnumSet<StandardEntityURN> getRequestedEntityURNsEnum() {
		return EnumSet.of(StandardEntityURN.FIRE_BRIGADE);
	}
	
	
	/**
	 * Collects every building entity currently on fire, nearest first from the agent's location.
	 */
	private List<Building> getBurningBuildings() {
		Collection<StandardEntity> e = model.getEntitiesOfType(StandardEntityURN.BUILDING);
		List<Building> result = new ArrayList<Building>();
		for (StandardEntity next : e) {
			if (next instanceof Building) {
				Building b = (Building) next;
				if (b.isOnFire()) {
					result.add(b);
				}
			}
		}
		Collections.sort(result, new DistanceSorter(location(), model));
		return result;
	}
	
	/**
	 * Targets the burning building's neighbours that are not burning; if none remain, everything
	 * within reach (10000 from a refuge, extinguishDistance elsewhere) is used. Returns null when
	 * nothing is targetable, otherwise the breadth-first path to whichever target the search
	 * reaches.
	 */
	private List<EntityID> planPathToFire(Building target) {
		// work on a copy so the building's own neighbour list is left untouched
		Collection<EntityID> targets = new ArrayList<EntityID>(target.getNeighbours());
		
		for(Iterator<EntityID> it = targets.iterator(); it.hasNext();){
			EntityID next = it.next();
			if (model.getEntity(next) instanceof Building) {
				Building b = (Building)model.getEntity(next);
				if(b.getState().isBurning()){
					it.remove();
				}
			}
		}
		if (targets.isEmpty()) {
			if (location() instanceof Refuge) {
				targets.addAll(Handy.objectsToIDs(model.getObjectsInRange(target, 10000)));
			} else
				targets.addAll(Handy.objectsToIDs(model.getObjectsInRange(target, extinguishDistance)));
		}
		if (targets.isEmpty()) {
			return null;
		}
		return search.breadthFirstSearch(location().getID(), targets);
	}
	
	
	
	
	/**
	 * Sorts unVisitedBuildings in place by distance and moves to the nearest one at least 10000
	 * away; nearer buildings are skipped, and if all are nearer no move is made.
	 */
	protected void fbSearch() {
		if (unVisitedBuildings.isEmpty())
			return;
		Collections.sort(unVisitedBuildings, distanceToMeComparator);
		for (Building next : unVisitedBuildings) {
			if (!(model.getDistance(location(), next) < 10000)) {
				move(next);
				return;
			}
			
		}
	}
	


}
