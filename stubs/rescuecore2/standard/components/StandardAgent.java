// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import rescuecore2.config.Config;
import rescuecore2.messages.Command;
import rescuecore2.misc.Handy;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.Refuge;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.standard.messages.AKClear;
import rescuecore2.standard.messages.AKExtinguish;
import rescuecore2.standard.messages.AKLoad;
import rescuecore2.standard.messages.AKMove;
import rescuecore2.standard.messages.AKRescue;
import rescuecore2.standard.messages.AKRest;
import rescuecore2.standard.messages.AKSay;
import rescuecore2.standard.messages.AKSpeak;
import rescuecore2.standard.messages.AKSubscribe;
import rescuecore2.standard.messages.AKUnload;
import rescuecore2.worldmodel.ChangeSet;
import rescuecore2.worldmodel.EntityID;
import rescuecore2.worldmodel.Property;
import seu.states.WorldState;

/**
 * Base of an agent that controls one entity of type E. The kernel connects it once, then runs
 * cycle() each step and collects what it sent with takeCommands().
 */
public abstract class StandardAgent<E extends StandardEntity> {
    protected StandardWorldModel model;
    protected Config config;
    protected Random random;
    /** The model's WorldState, set before postConnect. */
    protected WorldState modelState;
    /** First cycle on which agents act (kernel.agents.ignoreuntil). */
    protected int agentIgnoreTime;
    /** True when there are radio channels (comms.channels > 1). */
    protected boolean useSpeak;
    protected int extinguishDistance;
    protected int extinguishPower;
    /** Tank size. */
    protected int extinguishWater;
    protected int clearDistance;

    private EntityID id;
    private int time;
    private List<Command> commands = new ArrayList<Command>();

    public EnumSet<StandardEntityURN> getRequestedEntityURNs() {
        return getRequestedEntityURNsEnum();
    }

    /** Gives the agent its entity id, its own copies of the world's entities and the settings. */
    public void connect(EntityID id, Collection<StandardEntity> entities, Config config) {
        this.id = id;
        this.config = config;
        model = new StandardWorldModel();
        for (StandardEntity e : entities) {
            model.addEntity(e);
        }
        model.setOwnerID(id);
        random = new Random(id.getValue());
        agentIgnoreTime = config.getIntValue("kernel.agents.ignoreuntil");
        useSpeak = config.getIntValue("comms.channels") > 1;
        extinguishDistance = config.getIntValue("extinguish.distance");
        extinguishPower = config.getIntValue("extinguish.power");
        extinguishWater = config.getIntValue("extinguish.water");
        clearDistance = config.getIntValue("clear.distance");
        modelState = model.getState();
        modelState.channelCount = config.getIntValue("comms.channels");
        postConnect();
    }

    /**
     * One step: brings the world up to date with what the agent sensed, then thinks. The project's
     * updateChangeSet skips times below 2, so then the values are merged into known entities here.
     */
    public void cycle(int time, ChangeSet changed, Collection<Command> heard) {
        this.time = time;
        if (time < 2) {
            for (EntityID e : changed.getChangedEntities()) {
                StandardEntity obj = model.getEntity(e);
                if (obj != null) {
                    for (Property p : changed.getChangedProperties(e)) {
                        obj.getProperty(p.getURN()).takeValue(p);
                    }
                }
            }
        }
        model.getState().updateChangeSet(changed, time);
        try {
            think(time, changed, heard);
        } catch (RuntimeException | Error ex) {
            ex.printStackTrace();
        }
    }

    /** The commands sent since the last call, in order. */
    public List<Command> takeCommands() {
        List<Command> sent = commands;
        commands = new ArrayList<Command>();
        return sent;
    }

    protected void postConnect() {
    }

    protected abstract void think(int time, ChangeSet changed, Collection<Command> heard);

    protected abstract EnumSet<StandardEntityURN> getRequestedEntityURNsEnum();

    @SuppressWarnings("unchecked")
    protected E me() {
        return (E) model.getEntity(id);
    }

    protected EntityID getID() {
        return me().getID();
    }

    /** Where the agent is: a human's position, else (a centre) its own entity. */
    protected StandardEntity location() {
        E me = me();
        return me instanceof Human ? ((Human) me).getPosition(model) : me;
    }

    protected int getTime() {
        return time;
    }

    protected List<Refuge> getRefuges() {
        List<Refuge> refuges = new ArrayList<Refuge>();
        for (StandardEntity e : model.getEntitiesOfType(StandardEntityURN.REFUGE)) {
            refuges.add((Refuge) e);
        }
        return refuges;
    }

    protected List<EntityID> getRefugesID() {
        return Handy.objectsToIDs(getRefuges());
    }

    protected void sendMove(int time, List<EntityID> path) {
        commands.add(new AKMove(getID(), time, path));
    }

    protected void sendMove(int time, List<EntityID> path, int destX, int destY) {
        commands.add(new AKMove(getID(), time, path, destX, destY));
    }

    protected void sendExtinguish(int time, EntityID target, int water) {
        commands.add(new AKExtinguish(getID(), time, target, water));
    }

    protected void sendClear(int time, EntityID target) {
        commands.add(new AKClear(getID(), time, target));
    }

    protected void sendRescue(int time, EntityID target) {
        commands.add(new AKRescue(getID(), time, target));
    }

    protected void sendLoad(int time, EntityID target) {
        commands.add(new AKLoad(getID(), time, target));
    }

    protected void sendUnload(int time) {
        commands.add(new AKUnload(getID(), time));
    }

    protected void sendRest(int time) {
        commands.add(new AKRest(getID(), time));
    }

    protected void sendSubscribe(int time, int... channels) {
        commands.add(new AKSubscribe(getID(), time, channels));
    }

    protected void sendSpeak(int time, int channel, byte[] data) {
        commands.add(new AKSpeak(getID(), time, channel, data));
    }

    protected void sendSay(int time, byte[] data) {
        commands.add(new AKSay(getID(), time, data));
    }
}
