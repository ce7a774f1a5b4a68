/*
 * A Comparator that ranks entities by the world model's distance from one fixed reference entity,
 * so sorting with it puts the nearest first.
 */
package seu.utilities;

import java.util.Comparator;

import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardWorldModel;

/**
 * Orders entities by their distance to a reference entity, nearest first.
 */
public class DistanceSorter implements Comparator<StandardEntity> {
	private final StandardEntity reference;
	private final StandardWorldModel world;

	public DistanceSorter(StandardEntity reference, StandardWorldModel world) {
		this.reference = reference;
		this.world = world;
	}

	public int compare(StandardEntity a, StandardEntity b) {
		// Integer.compare cannot overflow as a subtraction might, and equal distances give 0, so
		// ties keep no order of their own.
		return Integer.compare(world.getDistance(reference, a), world.getDistance(reference, b));
	}
}
