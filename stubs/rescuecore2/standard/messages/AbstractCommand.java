// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.messages;

import rescuecore2.messages.Command;
import rescuecore2.worldmodel.EntityID;

/** The sender and cycle every command carries. */
abstract class AbstractCommand implements Command {
    private final EntityID agent;
    private final int time;

    AbstractCommand(EntityID agent, int time) {
        this.agent = agent;
        this.time = time;
    }

    @Override
    public EntityID getAgentID() {
        return agent;
    }

    @Override
    public int getTime() {
        return time;
    }
}
