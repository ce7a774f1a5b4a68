package seu.states;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import seu.entities.BlockedPath;

/** The order a police force takes blocked paths in. */
class PoliceForceStateTest {

	// Two blocked paths of the same value are equal in that order, as sorting and sorted sets need.
	@Test
	void blockedPathsOfEqualValueCompareAsEqual() {
		assertEquals(0, new PoliceForceState.blockedPathComparator().compare(new BlockedPath(null), new BlockedPath(null)));
	}
}
