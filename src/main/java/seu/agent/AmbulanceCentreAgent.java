package seu.agent;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;

import rescuecore2.messages.Command;
import rescuecore2.standard.entities.AmbulanceCentre;
import rescuecore2.standard.entities.AmbulanceTeam;
import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.PoliceForce;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.worldmodel.ChangeSet;

import seu.messages.CenterMessageManager;
import seu.utilities.AmbulanceEvaluation;
import seu.utilities.TrafficEvaluation;

/**
 * AmbulanceCentre agent, which plans rescue tasks and dispatches commands to AT
 * and PF agents.
 * 
 */
public class AmbulanceCentreAgent extends CentreAgent<AmbulanceCentre> {
	protected AmbulanceEvaluation ambulanceEvaluation = null;
	protected TrafficEvaluation policeEvaluation = null;

	/**
	 * Initialization things.
	 */
	protected void postConnect() {
		super.postConnect();

		// create ambulance assign plan
		ambulanceEvaluation = new AmbulanceEvaluation(this.model);

		// The police clearing plan is built only on maps with no fire station and no police
		// office at all. Otherwise policeEvaluation stays null and its step is skipped every
		// cycle.
		if (this.model.getEntitiesOfType(
				StandardEntityURN.FIRE_STATION).isEmpty()
				&& this.model.getEntitiesOfType(
						StandardEntityURN.POLICE_OFFICE).isEmpty()) {
			// create police assign plan if we haven't fire stations and police
			// offices.
			policeEvaluation = new TrafficEvaluation(this.model);
		}
	}

	/**
	 * The main method of AmbulanceCentreAgent, which would load the rescue
	 * assignment plan and plan clear task.
	 */
	@Override
	protected void think(int time, ChangeSet changed, Collection<Command> heard) {
		prepareForAct(time, changed, heard);
		act();
	}

	/**
	 * The data preprocessing method for act(), which contains update model,
	 * update self, report needs, generate assignment plans and send messages.
	 */
	public void prepareForAct(int time, ChangeSet changed,
			Collection<Command> heard) {
		// Before the ignore time ends the centre does nothing. Channel setup runs once, on the
		// exact cycle the ignore time ends.
		if (time < agentIgnoreTime)
			return;

		if (time == agentIgnoreTime) {
			// A failure here is only logged, so the cycle continues. It then runs with no message
			// manager, and nothing is spoken.
			try {
				initialChannels(time);
			} catch (Exception e) {
				System.out.println(me() + " initialChannel failed");
				e.printStackTrace();
			}
		}

		// basic preparation
		super.prepareForAct(heard);

		// prepare ambulance assignment
		if (ambulanceEvaluation != null) {
			// The evaluation runs before sending, so the messages carry this cycle's assignments.
			ambulanceEvaluation.evaluateForRescue();
			sendATAssigns();
		}

		if (policeEvaluation != null) {
			// Returning here also skips the sendMessages and sendSpeak step at the end of this
			// method for this cycle.
			if (time < config.getIntValue("kernel.agents.ignoreuntil")) { // prevent
				// sending
				// too
				// many
				// messages
				// to
				// clear,
				// when
				// ignore
				// agent
				// command
				// is
				// working
				return;
			}

			policeEvaluation.evaluate();
			policeEvaluation.assignTargets();

			sendPFAssigns();
		}

		// send out messages
		try {
			// The manager is created only in initialChannels. It stays null when speaking is off
			// or there are too few channels, and then nothing is sent.
			if (centerMessageManager != null) {
				centerMessageManager.sendMessages();
				sendSpeak(time, speakChannel, centerMessageManager
						.getMessageBytes());
			}
		} catch (Exception e) {
			System.out.println(me() + " sendMessage failed");
			e.printStackTrace();
		}
	}

	/**
	 * CentreAgent.act() is empty, so this currently does nothing.
	 */
	public void act() {
		super.act();
	}

	/**
	 * Set up say/listen channels depending on the number of available
	 * channels.
	 * 
	 * @param time
	 */
	protected void initialChannels(int time) {
		if (useSpeak == false)
			return;

		// Example: 4 channels means listen on 1 and 2 and speak on 3. With 3 channels it listens
		// on 1 and 2 and speaks on 1.
		if (this.model.getState().channelCount > 3) {
			sendSubscribe(time, 1, 2);
			speakChannel = 3;

			centerMessageManager = new CenterMessageManager(this.model, me()
					.getID());
		} else if (this.model.getState().channelCount > 2) {
			sendSubscribe(time, 1, 2);
			speakChannel = 1;

			centerMessageManager = new CenterMessageManager(this.model, me()
					.getID());
		}

		// only listen to first channel
		else if (this.model.getState().channelCount > 1
				&& modelState.ambulanceCenters.get(0) == me()) {
			sendSubscribe(time, 1);
			speakChannel = 1;

			centerMessageManager = new CenterMessageManager(this.model, me()
					.getID());
		}
	}

	/** Send AmbulanceTeamAssignedRescueTargets message. */
	private void sendATAssigns() {
		// prevent sending too many messages to ATs, when ignore agent command
		// is working
		if (getTime() < config.getIntValue("kernel.agents.ignoreuntil"))
			return;

		if (centerMessageManager != null) {
			// Entries with a null team or null target are skipped. Primary assignments go out with
			// 1, second assignments with 0.
			for (Iterator it = ambulanceEvaluation.m_assign.keySet().iterator(); it
					.hasNext();) {
				AmbulanceTeam at = (AmbulanceTeam) it.next();
				Human target = ambulanceEvaluation.m_assign.get(at);

				if (at == null || target == null)
					continue;

				centerMessageManager.reportAssignedRescueTargets(target, at, 1);
			}

			for (Iterator it = ambulanceEvaluation.m_secondAssign.keySet()
					.iterator(); it.hasNext();) {
				AmbulanceTeam at = (AmbulanceTeam) it.next();
				Human target = ambulanceEvaluation.m_secondAssign.get(at);

				if (at == null || target == null)
					continue;

				centerMessageManager.reportAssignedRescueTargets(target, at, 0);
			}
		}
	}

	/** Send PoliceForceAssignedClearTargets message. */
	private void sendPFAssigns() {
		if (centerMessageManager != null) {
			// Keys may be Humans or Areas. A human standing inside another human is located
			// through that carrier's position. Any other non-Human key is cast straight to Area.
			for (Iterator it = policeEvaluation.m_assign.keySet().iterator(); it
					.hasNext();) {
				StandardEntity real = (StandardEntity) it.next();
				StandardEntity pos = null;
				Area mlo = null;

				if (real instanceof Human) {
					pos = ((Human) real).getPosition(this.model);
					if (pos instanceof Area) {
						mlo = (Area) pos;
					} else if (pos instanceof Human) {
						mlo = (Area) ((Human) pos).getPosition(this.model);
					}
				} else {
					mlo = (Area) real;
				}

				PoliceForce pf = policeEvaluation.m_assign.get(real);

				if (mlo == null || pf == null)
					continue;

				centerMessageManager.reportAssignedClearTargets(mlo, pf, true);
			}
		}
	}

	@Override
	/**
	 * Get entities this agent is responsible for.
	 */
	protected EnumSet<StandardEntityURN> getRequestedEntityURNsEnum() {
		return EnumSet.of(StandardEntityURN.AMBULANCE_CENTRE);
	}

	@Override
	public String toString() {
		return "AmbulanceCentre";
	}

}
