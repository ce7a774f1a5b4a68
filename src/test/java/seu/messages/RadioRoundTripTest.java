package seu.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import kernel.Kernel;

import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

/**
 * A fire brigade's reports go out through its AgentMessageManager as one speak buffer, and the fire
 * station's CenterMessageManager reads them into the station's own world.
 */
class RadioRoundTripTest {
	static final EntityID ROAD_WEST = new EntityID(10), ROAD_EAST = new EntityID(11), HOUSE = new EntityID(20),
			STATION = new EntityID(30), CIVILIAN = new EntityID(40), BRIGADE = new EntityID(50);

	/** The world of roundtrip.scenario as the owner's own; without the civilian, which the centre has not seen. */
	static StandardWorldModel world(EntityID owner, boolean withCivilian) throws Exception {
		StandardWorldModel w = new Kernel(Paths.get(RadioRoundTripTest.class.getResource("/seu/roundtrip.scenario").toURI())
				.toString()).getWorld();
		if (!withCivilian)
			w.removeEntity(CIVILIAN);
		w.setOwnerID(owner);
		return w;
	}

	@Test
	void reportsOfSeveralKindsReachTheCentreInOneBuffer() throws Exception {
		StandardWorldModel agentWorld = world(BRIGADE, true);
		StandardWorldModel centreWorld = world(STATION, false);
		agentWorld.getState().setTime(4);
		centreWorld.getState().setTime(5);

		// What the brigade sees: the house burning, the east road blocked, a civilian in the house;
		// and it has moved to the west road, where it lies buried.
		Building house = (Building) agentWorld.getEntity(HOUSE);
		house.setFieryness(2);
		house.setTemperature(300);
		FireBrigade me = (FireBrigade) agentWorld.getEntity(BRIGADE);
		me.setPosition(ROAD_WEST);
		me.setBuriedness(3);

		AgentMessageManager agent = new AgentMessageManager(agentWorld, BRIGADE);
		// The unlock changes nothing at the centre (the brigade was never locked there); the
		// messages after it must still be read.
		agent.reportUnlockedByBlockade();
		agent.reportPosition(me);
		agent.reportVictim(me);
		agent.reportFoundCivilian((Human) agentWorld.getEntity(CIVILIAN));
		agent.reportFire(house);
		agent.reportRoad((Road) agentWorld.getEntity(ROAD_EAST), 2);
		agent.sendMessages();
		byte[] bytes = agent.getMessageBytes();
		assertTrue(agent.getMessagesToCenters().isEmpty(), "every report fits in one buffer");

		CenterMessageManager centre = new CenterMessageManager(centreWorld, STATION);
		centre.importMessage(bytes, 5, centreWorld.getEntity(BRIGADE));

		// The position report is stamped with the cycle it was sent in (received at 5, life 1).
		assertEquals(4, centreWorld.getEntity(BRIGADE).getState().getTime());
		// The brigade's report of itself as a victim, from the same cycle, is read as well.
		assertEquals(3, ((Human) centreWorld.getEntity(BRIGADE)).getBuriedness());
		Civilian civ = (Civilian) centreWorld.getEntity(CIVILIAN);
		assertEquals(HOUSE, civ.getPosition());
		assertEquals(7000, civ.getHP()); // HP travels in thousands
		assertEquals(5, civ.getBuriedness());
		assertTrue(civ.getState().hasFound());
		Building centreHouse = (Building) centreWorld.getEntity(HOUSE);
		assertEquals(2, centreHouse.getFieryness());
		assertEquals(300, centreHouse.getTemperature());
		Road centreRoad = (Road) centreWorld.getEntity(ROAD_EAST);
		assertEquals(2, centreRoad.getState().getCondition());
		assertTrue(centreWorld.getState().blockRoads.contains(centreRoad));

		// The next cycle has nothing to send, so nothing is spoken.
		agent.sendMessages();
		assertNull(agent.getMessageBytes());
	}

	// The station hears the fire report it spoke itself: it is not read, nor relayed, again.
	@Test
	void theCentreDoesNotReadItsOwnMessage() throws Exception {
		StandardWorldModel centreWorld = world(STATION, false);
		Building house = (Building) centreWorld.getEntity(HOUSE);
		house.setFieryness(2);
		CenterMessageManager centre = new CenterMessageManager(centreWorld, STATION);
		centre.reportFire(house);
		centre.sendMessages();
		centre.importMessage(centre.getMessageBytes(), 6, centreWorld.getEntity(STATION));
		assertTrue(centre.getMessagesToAgents().isEmpty());
	}
}
