// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.messages;

import rescuecore2.worldmodel.EntityID;

/** The agent asks to clear the target (a blockade). */
public class AKClear extends AbstractCommand {
    private final EntityID target;

    public AKClear(EntityID agent, int time, EntityID target) {
        super(agent, time);
        this.target = target;
    }

    public EntityID getTarget() {
        return target;
    }
}
