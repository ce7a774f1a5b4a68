package seu.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import kernel.Kernel;

import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

/** Paths built from the roads of a small map, as the world state builds them at an agent's start. */
class PathTest {

	/** The scenario's world with its world state, and so its road nodes and paths, built. */
	static StandardWorldModel world(String scenario) throws Exception {
		StandardWorldModel w = new Kernel(Paths.get(PathTest.class.getResource("/seu/" + scenario).toURI())
				.toString()).getWorld();
		w.setOwnerID(new EntityID(1));
		w.getState();
		return w;
	}

	// In the given order, which is the order the path builders meet them in.
	static LinkedHashSet<Road> roads(StandardWorldModel w, int... ids) {
		LinkedHashSet<Road> roads = new LinkedHashSet<Road>();
		for (int id : ids)
			roads.add((Road) w.getEntity(new EntityID(id)));
		return roads;
	}

	static List<Integer> ids(Path path) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Road rd : path.getContainedRoads())
			ids.add(rd.getID().getValue());
		return ids;
	}

	@Test
	void cartographerPathRunsFromJunctionToJunction() throws Exception {
		StandardWorldModel w = world("path-street.scenario");
		// From road 2 the walk takes one road west and three east.
		assertEquals(List.of(1, 2, 3, 4, 5), ids(Path.cartographerPath(0, roads(w, 2), w)));
		// Two dead ends in front of road 3 are dropped, and the search goes on to road 3.
		assertEquals(List.of(1, 2, 3, 4, 5), ids(Path.cartographerPath(0, roads(w, 7, 8, 3), w)));
	}

	@Test
	void roadSetPathReadsItsOwnWorld() throws Exception {
		StandardWorldModel w = world("path-street.scenario");
		new Path(0, new StandardWorldModel()); // the Path built last belongs to another world
		Path path = new Path(1, roads(w, 2, 3, 4), w);
		assertEquals(3, path.getContainedRoads().size());
		// The head and tail nodes are the junctions beyond the street; each end road touches its own.
		assertTrue(path.getHeadRoad().getNeighbours().contains(path.getHeadNode().getID()));
		assertTrue(path.getTailRoad().getNeighbours().contains(path.getTailNode().getID()));
	}

	@Test
	void aWalkEndingOnARoadWithNoWayOnGivesNoPath() throws Exception {
		assertTrue(world("path-broken-end.scenario").getState().paths.isEmpty());
	}
}
