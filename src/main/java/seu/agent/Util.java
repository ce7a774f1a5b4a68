package seu.agent;

import java.awt.Point;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;

import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.StandardEntity;

import seu.utilities.AgentUtil;
import seu.utilities.Condition;
import seu.utilities.MessageUtil;
import seu.utilities.base.SingleData;

/**
 * Static helpers of the agents. Those it shares with seu.utilities.AgentUtil and MessageUtil are
 * handed on to them, so both names give the same order and the same histories.
 */
public class Util {

	public static final Comparator<StandardEntity> idComparator = AgentUtil.idComparator;

	public static <T> T searchSingleDataForTime(LinkedList<SingleData<T>> list, int time) {
		return MessageUtil.searchSingleDataForTime(list, time);
	}

	public static <T> void updateSingleDataList(LinkedList<SingleData<T>> list, T value, int time, boolean isSee,
			int maxSize) {
		AgentUtil.updateSingleDataList(list, value, time, isSee, maxSize);
	}

	/**
	 * Counts the elements of c that pass cond, duplicates included.
	 */
	public static int getConditionCount(Collection c, Condition cond) {
		int count = 0;
		for (Object o : c) {
			if (cond.eval(o))
				count++;
		}
		return count;
	}

	public static int max(int a, int b) {
		return Math.max(a, b);
	}

	public static int min(int a, int b) {
		return Math.min(a, b);
	}

	public static int distance(int x1, int y1, int x2, int y2) {
		return AgentUtil.distance(x1, y1, x2, y2);
	}

	/**
	 * Distance from the building's centre to the point.
	 */
	public static int distance(Building b, Point p) {
		return AgentUtil.distance(b.getX(), b.getY(), p.x, p.y);
	}
}
