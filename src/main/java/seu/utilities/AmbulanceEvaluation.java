/*
 * Chooses which civilian each ambulance team should dig out in the current cycle.
 * evaluateForRescue runs four steps in a fixed order. getRescueVictims gathers buried civilians,
 * sorts them by predicted death time and drops one per round until a dig-out simulation saves
 * every one still listed; updateVictimDeadTime repeats that simulation and writes each civilian's
 * list position as its rescue priority. assignTargets then gives every team a target through an
 * AssignSimulator, moving one team per round while the simulation still shows a death, and
 * assignSecondTarget re-targets teams whose civilian needs little more digging. The dig-out model
 * is CivilianSimulator, kept in a BinaryMinHeap keyed by finish time; every distance is the sum of
 * Road lengths along a PathMaker breadth-first path, and the victim list, both slack maps and the
 * last, second and greedy assignments are fields that carry over between calls.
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
 * 本类根据获得的视野信息来评估所发现平民，给出空闲AT的最优救援目标，以便ATAgent做出后继
 * 行为决策
 */

public class AmbulanceEvaluation
{
	protected final StandardWorldModel world;
	/**
	 * World state read for the current cycle, all ambulance teams, civilians, refuges and the
	 * civilians already saved.
	 */
	protected final WorldState wst;
	/**
	 * Path search; distances here add up only the Road entities on a path, so buildings on the way
	 * add nothing.
	 */
	protected PathMaker search;

	/**
	 * Cycles assumed for a team to reach a civilian. It also weighs each on-spot team when a
	 * civilian is picked to drop, and it enters the small-buriedness tests in
	 * findATsNeedSecondAssign.
	 */
	private final static int TIME_COST_ON_ROADS = 4;
	/**
	 * Cycles kept for the trip to a refuge; the event loops count a civilian as dead when its
	 * finish time plus this exceeds its death time.
	 */
	private final static int TIME_COST_TO_REFUGE = 5;
	/**
	 * Teams whose buriedness is defined and at most 0, rebuilt on every getRescueVictims call
	 * before its early-cycle return.
	 */
	public List<AmbulanceTeam> m_freeATs;
	/**
	 * Final team-to-civilian map from assignTargets; it is the AssignSimulator's own map, and
	 * assignSecondTarget reads it.
	 */
	public HashMap<AmbulanceTeam, Human> m_assign;
	/**
	 * Alternative targets for the teams in atsNeedSecondAssign; the next assignTargets call keeps
	 * them when a team's last target is no longer valid.
	 */
	public HashMap<AmbulanceTeam, Human> m_secondAssign;
	/**
	 * Starting greedy assignment, filled with putAll and never cleared here, so entries build up
	 * across calls; adjust and dealWithSpecial send released teams back to these targets.
	 */
	public HashMap<AmbulanceTeam, Human> m_greedyAssign;
	/**
	 * Slack per civilian (death time minus finish time minus TIME_COST_TO_REFUGE) from
	 * assignTargets' simulation; dealBoundary reads it.
	 */
	private HashMap<Human, Integer> m_assignBoundary;
	/**
	 * Same slack but from the victim-selection simulations; dealBoundary leaves a team alone when
	 * its current civilian has less than 15 cycles here.
	 */
	private HashMap<Human, Integer> m_rescueBoundary;
	/**
	 * Copy of m_assign made after each assignment; checkLastAssign uses it so a team keeps a
	 * still-valid target across cycles.
	 */
	public HashMap<AmbulanceTeam, Human> m_lastAssigned;

	/**
	 * Civilians to rescue, earliest death first; findATsNeedSecondAssign removes entries from it
	 * after assignTargets.
	 */
	public List<Civilian> m_victims;
	/**
	 * Copy of m_victims taken when getRescueVictims ends with every listed civilian saved.
	 */
	private List<Civilian> m_victims_backup;
	/**
	 * Civilian ID value mapped to the number of teams on that civilian's spot, only for listed
	 * civilians with at least one.
	 */
	private HashMap<Integer, Integer> m_underRescued;
	/**
	 * Each assigned civilian mapped to the teams whose m_assign target it is; null until
	 * findATsNeedSecondAssign first runs.
	 */
	private HashMap<Civilian, ArrayList> civilianNeedAt;
	/**
	 * Teams whose target needs so little digging that assignSecondTarget gives them another one.
	 */
	public ArrayList atsNeedSecondAssign;

	/**
	 *
	 * 平民动态模拟类，根据所获得的平民信息模拟平民循环
	 */

	private class CivilianSimulator implements Comparable<CivilianSimulator>,
			Prioritized
	{
		/**
		 * Work is counted from m_time: each team removes one buriedness unit per cycle, so
		 * m_workLeft, which starts at the buriedness, is what remains at m_time.
		 */
		public int m_time;/* 当前时间 */
		public Civilian m_civ;/* 该模拟类对应的平民 */
		public double m_workLeft;/* 距离挖出平民模拟还剩余的工作量 */
		public int m_numAT;/* 分配给平民救援的消防员数目 */
		public int m_savedTime;/* 分配救援任务的平民被救出时间 */
		public int m_deadTime;/* 平民死亡时间 */

		/**
		 * The finish time serves as this entry's heap priority; the decreaseKey calls pass
		 * m_savedTime as the new key.
		 */
		@Override
		public double getPriority()
		{
			return m_savedTime;
		}

		@Override
		public void setPriority(double key)
		{
			// The key is truncated to whole cycles.
			m_savedTime = (int) key;
		}

		@Override
		public int getHashKey()
		{
			// Heap entries are looked up by civilian ID value, the same value callers pass to
			// containsKey and get.
			return m_civ.getID().getValue();
		}

		public CivilianSimulator(Civilian civ, int deadTime)
		{
			// Starts with no teams and a finish time of 10000, so an unserved civilian never looks
			// saved; work is counted from the current cycle.
			m_time = wst.getTime();
			m_civ = civ;
			m_workLeft = civ.getBuriedness();
			m_numAT = 0;
			m_savedTime = 10000;
			m_deadTime = deadTime;
		}

		/**
		 * 根据救援平民放时间估计，为救出平民所必须分配的救援消防员数目 参数： param1 int
		 * givenTime：模拟周期所在时间，以及救援平民被死亡的时间差（若离平民死亡时间在
		 * 5个周期以内，则不值得再继续投入任何人救援平民）
		 */
		public int getNumATNeeded(int givenTime)
		{
			// 若平民被救活后，距死亡时间超过5个周期，则不需要再投入任何消防员
			// 若给定时间已距离平民死亡不足5个周期，则需100个消防员将其救出
			if (m_savedTime + TIME_COST_TO_REFUGE < m_deadTime)
				return 0;
			// Example: 30 units left, no team yet, death at cycle 50, givenTime 14: the refuge
			// cutoff is 45, tmp = 30 / (45 - 14) = 0.97, so 1 team is needed; with 60 units tmp is
			// 1.94 and 2 teams are needed.
			int result;
			// Returning 100 makes the callers' numATNeeded <= ATs test fail unless 100 teams
			// remain, so a civilian past the cutoff only gets the leftover teams.
			if (givenTime >= m_deadTime - TIME_COST_TO_REFUGE)
				return 100;

			// Work the current team will have done by givenTime, at one unit per team per cycle.
			double workLeft = m_workLeft - m_numAT * (givenTime - m_time);

			double tmp = workLeft / (m_deadTime - TIME_COST_TO_REFUGE
					- givenTime)
					- m_numAT;

			if (tmp < 0)
				return 0;
			// Adding 1 after truncating rounds up, and gives one extra team when tmp is a whole
			// number.
			result = (int) tmp + 1;
			return result;
		}

		/**
		 * 增加一定数量的消防员n到平民救援队伍中 参数： param1 int numAT：加入救援的消防员数目 param2 int
		 * timeReady: 消防员到达时间
		 */
		public void addATSkillful(int numAT, int timeReady)
		{
			// With no team already on the civilian's spot, all new teams start at timeReady.
			if (m_civ.getState().m_rescueATs <= 0)
			{
				addAT(numAT, timeReady);
				return;
			}

			// 已在平民所在位置的消防员从当前时间开始救援
			if (numAT <= m_civ.getState().m_rescueATs)
			{
				addAT(numAT, wst.getTime());
				return;
			}
			// Example: 2 teams on the spot and numAT 5: 2 start now and 3 start at timeReady.
			addAT(m_civ.getState().m_rescueATs, wst.getTime());
			addAT(numAT - m_civ.getState().m_rescueATs, timeReady);
		}

		public void addAT(int numAT, int givenTime)
		{

			// For the first teams, work is counted from their arrival, and the finish is arrival
			// plus work divided by team size, truncated.
			if (m_numAT == 0)
			{
				// 若之前平民无人救援，消防员到达后开始救援
				m_time = givenTime;
				m_numAT = numAT;
				m_savedTime = m_time + (int) (m_workLeft / numAT);
			} else
			{
				if (givenTime < m_time)
				{
					// givenTime之前，其他消防员已救援，则这里将givenTime回退为模拟时m_time
					// 若回退后工作已完成，这里算法将出现误差，但可以忽略
					m_workLeft -= (m_time - givenTime) * numAT;
					if (m_workLeft < 0)
						m_workLeft = 0;
					m_numAT += numAT;
					m_savedTime = m_time + (int) (m_workLeft / m_numAT);
					return;
				}
				// Example of a later arrival: m_time 10, 30 units, 2 teams, 1 more at 14: spent is
				// 16, 8 units are done so 22 remain, m_time becomes 14 with 3 teams, and the
				// finish is 14 + 7 = 21.
				int spent = (int) (m_workLeft / m_numAT) + 1;

				// 计算在m_time至givenTime的时间内，模拟的累积工作量
				m_workLeft -= (givenTime - m_time) * m_numAT;
				// The current team finishes before givenTime: m_time moves to that old finish,
				// spent cycles after m_time, and no work remains, so the new finish equals it.
				if (m_workLeft < 0)
				{
					m_workLeft = 0;
					m_time += spent;
				} else
				{
					m_time = givenTime;
				}
				m_numAT += numAT;
				m_savedTime = m_time + (int) (m_workLeft / m_numAT);
			}

		}

		/**
		 * 从平民救援队伍中移除一定数量的消防员n
		 */
		public void removeAT(int numAT)
		{
			// Nothing to remove from a civilian with no teams.
			if (m_numAT <= 0)
				return;
			if (m_numAT == numAT)
			{
				m_numAT = 0;
				// With no teams left, the finish time is set to 500 instead of dividing by zero.
				m_savedTime = 500;
			} else
			{
				// numAT must be less than m_numAT here; the finish is recomputed from the
				// unchanged m_time and work.
				m_numAT -= numAT;
				m_savedTime = m_time + (int) (m_workLeft / m_numAT);
			}
		}

		public int compareTo(CivilianSimulator o)
		{
			// Orders by finish time and never returns 0, so an equal finish time compares as
			// greater.
			int me = this.m_savedTime;
			int him = o.m_savedTime;

			if (me < him)
				return -1;
			else
				return 1;
		}
	}

	/**
	 * civilianNeedAt and atsNeedSecondAssign stay null until assignSecondTarget runs.
	 */
	public AmbulanceEvaluation(StandardWorldModel world)
	{

		this.world = world;
		wst = world.getState();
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

	/**
	 * Order matters: assignTargets uses the rescue priorities set by updateVictimDeadTime, and
	 * assignSecondTarget reads the m_assign that assignTargets has just built.
	 */
	public void evaluateForRescue()
	{
		getRescueVictims();
		updateVictimDeadTime();
		assignTargets();
		assignSecondTarget();
	}

	/**
	 * 本方法根据Agent当前认知平民状态，返回一组按时序优先需要被救援平民
	 */

	public void getRescueVictims()
	{
		// Free teams are collected even in the first cycles, before the early return below.
		m_freeATs.clear();
		Iterator it = wst.ambulanceTeams.iterator();
		while(it.hasNext())
		{
			AmbulanceTeam at = (AmbulanceTeam) it.next();
			if (at.isBuriednessDefined() && at.getBuriedness() <= 0)
				m_freeATs.add(at);
		}
		
		// Before cycle 3 the victim list from the previous call is kept as it is.
		if(wst.getTime()<3)
			return;

		m_victims = new ArrayList<Civilian>();
		m_underRescued = new HashMap<Integer, Integer>();
		ArrayList<Civilian> longLifeTimeCiv = new ArrayList<Civilian>();

		// 较为精确计算平民死亡时间，筛选待救助平民
		Iterator it1 = wst.civilians.iterator();
		while (it1.hasNext())
		{

			Civilian target = (Civilian) it1.next();
			// Candidates are civilians whose state says they need loading or digging and who are
			// not yet in savedHumanoids.
			CivilianState tst = target.getState();

			// 已经包括被挖埋，被自己救援，在自己救援的地点但还没有被救援的平民
			if ((tst.needLoad(world) || tst.needRescue(world))
					&& !wst.savedHumanoids.contains(target))
			{

				// 排除处于燃烧或已经燃烧的建筑物中的被埋平民，这些平民基本无法救活
				if (target.getPosition(world) instanceof Building)
				{
					// A civilian buried more than 30 in a burning building, or buried in any
					// burned building, is skipped entirely.
					Building b = (Building) target.getPosition(world);
					if ((b.getState().isBurning() && target.getBuriedness() > 30)
							|| b.getState().isBurned())
					{
						continue;
					}
				}

				// Counts the teams on this civilian's spot now, since m_rescueATs is read below
				// and in every simulation.
				updateRescueATs(target);

				tst.updateCivilianDeadTime(world);
				int life = tst.getDeadTime();

				// Civilians due to die within 2 cycles are left out; those with death times of 400
				// or more are held back and only added when fewer than 3 others were found.
				if (life > wst.getTime() + 2 && life < 400)
				{
					m_victims.add(target);
					if (tst.m_rescueATs > 0)
						m_underRescued.put(target.getID().getValue(),
								tst.m_rescueATs);
				} else if (life >= 400)
				{
					longLifeTimeCiv.add(target);
				}
			}
		}

		// 若无避难所，将生命余量较高的平民考虑进来
		if (wst.refuges.size() == 0)
		{
			// Without refuges, the list is rebuilt from every unsaved civilian with HP above 0 in
			// a building that is not burning, filtered on one predicted death-time entry; the
			// tests above do not apply to it.
			longLifeTimeCiv = new ArrayList<Civilian>();
			m_victims = new ArrayList<Civilian>();
			Iterator it2 = wst.civilians.iterator();
			while (it2.hasNext())
			{
				Civilian civ = (Civilian) it2.next();
				if (!(civ.getPosition(world) instanceof Building))
					continue;
				Building b = (Building) civ.getPosition(world);
				if (!wst.savedHumanoids.contains(civ) && civ.getHP() > 0
						&& !b.getState().isBurning())
				{
					if (civ.getState().getPredictedDeadTime()[55] >= SimulatorsConstants.SIMULATING_TIME)
						m_victims.add(civ);
				}
			}
		}

		// With few urgent victims, the long-lived ones also compete for teams.
		if (m_victims.size() < 3)
		{
			m_victims.addAll(longLifeTimeCiv);
		}
		// Ascending death time; the simulations below hand out teams in this order.
		Collections.sort(m_victims, new civilianLifeComparator());

		// 以下模拟消防员救援过程，得到平民分配原则，若当前模拟所风华的消防员无法使所有平民救出
		// 则剔除救援时间小于给定周期的平民。如此循环直至所有消防员可以全部救出本周期给定的平民
		while (!m_victims.isEmpty())
		{
			// Each round simulates from scratch; a round that shows a death drops one civilian and
			// repeats, so the list shrinks until every civilian on it is saved.
			HashSet<Integer> saved = new HashSet<Integer>();
			// Every team counts here, not only the free ones in m_freeATs.
			int ATs = wst.ambulanceTeams.size();
			int index = 0;
			m_rescueBoundary = new HashMap<Human, Integer>();
			BinaryMinHeap simTasks = new BinaryMinHeap(40);
			int time = wst.getTime();
			boolean needReturn = true;
			// First pass: teams go to civilians in death-time order, arriving TIME_COST_ON_ROADS
			// cycles from now; the first civilian who cannot get all the teams it needs takes
			// whatever remain.
			while (ATs > 0 && index < m_victims.size())
			{
				while (saved.contains(m_victims.get(index).getID().getValue()))
					index++;
				Civilian civ = m_victims.get(index);
				CivilianSimulator cs;
				if (simTasks.containsKey(civ.getID().getValue()))
					cs = (CivilianSimulator) simTasks.get(civ.getID().getValue());
				else
					cs = new CivilianSimulator(civ, civ.getState()
							.getDeadTime());

				int numATNeeded = cs.getNumATNeeded(time + TIME_COST_ON_ROADS);

				if (numATNeeded <= ATs)
				{
					ATs -= numATNeeded;
					// 暂时简化假设消防员到达平民旁边需要4个周期
					cs.addATSkillful(numATNeeded, time + TIME_COST_ON_ROADS);

					if (simTasks.containsKey(cs.m_civ.getID().getValue()))
					{
						simTasks.decreaseKey(cs, cs.m_savedTime);
					} else
						simTasks.insert(cs);
					index++;
					saved.add(cs.m_civ.getID().getValue());
				} else
				{
					// not enough ATs left, other civilians cannot be saved
					cs.addATSkillful(ATs, time + TIME_COST_ON_ROADS);
					ATs = 0;

					if (simTasks.containsKey(cs.m_civ.getID().getValue()))
					{
						simTasks.decreaseKey(cs, cs.m_savedTime);
					} else
						simTasks.insert(cs);
				}
			}

			while (!simTasks.isEmpty())
			{
				CivilianSimulator csSaved = (CivilianSimulator) simTasks
						.deleteMin();
				// The earliest finisher is popped first; if even it misses the refuge deadline,
				// the round fails.
				if (csSaved.m_savedTime + TIME_COST_TO_REFUGE > csSaved.m_deadTime)
				{

					Civilian savedCiv = csSaved.m_civ;
					Civilian died = null;
					int maxBury = -100;
					for (int i = 0; i < m_victims.size(); i++)
					{
						Civilian c = m_victims.get(i);

						// Among civilians up to and including the failed one, the hardest to dig
						// is dropped, each on-spot team counting as 4 units less, and the earlier
						// one wins ties. Example: buriedness 40 with 2 teams there scores 32 and
						// is dropped ahead of buriedness 30 with none.
						if ((c.getBuriedness() - TIME_COST_ON_ROADS * c.getState().m_rescueATs) > maxBury)
						{
							maxBury = c.getBuriedness() - TIME_COST_ON_ROADS
									* c.getState().m_rescueATs;
							died = c;
						}

						if (c == savedCiv)
							break;
					}

					// let some civilian die
					m_victims.remove(died);
					needReturn = false;
					break;
				} else
				{
					// The saved civilian's whole team is freed at its finish time and passed to
					// the next unsaved civilians in list order, each arriving TIME_COST_ON_ROADS
					// cycles later.
					ATs = csSaved.m_numAT;
					saved.add(csSaved.m_civ.getID().getValue());
					// Slack example: death at 80 and finish at 60 give 80 - 60 - 5 = 15 cycles.
					m_rescueBoundary.put(csSaved.m_civ, csSaved.m_deadTime
							- csSaved.m_savedTime - TIME_COST_TO_REFUGE);

					// 本平民被救出后，剩余的消防员再去试图救出其他平民
					while (ATs > 0 && index < m_victims.size())
					{

						while (index < m_victims.size()
								&& saved.contains(m_victims.get(index).getID()
										.getValue()))
							index++;

						if (index == m_victims.size())
							break;

						Civilian civ = m_victims.get(index);

						CivilianSimulator cs;
						if (simTasks.containsKey(civ.getID().getValue()))
							cs = (CivilianSimulator) simTasks.get(civ.getID().getValue());
						else
							cs = new CivilianSimulator(civ, civ.getState()
									.getDeadTime());

						// Later arrivals use addAT, not addATSkillful, so teams already on the
						// spot count only in the first pass.
						int numATNeeded = cs.getNumATNeeded(csSaved.m_savedTime
								+ TIME_COST_ON_ROADS);
						if (numATNeeded <= ATs)
						{
							ATs -= numATNeeded;

							// same as before
							cs.addAT(numATNeeded, csSaved.m_savedTime
									+ TIME_COST_ON_ROADS);

							if (simTasks.containsKey(cs.m_civ.getID()
									.getValue()))
							{
								simTasks.decreaseKey(cs, cs.m_savedTime);
							} else
								simTasks.insert(cs);
							index++;
							saved.add(cs.m_civ.getID().getValue());
						} else
						{
							// not enough ATs left, other civilians cannot
							// be saved
							cs.addAT(ATs, csSaved.m_savedTime+TIME_COST_ON_ROADS);
							ATs = 0;

							if (simTasks.containsKey(cs.m_civ.getID().getValue()))
							{
								simTasks.decreaseKey(cs, cs.m_savedTime);
							} else
								simTasks.insert(cs);
						}
					}
				}
			}

			// Reached only when every popped civilian was saved in time.
			if (needReturn)
			{
				m_victims_backup = new ArrayList<Civilian>();
				m_victims_backup.addAll(m_victims);
				return;
			}
		}
	}

	/**
	 * 本方法更新所有平民的死亡时间，在后继的分配模块将会用到 被埋平民以4000血量假设死亡
	 */
	private void updateVictimDeadTime()
	{
		// Runs the same simulation as getRescueVictims, but a failing round drops nobody. It marks
		// one civilian by copying its death time into m_4kHpDeadTime and repeats; each round marks
		// a new civilian or ends, so the number of rounds is bounded by the list size.
		while (!m_victims.isEmpty())
		{
			Collections.sort(m_victims, new civilianLifeComparator());
			HashSet<Integer> saved = new HashSet<Integer>();
			int ATs = wst.ambulanceTeams.size();
			int index = 0;
			m_rescueBoundary = new HashMap<Human, Integer>();
			BinaryMinHeap simTasks = new BinaryMinHeap(40);
			int time = wst.getTime();
			boolean needReturn = true;
			while (ATs > 0 && index < m_victims.size())
			{
				while (saved.contains(m_victims.get(index).getID().getValue()))
					index++;

				Civilian civ = m_victims.get(index);
				CivilianSimulator cs;
				if (simTasks.containsKey(civ.getID().getValue()))
					cs = (CivilianSimulator) simTasks.get(civ.getID().getValue());
				else
					cs = new CivilianSimulator(civ, civ.getState()
							.getDeadTime());

				int numATNeeded = cs.getNumATNeeded(time + TIME_COST_ON_ROADS);
				if (numATNeeded <= ATs)
				{
					ATs -= numATNeeded;

					cs.addATSkillful(numATNeeded, time + TIME_COST_ON_ROADS);

					if (simTasks.containsKey(cs.m_civ.getID().getValue()))
					{
						simTasks.decreaseKey(cs, cs.m_savedTime);
					} else
						simTasks.insert(cs);
					index++;
					saved.add(cs.m_civ.getID().getValue());
				} else
				{
					// not enough ATs left, other civilians cannot be saved
					cs.addATSkillful(ATs, time + TIME_COST_ON_ROADS);
					ATs = 0;

					if (simTasks.containsKey(cs.m_civ.getID().getValue()))
					{
						simTasks.decreaseKey(cs, cs.m_savedTime);
					} else
						simTasks.insert(cs);
				}
			}

			while (!simTasks.isEmpty())
			{
				CivilianSimulator csSaved = (CivilianSimulator) simTasks.deleteMin();
				if (csSaved.m_savedTime + TIME_COST_TO_REFUGE > csSaved.m_deadTime)
				{

					Civilian savedCiv = csSaved.m_civ;
					Civilian died = null;
					int minBury = 1000;
					// Scans from the back of the list down to the failed civilian, skips marked
					// ones and marks the least buried; when all are already marked the loop ends,
					// and priorities are written as on success.
					for (int i = m_victims.size() - 1; i >= 0; i--)
					{
						Civilian c = m_victims.get(i);
						if (c.getState().m_4kHpDeadTime == c.getState()
								.getDeadTime())
							continue;

						if (c.getBuriedness() < minBury)
						{
							minBury = c.getBuriedness();
							died = c;
						}
						if (c == savedCiv)
							break;
					}

					if (died == null)
						break;
					died.getState().m_4kHpDeadTime = died.getState()
							.getDeadTime();
					needReturn = false;
					break;
				} else
				{
					ATs = csSaved.m_numAT;
					saved.add(csSaved.m_civ.getID().getValue());
					m_rescueBoundary.put(csSaved.m_civ, csSaved.m_deadTime
							- csSaved.m_savedTime - TIME_COST_TO_REFUGE);
					// 本平民被救出后，剩余的消防员再去试图救出其他平民
					while (ATs > 0 && index < m_victims.size())
					{
						while (index < m_victims.size()
								&& saved.contains(m_victims.get(index).getID()
										.getValue()))
							index++;
						if (index == m_victims.size())
							break;

						// Civilians first reached in this follow-up pass are simulated with
						// m_4kHpDeadTime as their death time, unlike in the first pass.
						Civilian civ = m_victims.get(index);

						CivilianSimulator cs;
						if (simTasks.containsKey(civ.getID().getValue()))
							cs = (CivilianSimulator) simTasks.get(civ.getID().getValue());
						else
							cs = new CivilianSimulator(civ, civ.getState().m_4kHpDeadTime);

						int numATNeeded = cs.getNumATNeeded(csSaved.m_savedTime
								+ TIME_COST_ON_ROADS);
						if (numATNeeded <= ATs)
						{
							ATs -= numATNeeded;
							// same as before

							cs.addAT(numATNeeded, csSaved.m_savedTime
									+ TIME_COST_ON_ROADS);

							if (simTasks.containsKey(cs.m_civ.getID().getValue()))
								simTasks.decreaseKey(cs, cs.m_savedTime);
							else
								simTasks.insert(cs);
							index++;
							saved.add(cs.m_civ.getID().getValue());
						} else
						{
							// not enough ATs left, other civilians cannot
							// be saved
							cs.addAT(ATs, csSaved.m_savedTime + TIME_COST_ON_ROADS);
							ATs = 0;

							if (simTasks.containsKey(cs.m_civ.getID().getValue()))
							{
								simTasks.decreaseKey(cs, cs.m_savedTime);
							} else
								simTasks.insert(cs);
						}
					}
				}
			}

			if (needReturn)
			{
				Collections.sort(m_victims, new civilianLifeComparator());
				// The rescue priority is the list position after sorting, so 0 is the civilian due
				// to die first; assignTargets and dealBoundary compare these numbers.
				for (int i = 0; i < m_victims.size(); i++)
				{
					m_victims.get(i).getState().setRescuePriority(i);
				}
				return;
			}
		}
	}

	// 更新平民附近正在救援平民的消防员数量
	private void updateRescueATs(Civilian c)
	{
		// A team counts when its position is the same entity object as the civilian's; teams with
		// no position are ignored.
		c.getState().m_rescueATs = 0;

		Iterator iter = wst.ambulanceTeams.iterator();
		while (iter.hasNext())
		{
			AmbulanceTeam at = (AmbulanceTeam) iter.next();
			if (at.getPosition(world) == null)
				continue;

			if (at.getPosition(world) == c.getPosition(world))
				c.getState().m_rescueATs++;
		}
	}

	/**
	 * 本方法检测消防员上次指定的平民是否仍然有效
	 * 
	 * param1 AmbulanceTeam at: 待检查的消防员
	 */

	private boolean checkLastAssign(AmbulanceTeam at)
	{
		// A previous target stays valid only if a path to it exists, its road length is below
		// 2147483, it is still a victim and it is not yet saved.
		Human civ = m_lastAssigned.get(at);

		if (civ == null)
			return false;

		int distance = 0;
		try
		{
			List<EntityID> path = search.breadthFirstSearch(at.getPosition(),
					civ.getPosition());
			for (EntityID id : path)
			{
				StandardEntity next;

				next = world.getEntity(id);

				if (next instanceof Road)
				{
					distance += ((Road) next).getState().getLength(world);
				}
			}
		} catch (Exception e)
		{
			// A failed path search invalidates the target.
			distance = (int) (Math.random() * 500);
			return false;
		}

		if (distance >= 2147483)
		{
			// 会导致消防员无法到达指定平民，取消该对应关系
			return false;
		}

		if (!m_victims.contains(civ))
			return false;

		if (wst.savedHumanoids.contains(civ))
			return false;
		return true;
	}

	/**
	 * Valid while the team has a second target that is still in m_victims.
	 */
	private boolean checkSecondAssign(AmbulanceTeam at)
	{
		// 需要确认second的分配逻辑，必须确保有first才会有other
		if (!m_secondAssign.containsKey(at))
			return false;
		Human civ = m_secondAssign.get(at);
		if (!m_victims.contains(civ))
			return false;
		return true;
	}

	/**
	 * 根据传入的分配情况获得指定的最近救援目标，并对分配情况模拟更新
	 * 
	 * param1 AmbulanceTeam at: 指定的消防员 param2 AssignSimulator as: 该更新模拟信息
	 */

	private Civilian getNearestTarget(AmbulanceTeam at, AssignSimulator as)
	{
		// Each civilian is ranked by road distance plus an urgency penalty; the lowest-ranked
		// civilian not marked saved in as wins, otherwise the lowest-ranked overall.
		Civilian result = null;
		HashSet<Human> saved = as.getSavedCiv();
		int minDist = Integer.MAX_VALUE;
		int minBest = Integer.MAX_VALUE;
		int time_simulation = 305;
		int time_urgent = 140;

		// Example: a 400000 by 300000 map gives 200, times 1.5 is 300, and coef is 300 / 140,
		// about 2.14 per cycle.
		int dist_half_map = Math.max(WorldState.mapWidth / 2000, WorldState.mapHeight / 2000);
		dist_half_map = (int) (dist_half_map * 1.5);
		double coef = dist_half_map / (double) time_urgent;
		Civilian best = null;
		for (Civilian civ : m_victims)
		{
			if (civ.getPosition(world) == null)
				continue;
			// A team with no position takes the first victim that has one.
			if (at.getPosition(world) == null)
				return civ;

			int distance = 0;
			try
			{
				List<EntityID> path = search.breadthFirstSearch(at.getPosition(),
								civ.getPosition());
				for (EntityID id : path) {
					StandardEntity next = world.getEntity(id);
					if (next instanceof Road)
					{
						distance += ((Road) next).getState().getLength(world);
					}
				}
			} catch (Exception e)
			{
				// Civilians whose path search throws are skipped.
				distance = (int) (Math.random() * 500);
				continue;
			}

			// Penalty: death after cycle 305 adds the half-map value plus 8 per buriedness unit;
			// death more than 140 cycles away adds the half-map value; otherwise the penalty is
			// coef times the cycles left, so a civilian dying in 70 cycles adds 150 on the example
			// map and the most urgent get the smallest penalty.
			if (civ.getState().getDeadTime() > time_simulation)
			{
				distance += dist_half_map + civ.getBuriedness() * 8;
			}
			else if (civ.getState().getDeadTime() > time_urgent + wst.getTime())
			{
				distance += dist_half_map;
			}
			else
			{
				double urgentDist = coef * (civ.getState().getDeadTime() - wst.getTime());
				distance += (int) urgentDist;
			}

			if (distance < minDist)
			{
				minDist = distance;
				result = civ;
			}
			if(!saved.contains(civ) && distance < minBest)
			{
				minBest = distance;
				best = civ;
			}
		}
		// minBest stays at Integer.MAX_VALUE when every candidate is marked saved; then the
		// nearest overall is returned, or null when no victim qualified.
		if(minBest < Integer.MAX_VALUE / 1200)
			return best;
		return result;
	}

	/**
	 * 本方法在完成平民危急性排序后，进行对所有消防员进行分配，使其可以均衡高效的完成平民救援。 该方法思想是先把消防员分配到离其最近的平民旁边，
	 * 再迭代调整分配
	 */

	public void assignTargets()
	{

		// 变量复原，便于重新计算死亡时间
		for (Civilian c : m_victims)
			c.getState().setDeadTime(c.getState().m_2ndDeadTime);

		// With no victims both maps are emptied; m_secondAssign is left as it is.
		if (m_victims.isEmpty())
		{
			m_lastAssigned = new HashMap<AmbulanceTeam, Human>();
			m_assign = new HashMap<AmbulanceTeam, Human>();
			return;
		}

		// Initial pass in wst.ambulanceTeams order: a still-valid last target, else a still-valid
		// second target, else the nearest. Each addAssign updates the saved set, so later teams
		// prefer civilians not yet covered.
		AssignSimulator assignInfo = new AssignSimulator(m_victims);
		Iterator it = wst.ambulanceTeams.iterator();
		while (it.hasNext())
		{

			AmbulanceTeam at = (AmbulanceTeam) it.next();
			if (checkLastAssign(at))
				assignInfo.addAssign(at, m_lastAssigned.get(at));
			// Other here are second assignation
			else if (checkSecondAssign(at))
				assignInfo.addAssign(at, m_secondAssign.get(at));
			else
			{
				Civilian target = getNearestTarget(at, assignInfo);
				assignInfo.addAssign(at, target);
			}
		}
		// Snapshot of the greedy result, used later to place the teams released by adjust and
		// dealWithSpecial.
		m_greedyAssign.putAll(assignInfo.getAssignation());

		boolean needIterate = true;

		HashSet saved = new HashSet();
		BinaryMinHeap simTasks = new BinaryMinHeap(40);
		int index = 0;

		int deadIndex = -1;
		while (needIterate)
		{
			// 检查有无死的，若有就统计其优先级，并删去所对应的消防员
			m_assignBoundary = new HashMap<Human, Integer>();
			saved = new HashSet();
			simTasks = new BinaryMinHeap(40);
			index = 0;
			// The simulation looks 5 cycles ahead: teams already on a civilian's spot start now
			// and the others start at now + 6.
			int time = wst.getTime() + 5;

			Iterator iter1 = assignInfo.getCivBeAssigned().keySet().iterator();
			while (iter1.hasNext())
			{
				Civilian civ = (Civilian) iter1.next();
				CivilianSimulator cs = new CivilianSimulator(civ, civ.getState()
						.getDeadTime());
				cs.addATSkillful(assignInfo.getCivBeAssigned().get(civ).value,
						time + 1);
				// Civilians who finish at least 6 cycles before death enter the saved set, so the
				// follow-up pass gives them no more teams; every civilian is pushed on the heap
				// either way.
				if (cs.m_savedTime + 5 < cs.m_deadTime)
				{
					saved.add(cs.m_civ);
					simTasks.insert(cs);
				} else
				{
					simTasks.insert(cs);
				}
			}

			boolean needReturn = true;
			while (!simTasks.isEmpty())
			{
				CivilianSimulator csSaved = (CivilianSimulator) simTasks
						.deleteMin();
				// The first popped civilian that misses its refuge deadline stops the round, and
				// its rescue priority becomes deadIndex.
				if (csSaved.m_savedTime + TIME_COST_TO_REFUGE > csSaved.m_deadTime)
				{
					// let some civilian die, remember its rescue priority
					deadIndex = csSaved.m_civ.getState().getRescuePriority();
					needReturn = false;
					break;
				} else
				{
					int ATs = csSaved.m_numAT;
					saved.add(csSaved.m_civ);

					/**
					 * the assign boundary indicates the time we give a
					 * civilian's surplus to others
					 */

					m_assignBoundary.put(csSaved.m_civ, csSaved.m_deadTime
							- csSaved.m_savedTime - TIME_COST_TO_REFUGE);

					// The follow-up pass walks m_victims in order, with index shared across pops,
					// so freed teams go to the most urgent civilians not yet saved.
					while (ATs > 0 && index < m_victims.size())
					{
						// 算法比较忠实按照平民危及性排序进行分配
						if (saved.contains(m_victims.get(index)))
						{
							index++;
							continue;
						}

						Civilian civ = m_victims.get(index);
						CivilianSimulator cs;
						if (simTasks.containsKey(civ.getID().getValue()))
							cs = (CivilianSimulator) simTasks.get(civ.getID().getValue());
						else
							cs = new CivilianSimulator(civ, civ.getState()
									.getDeadTime());

						int numATNeeded = cs.getNumATNeeded(csSaved.m_savedTime
								+ TIME_COST_ON_ROADS);
						if (numATNeeded <= ATs)
						{
							ATs -= numATNeeded;
							cs.addAT(numATNeeded, csSaved.m_savedTime
									+ TIME_COST_ON_ROADS);

							if (simTasks.containsKey(cs.m_civ.getID().getValue()))
								simTasks.decreaseKey(cs, cs.m_savedTime);
							else
								simTasks.insert(cs);

							index++;
							saved.add(cs.m_civ);
						} else
						{
							// not enough ATs left, other civilians cannot
							// be saved
							cs.addAT(ATs, csSaved.m_savedTime + TIME_COST_ON_ROADS);
							ATs = 0;

							if (simTasks.containsKey(cs.m_civ.getID().getValue()))
								simTasks.decreaseKey(cs, cs.m_savedTime);
							else
								simTasks.insert(cs);
						}
					}
				}
			}

			if (needReturn)
			{
				// On success the three adjustment passes run in this order, and m_lastAssigned
				// gets a fresh copy of the result.
				needIterate = false;
				assignInfo.dealBoundary();
				assignInfo.adjust();
				assignInfo.dealWithSpecial();
				m_assign = assignInfo.getAssignation();
				m_lastAssigned = new HashMap<AmbulanceTeam, Human>();

				Iterator it1 = m_assign.keySet().iterator();
				while (it1.hasNext())
				{
					AmbulanceTeam at = (AmbulanceTeam) it1.next();
					m_lastAssigned.put(at, m_assign.get(at));
				} // End while
			} else
			{
				// 开始删除一些平民，看是否可以保证其他平民能够可以被救援
				ArrayList<AmbulanceTeam> candiATs = new ArrayList<AmbulanceTeam>();
				ArrayList<Civilian> target = new ArrayList<Civilian>();

				// 寻找分配给优先级低于死亡平民的消防员
				for (AmbulanceTeam at : wst.ambulanceTeams)
				{
					// Candidates are the teams whose current target ranks after the dying
					// civilian.
					Civilian civ = (Civilian) assignInfo.getAssignation().get(at);
					if (civ == null)
						continue;
					if (civ.getState().getRescuePriority() > deadIndex)
						candiATs.add(at);
				}
				// No team can be moved, so the current assignment is finalized as in the success
				// branch even though a death remains.
				if (candiATs.size() == 0)
				{
					assignInfo.dealBoundary();
					assignInfo.adjust();
					assignInfo.dealWithSpecial();
					m_assign = assignInfo.getAssignation();
					m_lastAssigned = new HashMap<AmbulanceTeam, Human>();
					Iterator it1 = m_assign.keySet().iterator();
					while (it1.hasNext())
					{
						AmbulanceTeam at = (AmbulanceTeam) it1.next();
						m_lastAssigned.put(at, m_assign.get(at));
					}
					return;
				}

				// 缩减了计算规模，上个循环已经中断，今次循环必然也会死亡平民，因此只需要
				// 计算在平民死亡之前的删除就可以了
				for (int i = 0; i <= deadIndex; i++)
				{
					// Possible new targets are the first deadIndex + 1 victims in list order, the
					// positions updateVictimDeadTime turned into priorities.
					Civilian civ = m_victims.get(i);
					target.add(civ);
				}

				AmbulanceTeam bestAT = null;
				Civilian bestTarget = null;
				double bestScore = -10000;
				Iterator it1 = candiATs.iterator();
				while (it1.hasNext())
				{
					AmbulanceTeam at = (AmbulanceTeam) it1.next();
					Civilian civ = (Civilian) assignInfo.getAssignation().get(at);

					// Returns the nearest target not marked saved, as {ID value, distance}.
					int id_dist[] = getNearestCivilianInRange(at, target,
							assignInfo.getSavedCiv());

					int dist2 = 0;
					try
					{
						List<EntityID> path = search.breadthFirstSearch(at.getPosition(),
										civ.getPosition());
						for (EntityID id : path)
						{
							StandardEntity next = world.getEntity(id);

							if (next instanceof Road)
							{
								dist2 += ((Road) next).getState().getLength(world);
							}
						}
					} catch (Exception e)
					{
						// An unreachable current target counts as Integer.MAX_VALUE / 2000 away.
						dist2 = Integer.MAX_VALUE / 2000;
					}

					// Score is the current target's buriedness per assigned team divided by the
					// extra distance to the new target. Example: buriedness 30 with 3 teams and
					// 200 farther gives 0.05; buriedness 20 with 1 team and 100 farther gives 0.2,
					// so that second team moves.
					int distCost = id_dist[1] - dist2;
					double score = (double) civ.getBuriedness()
							/ (double) assignInfo.getCivBeAssigned().get(civ).value;
					score = score / distCost;
					// A negative score means the new target is nearer than the current one
					// (distCost < 0). It is replaced by 1000, so such a move ranks high. A score of
					// 0/0 (NaN) beats nothing, so the first AT is taken then and some AT always moves.
					if (score < 0)
						score = 1000;
					if (score > bestScore || bestAT == null)
					{
						bestScore = score;
						bestAT = at;
						bestTarget = (Civilian) world.getEntity(new EntityID(id_dist[0]));
					}
				}
				// One team moves per round, and the next round re-simulates with the new counts.
				assignInfo.remove(bestAT);
				assignInfo.addAssign(bestAT, bestTarget);
			}
		}
	}

	/**
	 * 本方法从分配信息的模拟结果中遴选出分配消防员数目过小的对象，这些消防员容易和其他被埋平民相互通信冲突
	 * 其为了减小再次分配救援平民中的通信冲突，我们需要先对其进行第二目标人员安排。 设计思想：
	 * 1)寻找某个平民的战斗力不足以使得其他平民在其优先级之前被救出。
	 * 2)删去某个战斗力大的平民，不会导致此平民死亡
	 * 3)以上基础上，是否可以安排一些备选救援平民让这些被分配人数较少的消防员有一些任务
	 */
	private void findATsNeedSecondAssign()
	{
		// 下面这一段是判断某个平民本来只需要4（例如）个消防员救，但分配了其他多余消防员的情况
		civilianNeedAt = new HashMap<Civilian, ArrayList>();
		atsNeedSecondAssign = new ArrayList();
		HashMap temp = new HashMap();
		temp.putAll(m_assign);
		Iterator it = m_assign.values().iterator();
		while (it.hasNext())
		{
			Civilian c = (Civilian) it.next();
			if (civilianNeedAt.containsKey(c))
				continue;
			// Teams are grouped by their current target, once per civilian.
			ArrayList atList = new ArrayList();
			Iterator it2 = temp.keySet().iterator();
			while (it2.hasNext())
			{
				AmbulanceTeam at = (AmbulanceTeam) it2.next();
				if (((Civilian) temp.get(at)) == c)
					atList.add(at);
			}
			civilianNeedAt.put(c, atList);

			// Example: 3 teams on the spot and buriedness 9 give 3 * 2 + 4 - 1 = 9 >= 9, so every
			// team assigned to that civilian is re-targeted.
			if (c.getState().m_rescueATs * 2 + TIME_COST_ON_ROADS -1 >= c.getBuriedness())
			{
				Iterator it3 = atList.iterator();
				while (it3.hasNext())
				{
					AmbulanceTeam at = (AmbulanceTeam) it3.next();
					atsNeedSecondAssign.add(at);
				}
			}
		}

		// for second assignation, maybe we should not try to save civilians that
		// burried a lot.
		Iterator it4 = civilianNeedAt.keySet().iterator();
		while (it4.hasNext())
		{
			Civilian c = (Civilian) it4.next();
			// This test is one unit looser than the one above: buriedness 10 with 3 teams on the
			// spot is removed from m_victims, yet its teams keep their targets. The removal lasts
			// until a getRescueVictims call after cycle 2 rebuilds the list.
			if (c.getState().m_rescueATs * 2 + TIME_COST_ON_ROADS >= c.getBuriedness())
			{
				m_victims.remove(c);
			}
		}
	}

	/**
	 * 为了提高消防员对相互通信的效率，这里安排消防员先不去救援被埋数量过少的平民，而 让其他被埋数量大的平民由多一些人去救援。
	 */
	public void assignSecondTarget()
	{
		// Rebuilt on each call; the next assignTargets call reads the result through
		// checkSecondAssign.
		m_secondAssign = new HashMap<AmbulanceTeam, Human>();
		findATsNeedSecondAssign();

		// If findATsNeedSecondAssign removed every victim, no second targets are set.
		if (m_victims.isEmpty())
			return;
		AssignSimulator assignInfo = new AssignSimulator(m_victims);

		// Unlisted teams keep their current target, so the nearest-target search below sees what
		// they already cover.
		Iterator it = m_assign.keySet().iterator();
		while (it.hasNext())
		{
			AmbulanceTeam at = (AmbulanceTeam) it.next();
			Human value = m_assign.get(at);
			if (!atsNeedSecondAssign.contains(at))
				assignInfo.addAssign(at, value);
		}
		Iterator it1 = atsNeedSecondAssign.iterator();
		while(it1.hasNext())
		{
			AmbulanceTeam at = (AmbulanceTeam) it1.next();
			Civilian civ = getNearestTarget(at, assignInfo);
			assignInfo.addAssign(at, civ);
		}

		// The same three passes as in assignTargets; dealBoundary reads the m_assignBoundary left
		// by assignTargets.
		assignInfo.dealBoundary();
		assignInfo.adjust();
		assignInfo.dealWithSpecial();

		Iterator it2 = assignInfo.m_assign.keySet().iterator();
		while (it2.hasNext())
		{
			AmbulanceTeam at = (AmbulanceTeam) it2.next();
			// Only listed teams take a second target; changes the passes made for other teams are
			// dropped.
			if (atsNeedSecondAssign.contains(at))
				m_secondAssign.put(at, assignInfo.m_assign.get(at));
		}
	}

	private int[] getNearestCivilianInRange(Human hum, List<Civilian> targets,
			HashSet<Human> excepts)
	{
		// Plain road distance with no urgency penalty; a failed path search counts as
		// Integer.MAX_VALUE / 2000, the same value that marks a distance as unusable below.
		Civilian result = null;
		int minDist = Integer.MAX_VALUE;
		int minBest = Integer.MAX_VALUE;
		Civilian best = null;

		for (Civilian civ : targets)
		{
			int distance = 0;
			try 
			{
				List<EntityID> path = search.breadthFirstSearch(hum.getPosition(),
						civ.getPosition());
				for (EntityID id : path)
				{
					StandardEntity next = world.getEntity(id);

					if (next instanceof Road)
					{
						distance += ((Road) next).getState().getLength(world);
					}
				}
			}
			catch (Exception e) 
			{
				distance = Integer.MAX_VALUE / 2000;
			}

			if (distance < minDist)
			{
				minDist = distance;
				result = civ;
			}
			if (!excepts.contains(civ))
			{
				if (distance < minBest)
				{
					minBest = distance;
					best = civ;
				}
			}
		}

		// The nearest civilian outside excepts wins if reachable; otherwise the nearest overall is
		// returned, and with an empty target list result is null, so the caught exception leaves
		// the ID as -1.
		if (minBest < Integer.MAX_VALUE / 2000)
		{
			int[] id_dist = new int[2];
			id_dist[0] = best.getID().getValue();
			id_dist[1] = minBest;
			return id_dist;
		} else
		{
			int id_dist[] = new int[2];
			try
			{
				id_dist[0] = result.getID().getValue();
			} catch (Exception e)
			{
				id_dist[0] = -1;
			}
			id_dist[1] = minDist;
			return id_dist;
		}
	}

	/**
	 * Mutable counter, so a count stored in a map changes in place without another put.
	 */
	private class IntValue
	{
		public int value;

		public IntValue(int v)
		{
			value = v;
		}
	}

	/**
	 * 模拟信息类，每次消防员和平民分配之后，都是用一个该类的对象去记录其信息
	 */
	private class AssignSimulator
	{
		/**
		 * This class's own team-to-target map; inside the class, m_assign means this field, not
		 * the outer one.
		 */
		private HashMap<AmbulanceTeam, Human> m_assign = new HashMap<AmbulanceTeam, Human>();
		/**
		 * Number of teams per target; an entry is removed when its count reaches 0.
		 */
		private HashMap<Human, IntValue> m_beAssigned = new HashMap<Human, IntValue>();
		/**
		 * Targets whose estimated finish leaves time for the refuge trip, or lies past cycle 305.
		 */
		private HashSet<Human> m_savedCiv = new HashSet<Human>();

		/**
		 * The civilian list is not used; every simulator starts empty.
		 */
		public AssignSimulator(List<Civilian> civs)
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

		// 添加对应消防员和分给他的平民给模拟分配机制中
		// 由于可能有两个Agent被在同一个平民（但不同的路上导致不同的状态合并,所以合并后对相应状态作修复）
		public void addAssign(AmbulanceTeam at, Human human)
		{
			// A null target, or one with no position, is ignored, so the team stays unassigned
			// here. Callers remove a team before giving it a new target, which keeps m_beAssigned
			// in step with m_assign.
			if (human == null
					|| human.getPosition(world) == null)
				return;
			
			m_assign.put(at, human);
			if (m_beAssigned.containsKey(human))
				m_beAssigned.get(human).value++;
			else
				m_beAssigned.put(human, new IntValue(1));

			// A civilian already marked saved stays marked when more teams join.
			if (m_savedCiv.contains(human))
				return;
			int atsAtSpot = 0;
			int atsAway = 0;
			// 只去考虑消防员是同一个的情况，这样只是考虑安全区域到达时间的一个最小值
			Iterator it = m_assign.keySet().iterator();
			while (it.hasNext())
			{
				AmbulanceTeam at1 = (AmbulanceTeam) it.next();
				Human civ = m_assign.get(at1);
				// Only entries for this same civilian are counted. at was put just above, so the
				// team is at least 1; bury / atsAtSpot is reached only with an AT on the spot.
				if (civ != human || civ == null || at1 == null || human == null)
					continue;
				if (at1.getPosition(world) == human.getPosition(world))
					atsAtSpot++;
				else
					atsAway++;
			}

			// Estimate: while bury is under 7 per on-spot team, the on-spot teams finish alone;
			// otherwise they dig alone for 7 cycles and then every assigned team joins. Example:
			// bury 30, 2 on the spot, 1 away: now + 7 + 16 / 3 + 1 = now + 13.
			int bury = human.getBuriedness();
			int saveTime = 0;
			if (bury < atsAtSpot * 7)
				saveTime = wst.getTime() + bury / atsAtSpot + 1;
			// 检查安全区是否允许最新的分配
			else
				saveTime = wst.getTime() + 7 + (bury - atsAtSpot * 7) / (atsAway + atsAtSpot) + 1;

			// Finish times past cycle 305 also count as saved, which makes getNearestTarget and
			// getNearestCivilianInRange favour other civilians.
			if (saveTime < ((Civilian) human).getState().getDeadTime()
					- TIME_COST_TO_REFUGE || saveTime > 305)
				m_savedCiv.add(human);
		}

		// 移动平民附近的某个消防员，这里存在动态的优化问题
		public void remove(AmbulanceTeam at)
		{
			// A team with no target is ignored.
			Civilian civ = (Civilian) m_assign.get(at);
			if (civ == null)
				return;
			m_assign.remove(at);
			m_beAssigned.get(civ).value--;
			if (m_beAssigned.get(civ).value <= 0)
				m_beAssigned.remove(civ);

			// The saved mark is recomputed from the teams that remain; with none left, the
			// civilian stays unmarked.
			if (m_savedCiv.contains(civ))
				m_savedCiv.remove(civ);

			int atsAtSpot = 0;
			int atsAway = 0;
			Iterator it = m_assign.keySet().iterator();
			while (it.hasNext())
			{
				AmbulanceTeam at1 = (AmbulanceTeam) it.next();
				Human civ1 = m_assign.get(at1);
				if (civ != civ1)
					continue;
				if (at1.getPosition(world) == civ.getPosition(world))
					atsAtSpot++;
				else
					atsAway++;
			}
			if (atsAtSpot + atsAway == 0)
				return;

			int bury = civ.getBuriedness();
			int saveTime = 0;
			if (bury < atsAtSpot * 7)
				saveTime = wst.getTime() + bury / atsAtSpot + 1;
			// 检查安全区是否允许最新的分配
			else
				saveTime = wst.getTime() + 7 + (bury - atsAtSpot * 7) / (atsAway + atsAtSpot) + 1;

			if (saveTime < civ.getState().getDeadTime()
					- TIME_COST_TO_REFUGE || saveTime > 305)
				m_savedCiv.add(civ);
		}

		/**
		 * 尝试处理将一个近死平民的平民从资源的消防员在转移给优先级较高的平民，
		 * 该方法用以迭代过程，每次收敛仅解决并转移一个平民
		 */
		public void dealBoundary()
		{

			Civilian bestTarget = null;
			// Candidates are civilians with slack below 7 cycles and no team at all; the one with
			// the least slack is chosen.
			int minMargin = TIME_COST_ON_ROADS * 2 - 1;

			Iterator it = m_assignBoundary.keySet().iterator();
			while (it.hasNext())
			{
				Civilian civ = (Civilian) it.next();
				int margin = m_assignBoundary.get(civ);
				if (m_beAssigned.containsKey(civ))
					continue;
				if (margin < minMargin)
				{
					minMargin = margin;
					bestTarget = civ;
				}
			}
			if (bestTarget == null)
				return;

			ArrayList<AmbulanceTeam> source = new ArrayList<AmbulanceTeam>();

			Iterator it1 = m_assign.keySet().iterator();
			while (it1.hasNext())
			{
				AmbulanceTeam at = (AmbulanceTeam) it1.next();
				Civilian civ = (Civilian) m_assign.get(at);
				// Teams whose target ranks after the chosen civilian may be moved.
				if (civ.getState().getRescuePriority() > bestTarget.getState()
						.getRescuePriority())
				{
					source.add(at);
				}
			}

			if (source.isEmpty())
				return;

			AmbulanceTeam bestAT = null;
			// Double.MIN_VALUE is the smallest positive double, so a team needs a positive score
			// to win, and a NaN score never wins.
			double bestScore = Double.MIN_VALUE;
			Iterator it2 = source.iterator();
			while (it2.hasNext())
			{
				AmbulanceTeam at = (AmbulanceTeam) it2.next();
				Human orgCiv = m_assign.get(at);
				if (orgCiv == null)
					continue;
				// Teams on a civilian with less than 15 cycles of slack, on an unburied civilian,
				// or with no path are left alone.
				if (m_rescueBoundary.get(orgCiv) != null
						&& m_rescueBoundary.get(orgCiv) < TIME_COST_TO_REFUGE * 3)
					continue;
				if (orgCiv.getBuriedness() == 0)
					continue;

				int dist = 0;
				try
				{
					List<EntityID> path = search.breadthFirstSearch(at.getPosition(),
							orgCiv.getPosition());
					for (EntityID id : path)
					{
						StandardEntity next = world.getEntity(id);

						if (next instanceof Road)
						{
							dist += ((Road) next).getState().getLength(world);
						}
					}
				} catch (Exception e)
				{
					dist = (int) (Math.random() * 500);
					continue;
				}

				// The way to the new target less the way to the current one, as in assignTargets.
				int distCost = -dist;
				try
				{
					List<EntityID> path = search.breadthFirstSearch(at.getPosition(),
									bestTarget.getPosition());
					for (EntityID id : path)
					{
						StandardEntity next = world.getEntity(id);
						if (next instanceof Road)
						{
							distCost += ((Road) next).getState().getLength(world);
						}
					}
				} catch (Exception e)
				{
					distCost = dist - (int) (Math.random() * 500);
					continue;
				}

				// Same score as in assignTargets: the current target's buriedness per team over
				// the extra distance, with 1000 when the new target is nearer.
				double score = (double) orgCiv.getBuriedness()
						/ (double) getCivBeAssigned().get(orgCiv).value;
				score = score / distCost;
				if (score < 0)
					score = 1000;
				if (score > bestScore)
				{
					bestScore = score;
					bestAT = at;
				}
			}

			if (bestAT == null)
				return;

			// At most one team moves per call.
			remove(bestAT);
			addAssign(bestAT, bestTarget);
		}

		// 自适应恢复那些距离指定平民超出正常位置的消防员

		/**
		 * 本方法遴选无法到达自己指定平民的消防员，将其恢复为贪心分配的目标；
		 * 并对被埋值为0却分配了多个消防员的平民，只保留距离最近的消防员，其余恢复为贪心分配的目标
		 */

		public void adjust()
		{
			// Teams with a path of 1073741 or more go back to their greedy target; when the path
			// search throws, a team is kept if Math.random() exceeds 0.7 and sent back otherwise.
			ArrayList<AmbulanceTeam> removeList = new ArrayList<AmbulanceTeam>();
			Iterator it = m_assign.keySet().iterator();

			while (it.hasNext())
			{
				AmbulanceTeam at = (AmbulanceTeam) it.next();
				Human civ = m_assign.get(at);
				try
				{
					List<EntityID> path = search.breadthFirstSearch(at.getPosition(),
							civ.getPosition());
					int distance = 0;

					for (EntityID id : path)
					{
						StandardEntity next;

						next = world.getEntity(id);

						if (next instanceof Road)
						{
							distance += ((Road) next).getState().getLength(world);
						}
					}

					if (distance < 1073741)
						continue;
				} catch (Exception e)
				{
					if (Math.random() > 0.7)
						continue;
				}
				removeList.add(at);
			}

			// All removals run before any re-add, so the re-adds see counts with every released
			// team already gone.
			for (int i = 0; i < removeList.size(); i++)
			{
				AmbulanceTeam at = removeList.get(i);
				remove(at);
			}

			for (int i = 0; i < removeList.size(); i++)
			{
				AmbulanceTeam at = removeList.get(i);
				// A team with no greedy target, or whose greedy target has no position, ends
				// unassigned.
				addAssign(at, m_greedyAssign.get(at));
			}

			/**
			 * 对过度分配的的对象，只保留相对距离近的消防员，让其他消防员释放出来 并配备到缺少人手的平民旁
			 */
			ArrayList<AmbulanceTeam> adjustAT = new ArrayList<AmbulanceTeam>();
			Iterator iter1 = getCivBeAssigned().keySet().iterator();
			while (iter1.hasNext())
			{
				Civilian civ = (Civilian) iter1.next();
				int power = getCivBeAssigned().get(civ).value;
				// A civilian with buriedness 0 needs no digging, so only the nearest of its teams
				// is kept; a team whose path search throws counts as Integer.MAX_VALUE / 2000
				// away.
				if (civ.getBuriedness() != 0 || power <= 1)
					continue;
				AmbulanceTeam bestAT = null;
				int minDist = Integer.MAX_VALUE;
				Iterator it2 = m_assign.keySet().iterator();
				while (it2.hasNext())
				{
					AmbulanceTeam at = (AmbulanceTeam) it2.next();
					if (m_assign.get(at) != civ)
						continue;
					int dist = 0;
					try
					{
						List<EntityID> path = search.breadthFirstSearch(at.getPosition(),
										civ.getPosition());
						for (EntityID id : path)
						{
							StandardEntity next = world.getEntity(id);

							if (next instanceof Road)
							{
								dist += ((Road) next).getState().getLength(world);
							}
						}
					} catch (Exception e)
					{
						dist = Integer.MAX_VALUE / 2000;
					}
					if (dist < minDist)
					{
						minDist = dist;
						bestAT = at;
					}
				}

				Iterator it21 = m_assign.keySet().iterator();
				while (it21.hasNext())
				{
					AmbulanceTeam at = (AmbulanceTeam) it21.next();
					if (m_assign.get(at) == civ && at != bestAT)
					{
						adjustAT.add(at);
					}
				}
			}

			Iterator iter2 = adjustAT.iterator();
			while (iter2.hasNext())
			{
				AmbulanceTeam at = (AmbulanceTeam) iter2.next();
				remove(at);
			}

			iter2 = adjustAT.iterator();
			while(iter2.hasNext())
			{
				AmbulanceTeam at = (AmbulanceTeam) iter2.next();
				addAssign(at, m_greedyAssign.get(at));
			}
		}

		/**
		 * 对于一些情况，分配信息不合理，不考虑平民的死亡情况，这部分任务直接留待消防员自己发挥。
		 * 但对于那种本来不需要帮助的平民，分配其多个消防员，这里保留其离最近的消防员，释放其余还给
		 * 大部队，让其发挥起应该的作用
		 */
		public void dealWithSpecial()
		{
			ArrayList<AmbulanceTeam> adjustAT = new ArrayList<AmbulanceTeam>();
			Iterator it = this.getCivBeAssigned().keySet().iterator();
			while(it.hasNext())
			{
				Civilian c = (Civilian)it.next();
				int ATs = this.getCivBeAssigned().get(c).value;
				// Same check as at the end of adjust and run after it, but teams whose path search
				// throws are skipped when finding the nearest; if every team is skipped, bestAT
				// stays null and all teams of that civilian are released.
				if(c.getBuriedness() != 0 || ATs <= 1)
				{
					continue;
				}

				AmbulanceTeam bestAT = null;
				int minDist = Integer.MAX_VALUE;
				Iterator it2 = m_assign.keySet().iterator();

				while(it2.hasNext())
				{
					AmbulanceTeam at = (AmbulanceTeam)it2.next();
					if(m_assign.get(at) != c)
						continue;

					int dist = 0;
					try 
					{
						List<EntityID> path = search.breadthFirstSearch(at.getPosition(),
								c.getPosition());
						for (EntityID id : path)
						{
							StandardEntity next = world.getEntity(id);
							if (next instanceof Road)
							{
								dist += ((Road) next).getState().getLength(world);
							}
						}
					}
					catch (Exception e) 
					{
						dist = (int) (Math.random() * 500);
						continue;
					}

					if (dist < minDist)
					{
						minDist = dist;
						bestAT = at;
					}
				}

				Iterator it21 = m_assign.keySet().iterator();
				while (it21.hasNext())
				{
					AmbulanceTeam at = (AmbulanceTeam) it21.next();
					if (m_assign.get(at) == c && at != bestAT)
						adjustAT.add(at);
				}
			}

			// As in adjust, every release is applied before teams are re-added to their greedy
			// targets.
			for(int i = 0;i < adjustAT.size();i++)
			{
				AmbulanceTeam at = adjustAT.get(i);
				this.remove(at);
			}

			for(int i = 0;i < adjustAT.size();i ++)
			{		
				AmbulanceTeam at = adjustAT.get(i);
				this.addAssign(at, m_greedyAssign.get(at));
			}
		}
	}

	/**
	 * Orders civilians by getDeadTime, earliest first; Collections.sort is stable, so ties keep
	 * their list order.
	 */
	private static class civilianLifeComparator implements Comparator
	{

		public civilianLifeComparator()
		{

		}

		public int compare(Object o1, Object o2)
		{
			Civilian civ1 = (Civilian) o1;
			Civilian civ2 = (Civilian) o2;
			double value1 = civ1.getState().getDeadTime();
			double value2 = civ2.getState().getDeadTime();
			if (value1 < value2)
				return -1;
			else if (value1 > value2)
				return 1;
			return 0;
		}
	}
}
