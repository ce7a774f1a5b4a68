/*
 * Runs team-wide road-clearing assignment from a police office, and also rescue assignment when
 * the map has neither a fire station nor an ambulance centre, and broadcasts the results.
 * postConnect builds the evaluators. Each turn think calls prepareForAct and then act.
 * prepareForAct sets up channels on the first active turn, runs the evaluators, queues their
 * assignments as reports on the shared CenterMessageManager, and speaks the packed bytes on
 * speakChannel. Without a manager the evaluations still run but nothing is sent.
 */
package seu.agent;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;

import rescuecore2.messages.Command;
import rescuecore2.standard.entities.AmbulanceTeam;
import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.PoliceForce;
import rescuecore2.standard.entities.PoliceOffice;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.worldmodel.ChangeSet;

import seu.messages.CenterMessageManager;
import seu.utilities.AmbulanceEvaluation;
import seu.utilities.TrafficEvaluation;

public class PoliceOfficeAgent extends CentreAgent<PoliceOffice> {
	protected AmbulanceEvaluation ambulanceEvaluation = null;
	protected TrafficEvaluation policeEvaluation = null;
	
	@Override
	protected void postConnect() {
		super.postConnect();
		// Clearing evaluation is always built here, so it runs every active turn.
		policeEvaluation = new TrafficEvaluation(model);
		// Rescue evaluation is built only when both a fire station and an ambulance centre are
		// absent.
		if(model.getEntitiesOfType(StandardEntityURN.FIRE_STATION).isEmpty()
				&& model.getEntitiesOfType(StandardEntityURN.AMBULANCE_CENTRE).isEmpty())
			ambulanceEvaluation = new AmbulanceEvaluation(model);
	}
	
	@Override
	protected void think(int time, ChangeSet changed, Collection<Command> heard) {
		prepareForAct(time, changed, heard);
		act();
	}
	
	public  void prepareForAct(int time,  ChangeSet changed, Collection<Command> heard) {

		// Turns before agentIgnoreTime do nothing, and channel setup happens on exactly that turn,
		// so it runs once.
		if (time < agentIgnoreTime)
			return;
		if(time == agentIgnoreTime){
			// A setup failure is logged and the turn continues; with no manager created, reporting
			// is skipped.
			try {
				initialChannels(time);
			} catch (Exception e) {
				System.out.println(me()+" initialChannel failed");
				e.printStackTrace();
			}
		}
		// Runs the base step on heard commands before the evaluations.
		super.prepareForAct(heard);
		if (this.ambulanceEvaluation != null) {
			this.ambulanceEvaluation.evaluateForRescue();
			this.sendATAssigns();
		}
		if (this.policeEvaluation != null) {
			// The order matters: evaluate, then assignTargets, then sendPFAssigns, which reads
			// policeEvaluation.m_assign.
			this.policeEvaluation.evaluate();
			this.policeEvaluation.assignTargets();
			this.sendPFAssigns();
		}
		try {
			// Queued reports are packed and spoken on speakChannel; failures are logged rather
			// than ending the turn.
			if (this.centerMessageManager != null) {
				this.centerMessageManager.sendMessages();
				this.sendSpeak(time, this.speakChannel, this.centerMessageManager.getMessageBytes());
			}
		} catch (Exception e) {
			System.out.println(me()+" sendMessage failed");
			e.printStackTrace();
		}
	}
	@Override
	public void act(){
		super.act();
	}

	// Picks the speak channel from the available channel count; with only two channels just the first police office speaks.
	protected void initialChannels(int time) {
		// When useSpeak is false or channelCount is 1 or less, no manager exists and nothing is
		// reported.
		if (this.useSpeak)
			if (this.model.getState().channelCount > 3) {
				this.sendSubscribe(time, 1, 2);
				this.speakChannel = 3;
				this.centerMessageManager = new CenterMessageManager(this.model, this.me().getID());
			} else if (this.model.getState().channelCount > 2) {
				this.sendSubscribe(time, 1, 2);
				this.speakChannel = 1;
				this.centerMessageManager = new CenterMessageManager(this.model, this.me().getID());
			} else if (this.model.getState().channelCount > 1) {
				// This is an identity check against the first listed police office; every other
				// office stays silent.
				if (this.model.getState().policeOffices.get(0) == this.me()) {
					this.sendSubscribe(time, 1);
					this.speakChannel = 1;
					this.centerMessageManager = new CenterMessageManager(this.model, this.me().getID());
				}
			}
	}

	private void sendATAssigns() {
		// The configured ignore period is checked again here, reading config each call.
		if(getTime() < config.getIntValue("kernel.agents.ignoreuntil"))
			return;
		if (this.centerMessageManager != null) {
			// First assignments carry flag 1 and entries of m_secondAssign carry 0; null teams or
			// targets are skipped.
			Iterator it = this.ambulanceEvaluation.m_assign.keySet().iterator();
			while (it.hasNext()) {
				AmbulanceTeam at = (AmbulanceTeam) it.next();
				Human target = this.ambulanceEvaluation.m_assign.get(at);
				if (at != null && target != null)
					this.centerMessageManager.reportAssignedRescueTargets(target, at, 1);
			}
			it = this.ambulanceEvaluation.m_secondAssign.keySet().iterator();
			while (it.hasNext()) {
				AmbulanceTeam at = (AmbulanceTeam) it.next();
				Human target = this.ambulanceEvaluation.m_secondAssign.get(at);
				if (at != null && target != null)
					this.centerMessageManager.reportAssignedRescueTargets(target, at, 0);
			}
		}
	}

	private void sendPFAssigns() {
		if (this.centerMessageManager != null) {
			Iterator it = this.policeEvaluation.m_assign.keySet().iterator();
			while (it.hasNext()) {
				StandardEntity real = (StandardEntity) it.next();
				StandardEntity pos = null;
				Area mlo = null;
				// A Human key maps to its Area position, or to its carrier's position when it is
				// inside another Human; any other key is cast to Area.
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
				PoliceForce pf = this.policeEvaluation.m_assign.get(real);
				// Unresolved areas or missing police forces are not reported.
				if (mlo != null && pf != null) {
					this.centerMessageManager.reportAssignedClearTargets(mlo, pf, true);
				}
			}
		}
	}

	
	@Override
	public String toString()
	{
		return "PoliceOffice";
	}

	@Override
	protected EnumSet<StandardEntityURN> getRequestedEntityURNsEnum() {
		return EnumSet.of(StandardEntityURN.POLICE_OFFICE);
	}
}
