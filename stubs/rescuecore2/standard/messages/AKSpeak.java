// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.messages;

import rescuecore2.worldmodel.EntityID;

/** A radio message on a channel. */
public class AKSpeak extends AbstractCommand {
    private final int channel;
    private final byte[] content;

    public AKSpeak(EntityID agent, int time, int channel, byte[] content) {
        super(agent, time);
        this.channel = channel;
        this.content = content;
    }

    public int getChannel() {
        return channel;
    }

    public byte[] getContent() {
        return content;
    }
}
