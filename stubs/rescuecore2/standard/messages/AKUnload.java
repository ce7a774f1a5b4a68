// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.messages;

import rescuecore2.worldmodel.EntityID;

/** The agent asks to unload what it carries. */
public class AKUnload extends AbstractCommand {
    public AKUnload(EntityID agent, int time) {
        super(agent, time);
    }
}
