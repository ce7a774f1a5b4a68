package seu.states;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import kernel.Kernel;

import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

/** A road's neighbours, on the map of states-strip.scenario. */
class RoadStateTest {

	/** The map as the owner's own world; its world state is made on the first getState(). */
	static StandardWorldModel world(int owner) throws Exception {
		StandardWorldModel w = new Kernel(Paths.get(RoadStateTest.class.getResource("/seu/states-strip.scenario").toURI())
				.toString()).getWorld();
		w.setOwnerID(new EntityID(owner));
		return w;
	}

	// Asked before any road's nodes were made, road 13 still finds its two neighbours.
	@Test
	void connectedRoadsAskedBeforeTheNodesWereMade() throws Exception {
		StandardWorldModel w = world(50);
		assertEquals(2, ((Road) w.getEntity(new EntityID(13))).getState().getConnectedRoads(w).size());
	}

	// Road 16 leads only to house 22, so it has no head point and no roads on that side.
	@Test
	void aRoadThatLeadsToNoOtherRoadHasNoRoadsAtItsHead() throws Exception {
		StandardWorldModel w = world(50);
		assertNull(((Road) w.getEntity(new EntityID(16))).getState().getConnectedRoads(0, w));
	}
}
