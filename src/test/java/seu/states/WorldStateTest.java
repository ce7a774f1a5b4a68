package seu.states;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

import kernel.Kernel;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

/** What fire brigade 41's WorldState works out from the map at start. */
class WorldStateTest {

	private static WorldState state() throws Exception {
		StandardWorldModel world = new Kernel(Paths.get(WorldStateTest.class.getResource("/seu/world-state.scenario").toURI()).toString()).getWorld();
		world.setOwnerID(new EntityID(41));
		return world.getState();
	}

	private static List<Integer> ids(List<Building> buildings) {
		return buildings.stream().map(b -> b.getID().getValue()).sorted().toList();
	}

	@Test
	void eachBuildingSeesHearsAndFacesItsNeighboursFromItself() throws Exception {
		WorldState state = state();
		Building b21 = (Building) state.get(new EntityID(21)), b22 = (Building) state.get(new EntityID(22));
		// sight within 10000 and hearing within 30000 of the building itself, each building once
		assertEquals(List.of(21, 23), ids(b21.getState().getVisibleBuildings()));
		assertEquals(List.of(22), ids(b22.getState().getVisibleBuildings()));
		assertEquals(List.of(21, 22, 23, 24), ids(b22.getState().getHearableBuildings()));
		// 22's wall facing 21 is the one from its last corner back to its first, 15000 from 21's centre
		state.setBuildingConnections();
		assertEquals(15000f, b21.getState().distanceValue.get(b22));
	}

	@Test
	void theAverageBuildingAreaIsTheSameForEveryAgentOfTheMap() throws Exception {
		state();
		state();
		assertEquals((800 + 800 + 400 + 800) / 4f, WorldState.mapBuildingAreaAverage);
	}
}
