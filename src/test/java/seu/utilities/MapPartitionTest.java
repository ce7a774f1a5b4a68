/*
 * Builds a map partition from the paths through road 15 on the components scenario, as police
 * force 41 sees it, and checks which buildings its entrances point to.
 */
package seu.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

import seu.entities.Path;
import seu.utilities.Partition.Entrance;
import seu.utilities.Partition.MapPartition;

class MapPartitionTest {
	@Test
	void aPartitionListsTheEntrancesOfItsBuildings() throws Exception {
		StandardWorldModel w = ConnectedComponentsTest.world();
		// the path J1 - B - J2, with H1 beside J1 and H2 beside J2
		HashSet<Path> paths = new HashSet<Path>(((Road) w.getEntity(new EntityID(15))).getState().getContainedPaths(w));
		// An anonymous subclass supplies isInPartition, answering false for any entity; the
		// entrances checked below come from the given paths.
		MapPartition partition = new MapPartition(0, false, paths, w) {
			public boolean isInPartition(StandardEntity entity) {
				return false;
			}
		};

		List<EntityID> buildings = new ArrayList<EntityID>();
		for (Entrance e : partition.getEntrances())
			buildings.add(e.getEntanceNode().me().getNeighbour());
		// The order 21 then 22 is part of the expectation, so a change in how entrances are listed
		// fails here.
		assertEquals(List.of(new EntityID(21), new EntityID(22)), buildings);
	}
}
