package seu.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seu.messages.RadioRoundTripTest.BRIGADE;
import static seu.messages.RadioRoundTripTest.CIVILIAN;
import static seu.messages.RadioRoundTripTest.HOUSE;
import static seu.messages.RadioRoundTripTest.ROAD_WEST;
import static seu.messages.RadioRoundTripTest.STATION;
import static seu.messages.RadioRoundTripTest.world;

import java.awt.Point;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.StandardEntityFactory;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

/** The rules a voice report is read and passed on by, on the map of roundtrip.scenario. */
class VoiceReportTest {

	// The brigade knows the civilian in the house as of cycle 5; at 7 it hears that it was on the
	// west road at 4 (life 3).
	@Test
	void anOldFoundCivilianReportDoesNotOverwriteFresherKnowledge() throws Exception {
		StandardWorldModel hearer = world(BRIGADE, true);
		hearer.getState().setTime(7);
		Civilian known = (Civilian) hearer.getEntity(CIVILIAN);
		known.getState().setTime(5);
		Civilian seen = (Civilian) world(STATION, true).getEntity(CIVILIAN);
		seen.setPosition(ROAD_WEST);
		FoundCivilianMessage old = new FoundCivilianMessage(seen);
		old.incrementLife();
		old.incrementLife();
		assertFalse(old.updateWorld(hearer, 7));
		assertEquals(HOUSE, known.getPosition());
	}

	// A fire report that has already been passed on six times (life 7, the most 3 bits hold) is
	// read, but not passed on again.
	@Test
	void aReportIsDroppedBeforeItsLifeWraps() throws Exception {
		StandardWorldModel senderWorld = world(BRIGADE, true);
		Building house = (Building) senderWorld.getEntity(HOUSE);
		house.setFieryness(2);
		SEUMessage fire = new FireMessage(senderWorld, house, 0);
		while (fire.getLife() < 7)
			fire.incrementLife();
		SayMessageManager sender = new SayMessageManager(senderWorld, BRIGADE);
		sender.sendMessages(0, new HashSet<SEUMessage>(List.of(fire)));

		StandardWorldModel hearerWorld = world(STATION, false);
		SayMessageManager hearer = new SayMessageManager(hearerWorld, STATION);
		hearer.parseMessage(sender.getMessageBytes(), 20, hearerWorld.getEntity(BRIGADE));
		assertEquals(2, ((Building) hearerWorld.getEntity(HOUSE)).getFieryness());
		assertTrue(hearer.getSayMessages().isEmpty(), "passed on with a life past 3 bits");
	}

	// Forty found-civilian reports (67 bits each) need two 256-byte buffers; the hearer learns of
	// every one.
	@Test
	void reportsThatNeedSeveralBuffersAreAllSaid() throws Exception {
		SayMessageManager sender = new SayMessageManager(world(BRIGADE, true), BRIGADE);
		for (int id = 100; id < 140; id++) {
			Civilian c = (Civilian) StandardEntityFactory.INSTANCE.makeEntity(StandardEntityURN.CIVILIAN, new EntityID(id));
			c.setPosition(HOUSE);
			c.setHP(7000);
			c.setDamage(0);
			c.setBuriedness(0);
			sender.reportFoundCivilian(c);
		}
		sender.sendMessages();

		StandardWorldModel hearerWorld = world(STATION, false);
		new SayMessageManager(hearerWorld, STATION).parseMessage(sender.getMessageBytes(), 5, hearerWorld.getEntity(BRIGADE));
		for (int id = 100; id < 140; id++)
			assertTrue(hearerWorld.getEntity(new EntityID(id)) instanceof Civilian, "not heard: " + id);
	}

	// Heard from the west road, a dead end (one road neighbour): the road's centre is where the
	// civilian was heard from.
	@Test
	void aCivilianHeardOnADeadEndRoadIsPlacedAtItsCentre() throws Exception {
		StandardWorldModel hearer = world(BRIGADE, false);
		Civilian heard = (Civilian) world(STATION, true).getEntity(CIVILIAN);
		Area road = (Area) hearer.getEntity(ROAD_WEST);
		assertTrue(new HeardCivilianMessage(heard, road, 2000).updateWorld(hearer, 5));
		assertTrue(((Civilian) hearer.getEntity(CIVILIAN)).getState().hearPositions.contains(new Point(road.getX(), road.getY())));
	}
}
