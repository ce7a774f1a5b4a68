package seu.messages;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

import seu.utilities.AgentUtil;

/**
 * Agent-side manager: every report is queued on messagesToCenters, and sendMessages decides
 * whether that queue is cleared after sending.
 */
public class AgentMessageManager extends MessageManager {

    public AgentMessageManager(StandardWorldModel w, EntityID me) {
        super(w, me);
    }

    /**
     * This method imports a received message and parses it. Messages sent by this agent itself are ignored.
     *
     * @param msg  The received message.
     * @param time The time the message has received.
     * @param from The agent that sent the message.
     */
    public void importMessage(byte[] msg, int time, StandardEntity from) {
        if (from == null)
            return;
        if (from.getID().equals(selfId))
            return;
        parseMessage(msg, time, from, false);
    }

    /**
     * This method sends the queued messages and prepares the lists for the next cycle.
     */
    public void sendMessages() {
        // With no centers, both queues are emptied after sending, so nothing carries over to the
        // next cycle.
        if (noCenters == 0) {
            if (!messagesToCenters.isEmpty())
                sendMessages(0, messagesToCenters);

            // messages for next cycle
            clearForNextCycle();
            messagesToAgents.clear();
            messagesToCenters.clear();
        }

        else {
            // Agent-bound messages are merged into the center queue so both go out in one
            // sendMessages call.
            messagesToCenters.addAll(messagesToAgents);
            if (!messagesToCenters.isEmpty())
                sendMessages(0, messagesToCenters);

            // messages for next cycle
            incrementDelayedMessageLife(messagesToCenters);
            // messagesToCenters is not cleared in this branch, so its messages stay queued, with
            // their life incremented, into the next cycle.
            clearForNextCycle();
            messagesToAgents.clear();
        }
    }

    /**
     * This method creates a message containing information about a newly found victim(the one that the agent is aware of).
     *
     * @param civ Civilian that the current agent have found.
     */
    public void reportFoundCivilian(Human civ) {
        if (civ == null || civ.getPosition(world) == null)
            return;
        SEUMessage message = new FoundCivilianMessage(civ);
        messagesToCenters.add(message);
    }

    /**
     * This method creates a message containing information about each newly found civilian.
     *
     * @param civs Civilians that the current agent have found.
     */
    public void reportFoundCivilian(Collection civs) {
        // Every element must be a Civilian or the cast throws. Unlike the single-civilian
        // overload, there is no null or position check here.
        Iterator it = civs.iterator();
        while (it.hasNext()) {
            Civilian c = (Civilian) it.next();
            SEUMessage message = new FoundCivilianMessage(c);
            messagesToCenters.add(message);
        }
    }

    /**
     * This method creates a message containing information about a newly found victim that needs to be rescued.
     *
     * @param victim Civilian that need to be rescued.
     */
    public void reportVictim(Human victim) {
        // This checks the position id, not the resolved entity as reportFoundCivilian does.
        if (victim == null || victim.getPosition() == null)
            return;
        SEUMessage message = new VictimMessage(victim);
        messagesToCenters.add(message);
    }

    /**
     * This method creates a message containing information about a newly found victim that needs to be rescued.
     *
     * @param victim Civilian that need to be rescued.
     * @param pos    The victim's position; nothing is reported if it is null.
     */
    public void reportVictim(Human victim, Area pos) {
        if (victim == null || pos == null)
            return;
        SEUMessage message = new VictimMessage(victim, pos);
        messagesToCenters.add(message);
    }

    /**
     * This method creates a fire message for the given building together with the index of the reporting agent.
     *
     * @param building the burning building.
     */
    public void reportFire(Building building) {
        if (building != null) {
            // The reporter is encoded as this agent's index in worldState.agents. indexOf yields
            // -1 if the agent is absent.
            SEUMessage message = new FireMessage(world, building, worldState.agents.indexOf(world.getEntity(selfId)));
            messagesToCenters.add(message);
        }
    }

    /**
     * @param building is a set of buildings, a fire message is created for each one of them.
     */
    public void reportFire(Collection<Building> building) {
        // Unlike the single overload, elements are not null-checked.
        Iterator<Building> iterator = building.iterator();
        while (iterator.hasNext()) {
            Building b = iterator.next();
            SEUMessage message = new FireMessage(world, b, worldState.agents.indexOf(world.getEntity(selfId)));
            messagesToCenters.add(message);
        }
    }

    /**
     * This method creates a message containing a road's info and transmits it.
     *
     * @param road      the reported road.
     * @param condition Road's condition.
     */
    public void reportRoad(Road road, int condition) {
        if (road != null) {
            SEUMessage message = new RoadMessage(road, condition);
            messagesToCenters.add(message);
        }
    }

    /*
     * This method creates a message containing information about an empty building and transmits it.
     */
    public void reportEmptyBuilding(Building building) {
        if (building != null) {
            SEUMessage message = new EmptyBuildingMessage(building);
            messagesToCenters.add(message);
        }
    }

    /**
     * This method creates a message containing information about an empty building and transmits it.
     *
     * @param buildings is a set of areas, a message is created for each one of them that is a building.
     */
    public void reportEmptyBuilding(Collection buildings) {
        Iterator iterator = buildings.iterator();
        while (iterator.hasNext()) {
            // Every element must be an Area or the cast throws. Non-building areas are skipped
            // silently.
            Area b = (Area) iterator.next();
            if (b instanceof Building) {
                SEUMessage message = new EmptyBuildingMessage((Building) b);
                messagesToCenters.add(message);
            }
        }
    }

    /**
     * This method reports the position of the given agent. If the agent is inside another human, that human's position is used.
     *
     * @param hum The agent that we want to report its position.
     */
    public void reportPosition(Human hum) {
        if (hum == null || hum.getPosition(world) == null)
            return;

        StandardEntity pos = hum.getPosition(world);
        // A human inside another human, such as one being carried, reports its carrier's position.
        // Only one level is resolved, and the result must be an Area for the cast below.
        if (pos instanceof Human)
            pos = ((Human) pos).getPosition(world);
        // Always true for positions reported through this method.
        boolean isOPHead = true;
        SEUMessage message = new PositionMessage((Area) pos, worldState.agents.indexOf(world.getEntity(selfId)), isOPHead);
        messagesToCenters.add(message);
    }

    /**
     * This method reports a civilian that was heard but not seen.
     *
     * @param civilian      the heard civilian.
     * @param position      the area the civilian is assumed to be in.
     * @param positionExtra additional position information.
     */
    public void reportHeardCivilian(Civilian civilian, Area position, int positionExtra) {
        // No null checks: civilian and position go into the message as given.
        SEUMessage message = new HeardCivilianMessage(civilian, position, positionExtra);
        messagesToCenters.add(message);
    }

    /**
     * This method reports that the agent is locked by at least one blockade.
     */
    public void reportLockedByBlockade() {
        // Only human agents report blockades. Other entities return without queuing anything.
        if (!(world.getEntity(selfId) instanceof Human))
            return;
        SEUMessage message = new LockedByBlockadeMessage(worldState.agents.indexOf(world.getEntity(selfId)));
        messagesToCenters.add(message);
    }

    /**
     * This method reports that the agent is unlocked by all blockades that he/she was locked previously.
     */
    public void reportUnlockedByBlockade() {
        if (!(world.getEntity(selfId) instanceof Human))
            return;
        // Sorts the shared worldState.agents list in place by id. This changes the index every
        // later indexOf on that list returns, including reportLockedByBlockade, which does not
        // sort.
        Collections.sort(worldState.agents, AgentUtil.idComparator);
        SEUMessage message = new UnLockedByBlockadeMessage(worldState.agents.indexOf(world.getEntity(selfId)));
        messagesToCenters.add(message);
    }

    /**
     * This method reformats and transmits messages which contains assigned rescue targets.
     *
     * @param target         target rescue.
     * @param targetReceiver agent that is assigned with target rescue.
     * @param isFirstAssign  1 for a first assignment, otherwise a second assignment.
     */
    public void reportAssignedRescueTargets(Human target, Human targetReceiver, int isFirstAssign) {
        if (targetReceiver == null || target == null)
            return;

        // The receiver is encoded as its index in ambulanceTeams. A human not in that list gives
        // -1.
        SEUMessage message = new AssignRescueTargetMessage(target, worldState.ambulanceTeams.indexOf(targetReceiver), isFirstAssign);
        messagesToCenters.add(message);
    }

    /**
     * This method reformats and transmits messages which contains assigned clear targets.
     *
     * @param target         target clear.
     * @param targetReceiver agent that is assigned with target clear.
     * @param isFirstAssign  whether this is a first assignment.
     */
    public void reportAssignedClearTargets(Road target, Human targetReceiver, boolean isFirstAssign) {
        if (targetReceiver == null || target == null)
            return;

        // The receiver is encoded as its index in policeForces, -1 if absent.
        SEUMessage message = new AssignClearTargetMessage(target, worldState.policeForces.indexOf(targetReceiver), isFirstAssign);
        messagesToCenters.add(message);
    }

    /**
     * This method reformats and transmits messages which are assigned targets to extinguish.
     *
     * @param target         target to extinguish.
     * @param targetReceiver fire brigade that is assigned with target extinguish.
     */
    public void reportAssignedExtinguishTargets(Building target, Human targetReceiver) {
        // Only fire brigades can receive an extinguish target. Others are dropped before indexOf.
        if (targetReceiver == null || target == null || !(targetReceiver instanceof FireBrigade))
            return;

        SEUMessage message = new AssignExtinguishTargetMessage(target, worldState.fireBrigades.indexOf(targetReceiver));
        messagesToCenters.add(message);
    }
}
