package seu.utilities;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.ListIterator;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Edge;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.StandardEntity;

import seu.entities.Node;
import seu.utilities.Partition.Entrance;
import seu.utilities.base.SingleData;

/**
 * Static helpers: distances, orders by id, time-stamped histories and the ray test of the building
 * links. seu.agent.Util hands on to the ones it shares with this class.
 */
public class AgentUtil {

	/**
	 * Ascending entity id. Every agent sorts its lists with it, so an index into a sorted list names
	 * the same entity on every agent.
	 */
	public static final Comparator<StandardEntity> idComparator = new Comparator<StandardEntity>() {
		public int compare(StandardEntity a, StandardEntity b) {
			return Integer.compare(a.getID().getValue(), b.getID().getValue());
		}
	};

	/**
	 * Entrances by the road their node stands on, then by the building it opens to. The entrance's
	 * own id is only its creation index, which differs between agents.
	 */
	public static final Comparator<Entrance> entranceIdComparator = new Comparator<Entrance>() {
		public int compare(Entrance a, Entrance b) {
			int c = Integer.compare(a.getEntanceNode().getEntity().getValue(), b.getEntanceNode().getEntity().getValue());
			if (c != 0)
				return c;
			return Integer.compare(a.getEntanceNode().me().getNeighbour().getValue(), b.getEntanceNode().me().getNeighbour().getValue());
		}
	};

	/**
	 * Nodes by the id of the road or building they belong to.
	 */
	public static final Comparator<Node> nodeIdComparator = new Comparator<Node>() {
		public int compare(Node a, Node b) {
			return Integer.compare(a.getEntity().getValue(), b.getEntity().getValue());
		}
	};

	/**
	 * Straight-line distance, truncated to an int.
	 */
	public static int distance(int x1, int y1, int x2, int y2) {
		return (int) Math.hypot(x2 - x1, y2 - y1);
	}

	/**
	 * Distance between the two entities' own coordinates: an area's centre or a human's x, y.
	 */
	public static int distance(StandardEntity a, StandardEntity b) {
		return distance(getX(a), getY(a), getX(b), getY(b));
	}

	/**
	 * Distance between the midpoints of the two edges, the point a Node stands for.
	 */
	public static int distance(Edge a, Edge b) {
		return distance((a.getStartX() + a.getEndX()) / 2, (a.getStartY() + a.getEndY()) / 2,
				(b.getStartX() + b.getEndX()) / 2, (b.getStartY() + b.getEndY()) / 2);
	}

	public static int distance(Edge a, StandardEntity b) {
		return distance((a.getStartX() + a.getEndX()) / 2, (a.getStartY() + a.getEndY()) / 2, getX(b), getY(b));
	}

	private static int getX(StandardEntity e) {
		if (e instanceof Human)
			return ((Human) e).getX();
		return ((Area) e).getX();
	}

	private static int getY(StandardEntity e) {
		if (e instanceof Human)
			return ((Human) e).getY();
		return ((Area) e).getY();
	}

	/**
	 * Adds value at time to a history kept in ascending time, as searchSingleDataForTime needs: an
	 * entry of the same time is replaced, an older time is put in its place. Beyond maxSize
	 * entries the oldest are dropped.
	 */
	public static <T> void updateSingleDataList(LinkedList<SingleData<T>> list, T value, int time, boolean isSee,
			int maxSize) {
		ListIterator<SingleData<T>> i = list.listIterator(list.size());
		while (i.hasPrevious()) {
			int t = i.previous().getTime();
			if (t == time) {
				i.set(new SingleData<T>(value, time, isSee));
				return;
			}
			if (t < time) {
				i.next();
				break;
			}
		}
		i.add(new SingleData<T>(value, time, isSee));
		while (list.size() > maxSize)
			list.removeFirst();
	}

	/**
	 * Direction from one node to another in whole degrees, counter-clockwise from the x axis, in
	 * [0, 360).
	 */
	public static int normalizedDirection(Node from, Node to) {
		double deg = Math.toDegrees(Math.atan2(to.getY() - from.getY(), to.getX() - from.getX()));
		return ((int) Math.floor(deg) % 360 + 360) % 360;
	}

	/**
	 * Tests the line through (x, y) at angle ang + PI/2, whose slope is tg, against the wall w.
	 * When the line crosses the wall it sets w.distance, the distance from (x, y) to the crossing,
	 * and w.right, the half of the line the crossing is on (the side of larger x, or of smaller y
	 * when the line is upright), and returns true. The direction is taken from ang rather than tg
	 * so an upright line needs no special case.
	 */
	public static boolean crossesWall(int x, int y, double ang, double tg, Wall w) {
		double dx = Math.sin(ang);
		double dy = -Math.cos(ang);
		double ex = w.x2 - w.x1;
		double ey = w.y2 - w.y1;
		double denominator = dx * ey - dy * ex;
		// a wall parallel to the line is never crossed
		if (denominator == 0)
			return false;
		double ax = w.x1 - x;
		double ay = w.y1 - y;
		double along = (ax * ey - ay * ex) / denominator;
		double onWall = (ax * dy - ay * dx) / denominator;
		if (onWall < 0 || onWall > 1)
			return false;
		w.distance = (int) Math.abs(along);
		w.right = along > 0;
		return true;
	}
}
