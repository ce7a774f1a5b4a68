package seu.states;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seu.states.RoadStateTest.world;

import java.awt.Point;
import java.util.Set;

import org.junit.jupiter.api.Test;

import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

/** Where civilian 40 is heard and how long it is expected to last, on states-strip.scenario. */
class CivilianStateTest {

	// With the world state made, as in a run, road 13 runs from its head, the edge to road 14 (x
	// 30000), to its tail, the edge to road 12 (x 20000). Heard 5000 along it, the civilian is at
	// x 25000.
	@Test
	void aCivilianHeardOnARoadIsPlacedAlongIt() throws Exception {
		StandardWorldModel w = world(50);
		w.getState();
		CivilianState civ = ((Civilian) w.getEntity(new EntityID(40))).getState();
		civ.addHearPosition(w, (Road) w.getEntity(new EntityID(13)), 5000, false);
		assertEquals(Set.of(new Point(25000, 5000)), civ.hearPositions);
	}

	// Seen at 10 with 5000 hp and no damage, its particles start at 4501 to 5499 hp and all lose hp
	// alike; half of them, those from 5101 up, first fall below 4500 at 141 or later. Unburied, it
	// is given the time at index 55 of its 60 samples sorted, so no earlier than 141.
	@Test
	void theTimeBelow4500HpIsTakenOncePerSample() throws Exception {
		StandardWorldModel w = world(50);
		w.getState().setTime(10);
		CivilianState civ = ((Civilian) w.getEntity(new EntityID(40))).getState();
		civ.setParticle(w, 10, 5000, 0, 0, 1);
		civ.updateCivilianDeadTime(w);
		assertTrue(civ.m_4kHpDeadTime >= 141, "at " + civ.m_4kHpDeadTime);
	}
}
