// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.misc.geometry;

/** A segment from origin to end. */
public class Line2D {
    final Point2D origin;
    final Point2D end;

    public Line2D(Point2D origin, Point2D end) {
        this.origin = origin;
        this.end = end;
    }
}
