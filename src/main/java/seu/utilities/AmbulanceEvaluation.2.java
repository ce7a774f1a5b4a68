/*
 * Each turn, evaluateForRescue chooses which buried or still-to-be-carried civilians the ambulance
 * teams should work on and pairs every team with one civilian. getRescueVictims and
 * updateVictimDeadTime build a victim list sorted by predicted death time. They simulate teams
 * digging victims out one after another, using CivilianSimulator objects kept in a BinaryMinHeap
 * ordered by finish step, drop victims that cannot be finished in time, and rank the rest with a
 * rescue priority. assignTargets then gives every team a civilian greedily and moves single teams
 * toward earlier-dying victims until the simulation shows no late finish; AssignSimulator holds
 * the team-to-civilian map, per-civilian team counts and the set judged savable.
 * assignSecondTarget repicks targets for teams whose civilian is almost free. The steps must run
 * in this order, because each reads the priorities, dead times, boundaries and victim list written
 * by the ones before it, and the public maps carry results into the next turn.
 */
package seu.utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import rescuecore2.standard.entities.AmbulanceTeam;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

import seu.states.CivilianState;
import seu.states.WorldState;

/**
 * Keeps the victim list, the current and previous assignments and the slack maps between calls, so
 * one instance must be reused across turns for m_lastAssigned and m_secondAssign to have any
 * effect.
 */
public class AmbulanceEvaluation {
	
	
	protected final StandardWorldModel world;
	protected final WorldState wst;
	
	/* 用于道路路径规划的类 */
	protected PathMaker search;
	
	/* 从当前所在的道路移动到某个目标位置所花费的时间 */
	private static final int TIME_COST_ON_ROADS = 4;
	
	/* 从当前所在的道路移动到避难所所花费的时间 */
	private static final int TIME_COST_TO_REFUGE = 5;
	
	/* 可以当作自由的救护车队的集合 */
	public List<AmbulanceTeam> m_freeATs;
	
	/* 救护车队与需要被救援的civilian的配对 */
	public HashMap<AmbulanceTeam, Human> m_assign;
	
	/* 第二个任务的分配 */
	public HashMap<AmbulanceTeam, Human> m_secondAssign;
	
	/* 记录纯贪心的分配 */
	public HashMap<AmbulanceTeam, Human> m_greedyAssign;
	
	/* 记录这些与civilian的boundary* */
	private HashMap<Human, Integer> m_assignBoundary;
	
	/* need to be rescued but not assigned human's boundary*/
	private HashMap<Human, Integer> m_rescueBoundary;
	
	/* 记录上一次分配的结果 */
	public HashMap<AmbulanceTeam, Human> m_lastAssigned;
	
	/* 小于一定anxious是某个时间值的抢救目标 */
	public List<Civilian> m_victims;
	
	/**
	 * Copy of m_victims taken when getRescueVictims finishes its simulation, before later steps
	 * re-sort or prune the list.
	 */
	private List<Civilian> m_victims_backup;
	
	/* key是civilian的ID，value是救援该civilian的AT数量*/
	private HashMap<Integer, Integer> m_underRescued;
	
	/* key是civilian的实例,value是分配给该civilian的AT的ArrayList*/
	private HashMap<Civilian, ArrayList> civilianNeedAt;
	
	/* 需要进行第二次分配的AT*/
	public ArrayList atsNeedSecondAssign;
	
	/* 模拟实体，用于计算各个civilian被救率*/
	private class CivilianSimulator implements Comparable<CivilianSimulator>, Prioritized{
		
		public int m_time; //最后一次计算时的时间戳
		public Civilian m_civ;
		/**
		 * Buriedness still to remove as of m_time; the arithmetic below takes each assigned team
		 * to remove one unit per step.
		 */
		public double m_workLeft;
		public int m_numAT;
		/**
		 * Predicted step at which m_workLeft reaches zero; 10000 stands for no team yet, so a
		 * fresh simulator never passes the first test in getNumATNeeded.
		 */
		public int m_savedTime;
		public int m_deadTime;
		
		/**
		 * m_savedTime is the heap key, so deleteMin yields the civilian freed earliest; getHashKey
		 * lets the heap find an entry by civilian ID.
		 */
		@Override
		public double getPriority() {
			return m_savedTime;
		}

		@Override
		public void setPriority(double key) {
			m_savedTime = (int)key;
		}

		@Override
		public int getHashKey() {
			return m_civ.getID().getValue();
		}

		/**
		 * Starts from the civilian's current buriedness at the current step, with no teams.
		 */
		public CivilianSimulator(Civilian civ, int deadTime)
		{
			m_time = wst.getTime();
			m_civ = civ;
			m_workLeft = civ.getBuriedness();
			m_numAT = 0;
			m_savedTime = 10000;
			m_deadTime = deadTime;
		}
		
		/* 用于计算当前要救出某个civilian最少还需要的AT数 */
		public int getNumATNeeded(int givenTime)
		{
			// Already finishes with TIME_COST_TO_REFUGE steps to spare before death, so no further
			// teams are needed.
			if(m_savedTime + TIME_COST_TO_REFUGE < m_deadTime) return 0;
			// Starting at givenTime leaves no time to carry the civilian to a refuge; 100 makes
			// callers take their not-enough-teams branch whenever fewer than 100 teams remain.
			if(givenTime >= m_deadTime - TIME_COST_TO_REFUGE) return 100;
			
			// Work left once the current teams have dug from m_time to givenTime, then the extra
			// teams needed to finish it before deadTime minus refuge time; the +1 rounds up and
			// still adds one on an exact quotient. Example: 30 work, no teams, givenTime 14,
			// deadTime 29 gives 30/10 = 3, so 4 teams.
			double workLeft = m_workLeft - m_numAT * (givenTime - m_time);
			double tmp = workLeft / (m_deadTime - TIME_COST_TO_REFUGE - givenTime) - m_numAT;
			if(tmp < 0) return 0;
			int result = (int)tmp + 1;
			return result;
		}
		
		/* 根据rescueATsValue，看给出的numAT是全部作用在buriendness上还是有一部分会减少rescueATsValue*/
		public void addATSkillful(int numAT, int timeReady)
		{
			// m_rescueATs counts teams already standing where the civilian is (see
			// updateRescueATs); up to that many of the new teams start digging now, the rest from
			// timeReady. Example: 2 present, 5 added for step 20: 2 start now, 3 at step 20.
			if(m_civ.getState().m_rescueATs <= 0) {addAT(numAT, timeReady); return;}
			
			if(numAT <= m_civ.getState().m_rescueATs)
				addAT(numAT, wst.getTime());
			else
			{
				addAT(m_civ.getState().m_rescueATs, wst.getTime());
				addAT(numAT - m_civ.getState().m_rescueATs, timeReady);
			}
				
		}
		
		/**
		 * Merges numAT teams starting at givenTime into the timeline and recomputes m_savedTime by
		 * integer division of the remaining work.
		 */
		public void addAT(int numAT, int givenTime)
		{
			
			if(m_numAT == 0)
			{
				// First teams: the clock restarts at their arrival. Example: 30 work, 4 teams at
				// step 14 gives m_savedTime 14 + 7 = 21.
				m_time = givenTime;
				m_numAT = numAT;
				m_savedTime = m_time + (int)(m_workLeft / numAT);
			}
			else
			{ //应该注意某一时间内动态的人数,如果在m_time之前就有AT到达，需要把过去的时间消耗掉
				// Added teams that start before m_time: the work they would have done in between
				// is taken off at once, and the clock stays at m_time.
				if(givenTime < m_time)
				{
					m_workLeft = m_workLeft - (m_time - givenTime) * numAT;
					if(m_workLeft < 0) m_workLeft = 0;
					m_numAT += numAT;
					m_savedTime = m_time + (int)(m_workLeft / m_numAT);
					return;
				}
				// t is the number of steps the existing teams need to finish; if they run out of
				// work before givenTime, the clock moves to their finish instead of to givenTime.
				// Example: 30 work, 3 teams from step 10, 2 more at 14: 30 - 12 = 18 left, clock
				// 14, 5 teams, m_savedTime 17.
				int t = (int)(m_workLeft / m_numAT) + 1;
				m_workLeft = m_workLeft - (givenTime - m_time) * m_numAT;
				if(m_workLeft < 0){
					m_workLeft = 0;
				    m_time += t;
				}
				else m_time = givenTime;
			    m_numAT += numAT;
			    m_savedTime = m_time + (int)(m_workLeft / m_numAT);
			}
		}
		
		public void removeAT(int numAT)
		{
			// Removing all teams sets m_savedTime to 500 rather than back to 10000; the clock and
			// the remaining work are left unchanged.
			if(m_numAT <= 0) return;
			if(m_numAT == numAT)
			{
				m_numAT = 0;
				m_savedTime = 500;
			}
			else
			{
				m_numAT -= numAT;
				m_savedTime = m_time + (int)(m_workLeft / m_numAT);
			}
		}
		
		/**
		 * Orders by predicted finish step, the same value the heap uses as priority.
		 */
		@Override
		public int compareTo(CivilianSimulator o) {
			// Never returns 0, so equal finish times order as greater.
			int me = m_savedTime;
			int him = o.m_savedTime;
			if(me < him) return -1;
			return 1;
		}
	}
	
	/**
	 * Only creates empty collections; nothing is computed until evaluateForRescue or its steps are
	 * called.
	 */
	public AmbulanceEvaluation(StandardWorldModel world) {
		this.world = world;
		this.wst = world.getState();
		search = new PathMaker(world);
		m_freeATs = new ArrayList<AmbulanceTeam>();
		m_assign = new HashMap<AmbulanceTeam, Human>();
		m_secondAssign = new HashMap<AmbulanceTeam, Human>();
		m_greedyAssign = new HashMap<AmbulanceTeam, Human>();
		m_lastAssigned = new HashMap<AmbulanceTeam, Human>();
		m_victims = new ArrayList<Civilian>();
		m_victims_backup = new ArrayList<Civilian>();
		m_underRescued = new HashMap<Integer, Integer>();
		m_rescueBoundary = new HashMap<Human, Integer>();
		m_assignBoundary = new HashMap<Human, Integer>();
	}
	
	/* evaluate for RTC rescue */
	public void evaluateForRescue()
	{
		// getRescueVictims fills m_victims, updateVictimDeadTime sets the rescue priorities that
		// assignTargets reads, and assignSecondTarget needs the m_assign written by assignTargets.
		getRescueVictims();
		updateVictimDeadTime();
		assignTargets();
		assignSecondTarget();
	}
	
	/* 获取各个自由状态的自由救护车队和比较紧急，需要优先考虑处理的目标 */
	public void getRescueVictims()
	{
		// Free teams are those whose buriedness is known and zero or less; this list is rebuilt on
		// every call, even in the early steps when the victim list is left untouched.
		m_freeATs.clear();
		Iterator<AmbulanceTeam> ambIt = wst.ambulanceTeams.iterator();
		while(ambIt.hasNext())
		{
			AmbulanceTeam at = ambIt.next();
			if(at.isBuriednessDefined() && at.getBuriedness() <= 0)
				m_freeATs.add(at);
		}
		//早期不进行这种分配
		if(wst.getTime() < 3) return;
		m_victims = new ArrayList<Civilian>();
		m_underRescued = new HashMap<Integer, Integer>();
		ArrayList<Civilian> longLifeTimeCiv = new ArrayList<Civilian>();
		Iterator<Civilian> civIt = wst.civilians.iterator();
		while(civIt.hasNext())
		{
			Civilian target = civIt.next();
			CivilianState tst = target.getState();
			// Only civilians that still need digging out or carrying are considered, and those
			// already recorded as saved are skipped.
			if(!(tst.needLoad(world) || tst.needRescue(world))) continue;
			if(wst.savedHumanoids.contains(target)) continue;
			//这个civilian在着火的大楼里就不管了
			if(target.getPosition(world) instanceof Building)
			{
				Building b = (Building)target.getPosition(world);
				// Civilians in a burned building, or buried deeper than 30 in a burning one, are
				// left out.
				if((b.getState().isBurning() && target.getBuriedness() > 30) || b.getState().isBurned()) continue;
			}
			// Team counts and the dead time are refreshed before the dead time is read below.
			updateRescueATs(target);
			tst.updateCivilianDeadTime(world);
			int life = tst.getDeadTime();
			// Victims must live more than two more steps and die before step 400; those at 400 or
			// later are held back and added only when fewer than three victims remain.
			if(life > wst.getTime() + 2 && life < 400)
			{
				m_victims.add(target);
				if(tst.m_rescueATs > 0)
				{
					m_underRescued.put(target.getID().getValue(), tst.m_rescueATs);
				}
			}
			else if(life >= 400)
			{
				longLifeTimeCiv.add(target);
			}
		}
		//没有避难所时，只考虑建筑内未着火的civilian
		if(wst.refuges.size() == 0) 
		{
			// Without refuges the list is rebuilt from unsaved civilians inside non-burning
			// buildings with HP above zero, filtered on one entry of the predicted dead time
			// array; the held-back list is emptied, so the under-three top-up adds nothing.
			longLifeTimeCiv = new ArrayList<Civilian>();
			m_victims = new ArrayList<Civilian>();
			Iterator<Civilian> civIt2 = wst.civilians.iterator();
			while(civIt2.hasNext())
			{
				Civilian civ = civIt2.next();
				if(!(civ.getPosition(world) instanceof Building)) continue;
				Building b = (Building)civ.getPosition(world);
				if(!wst.savedHumanoids.contains(civ) && civ.getHP() > 0 && !b.getState().isBurning() && civ.getState().getPredictedDeadTime()[55] >= 300)
					m_victims.add(civ);
			}
		}
		if(m_victims.size() < 3){
			m_victims.addAll(longLifeTimeCiv);
		}
		// Sorted by earliest death, which is the order in which teams are handed out below.
		Collections.sort(m_victims, new civilianLifeComparator());
		// Each pass simulates rescuing the current list; a pass that finds a late finish drops one
		// civilian and starts again, so the loop ends when a pass succeeds or the list is empty.
		while(!m_victims.isEmpty())
		{
			HashSet<Integer> saved = new HashSet<Integer>();
			// Every ambulance team is counted, not only the free ones gathered above.
			int ATs = wst.ambulanceTeams.size();
			m_rescueBoundary = new HashMap<Human, Integer>();
			BinaryMinHeap simTasks = new BinaryMinHeap(40);
			int index = 0;
			CivilianSimulator cs;
			int time = wst.getTime();
			// First wave: from now plus TIME_COST_ON_ROADS, each victim in order gets the teams it
			// needs; when too few are left, the remainder go to that victim, which stays unsaved
			// but sits in the heap.
			while(ATs > 0 && index < m_victims.size())
			{
				Civilian civ;
				while(saved.contains(m_victims.get(index).getID().getValue())) index++;
				civ = m_victims.get(index);
				if(simTasks.containsKey(civ.getID().getValue())) cs = (CivilianSimulator)simTasks.get(civ.getID().getValue());
				else cs = new CivilianSimulator(civ, civ.getState().getDeadTime());
				int numATNeeded = cs.getNumATNeeded(time + TIME_COST_ON_ROADS);
				if(numATNeeded <= ATs)
				{
					ATs -= numATNeeded;
					cs.addATSkillful(numATNeeded, time + TIME_COST_ON_ROADS);
					if(simTasks.containsKey(cs.m_civ.getID().getValue())) simTasks.decreaseKey(cs, cs.m_savedTime);
					else simTasks.insert(cs);
					index++;
					saved.add(cs.m_civ.getID().getValue());
				}
				else
				{
					cs.addATSkillful(ATs, time + TIME_COST_ON_ROADS);
					ATs = 0;
					if(simTasks.containsKey(cs.m_civ.getID().getValue())) simTasks.decreaseKey(cs, cs.m_savedTime);
					else simTasks.insert(cs);
				}
			}
			boolean needReturn = true;
			while(!simTasks.isEmpty())
			{
				// Simulations come out by earliest finish; a finished one frees its teams at its
				// m_savedTime.
				CivilianSimulator csSaved = (CivilianSimulator)simTasks.deleteMin();
				// A finish later than death minus refuge time means the plan fails. Among the
				// victims up to the late one in list order, the one with the largest buriedness
				// minus four per team already present is removed, and the pass restarts.
				if(csSaved.m_savedTime + TIME_COST_TO_REFUGE > csSaved.m_deadTime)
				{
					Civilian savedCiv = csSaved.m_civ;
					Civilian died = null;
					int maxBury = -100;
					for(int i = 0;i < m_victims.size();i ++)
					{
						Civilian c = m_victims.get(i);
						if(c.getBuriedness() - 4*c.getState().m_rescueATs > maxBury){
							maxBury = c.getBuriedness() - 4*c.getState().m_rescueATs;
							died = c;
						}
						if(c == savedCiv) break;
					}
					m_victims.remove(died);
					needReturn = false;
					break;
				}
				ATs = csSaved.m_numAT;
				saved.add(csSaved.m_civ.getID().getValue());
				// Slack of a saved civilian, the steps to spare after digging and carrying.
				// Example: dead at 60, finished at 40 gives 15. dealBoundary reads these values.
				m_rescueBoundary.put(csSaved.m_civ, csSaved.m_deadTime - csSaved.m_savedTime - TIME_COST_TO_REFUGE);
				// Freed teams go to the next unsaved victims in order, starting TIME_COST_ON_ROADS
				// after the finish that freed them; partly served victims get more teams through
				// decreaseKey.
				while(ATs > 0 && index < m_victims.size())
				{
					Civilian civ;
					while(index < m_victims.size() && saved.contains(m_victims.get(index).getID().getValue())) index ++;
					if(index == m_victims.size()) break;
					civ = m_victims.get(index);
					if(simTasks.containsKey(civ.getID().getValue())) cs = (CivilianSimulator)simTasks.get(civ.getID().getValue());
					else cs = new CivilianSimulator(civ, civ.getState().getDeadTime());
					int numATNeeded = cs.getNumATNeeded(csSaved.m_savedTime + TIME_COST_ON_ROADS);
					if(numATNeeded <= ATs)
					{
						ATs -= numATNeeded;
						cs.addAT(numATNeeded, csSaved.m_savedTime + TIME_COST_ON_ROADS);
						if(simTasks.containsKey(cs.m_civ.getID().getValue())) simTasks.decreaseKey(cs, cs.m_savedTime);
						else simTasks.insert(cs);
						index++;
						saved.add(cs.m_civ.getID().getValue());
					}
					else
					{
						cs.addAT(ATs, csSaved.m_savedTime + TIME_COST_ON_ROADS);
						ATs = 0;
						if(simTasks.containsKey(cs.m_civ.getID().getValue())) simTasks.decreaseKey(cs, cs.m_savedTime);
						else simTasks.insert(cs);
					}
				}
			}
			// No late finish in this pass, so the list is final for this step.
			if(needReturn)
			{
				m_victims_backup = new ArrayList<Civilian>();
				m_victims_backup.addAll(m_victims);
				return;
			}
		}
	}
	
	/**
	 * Repeats the simulation of getRescueVictims on the same list, except that victims reached in
	 * the second wave use m_4kHpDeadTime as their dead time. It rebuilds m_rescueBoundary and ends
	 * by writing each victim's rescue priority.
	 */
	private void updateVictimDeadTime()
	{
		while(!m_victims.isEmpty())
		{
			Collections.sort(m_victims, new civilianLifeComparator());
			HashSet<Integer> saved = new HashSet<Integer>();
			int ATs = wst.ambulanceTeams.size();
			m_rescueBoundary = new HashMap<Human, Integer>();
			BinaryMinHeap simTasks = new BinaryMinHeap(40);
			int index = 0;
			CivilianSimulator cs;
			int time = wst.getTime();
			while(ATs > 0 && index < m_victims.size())
			{
				Civilian civ;
				while(saved.contains(m_victims.get(index).getID().getValue())) index++;
				civ = m_victims.get(index);
				if(simTasks.containsKey(civ.getID().getValue())) cs = (CivilianSimulator)simTasks.get(civ.getID().getValue());
				else cs = new CivilianSimulator(civ, civ.getState().getDeadTime());
				int numATNeeded = cs.getNumATNeeded(time + TIME_COST_ON_ROADS);
				if(numATNeeded <= ATs)
				{
					ATs -= numATNeeded;
					cs.addATSkillful(numATNeeded, time + TIME_COST_ON_ROADS);
					if(simTasks.containsKey(cs.m_civ.getID().getValue())) simTasks.decreaseKey(cs, cs.m_savedTime);
					else simTasks.insert(cs);
					index++;
					saved.add(cs.m_civ.getID().getValue());
				}
				else
				{
					cs.addATSkillful(ATs, time + TIME_COST_ON_ROADS);
					ATs = 0;
					if(simTasks.containsKey(cs.m_civ.getID().getValue())) simTasks.decreaseKey(cs, cs.m_savedTime);
					else simTasks.insert(cs);
				}
			}
			boolean needReturn = true;
			while(!simTasks.isEmpty())
			{
				CivilianSimulator csSaved = (CivilianSimulator)simTasks.deleteMin();
				// needReturn is not cleared here, so a late finish only stops the heap loop, and
				// the method still goes on to the ranking below after this pass.
				if(csSaved.m_savedTime + TIME_COST_TO_REFUGE > csSaved.m_deadTime)
				{
					Civilian savedCiv = csSaved.m_civ;
					Civilian died = null;
					int minBury = 1000;
					for(int i = m_victims.size() - 1;i >= 0;i --)
					{
						Civilian c = m_victims.get(i);
						if(c.getState().m_4kHpDeadTime != c.getState().getDeadTime() && c == savedCiv) break;
					}
					break;
				}
				ATs = csSaved.m_numAT;
				saved.add(csSaved.m_civ.getID().getValue());
				m_rescueBoundary.put(csSaved.m_civ, csSaved.m_deadTime - csSaved.m_savedTime - TIME_COST_TO_REFUGE);
				while(ATs > 0 && index < m_victims.size())
				{
					Civilian civ;
					while(index < m_victims.size() && saved.contains(m_victims.get(index).getID().getValue())) index ++;
					if(index == m_victims.size()) break;
					civ = m_victims.get(index);
					if(simTasks.containsKey(civ.getID().getValue())) cs = (CivilianSimulator)simTasks.get(civ.getID().getValue());
					else cs = new CivilianSimulator(civ, civ.getState().m_4kHpDeadTime);
					int numATNeeded = cs.getNumATNeeded(csSaved.m_savedTime + TIME_COST_ON_ROADS);
					if(numATNeeded <= ATs)
					{
						ATs -= numATNeeded;
						cs.addAT(numATNeeded, csSaved.m_savedTime + TIME_COST_ON_ROADS);
						if(simTasks.containsKey(cs.m_civ.getID().getValue())) simTasks.decreaseKey(cs, cs.m_savedTime);
						else simTasks.insert(cs);
						index++;
						saved.add(cs.m_civ.getID().getValue());
					}
					else
					{
						cs.addAT(ATs, csSaved.m_savedTime + TIME_COST_ON_ROADS);
						ATs = 0;
						if(simTasks.containsKey(cs.m_civ.getID().getValue())) simTasks.decreaseKey(cs, cs.m_savedTime);
						else simTasks.insert(cs);
					}
				}
			}
			if(needReturn)
			{
				// Rescue priority equals the index in the list sorted by dead time, 0 for the
				// earliest; assignTargets relies on this when it takes the first deadIndex + 1
				// victims.
				Collections.sort(m_victims, new civilianLifeComparator());
				for(int i = 0;i < m_victims.size();i ++)
				{
					Civilian c = m_victims.get(i);
					c.getState().setRescuePriority(i);
				}
				return;
			}
		}
	}
	
	//更新各个需要被救援的civilian的已经获得救援的AT数
	private void updateRescueATs(Civilian c)
	{
		// Counts every team standing on the same position entity as the civilian, compared by
		// reference, whether or not that team is free or assigned to this civilian.
		c.getState().m_rescueATs = 0;
		Iterator<AmbulanceTeam> atIt = wst.ambulanceTeams.iterator();
		while(atIt.hasNext())
		{
			AmbulanceTeam at = atIt.next();
			if(at.getPosition(world) != null && at.getPosition(world) == c.getPosition(world)) c.getState().m_rescueATs++;
		}
	}
	
	/* 判断上一次分配后每一个ambulance的结果是否依旧有效 */
	private boolean checkLastAssign(AmbulanceTeam at)
	{			
		// A previous target is kept only while a path to it exists, its road length is below
		// 2147483, it is still a victim this step and it is not yet saved. Path length sums road
		// lengths only; other entities on the path add nothing.
		Human civ = m_lastAssigned.get(at);
		if(civ == null){
			return false;
		}
		//找出可达最短路径，评估距离
		int distance = 0;
		try{
			// breadthFirstSearch throwing is taken to mean the target is unreachable.
			List<EntityID> path = search.breadthFirstSearch(at.getPosition(), civ.getPosition());
			for(EntityID id : path)
			{
				StandardEntity next = world.getEntity(id);
				if(next instanceof Road)
					distance += ((Road)next).getState().getLength(world);
			}
		}catch(Exception e)
		{
			//如果之前的不可达了,放弃
			distance = (int)(Math.random() * 500);
			return false;
		}
		if(distance >= 2147483) return false;
		//如果这个civilian已经不是需要处理的目标,放弃
		if(!m_victims.contains(civ)) return false;
		//如果这个civilian已经被救了
		if(wst.savedHumanoids.contains(civ)) return false;
		return true;
	}
	
	/**
	 * Keeps last turn's second assignment as long as that civilian is still in m_victims.
	 */
	private boolean checkSecondAssign(AmbulanceTeam at)
	{
		if(!m_secondAssign.containsKey(at)) return false;
		Human civ = m_secondAssign.get(at);
		if(!m_victims.contains(civ)) return false;
		return true;
	}
	
	/* 选择一个需要分配的civilian */
	private Civilian getNearestTarget(AmbulanceTeam at, AssignSimulator assignInfo)
	{
		// Picks the lowest cost, which is road distance plus a penalty built from the dead time.
		// The nearest civilian not yet judged savable wins when its cost is below 1789569;
		// otherwise the nearest of all wins, and null comes back when no victim is reachable.
		Civilian result = null;
		HashSet<Human> saved = assignInfo.getSavedCiv();
		int minDist = Integer.MAX_VALUE;
		int minBest = Integer.MAX_VALUE;
		int time_simulation = 305;
		int time_urgent = 140; //定为140回合
		// dist_half_map is 1.5 times the larger of map width and height divided by 2000, and coef
		// spreads it over 140 steps. Example: width 400000 gives 300 and coef about 2.14.
		int dist_half_map = Math.max(WorldState.mapWidth / 2000, WorldState.mapHeight / 2000);
		dist_half_map = (int)(dist_half_map * 1.5);
		double coef = (double)dist_half_map / time_urgent;
		Civilian best = null;
		for(Civilian civ : m_victims)
		{
			if(civ.getPosition(world) == null) continue;
			// A team with no known position takes the first victim that has one.
			if(at.getPosition(world) == null) return civ;
			int distance = 0;
			try{
				List<EntityID> path = search.breadthFirstSearch(at.getPosition(), civ.getPosition());
				for(EntityID id : path)
				{
					StandardEntity next = world.getEntity(id);
					if(next instanceof Road)
						distance += ((Road)next).getState().getLength(world);
				}
			}catch(Exception e)
			{
				//不可达则跳过这个civilian
				distance = (int)(Math.random() * 500);
				continue;
			}
			// A dead time beyond step 305, compared as an absolute step, adds the full penalty
			// plus eight per unit of buriedness. A death more than 140 steps away adds the full
			// penalty; otherwise the penalty shrinks with the time left. Example with coef 2.14:
			// death in 70 steps adds 150, so victims dying sooner look nearer.
			if(civ.getState().getDeadTime() > time_simulation)//need more than half map size's ATs
			{
				distance += dist_half_map + civ.getBuriedness() * 8;
			}
			else if(civ.getState().getDeadTime() > time_urgent + wst.getTime()) distance += dist_half_map;
			else {double a = coef * (civ.getState().getDeadTime() - wst.getTime()); distance += (int)a;}
			if(distance < minDist)
			{
				minDist = distance;
				result = civ;
			}
			if(!saved.contains(civ) && distance < minBest){
				minBest = distance;
				best = civ;
			}
		}
		if(minBest < 1789569) return best;
		return result;
	}
	
	/* 一波初始分配，主要为后面的第二遍分配准备*/
	public void assignTargets()
	{			
		// Dead times switch to m_2ndDeadTime for the rest of this step; the simulations and
		// AssignSimulator below read getDeadTime.
		for(Civilian c : m_victims)
		{
			//使用第二次计算的死亡时间
			c.getState().setDeadTime(c.getState().m_2ndDeadTime);
		}
		// With no victims both maps are cleared, so no last assignment carries into the next turn.
		if(m_victims.isEmpty())
		{
			m_lastAssigned = new HashMap<AmbulanceTeam, Human>();
			m_assign = new HashMap<AmbulanceTeam, Human>();
			return;
		}
		AssignSimulator assignInfo = new AssignSimulator(m_victims);
		// Greedy seed: every team, free or not, keeps its last target, else its second target,
		// else takes the nearest from getNearestTarget; a null target leaves the team out.
		Iterator<AmbulanceTeam> atIt = wst.ambulanceTeams.iterator();
		while(atIt.hasNext())
		{
			AmbulanceTeam at = atIt.next();
			//判断上一次的分配是否仍然有效
			if(checkLastAssign(at))
			{
				assignInfo.addAssign(at, m_lastAssigned.get(at));
				continue;
			}
			//判断做一次第二次分配是否合理
			if(checkSecondAssign(at))
			{
				assignInfo.addAssign(at, m_secondAssign.get(at));
				continue;
			}
			Civilian target = getNearestTarget(at, assignInfo);
			assignInfo.addAssign(at, target);
		}
		// Merged rather than replaced; adjust and dealWithSpecial send displaced teams back to
		// these greedy targets.
		m_greedyAssign.putAll(assignInfo.getAssignation());
		
		HashSet saved = new HashSet();
		BinaryMinHeap simTasks = new BinaryMinHeap(40);
		int deadIndex = -1;
		// Each round simulates the current assignment. If some civilian finishes late, one team
		// from a lower-priority civilian is moved and the round repeats, until there is no late
		// finish or no team can be moved.
		while(true)
		{
			//从civBeAssigned得到initial simulation
			m_assignBoundary = new HashMap<Human, Integer>();
			saved  = new HashSet();
			simTasks = new BinaryMinHeap(40);
			int index = 0;
			HashMap m = assignInfo.getCivBeAssigned();
			// Assigned teams are taken to be ready at now plus 6, after travel.
			int time = wst.getTime() + 5;
			for(Object o : m.keySet())
			{
				Civilian civ = (Civilian)o;
				CivilianSimulator cs = new CivilianSimulator(civ, civ.getState().getDeadTime());
				cs.addATSkillful(((IntValue)m.get(civ)).value, time + 1);
				// Civilians finishing with more than 5 steps to spare are marked saved; every
				// simulation goes into the heap either way.
				if(cs.m_savedTime + 5 < cs.m_deadTime)
				{
					saved.add(cs.m_civ);
					simTasks.insert(cs);
				}
				else
					simTasks.insert(cs);
			}
			boolean needReturn = true;
			while(!simTasks.isEmpty())
			{
				CivilianSimulator csSaved = (CivilianSimulator)simTasks.deleteMin();
				// At the first late finish its rescue priority becomes deadIndex, and only victims
				// ranked at or before it, by lower index, are candidate targets.
				if(csSaved.m_savedTime + 5 > csSaved.m_deadTime)
				{
					deadIndex = csSaved.m_civ.getState().getRescuePriority();
					needReturn = false;
					break;
				}
				int ATs = csSaved.m_numAT;
				saved.add(csSaved.m_civ);
				m_assignBoundary.put(csSaved.m_civ, csSaved.m_deadTime - csSaved.m_savedTime - TIME_COST_TO_REFUGE);
				while(ATs > 0 && index < m_victims.size())
				{
					Civilian civ;
					// saved holds civilian objects here, unlike the ID sets of the earlier
					// methods.
					if(saved.contains(m_victims.get(index))) {index++; continue;}
					civ = m_victims.get(index);
					CivilianSimulator cs;
					if(simTasks.containsKey(civ.getID().getValue())) cs = (CivilianSimulator)simTasks.get(civ.getID().getValue());
					else cs = new CivilianSimulator(civ, civ.getState().getDeadTime());
					int numATNeeded = cs.getNumATNeeded(csSaved.m_savedTime + TIME_COST_ON_ROADS);
					if(numATNeeded <= ATs)
					{
						ATs -= numATNeeded;
						cs.addAT(numATNeeded, csSaved.m_savedTime + TIME_COST_ON_ROADS);
						if(simTasks.containsKey(cs.m_civ.getID().getValue())) simTasks.decreaseKey(cs, cs.m_savedTime);
						else simTasks.insert(cs);
						index++;
						saved.add(cs.m_civ);
					}
					else
					{
						cs.addAT(ATs, csSaved.m_savedTime + TIME_COST_ON_ROADS);
						ATs = 0;
						if(simTasks.containsKey(cs.m_civ.getID().getValue())) simTasks.decreaseKey(cs, cs.m_savedTime);
						else simTasks.insert(cs);
					}
				}
			}
			// The plan passes: boundary filling and the two clean-ups run, m_assign takes the
			// result, and m_lastAssigned copies it for next turn's checkLastAssign.
			if(needReturn)
			{
				assignInfo.dealBoundary();
				assignInfo.adjust();
				assignInfo.dealWithSpecial();
				m_assign = assignInfo.getAssignation();
				m_lastAssigned = new HashMap<AmbulanceTeam, Human>();
				for(Iterator it = m_assign.keySet().iterator();it.hasNext();)
				{
					AmbulanceTeam at = (AmbulanceTeam)it.next();
					m_lastAssigned.put(at, m_assign.get(at));
				}
				break;
			}
			//找出分配给优先级在deadIndex之后的civilian的AT
			ArrayList<AmbulanceTeam> candiATs = new ArrayList<AmbulanceTeam>();
			ArrayList<Civilian> target = new ArrayList<Civilian>();
			for(AmbulanceTeam at : wst.ambulanceTeams)
			{
				Civilian civ = (Civilian)assignInfo.getAssignation().get(at);
				if(civ == null) continue;
				if(civ.getState().getRescuePriority() > deadIndex) candiATs.add(at);//找到分配在优先级大于deadIndex的AT
			}
			//如果全部分配在0~deadindex这些人上还是不够
			if(candiATs.size() == 0) 
			{
				// No team works on a civilian ranked after deadIndex, so nothing can be moved and
				// the plan is finalised as it stands.
				assignInfo.dealBoundary();
				assignInfo.adjust();
				assignInfo.dealWithSpecial();
				m_assign = assignInfo.getAssignation();
				m_lastAssigned = new HashMap<AmbulanceTeam, Human>();
				for(Iterator it = m_assign.keySet().iterator();it.hasNext();)
				{
					AmbulanceTeam at = (AmbulanceTeam)it.next();
					m_lastAssigned.put(at, m_assign.get(at));
				}
				break;
			}
			
			//取出0~deadIndex的civilian作为候选目标
			for(int i = 0;i <= deadIndex;i ++)
			{
				// Rescue priority is the index in m_victims, so these are the victims from the
				// first up to the late one.
				Civilian civ = m_victims.get(i);
				target.add(civ);
			}
			//在candiATs中找一个AT来去救援他
			AmbulanceTeam bestAT = null;
			Civilian bestTarget = null;
			double bestScore = -10000;
			for(Iterator it = candiATs.iterator();it.hasNext();)
			{
				AmbulanceTeam at = (AmbulanceTeam)it.next();
				Civilian civ = (Civilian)(assignInfo.getAssignation().get(at));
				// id_dist holds the nearest candidate not yet judged savable (or the nearest
				// overall) and its road distance; dist2 is the distance to the team's current
				// target, 1073741 when no path is found.
				int[] id_dist = getNearestCivilianInRange(at, target, assignInfo.getSavedCiv());
				int dist2 = 0;
				try{
					List<EntityID> path = search.breadthFirstSearch(at.getPosition(), civ.getPosition());
					for(EntityID id : path)
					{
						StandardEntity next = world.getEntity(id);
						if(next instanceof Road)
							dist2 += ((Road)next).getState().getLength(world);
					}
				}catch(Exception e)
				{
					dist2 = 1073741;
				}
				// Score = buriedness / ATs assigned / (distance to new target - distance to
				// current one). E.g. buriedness 20, 2 ATs, 50 further away gives 0.2. A negative
				// score means the new target is nearer and becomes 1000. A zero distance gives an
				// infinite score. A score of 0/0 (NaN) beats nothing, so the first AT is taken then
				// and some AT always moves.
				int distCost = id_dist[1] - dist2;
				double score = (double)(civ.getBuriedness()) / ((IntValue)(assignInfo.getCivBeAssigned().get(civ))).value;
				score /= (double)distCost;
				if(score < 0) score = 1000;
				if(score > bestScore || bestAT == null)
				{
					bestScore = score;
					bestAT = at;
					bestTarget = (Civilian)world.getEntity(new EntityID(id_dist[0]));
				}
			}
			// remove comes first so the old target's count and savable status are updated before
			// the team joins its new target.
			assignInfo.remove(bestAT);
			assignInfo.addAssign(bestAT, bestTarget);
		}
		
	}
	
	/**
	 * Groups m_assign by civilian. When twice the teams already present plus 3 reaches the
	 * buriedness, that civilian is nearly free and all its assigned teams are marked for a second
	 * target. Example: 4 present and buriedness 10 gives 11 >= 10, so they are marked.
	 */
	private void findATsNeedSecondAssign(){
		civilianNeedAt = new HashMap<Civilian, ArrayList>();
		atsNeedSecondAssign = new ArrayList<AmbulanceTeam>();
		HashMap temp = new HashMap<AmbulanceTeam, Human>();
		temp.putAll(m_assign);
		for(Iterator valueIt = m_assign.values().iterator();valueIt.hasNext();)
		{
			Civilian c = (Civilian)valueIt.next();
			if(civilianNeedAt.containsKey(c)) continue;
			ArrayList atList = new ArrayList<AmbulanceTeam>();
			for(Iterator keyIt = temp.keySet().iterator();keyIt.hasNext();)
			{
				AmbulanceTeam at = (AmbulanceTeam)keyIt.next();
				if((Civilian)temp.get(at) == c)
					atList.add(at);
			}
			civilianNeedAt.put(c, atList);
			if(c.getState().m_rescueATs * 2 + 3 >= c.getBuriedness()) //Judgement of needing double provide rescue
			{
				for(Iterator atListIt = atList.iterator();atListIt.hasNext();)
				{
					AmbulanceTeam at = (AmbulanceTeam)atListIt.next();
					atsNeedSecondAssign.add(at);
				}
			}
		}
		for(Iterator needIt = civilianNeedAt.keySet().iterator();needIt.hasNext();)
		{
			Civilian c = (Civilian)needIt.next();
			// The removal test uses +4, so every civilian whose teams were marked, and those one
			// unit deeper, leave m_victims and cannot be picked as second targets.
			if(c.getState().m_rescueATs * 2 + 4 >= c.getBuriedness()) m_victims.remove(c);
		}
	}
	
	/**
	 * Unmarked teams keep their assignment inside a fresh AssignSimulator so that counts and
	 * savable flags reflect them. Each marked team then takes the nearest remaining target, and
	 * only marked teams' results go into m_secondAssign.
	 */
	public void assignSecondTarget()
	{
		m_secondAssign = new HashMap<AmbulanceTeam,Human>();
		findATsNeedSecondAssign();
		// With no victims left, m_secondAssign stays empty.
		if(m_victims.isEmpty()) return;
		AssignSimulator assignInfo = new AssignSimulator(m_victims);
		for(Iterator it = m_assign.keySet().iterator();it.hasNext();)
		{
			AmbulanceTeam at = (AmbulanceTeam)it.next();
			Human value = m_assign.get(at);
			if(!atsNeedSecondAssign.contains(at))
				assignInfo.addAssign(at, value);
		}
		for(Iterator secondIt = atsNeedSecondAssign.iterator();secondIt.hasNext();)
		{
			AmbulanceTeam at = (AmbulanceTeam)secondIt.next();
			Civilian civ = getNearestTarget(at, assignInfo);
			assignInfo.addAssign(at, civ);
		}
		assignInfo.dealBoundary();assignInfo.adjust();
		assignInfo.dealWithSpecial();
		HashSet saved = new HashSet();
		for(Iterator it = assignInfo.m_assign.keySet().iterator();it.hasNext();)
		{
			AmbulanceTeam at = (AmbulanceTeam)it.next();
			if(atsNeedSecondAssign.contains(at))
				m_secondAssign.put(at, (Human)assignInfo.m_assign.get(at));
		}
	}
	
	/**
	 * Used by assignTargets to choose where a moved team goes; excepts is the set that
	 * AssignSimulator judges savable.
	 */
	private int[] getNearestCivilianInRange(Human hum, List<Civilian> targets, HashSet<Human> excepts)
	{
		Civilian result = null; int minDist = Integer.MAX_VALUE;
		int minBest = Integer.MAX_VALUE;
		Civilian best = null;
		for(Civilian civ : targets)
		{
			int distance = 0;
			try{
				List<EntityID> path = search.breadthFirstSearch(hum.getPosition(), civ.getPosition());
				for(EntityID id : path)
				{
					StandardEntity next = world.getEntity(id);
					if(next instanceof Road)
						distance += ((Road)next).getState().getLength(world);
				}
			}catch(Exception e){
				distance = 1073741;
			}
			if(distance < minDist)
			{
				result = civ;
				minDist = distance;
			}
			if(!excepts.contains(civ) && distance < minBest){
				minBest = distance;
				best = civ;
			}
		}
		// Returns {civilian ID, distance}: the nearest one not in excepts when it is under
		// 1073741, else the nearest overall. The ID is -1 when there are no targets. A failed path
		// counts as 1073741, out of reach.
		if(minBest < 1073741) 
		{
			int[] id_dist = new int[2];
			id_dist[0] = best.getID().getValue();
			id_dist[1] = minBest;
			return id_dist;
		}
		else
		{
			int[] id_dist = new int[2];
			try{id_dist[0] = result.getID().getValue();}catch(Exception e){id_dist[0] = -1;}
			id_dist[1] = minDist;
			return id_dist;
		}
		
	}
	
	/* 模拟救护车队与某个civilian的配对 */
	private class AssignSimulator{
		
		//初始的AT救援某个civilian的分配
		private HashMap<AmbulanceTeam, Human> m_assign = new HashMap<AmbulanceTeam, Human>();
		//某个civilian的救援数目
		private HashMap<Human, IntValue> m_beAssigned = new HashMap<Human, IntValue>();
		//记录了已经可以被救援的civilian集合
		private HashSet<Human> m_savedCiv = new HashSet<Human>();
		
		/**
		 * The victim list is not used; all state starts empty.
		 */
		public AssignSimulator(List<Civilian> victims)
		{
		}
		
		public HashMap<AmbulanceTeam, Human> getAssignation()
		{
			return m_assign;
		}
		
		public HashMap<Human, IntValue> getCivBeAssigned()
		{
			return m_beAssigned;
		}
		
		public HashSet<Human> getSavedCiv()
		{
			return m_savedCiv;
		}
		
		//为civilian分配一个AT
		public void addAssign(AmbulanceTeam at, Human human)
		{
			// A team that already had a target must be passed to remove first, or the old target's
			// count is never lowered, because put replaces the map entry silently.
			if(human == null) return;
			if(human.getPosition(world) == null) return;
			m_assign.put(at, human);
			if(m_beAssigned.containsKey(human))
			{
				m_beAssigned.get(human).value += 1;
			}
			else
			{
				m_beAssigned.put(human, new IntValue(1));
			}
			// A civilian once judged savable stays so until remove rejudges it.
			if(m_savedCiv.contains(human)) return;
			//else check whether we can save it or not
			int a = 0; int b = 0; //a is present AT, b is future AT
			for(Iterator it = m_assign.keySet().iterator();it.hasNext();)
			{
				AmbulanceTeam at1 = (AmbulanceTeam)it.next();
				Human civ = (Human)m_assign.get(at1);
				if(civ == human && civ != null && at1 != null && human != null)
				{
					if(at1.getPosition(world) == human.getPosition(world)) a++;
					else b++;
				}
			}
			// Teams on site (a) dig alone for 7 steps, then all a + b dig; a + b is at least 1
			// because this team was just added. Example: buriedness 30, a = 1, b = 2 gives now + 7
			// + 23/3 + 1 = now + 15.
			int bury = human.getBuriedness();
			int saveTime = 0;
			if(bury < 7 * a) saveTime = wst.getTime() + bury/a + 1;
			else
			{
				saveTime = wst.getTime() + 7 + (bury - a * 7) / (b + a) + 1;
			}
			// Not savable only when saveTime reaches dead time minus 5 and is still at or before
			// step 305; later save times count as savable.
			if(saveTime >= ((Civilian)human).getState().getDeadTime() - 5 && saveTime <= 305) return;
			m_savedCiv.add(human);
		}
		
		//移除一个AT的救援，注意直接从assignation里面移除有可能导致boundary改变从而救出其他人
		public void remove(AmbulanceTeam at)
		{
			// Unassigns the team and rejudges its old civilian from the teams still on it; with
			// none left, the civilian stays unsavable.
			Civilian civ = (Civilian)m_assign.get(at);
			if(civ == null) return;
			m_assign.remove(at);
			m_beAssigned.get(civ).value -= 1;
			if(m_beAssigned.get(civ).value <= 0) m_beAssigned.remove(civ);
			if(m_savedCiv.contains(civ)) m_savedCiv.remove(civ);
			//check boundary again, ATs number canbe changed
			int a = 0; int b = 0; //a is present AT, b is future AT
			for(Iterator it = m_assign.keySet().iterator();it.hasNext();)
			{
				AmbulanceTeam at1 = (AmbulanceTeam)it.next();
				Human civ1 = (Human)m_assign.get(at1);
				if(civ != civ1) continue;
				if(at1.getPosition(world) == civ.getPosition(world)) a++;
				else b++;
			}
			if(a + b == 0) return;
			int bury = civ.getBuriedness();
			int saveTime = 0;
			if(bury < 7 * a) saveTime = wst.getTime() + bury/a + 1;
			else
			{
				saveTime = wst.getTime() + 7 + (bury - a * 7) / (b + a) + 1;
			}
			if(saveTime >= civ.getState().getDeadTime() - 5 && saveTime <= 305) return;
			m_savedCiv.add(civ);
		}
		
		//按填空算法进行调整
		public void dealBoundary()
		{
			// Fills one gap per call: the civilian in m_assignBoundary with the smallest slack
			// below 7 that has no team gets one team taken from a civilian of lower priority.
			Civilian bestTarget = null;
			int minMargin = 7;
			for(Iterator it = m_assignBoundary.keySet().iterator();it.hasNext();)
			{
				Civilian civ = (Civilian)it.next();
				int margin = (Integer)m_assignBoundary.get(civ);
				if(m_beAssigned.containsKey(civ)) continue;
				if(margin < minMargin)
				{
					minMargin = margin;
					bestTarget = civ;
				}
			}
			if(bestTarget == null) return;
			//find a source AT
			ArrayList<AmbulanceTeam> source = new ArrayList<AmbulanceTeam>();
			for(Iterator assignIt = m_assign.keySet().iterator();assignIt.hasNext();)
			{
				AmbulanceTeam at = (AmbulanceTeam)assignIt.next();
				Civilian civ = (Civilian)m_assign.get(at);
				if(civ.getState().getRescuePriority() > bestTarget.getState().getRescuePriority())
					source.add(at);
			}
			if(source.isEmpty()) return;
			// Double.MIN_VALUE is the smallest positive double, so a zero or NaN score never wins
			// and bestAT can stay null.
			AmbulanceTeam bestAT = null; double bestScore = Double.MIN_VALUE;
			for(Iterator sourceIt = source.iterator();sourceIt.hasNext();)
			{
				AmbulanceTeam at = (AmbulanceTeam)sourceIt.next();
				Human orgCiv = m_assign.get(at);
				if(orgCiv == null) continue;
				// Teams on civilians whose rescue slack is below 15, or whose civilian is already
				// dug out, are not moved; a failed path search also skips the team.
				if(m_rescueBoundary.get(orgCiv) != null)
				{
					if(m_rescueBoundary.get(orgCiv) < 15) continue; //we decide not to move any AT which rescue in critical buriedness state
				}
				if(orgCiv.getBuriedness() == 0) continue;
				int dist = 0;
				try{
					List<EntityID> path = search.breadthFirstSearch(at.getPosition(), orgCiv.getPosition());
					for(EntityID id : path)
					{
						StandardEntity next = world.getEntity(id);
						if(next instanceof Road)
							dist += ((Road)next).getState().getLength(world);
					}
				}catch(Exception e)
				{
					dist = (int)(Math.random() * 500);
					continue;
				}
				// The way to the new target less the way to the current one, as in assignTargets.
				int distCost = -dist;
				try{
					List<EntityID> path = search.breadthFirstSearch(at.getPosition(), bestTarget.getPosition());
					for(EntityID id : path)
					{
						StandardEntity next = world.getEntity(id);
						if(next instanceof Road)
							distCost += ((Road)next).getState().getLength(world);
					}
				}catch(Exception e)
				{
					distCost = dist - (int)(Math.random() * 500);
					continue;
				}
				// Same score as in assignTargets, buriedness per assigned team over the extra
				// distance; a nearer new target scores 1000 and equal distance gives infinity.
				double score = (double)(orgCiv.getBuriedness()) / ((IntValue)(getCivBeAssigned().get(orgCiv))).value;
				score /= (double)distCost;
				if(score < 0) score = 1000;
				if(score > bestScore)
				{
					bestScore = score;
					bestAT = at;
				}
			}
			if(bestAT == null) return;
			remove(bestAT);
			addAssign(bestAT, bestTarget);
		}
		
		/**
		 * Runs two clean-ups, and each team it changes goes back to its m_greedyAssign target.
		 */
		public void adjust()
		{
			//first, do a initial remove to accommodate with psychical simulator
			ArrayList<AmbulanceTeam> removeList = new ArrayList<AmbulanceTeam>();
			for(Iterator it = m_assign.keySet().iterator();it.hasNext();)
			{
				AmbulanceTeam at = (AmbulanceTeam)it.next();
				Human civ = (Human)m_assign.get(at);
				try{
					List<EntityID> path = search.breadthFirstSearch(at.getPosition(), civ.getPosition());
					int distance = 0;
					for(EntityID id : path)
					{
						StandardEntity next = world.getEntity(id);
						if(next instanceof Road)
							distance += ((Road)next).getState().getLength(world);
					}
					// Teams with a path shorter than 1073741 keep their target; when the search
					// throws, a random draw keeps about three in ten and the rest are reassigned.
					if(distance < 1073741) continue;
				}catch(Exception e)
				{
					if(Math.random() > 0.7) continue;
				}
				removeList.add(at);
			}
			// All removals happen before any re-add, so counts and savable flags are rebuilt from
			// the reduced map.
			for(int i = 0;i < removeList.size();i ++)
			{
				AmbulanceTeam at = removeList.get(i);
				remove(at);
			}
			for(int i = 0;i < removeList.size();i ++)
			{
				AmbulanceTeam at = removeList.get(i);
				addAssign(at, m_greedyAssign.get(at));
			}
			ArrayList<AmbulanceTeam> adjustAT = new ArrayList<AmbulanceTeam>();
			HashMap beAss = getCivBeAssigned();
			for(Iterator beIt = beAss.keySet().iterator();beIt.hasNext();)
			{
				Civilian civ = (Civilian)beIt.next();
				int power = ((IntValue)beAss.get(civ)).value;
				// A dug-out civilian with more than one team keeps only its nearest team, with a
				// failed path counting as 1073741; the others go back to their greedy targets.
				if(civ.getBuriedness() == 0 && power > 1)
				{
					int minDist = Integer.MAX_VALUE; AmbulanceTeam bestAT = null;
					for(Iterator assignIt = m_assign.keySet().iterator();assignIt.hasNext();)
					{
						AmbulanceTeam at = (AmbulanceTeam)assignIt.next();
						if(m_assign.get(at) != civ) continue;
						int dist = 0;
						try{
							List<EntityID> path = search.breadthFirstSearch(at.getPosition(), civ.getPosition());
							for(EntityID id : path)
							{
								StandardEntity next = world.getEntity(id);
								if(next instanceof Road)
									dist += ((Road)next).getState().getLength(world);
							}
						}catch(Exception e)
						{
							dist = 1073741;
						}
						if(dist < minDist)
						{
							minDist = dist;
							bestAT = at;
						}
					}
					for(Iterator assignIt2 = m_assign.keySet().iterator();assignIt2.hasNext();)
					{
						AmbulanceTeam at = (AmbulanceTeam)assignIt2.next();
						if(m_assign.get(at) == civ && at != bestAT) adjustAT.add(at);
					}
				}
			}
			for(AmbulanceTeam at : adjustAT)
				remove(at);
			for(AmbulanceTeam at : adjustAT)
			{
				addAssign(at, m_greedyAssign.get(at));
			}
		}
		
		/**
		 * Repeats the dug-out civilian rule of adjust, but teams whose path search throws are
		 * skipped when finding the nearest, so they are always among those reassigned; if every
		 * search fails, every team on that civilian is reassigned.
		 */
		public void dealWithSpecial()
		{
			ArrayList<AmbulanceTeam> adjustAT = new ArrayList<AmbulanceTeam>();
			
			for(Iterator it = getCivBeAssigned().keySet().iterator();it.hasNext();)
			{
				Civilian c = (Civilian)it.next();
				int ATs = ((IntValue)getCivBeAssigned().get(c)).value;
				if(c.getBuriedness() == 0 && ATs > 1)
				{
					int minDist = Integer.MAX_VALUE; AmbulanceTeam bestAT = null;
					for(Iterator assignIt = m_assign.keySet().iterator();assignIt.hasNext();)
					{
						AmbulanceTeam at = (AmbulanceTeam)assignIt.next();
						if(m_assign.get(at) != c) continue;
						int dist = 0;
						try{
							List<EntityID> path = search.breadthFirstSearch(at.getPosition(), c.getPosition());
							for(EntityID id : path)
							{
								StandardEntity next = world.getEntity(id);
								if(next instanceof Road)
									dist += ((Road)next).getState().getLength(world);
							}
						}catch(Exception e)
						{
							dist = (int)(Math.random() * 500);
							continue;
						}
						if(dist < minDist)
						{
							minDist = dist;
							bestAT = at;
						}
					}
					for(Iterator assignIt2 = m_assign.keySet().iterator();assignIt2.hasNext();)
					{
						AmbulanceTeam at = (AmbulanceTeam)assignIt2.next();
						if(m_assign.get(at) == c && at != bestAT) adjustAT.add(at);
					}
				}
			}
			
			for(int i = 0;i < adjustAT.size();i ++)
			{
				AmbulanceTeam at = adjustAT.get(i);
				remove(at);
			}
			for(int i = 0;i < adjustAT.size();i ++)
			{
				AmbulanceTeam at = adjustAT.get(i);
				addAssign(at, m_greedyAssign.get(at));
			}
		}
		
	}
	
	/* 比较civilian死的时间的比较器 */
	private static class civilianLifeComparator implements Comparator
	 {	 
		/**
		 * Sorts by ascending predicted dead time, so the earliest-dying civilian comes first.
		 */
		@Override
	     public int compare(Object o1, Object o2) {
			 Civilian civ1 = (Civilian)o1;Civilian civ2 = (Civilian)o2;
			 double value1 = civ1.getState().getDeadTime();
			 double value2 = civ2.getState().getDeadTime();
	         if (value1 < value2) {
	             return -1;
	         }
	         if (value1 > value2) {
	             return 1;
	         }
	         return 0;
	     }
	 }
	
	/**
	 * Mutable counter, so the per-civilian team counts in m_beAssigned can be changed in place.
	 */
	private class IntValue
	{
		public int value;
		public IntValue(int v)
		{
			value = v;
		}
	}
	
}
