// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.messages;

import rescuecore2.worldmodel.EntityID;

/** A voice message, heard by those nearby. */
public class AKSay extends AbstractCommand {
    private final byte[] content;

    public AKSay(EntityID agent, int time, byte[] content) {
        super(agent, time);
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
