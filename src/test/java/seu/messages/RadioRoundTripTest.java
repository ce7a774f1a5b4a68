package seu.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.Edge;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntityFactory;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

/**
 * A fire brigade's reports go out through its AgentMessageManager as one speak buffer, and the fire
 * station's CenterMessageManager reads them into the station's own world.
 */
class RadioRoundTripTest {
	static final EntityID ROAD_WEST = new EntityID(10), ROAD_EAST = new EntityID(11), HOUSE = new EntityID(20),
			STATION = new EntityID(30), CIVILIAN = new EntityID(40), BRIGADE = new EntityID(50);

	/** A 10000 square at (x0, y0); across holds the areas beyond its south, east, north, west sides (0 = wall). */
	static void area(StandardWorldModel w, StandardEntityURN urn, EntityID id, int x0, int y0, int... across) {
		Area a = (Area) StandardEntityFactory.INSTANCE.makeEntity(urn, id);
		a.setX(x0 + 5000);
		a.setY(y0 + 5000);
		int[][] c = { { x0, y0 }, { x0 + 10000, y0 }, { x0 + 10000, y0 + 10000 }, { x0, y0 + 10000 } };
		List<Edge> edges = new ArrayList<Edge>();
		for (int i = 0; i < 4; i++)
			edges.add(new Edge(c[i][0], c[i][1], c[(i + 1) % 4][0], c[(i + 1) % 4][1],
					across[i] == 0 ? null : new EntityID(across[i])));
		a.setEdges(edges);
		a.setBlockades(new ArrayList<EntityID>());
		if (a instanceof Building) {
			Building b = (Building) a;
			b.setFieryness(0);
			b.setTemperature(0);
			b.setGroundArea(400);
			b.setFloors(2);
			b.setTotalArea(800);
			b.setBuildingCode(0);
			b.setBrokenness(0);
		}
		w.addEntity(a);
	}

	/** Two roads, a house east of them and a fire station north of the west road; the brigade on the east road. */
	static StandardWorldModel world(EntityID owner, boolean withCivilian) {
		StandardWorldModel w = new StandardWorldModel();
		area(w, StandardEntityURN.ROAD, ROAD_WEST, 0, 0, 0, 11, 30, 0);
		area(w, StandardEntityURN.ROAD, ROAD_EAST, 10000, 0, 0, 20, 0, 10);
		area(w, StandardEntityURN.BUILDING, HOUSE, 20000, 0, 0, 0, 0, 11);
		area(w, StandardEntityURN.FIRE_STATION, STATION, 0, 10000, 10, 0, 0, 0);
		FireBrigade fb = (FireBrigade) StandardEntityFactory.INSTANCE.makeEntity(StandardEntityURN.FIRE_BRIGADE, BRIGADE);
		fb.setPosition(ROAD_EAST);
		fb.setX(15000);
		fb.setY(5000);
		fb.setHP(10000);
		fb.setDamage(0);
		fb.setBuriedness(0);
		w.addEntity(fb);
		if (withCivilian) {
			Civilian civ = (Civilian) StandardEntityFactory.INSTANCE.makeEntity(StandardEntityURN.CIVILIAN, CIVILIAN);
			civ.setPosition(HOUSE);
			civ.setX(25000);
			civ.setY(5000);
			civ.setHP(7500);
			civ.setDamage(30);
			civ.setBuriedness(5);
			w.addEntity(civ);
		}
		w.setOwnerID(owner);
		return w;
	}

	@Test
	void reportsOfSeveralKindsReachTheCentreInOneBuffer() {
		StandardWorldModel agentWorld = world(BRIGADE, true);
		StandardWorldModel centreWorld = world(STATION, false);
		agentWorld.getState().setTime(4);
		centreWorld.getState().setTime(5);

		// What the brigade sees: the house burning, the east road blocked, a civilian in the house;
		// and it has moved to the west road.
		Building house = (Building) agentWorld.getEntity(HOUSE);
		house.setFieryness(2);
		house.setTemperature(300);
		FireBrigade me = (FireBrigade) agentWorld.getEntity(BRIGADE);
		me.setPosition(ROAD_WEST);

		AgentMessageManager agent = new AgentMessageManager(agentWorld, BRIGADE);
		// The unlock changes nothing at the centre (the brigade was never locked there); the
		// messages after it must still be read.
		agent.reportUnlockedByBlockade();
		agent.reportPosition(me);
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
}
