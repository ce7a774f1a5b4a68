package seu.agent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import rescuecore2.messages.Command;
import rescuecore2.standard.components.StandardAgent;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.Refuge;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.messages.AKSpeak;

import seu.messages.CenterMessageManager;
import seu.states.RoadState;
import seu.utilities.AgentUtil;
import seu.utilities.Condition;

/**
 * Abstract centre agent class.
 * 
 */
public abstract class CentreAgent<E extends StandardEntity> extends
		StandardAgent<E> {
	@Override
	protected void postConnect() {
		super.postConnect();
	}

	/**
	 * This stays -1 until initialChannels picks a channel. It keeps -1 when no channel setup
	 * applies.
	 */
	public int speakChannel = -1;

	@Override
	public String toString() {
		return "centre";
	}

	/**
	 * Prepare this agent for action, the data preprocessing method for act,
	 * which contains update model, update self model, report needs.
	 */
	public void prepareForAct(Collection<Command> heard) {
		if (getTime() < agentIgnoreTime)
			return;

		// update the model with heard messages.
		try {
			// Errors are only logged, so modelState is still refreshed and reporting still runs.
			updateModel(heard);
		} catch (Exception e) {
			System.out.println(me() + "updateModel failed");
			e.printStackTrace();
		}

		// This is refreshed after heard messages are imported, so report() sees them.
		modelState = model.getState();

		// report something to us
		try {
			report();
		} catch (Exception e) {
			System.out.println("report failed");
			e.printStackTrace();
		}
	}

	public void act() {
	}

	/** Update the model with heard speaking messages. */
	private void updateModel(Collection<Command> heard) {
		for (Command next : heard) {
			if (next instanceof AKSpeak) {
				AKSpeak message = (AKSpeak) next;

				StandardEntity sender = (model)
						.getEntity(message.getAgentID());
				if (sender == me())
					continue; // ignore my own messages

				if (centerMessageManager != null) {
					centerMessageManager.importMessage(message.getContent(),
							getTime(), sender);
				}
			}
		}
	}

	/** Report needed informations. */
	protected void report() {
		// update center about new Burning Buildings
		for (Building b : modelState.updatedBuildings) {
			// Buildings 30000 or more away are not reported. This is the same value as
			// EXTINGUISHABLE_DISTANCE.
			if (model.getDistance(
					me(), b) > 30000)
				continue;
			if (b.getState().isUnburned())
				continue;

			if (centerMessageManager != null)
				centerMessageManager.reportFire(b);
			// The report time is updated even without a message manager.
			b.getState().report.update(getTime());
		}

		// report found civilians
		for (Civilian civ : modelState.foundVictimCivilianIC) {
			if (centerMessageManager != null)
				centerMessageManager.reportFoundCivilian(civ);

			civ.getState().report.update(getTime());
		}

		// update infomation for victim will help lots
		ArrayList<Civilian> victims = new ArrayList<Civilian>(
				modelState.updatedCivilians);
		// Civilians already reported as found are removed, so none is reported twice in one cycle.
		victims.removeAll(modelState.foundVictimCivilianIC);
		for (Civilian civ : victims) {
			if (civ.getPosition(model) instanceof Refuge)
				continue;

			if (centerMessageManager != null)
				centerMessageManager.reportVictim(civ);

			civ.getState().report.update(getTime());
		}

		// know roads
		for (Iterator i = modelState.updatedRoads.iterator(); i.hasNext();) {
			Road road = (Road) i.next();

			// limit repeated reports of clear roads
			if (road.getState().getCondition() == RoadState.CONDITION_PASSABLE) {
				if (road.getState().reportClear.getCount() > 1)
					continue;
				road.getState().reportClear.update(getTime());
			}

			// limit repeated reports of blocked roads
			if (road.getState().getCondition() == RoadState.CONDITION_BLOCKED) {
				if (road.getState().reportUnClear.getCount() > 1)
					continue;
				road.getState().reportUnClear.update(getTime());
			}

			if (centerMessageManager != null)
				centerMessageManager.reportRoad(road, road.getState()
						.getCondition());
		}

		// report empty buildings within visible distance
		List visibleBuildingsIC = IN_VISIBLE_DIST
				.extract(modelState.updatedBuildings);

		// Only buildings strictly closer than VISIBLE_DIST are checked. Each must also be known
		// empty and not yet reported as empty.
		for (Iterator iterator = visibleBuildingsIC.iterator(); iterator
				.hasNext();) {
			Building bldg = (Building) iterator.next();

			// limit repeated reports of empty buildings
			if (bldg.getState().emptyBuildingReport.getCount() > 1)
				continue;
			if (bldg.getState().isReportedAsEmpty())
				continue;

			if (!modelState.emptyBuildings.contains(bldg))
				continue;

			if (centerMessageManager != null) {
				centerMessageManager.reportEmptyBuilding(bldg);
			}
			bldg.getState().emptyBuildingReport.update(getTime());
			bldg.getState().report.update(getTime());
		}
	}

	/** The message manager for this center. */
	public CenterMessageManager centerMessageManager = null;

	/** objects those are in visible distance */
	final Condition IN_VISIBLE_DIST = new Condition() {
		// This equals SEE_DISTANCE in Constants.
		final int VISIBLE_DIST = Constants.SEE_DISTANCE;

		public boolean eval(Object obj) {
			if (obj instanceof StandardEntity) {
				if (AgentUtil.distance(CentreAgent.this.me(), (StandardEntity) obj) < VISIBLE_DIST) {
					return true;
				} else {
					return false;
				}
			} else {
				// Anything that is not an entity throws, so extract() must only be given entity
				// collections.
				throw new Error("Invalid Usage.");
			}
		}
	};
}
