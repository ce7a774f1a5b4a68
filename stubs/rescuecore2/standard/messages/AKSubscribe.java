// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.messages;

import rescuecore2.worldmodel.EntityID;

/** The agent asks to hear these radio channels. */
public class AKSubscribe extends AbstractCommand {
    private final int[] channels;

    public AKSubscribe(EntityID agent, int time, int... channels) {
        super(agent, time);
        this.channels = channels;
    }

    public int[] getChannels() {
        return channels;
    }
}
