// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.messages;

import rescuecore2.worldmodel.EntityID;

/** The agent asks to pour an amount of water on the target building. */
public class AKExtinguish extends AbstractCommand {
    private final EntityID target;
    private final int water;

    public AKExtinguish(EntityID agent, int time, EntityID target, int water) {
        super(agent, time);
        this.target = target;
        this.water = water;
    }

    public EntityID getTarget() {
        return target;
    }

    public int getWater() {
        return water;
    }
}
