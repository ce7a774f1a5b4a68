/*
 * Tests PathMaker's breadth-first search on a small hand-built world of roads and one building,
 * with no scenario file: each area gets one wall plus an edge per neighbour, and a cut variant
 * drops two links so the building cannot be reached.
 */
package seu.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Edge;
import rescuecore2.standard.entities.StandardEntityFactory;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

class PathMakerTest {
	static EntityID id(int i) {
		return new EntityID(i);
	}

	/** An area whose edges lead to the given neighbours, plus one wall. */
	static void area(StandardWorldModel w, StandardEntityURN urn, int id, int... neighbours) {
		// Only the edges are set on the new area, so its neighbours are exactly the ids given
		// here.
		Area a = (Area) StandardEntityFactory.INSTANCE.makeEntity(urn, id(id));
		List<Edge> edges = new ArrayList<Edge>();
		// A null neighbour makes this edge a wall, which leads nowhere.
		edges.add(new Edge(0, 0, 1, 0, null));
		for (int n : neighbours)
			edges.add(new Edge(0, 0, 1, 0, id(n)));
		a.setEdges(edges);
		w.addEntity(a);
	}

	/**
	 * 1 - 2 - 3 - 4 (building), and a detour 1 - 5 - 6 - 7 - 4 that is longer.
	 */
	static StandardWorldModel graph(boolean cut) {
		StandardWorldModel w = new StandardWorldModel();
		area(w, StandardEntityURN.ROAD, 1, 2, 5);
		// When cut, 2 keeps only its link to 1, though 3 still lists 2, so a search from 1 cannot
		// go on from 2 to 3.
		area(w, StandardEntityURN.ROAD, 2, cut ? new int[] { 1 } : new int[] { 1, 3 });
		area(w, StandardEntityURN.ROAD, 3, 2, 4);
		area(w, StandardEntityURN.BUILDING, 4, 3, 7);
		area(w, StandardEntityURN.ROAD, 5, 1, 6);
		area(w, StandardEntityURN.ROAD, 6, cut ? new int[] { 5 } : new int[] { 5, 7 });
		area(w, StandardEntityURN.ROAD, 7, 6, 4);
		return w;
	}

	@Test
	void findsTheShortestPathAndNoneWhenCut() {
		PathMaker search = new PathMaker(graph(false));
		// Four areas via 2 and 3 beat five via 5, 6 and 7, and the path includes both ends.
		assertEquals(Arrays.asList(id(1), id(2), id(3), id(4)), search.breadthFirstSearch(id(1), id(4)));
		// the nearer of two goals
		assertEquals(Arrays.asList(id(7), id(4)), search.breadthFirstSearch(id(7), Arrays.asList(id(1), id(4))));
		// A start equal to the goal gives a one-element path.
		assertEquals(Arrays.asList(id(3)), search.breadthFirstSearch(id(3), id(3)));

		// 2 no longer leads to 3 and 6 no longer to 7: 4 cannot be reached from 1
		assertNull(new PathMaker(graph(true)).breadthFirstSearch(id(1), id(4)));
	}
}
