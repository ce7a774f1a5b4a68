// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.messages;

import java.util.List;

import rescuecore2.worldmodel.EntityID;

/** The agent asks to move along a path of area ids, optionally ending at a point (-1, -1 when none). */
public class AKMove extends AbstractCommand {
    private final List<EntityID> path;
    private final int destX;
    private final int destY;

    public AKMove(EntityID agent, int time, List<EntityID> path) {
        this(agent, time, path, -1, -1);
    }

    public AKMove(EntityID agent, int time, List<EntityID> path, int destX, int destY) {
        super(agent, time);
        this.path = path;
        this.destX = destX;
        this.destY = destY;
    }

    public List<EntityID> getPath() {
        return path;
    }

    public int getDestinationX() {
        return destX;
    }

    public int getDestinationY() {
        return destY;
    }
}
