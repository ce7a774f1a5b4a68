/*
 * Scores a path by adding weighted counts, extra terms and its nodes' summed civilian likelihood
 * to a base of 100, then optionally dividing by a distance factor. calculateValue adds onto value,
 * so each further call adds the terms again.
 */
package seu.entities;

import java.util.Iterator;

public class BlockedPath {
	public Path m_path;

	public final double coefFiredBuildings = 2.5;
	public final double coefIsRefugeOn = 12;
	public final double coefIsPrevTask = 6;
	public final double coefTrappedCivilian = 3.5;
	public final double coefTrappedAgent = 12;
	public final double coefCivExpectation = 1.3;

	public int numOfRefuges = 0;
	public int numOfTrappedCivilian = 0;
	public int numOfTrappedAgent = 0;
	public int numOfFiredBldgs = 0;
	public int isPrevTask = 0;
	public double civValue = 0;
	private double value = 100.0;
	public float directDistance = 100000;
	public float additional;
	public double civExpectation = 0;

	public BlockedPath(Path path) {
		m_path = path;
		if (path != null) {
			// A null path skips the node sum, leaving civExpectation at 0.
			calculateCivEvaluation();
		}
	}

	private void calculateCivEvaluation() {

		Iterator<Node> it = m_path.getContainedNodes().iterator();
		while (it.hasNext()) {
			Node node = it.next();
			civExpectation += node.civPossiblity;
		}
	}

	public void calculateValue(boolean considerDist) {
		value += numOfFiredBldgs * coefFiredBuildings
				+ numOfRefuges * coefIsRefugeOn + isPrevTask * coefIsPrevTask
				+ numOfTrappedAgent * coefTrappedAgent + numOfTrappedCivilian
				* coefTrappedCivilian;

		value += additional;

		value += civValue;

		value += civExpectation * coefCivExpectation;

		if (!considerDist)
			return;

		double dist = directDistance;
		// Example: 180000 gives 180000/180000 + 6 = 7, so a value of 170 becomes about 24.3.
		dist /= 180000;
		dist += 6;

		// A value not above 100 gained nothing net from the terms, and is marked -1.
		if (value > 100)
			value /= dist;
		else
			value = -1;
	}

	public double getValue() {

		return value;
	}
}
