// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.misc.geometry;

import java.util.ArrayList;
import java.util.List;

public final class GeometryTools2D {
    private GeometryTools2D() {
    }

    /** Flat x,y pairs to points. */
    public static List<Point2D> vertexArrayToPoints(int[] xy) {
        List<Point2D> points = new ArrayList<Point2D>();
        for (int i = 0; i + 1 < xy.length; i += 2) {
            points.add(new Point2D(xy[i], xy[i + 1]));
        }
        return points;
    }

    /** Segments between consecutive points; with close, also from the last point back to the first. */
    public static List<Line2D> pointsToLines(List<Point2D> points, boolean close) {
        List<Line2D> lines = new ArrayList<Line2D>();
        for (int i = 0; i + 1 < points.size(); i++) {
            lines.add(new Line2D(points.get(i), points.get(i + 1)));
        }
        if (close && points.size() > 2) {
            lines.add(new Line2D(points.get(points.size() - 1), points.get(0)));
        }
        return lines;
    }

    /** The point of the segment nearest to p. */
    public static Point2D getClosestPointOnSegment(Line2D line, Point2D p) {
        double dx = line.end.x - line.origin.x;
        double dy = line.end.y - line.origin.y;
        double len2 = dx * dx + dy * dy;
        if (len2 == 0) {
            return line.origin;
        }
        double t = ((p.x - line.origin.x) * dx + (p.y - line.origin.y) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        return new Point2D(line.origin.x + t * dx, line.origin.y + t * dy);
    }

    public static double getDistance(Point2D a, Point2D b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
