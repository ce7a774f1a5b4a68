// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.messages;

import rescuecore2.worldmodel.EntityID;

/** The agent asks to do nothing this cycle. */
public class AKRest extends AbstractCommand {
    public AKRest(EntityID agent, int time) {
        super(agent, time);
    }
}
