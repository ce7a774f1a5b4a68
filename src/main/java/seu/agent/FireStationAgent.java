/*
 * Runs team-wide assignment for rescue and road clearing from a fire station, and broadcasts the
 * result, but only for the kinds of centre that are missing from the map. postConnect decides
 * which evaluators exist. Each turn think calls prepareForAct and then act. prepareForAct sets up
 * channels on the first active turn. It then runs each evaluator present, turns its assignment
 * maps into queued reports on the shared CenterMessageManager, and speaks the packed bytes on
 * speakChannel. When no manager was created, the evaluations still run but nothing is reported or
 * sent.
 */
package seu.agent;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;

import rescuecore2.messages.Command;
import rescuecore2.standard.entities.AmbulanceTeam;
import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.FireStation;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.PoliceForce;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.worldmodel.ChangeSet;

import seu.messages.CenterMessageManager;
import seu.utilities.AmbulanceEvaluation;
import seu.utilities.TrafficEvaluation;

public class FireStationAgent extends CentreAgent<FireStation> {
	protected AmbulanceEvaluation ambulanceEvaluation = null;
	protected TrafficEvaluation policeEvaluation = null;
	
	@Override
	protected void postConnect() {
		super.postConnect();
		// The clearing evaluator is built only when the map has no police office, so this station
		// takes over that assignment. Otherwise it stays null and is skipped every turn.
		if(model.getEntitiesOfType(StandardEntityURN.POLICE_OFFICE).isEmpty())
			policeEvaluation = new TrafficEvaluation(model);
		// Rescue evaluation likewise exists only when there is no ambulance centre.
		if(model.getEntitiesOfType(StandardEntityURN.AMBULANCE_CENTRE).isEmpty())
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
			// A setup failure is logged and the turn goes on; if no manager was created, all
			// reporting below is skipped.
			try {
				initialChannels(time);
			} catch (Exception e) {
				System.out.println(me()+" initialChannel failed");
				e.printStackTrace();
			}
		}
		// Runs the base step on this turn's heard commands before any evaluation.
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
			// Reports queued above are packed by sendMessages and spoken on speakChannel; any
			// failure is logged instead of ending the turn.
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

	// Picks the speak channel from the available channel count; with only two channels just the first fire station speaks.
	protected void initialChannels(int time) {
		// When useSpeak is false or channelCount is 1 or less, no manager is created and this
		// centre never reports.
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
				// This is an identity comparison with the first listed fire station; every other
				// station gets no manager.
				if (this.model.getState().fireStations.get(0) == this.me()) {
					this.sendSubscribe(time, 1);
					this.speakChannel = 1;
					this.centerMessageManager = new CenterMessageManager(this.model, this.me().getID());
				}
			}
	}

	private void sendATAssigns() {
		// The ignore period is read from config on every call, in addition to the check in
		// prepareForAct.
		if(getTime() < config.getIntValue("kernel.agents.ignoreuntil"))
			return;
		if (this.centerMessageManager != null) {
			// First assignments are reported with flag 1 and entries of m_secondAssign with 0;
			// pairs with a null team or target are skipped.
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
				// Each key is turned into an Area. For a Human this is its position, or, when it
				// sits inside another Human such as a loaded civilian, that carrier's position.
				// Any other key is cast to Area directly.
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
				// Keys whose position resolved to neither kind leave mlo null and are not
				// reported.
				if (mlo != null && pf != null) {
					this.centerMessageManager.reportAssignedClearTargets(mlo, pf, true);
				}
			}
		}
	}

	
	@Override
	public String toString()
	{
		return "FireStation";
	}

	@Override
	protected EnumSet<StandardEntityURN> getRequestedEntityURNsEnum() {
		return EnumSet.of(StandardEntityURN.FIRE_STATION);
	}
	
}
