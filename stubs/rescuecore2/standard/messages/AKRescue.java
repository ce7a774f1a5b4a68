// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.messages;

import rescuecore2.worldmodel.EntityID;

/** The agent asks to dig out the target (a buried human). */
public class AKRescue extends AbstractCommand {
    private final EntityID target;

    public AKRescue(EntityID agent, int time, EntityID target) {
        super(agent, time);
        this.target = target;
    }

    public EntityID getTarget() {
        return target;
    }
}
