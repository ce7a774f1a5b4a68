package seu.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seu.agent.ScenarioRun.kernel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import kernel.Kernel;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;
import seu.states.WorldState;
import seu.utilities.Partition.RadialPartition;

/** Jobs J11, J15 and J6: voice without radio, radial partitions, going where a heard civilian can be, searching. */
class CivilianSearchTest {

	@Test
	void aVoiceReportChangesTheHearersWorld() throws Exception {
		// Only fire brigade 42 has water, and it never sees building 21: it learns of the fire from
		// what 41 says.
		Kernel kernel = ScenarioRun.connect("voice.scenario");
		ScenarioRun.run(kernel, 6);
		int fieryness = ((Building) kernel.getWorld().getEntity(new EntityID(21))).getFieryness();
		assertTrue(fieryness >= 5 && fieryness <= 7, "building 21 has fieryness " + fieryness);
	}

	@Test
	void thePartitionsOfASmallMapHoldItsBuildings() throws Exception {
		// The fire brigades' partitions, as fire brigade 41 makes them: on a map with one path
		// (11-19-12), and on one with none, where the buildings come from the roads.
		for (String scenario : new String[] { "partition.scenario", "search.scenario" }) {
			StandardWorldModel world = kernel(scenario).getWorld();
			world.setOwnerID(new EntityID(41));
			WorldState state = world.getState();
			assertEquals(2, state.radialParitions.size(), "one partition per fire brigade");
			Set<Building> held = new HashSet<>();
			for (RadialPartition partition : state.radialParitions) {
				assertFalse(partition.getContainedBuildings().isEmpty(), scenario + ": " + partition + " holds no building");
				assertEquals(state.paths, partition.getContainedPaths(), scenario + ": " + partition + " misses a path");
				held.addAll(partition.getContainedBuildings());
			}
			assertTrue(held.containsAll(state.buildings), scenario + ": not every building is held");
		}
	}

	@Test
	void anAgentThatHearsACivilianGoesToABuildingItCanBeIn() throws Exception {
		// Fire brigade 42 hears civilian 51 but cannot see it; its own partition holds only 24 and
		// 25, and 23 is the one building near enough where 51 can be.
		Kernel kernel = ScenarioRun.connect("search.scenario");
		ScenarioRun.run(kernel, 3);
		Human brigade = (Human) kernel.getWorld().getEntity(new EntityID(42));
		Human civilian = (Human) kernel.getWorld().getEntity(new EntityID(51));
		assertEquals(civilian.getPosition(), brigade.getPosition(), "fire brigade 42 is not where civilian 51 is");
	}

	@Test
	void everyHiddenCivilianIsFoundAndTheSearchGoesOn() throws Exception {
		// The four buried civilians start out of every agent's view; building 140 has no entrance.
		Kernel kernel = ScenarioRun.connect("hidden-civilians.scenario");
		List<String> lines = ScenarioRun.run(kernel, 100);
		for (int civilian = 201; civilian <= 204; civilian++)
			assertEquals(new EntityID(100), ((Human) kernel.getWorld().getEntity(new EntityID(civilian))).getPosition());
		assertTrue(lines.stream().noneMatch(l -> l.contains("Exception")), "an agent threw");
		// From cycle 60 on each fire brigade and ambulance team still searches over more than two areas.
		Map<String, Set<String>> areas = new HashMap<>();
		Pattern moved = Pattern.compile("^(\\d+) (\\S+ \\d+) AKMove .*now on (\\S+ \\d+)");
		for (String line : lines) {
			Matcher move = moved.matcher(line);
			if (move.find() && Integer.parseInt(move.group(1)) > 60)
				areas.computeIfAbsent(move.group(2), a -> new HashSet<>()).add(move.group(3));
		}
		for (String agent : new String[] { "FIRE_BRIGADE 301", "FIRE_BRIGADE 302", "AMBULANCE_TEAM 303", "AMBULANCE_TEAM 304" })
			assertTrue(areas.getOrDefault(agent, Set.of()).size() > 2, agent + " moves between " + areas.get(agent));
	}
}
