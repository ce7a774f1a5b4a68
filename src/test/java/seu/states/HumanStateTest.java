package seu.states;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static seu.states.RoadStateTest.world;

import java.util.List;

import org.junit.jupiter.api.Test;

import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

import seu.entities.Path;

/** The police force's own moves, on the map of states-strip.scenario, where it is in house 21. */
class HumanStateTest {

	// It passes road 13 in cycle 1 and road 14 in cycle 2. Cycle 1's entry still holds road 13, and
	// road 13 was left by its head, the end that leads to road 14.
	@Test
	void thePositionHistoryKeepsEachCycleAndTellsTheEndARoadWasLeftBy() throws Exception {
		StandardWorldModel w = world(50);
		HumanState police = ((Human) w.getEntity(new EntityID(50))).getState();
		for (int time = 1; time <= 2; time++) {
			w.getState().setTime(time);
			police.setTime(time);
			police.setPositionHistory(new int[] { 12 + time });
			police.updatePositionHistory(w);
		}
		Road road13 = (Road) w.getEntity(new EntityID(13));
		assertEquals(List.of(road13), police.getPositionHistoryNodes().getFirst());
		assertSame(road13.getState().getPointHead(w), police.getLatestPositionHistoryNodes(road13, w));
	}

	// House 21 opens only onto house 22: with no road to leave by, a path whose roads are all
	// passable gives no route.
	@Test
	void noRouteOutOfABuildingThatOpensOnlyOntoAnother() throws Exception {
		StandardWorldModel w = world(50);
		Path path = w.getState().paths.get(0);
		for (Road road : path.getContainedRoads())
			road.getState().setCondition(RoadState.CONDITION_PASSABLE);
		assertNull(((Human) w.getEntity(new EntityID(50))).getState().pathMove(path, w));
	}
}
