// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import rescuecore2.misc.geometry.Line2D;
import rescuecore2.misc.geometry.Point2D;
import rescuecore2.worldmodel.EntityID;

/** One side of an area's outline; the neighbour is the area beyond it, null for a wall. */
public class Edge {
    private final int startX, startY, endX, endY;
    private final EntityID neighbour;
    private final Line2D line;

    public Edge(int startX, int startY, int endX, int endY, EntityID neighbour) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.neighbour = neighbour;
        this.line = new Line2D(new Point2D(startX, startY), new Point2D(endX, endY));
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getEndX() {
        return endX;
    }

    public int getEndY() {
        return endY;
    }

    public EntityID getNeighbour() {
        return neighbour;
    }

    public boolean isPassable() {
        return neighbour != null;
    }

    /** The same Line2D object on every call. */
    public Line2D getLine() {
        return line;
    }
}
