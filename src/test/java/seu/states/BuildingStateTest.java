package seu.states;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seu.states.RoadStateTest.world;

import org.junit.jupiter.api.Test;

import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

/** A building's fire bookkeeping, on the map of states-strip.scenario. */
class BuildingStateTest {

	// Houses 21 and 22 share a wall, so each is connected to the other; the unburnt neighbour adds
	// to house 21's value.
	@Test
	void aMutuallyConnectedNeighbourCountsInTheConnectValue() throws Exception {
		StandardWorldModel w = world(50);
		w.getState().setBuildingConnections();
		assertTrue(((Building) w.getEntity(new EntityID(21))).getState().simpleCalculateConnectValue() > 0);
	}

	// A brokenness report comes before any fieryness has been recorded for the house.
	@Test
	void aPropertyUpdateBeforeAnyFierynessIsApplied() throws Exception {
		StandardWorldModel w = world(50);
		Building house = (Building) w.getEntity(new EntityID(22));
		house.getState().setProperty(w, 4, house.getBrokennessProperty(), new int[] { 10 });
		assertEquals(10, house.getBrokenness());
	}

	// Ignited at 10 and never again: at 25 it has burnt for 15 cycles.
	@Test
	void theLastBurningTimeOfABuildingIgnitedOnce() throws Exception {
		StandardWorldModel w = world(50);
		BuildingState house = ((Building) w.getEntity(new EntityID(22))).getState();
		house.setIgniteTime(10);
		w.getState().setTime(25);
		assertEquals(15, house.getLastBurningTime(w));
	}
}
