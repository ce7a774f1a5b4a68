package seu.messages;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

/**
 * Center Message Manager
 */
public class CenterMessageManager extends MessageManager
{
    /**
     * This constant shows that the message must be sent to all the centers.
     */
    public static final int C_CHANNEL_CENTER = 0;
    /**
     * This constant shows that the message should be sent to the agents.
     */
    public static final int C_CHANNEL_AGENT = 1;

    /**
     * Constructor
     *
     * @param world    Object of WorldModel
     * @param entityID Id of subject Center
     */
    public CenterMessageManager(StandardWorldModel world, EntityID entityID)
    {
        super(world, entityID);
    }

    /**
     * Parses an incoming message unless this center sent it, so its own broadcasts are not applied
     * a second time. What it tells anew is relayed to the agents.
     */
    public void importMessage(byte[] message, int time, StandardEntity sender)
    {
        if (sender.getID().equals(selfId))
        {
            return;
        }
        parseMessage(message, time, sender, true);
    }

    /**
     * Center-bound messages go out with channel value -1 and agent-bound ones on C_CHANNEL_AGENT.
     * Delayed-message lives are advanced only after sending and the per-cycle clear.
     */
    public void sendMessages()
    {
        sendMessages(-1, this.messagesToCenters);
        sendMessages(C_CHANNEL_AGENT, this.messagesToAgents);
        clearForNextCycle();
        incrementDelayedMessageLife(this.messagesToAgents);
        incrementDelayedMessageLife(this.messagesToCenters);
    }

    /**
     * This method should be called when a police is assigned to clear a road.
     *
     * @param target           Target Area to be cleared.
     * @param targetReceiver   Assigned Police Force.
     * @param isFirstAssign    Shows if this is the first time that this target is assigned to an agent or not.
     */
    public void reportAssignedClearTargets(Area target, Human targetReceiver, boolean isFirstAssign)
    {
        if (targetReceiver == null || target == null)
        {
            return;
        }
        // The police receiver is sent as its index in worldState.policeForces, not as its entity
        // id. Every receiving agent must therefore hold that list in the same order.
        SEUMessage message = new AssignClearTargetMessage(target, worldState.policeForces.indexOf(targetReceiver), isFirstAssign);
        this.messagesToAgents.add(message);
    }

    /**
     * This method should be called when an Ambulance Team is assigned to rescue a civilian.
     *
     * @param target           Target Civilian to be rescued.
     * @param targetReceiver   Assigned ambulance.
     * @param isFirstAssign    Shows if this is the first time that this target is assigned to an agent or not.
     */
    public void reportAssignedRescueTargets(Human target, Human targetReceiver, int isFirstAssign)
    {
        if (targetReceiver == null || target == null)
        {
            return;
        }
        // The ambulance receiver is sent as its index in worldState.ambulanceTeams. The
        // first-assign flag is an int here, unlike the boolean used for clear targets.
        SEUMessage message = new AssignRescueTargetMessage(target, worldState.ambulanceTeams.indexOf(targetReceiver), isFirstAssign);
        this.messagesToAgents.add(message);
    }

    /**
     * This method should be called when a Fire Brigade is assigned to an extinguish task.
     *
     * @param target           Target Building to be extinguished.
     * @param targetReceiver   Assigned Fire Brigade.
     */
    public void reportAssignedExtinguishTargets(Building target, Human targetReceiver)
    {
        // A receiver that is not a FireBrigade is dropped without any message being queued.
        if (targetReceiver == null || target == null || !(targetReceiver instanceof FireBrigade))
        {
            return;
        }
        SEUMessage message = new AssignExtinguishTargetMessage(target, worldState.fireBrigades.indexOf(targetReceiver));
        this.messagesToAgents.add(message);
    }

    /**
     * This method should be called to report a new fire.
     *
     * @param building   The burning building.
     */
    public void reportFire(Building building)
    {
        if (building == null)
        {
            return;
        }
        // The sender field is this center's own index in worldState.agents. Fire, road,
        // empty-building and civilian reports all go to both centers and agents.
        SEUMessage message = new FireMessage(world, building, this.worldState.agents.indexOf(world.getEntity(this.selfId)));
        messagesToCenters.add(message);
        messagesToAgents.add(message);
    }

    /**
     * This method should be called to report a blocked road.
     *
     * @param road        An instance of {@link Road}.
     * @param condition   condition of the road
     */
    public void reportRoad(Road road, int condition)
    {
        if (road == null)
        {
            return;
        }
        SEUMessage message = new RoadMessage(road, condition);
        this.messagesToCenters.add(message);
        this.messagesToAgents.add(message);
    }

    /**
     * This method should be called to report an empty building.
     *
     * @param building   An instance of {@link Building} that is empty.
     */
    public void reportEmptyBuilding(Building building)
    {
        if (building == null)
        {
            return;
        }
        SEUMessage message = new EmptyBuildingMessage(building);
        this.messagesToCenters.add(message);
        this.messagesToAgents.add(message);
    }

    /**
     * This method should be called to report an injured victim.
     *
     * @param victim   An injured civilian.
     */
    public void reportVictim(Human victim)
    {
        // A victim whose position cannot be resolved in the world is skipped.
        if (victim == null || victim.getPosition(world) == null)
        {
            return;
        }
        SEUMessage message = new VictimMessage(victim);
        this.messagesToCenters.add(message);
        this.messagesToAgents.add(message);
    }

    /**
     * This method should be called to report a found civilian.
     *
     * @param civ   The civilian.
     */
    public void reportFoundCivilian(Human civ)
    {
        // A civilian with no resolvable position is skipped, because the found report encodes a
        // position id.
        if (civ == null || civ.getPosition(world) == null)
        {
            return;
        }
        SEUMessage message = new FoundCivilianMessage(civ);
        this.messagesToCenters.add(message);
        this.messagesToAgents.add(message);
    }
}
