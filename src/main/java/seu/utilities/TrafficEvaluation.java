package seu.utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rescuecore2.misc.EntityTools;
import rescuecore2.misc.Pair;
import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.PoliceForce;
import rescuecore2.standard.entities.Refuge;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.standard.entities.StandardWorldModel;

import seu.states.WorldState;

public class TrafficEvaluation {
		/** The world model. */
		public final StandardWorldModel world;

		/** The agent's perception and global knowledge. */
		public final WorldState worldState;

		/**
		 * Distance bonus given to a police force for keeping the target it was
		 * assigned last time.
		 */
		private final int BASE_RATION;
		private final int MAP_RATE = 500;

		/** The targets assigned in the current step, mapped to their police force. */
		public HashMap<StandardEntity, PoliceForce> m_assign = new HashMap<StandardEntity, PoliceForce>();

		/** Secondary assignment of targets to police forces. */
		public HashMap<StandardEntity, PoliceForce> m_secondAssign = new HashMap<StandardEntity, PoliceForce>();

		/** The targets assigned in the last call of {@code assignTargets()}. */
		public HashMap<StandardEntity, PoliceForce> m_lastAssigned = new HashMap<StandardEntity, PoliceForce>();

		/** The police forces that are not buried, updated in {@code evaluate()}. */
		public List<PoliceForce> m_freePFs = new ArrayList<PoliceForce>();

		/** Blocked targets mapped to a time step. */
		protected HashMap<StandardEntity, Integer> blockedTargetMap = new HashMap<StandardEntity, Integer>();

		/** The targets accepted as blocked. */
		protected List<StandardEntity> blockedTargets = new ArrayList<StandardEntity>();

		/** The time of the world state when this evaluation was created. */
		private final int time;

		/** Divisor used when scaling {@code BASE_RATION} for large maps. */
		final int MAXN = 100;

		/**
		 * Instantiates a new Traffic evaluation.
		 * 
		 * @param world
		 *            the world
		 */
		public TrafficEvaluation(StandardWorldModel world) {
			this.worldState = world.getState();
			this.world = world;
			this.time = worldState.getTime();

			Pair<Integer, Integer> min = world.getWorldBounds().first();
			Pair<Integer, Integer> max = world.getWorldBounds().second();
			final int recx = max.first() - min.first();
			// (recx + recy) / 2000 is compared with MAP_RATE; e.g. recx + recy = 2,000,000 gives
			// 1000 > 500, so BASE_RATION = 35000 + 2000 / 100 = 35020.
			final int recy = max.second() - min.second();
			if (((recx + recy) / 2000) > MAP_RATE)
			{
				BASE_RATION = 35000+((recx + recy) / 1000)/ MAXN;				
			}
			else {
				BASE_RATION = 35000;
			}
		}

		/**
		 * Updates the free police forces and the checked areas.
		 */
		public void evaluate() {
			updateFreePFAndFinishedTargets();
		}

		// ////////////////////////////////////////////////////////////////////
		// Private Methods
		// ////////////////////////////////////////////////////////////////////

		/**
		 * Marks the areas where police forces stand as checked and collects the
		 * police forces that are not buried.
		 */
		private void updateFreePFAndFinishedTargets() {

			// Rebuilt on every call, so police forces removed by assignTargets() come back at the
			// next evaluate().
			m_freePFs = new ArrayList<PoliceForce>();

			for (StandardEntity e : world
					.getEntitiesOfType(StandardEntityURN.POLICE_FORCE)) {
				if (e instanceof PoliceForce) {

					PoliceForce pf = (PoliceForce) e;

					// A police force with no known position is neither marked nor counted as free.
					if (pf.getPosition() == null)
						continue;
					if (pf.getPosition(world) instanceof Area) {
						if (pf.getPosition(world) instanceof Building) {

							Building pos = (Building) pf.getPosition(world);
							pos.getState().setAreaChecked(true);
						} else if (pf.getPosition(world) instanceof Road) {

							Road pos = (Road) pf.getPosition(world);
							pos.getState().setAreaChecked(true);

						}
					}

					// Buriedness must be defined and exactly zero; an undefined value leaves the
					// police force out.
					if (pf.isBuriednessDefined()) {
						if (pf.getBuriedness() == 0) {
							m_freePFs.add(pf);
						}
					}

				}
			}
			// Sorting by ID gives a fixed order regardless of the world model's iteration order;
			// assignTargets() relies on it for ties.
			Collections.sort(m_freePFs, new EntityTools.IDComparator());
		}

		// ////////////////////////////////////////////////////////////////////
		// Assignment Methods
		// ////////////////////////////////////////////////////////////////////

		/**
		 * Assigns each free police force the nearest target not yet taken.
		 */
		public void assignTargets() {
			// A new map each call, so a target not re-chosen loses its police force.
			m_assign = new HashMap<StandardEntity, PoliceForce>();

			// No free police force: m_assign stays empty and m_lastAssigned keeps the previous
			// result.
			if (m_freePFs.isEmpty()) {
				return;
				
			}

			ArrayList<ArrayDistProperty> mainInfo = new ArrayList<ArrayDistProperty>();

			Iterator itp = m_freePFs.iterator();
			while (itp.hasNext()) {
				ArrayDistProperty arrayDist = new ArrayDistProperty();
				PoliceForce pf = (PoliceForce) itp.next();

				arrayDist.m_pf = pf;
				Iterator it = worldState.lockedByBlockadeAgentMap.values()
						.iterator();
				while (it.hasNext()) {
					Human blocked = (Human) it.next();
					if (blocked.getPosition(world) == null)
						continue;
					int dist = world.getDistance(blocked.getID(), pf.getID());
					// Keeping last step's target is favoured by BASE_RATION, which damps switching
					// between steps.
					if (m_lastAssigned.containsKey(blocked)
							&& m_lastAssigned.get(blocked) == pf)
						dist -= BASE_RATION;
					// Clamped to at least 1; e.g. 20000 - 35000 = -15000 becomes 1.
					if (dist <= 1) {
						dist = 1;
					}
					arrayDist.m_distArray.add(new DistProperty(blocked, dist));
				}

				// Buried agents inside a building already marked checked are skipped.
				for (Human bury : worldState.buriedAgents) {
					if (bury.getPosition(world) == null)
						continue;
					if (bury.getPosition(world) instanceof Building) {
						Building bldg = (Building) bury.getPosition(world);
						if(bldg.getState().getAreaChecked())
						{
							continue;
						}
					}

					int dist = world.getDistance(bury.getID(), pf.getID());
					if (m_lastAssigned.containsKey(bury)
							&& m_lastAssigned.get(bury) == pf)
						dist -= BASE_RATION;
					if (dist <= 1) {
						dist = 1;
					}
					arrayDist.m_distArray.add(new DistProperty(bury, dist));

					
				}
				for (Iterator it1 = world
						.getEntitiesOfType(StandardEntityURN.REFUGE).iterator(); it1
						.hasNext();) {
					Refuge rfg = (Refuge) it1.next();
					if (rfg.getState().getAreaChecked())
						continue;

					int dist = world.getDistance(rfg.getID(), pf.getID());
					if (m_lastAssigned.containsKey(rfg)
							&& m_lastAssigned.get(rfg) == pf)
						dist -= BASE_RATION;
					if (dist <= 1) {
						dist = 1;
					}
					// refuges are weighted as slightly closer
					arrayDist.m_distArray.add(new DistProperty(rfg, (int) (0.8 * dist)));
				}
				
				// A police force with no candidate gets no entry and so no assignment.
				if (arrayDist.m_distArray.isEmpty())
					continue;
				// Ascending, so index 0 is the nearest target and the fallbacks follow in order.
				Collections.sort(arrayDist.m_distArray);
				arrayDist.m_dist = arrayDist.m_distArray.get(0).m_dist;
				mainInfo.add(arrayDist);

			}
			// Greedy: the police force whose nearest target is closest chooses first. The sort is
			// stable, so equal distances keep the ID order.
			Collections.sort(mainInfo);
			while (mainInfo.size() > 0 && m_freePFs.size() > 0) {
				ArrayDistProperty arrayDist = mainInfo.get(0);
				Iterator it = arrayDist.m_distArray.iterator();
				while (it.hasNext()) {
					DistProperty pro = (DistProperty) it.next();
					// One police force per target; taken targets are passed over. If every
					// candidate is taken the police force gets nothing this step.
					if (!(m_assign.containsKey(pro.m_obj))) {
						// After assignment m_freePFs holds only the police forces left without a
						// target.
						m_freePFs.remove(arrayDist.m_pf);
						m_assign.put(pro.m_obj, arrayDist.m_pf);
						break;
					}
				}
				mainInfo.remove(0);

			}

			// m_lastAssigned gets its own map, separate from m_assign.
			HashMap<StandardEntity, PoliceForce> tmp = new HashMap<StandardEntity, PoliceForce>();
			for (Iterator it = m_assign.keySet().iterator(); it.hasNext();) {
				StandardEntity key = (StandardEntity) it.next();
				PoliceForce value = m_assign.get(key);
				tmp.put(key, value);
			}

			m_lastAssigned = tmp;
		}

		/**
		 * A target together with its distance to a police force.
		 */
		private class DistProperty implements Comparable {
			public StandardEntity m_obj;
			public int m_dist;

			public DistProperty(StandardEntity obj, int dist) {
				this.m_obj = obj;
				this.m_dist = dist;
			}

			/**
			 * Orders targets by ascending weighted distance.
			 */
			public int compareTo(Object o) {
				return Integer.compare(m_dist, ((DistProperty) o).m_dist);
			}
		}

		/**
		 * A police force with its candidate targets and the distance to the
		 * nearest one.
		 */
		private class ArrayDistProperty implements Comparable {
			PoliceForce m_pf;
			int m_dist;
			ArrayList<DistProperty> m_distArray = new ArrayList<DistProperty>();

			public ArrayDistProperty() {
			}

			/**
			 * Compares by m_dist, the nearest candidate distance, which is set before this sort is
			 * used.
			 */
			public int compareTo(Object arg0) {
				return Integer.compare(m_dist, ((ArrayDistProperty) arg0).m_dist);
			}

		}

	}
