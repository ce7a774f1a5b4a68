// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.misc.geometry;

/** A point. */
public class Point2D {
    final double x;
    final double y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
