package seu.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import kernel.Kernel;

import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

import seu.entities.Path;
import seu.states.RoadState;

class ConnectedComponentsTest {
	/** utilities-components.scenario as police force 41 sees it. */
	static StandardWorldModel world() throws Exception {
		StandardWorldModel w = new Kernel(Paths.get(ConnectedComponentsTest.class.getResource("/seu/utilities-components.scenario")
				.toURI()).toString()).getWorld();
		w.setOwnerID(new EntityID(41));
		return w;
	}

	@Test
	void aBlockedRoadSplitsTheAgentsAndWhatIsReachable() throws Exception {
		StandardWorldModel w = world();
		// every road seen passable but B, which is blocked
		for (int i = 11; i <= 19; i++)
			((Road) w.getEntity(new EntityID(i))).getState()
					.setCondition(i == 15 ? RoadState.CONDITION_BLOCKED : RoadState.CONDITION_PASSABLE);
		for (Path p : w.getState().paths)
			p.calculateLength(w);
		ConnectedComponents cg = w.getState().CG;
		cg.step();

		// the police force stands on J1: its own component is the west loop's
		Graph west = cg.mainInfo.get(cg.mapPathNode.get(11));
		assertSame(west, cg.myGraph);
		// the two police forces on J1 and the fire brigade in H1 beside it, each counted as what it is
		assertEquals(0, west.m_numOfAmbulanceTeam);
		assertEquals(1, west.m_numOfFireBrigade);
		assertEquals(2, west.m_numOfPoliceForce);
		// H1 beside J1 can be reached; H2 beside J2, behind B, cannot
		assertTrue(cg.isReachable(w.getEntity(new EntityID(21))));
		assertFalse(cg.isReachable(w.getEntity(new EntityID(22))));
	}
}
