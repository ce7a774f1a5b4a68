package seu.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seu.agent.ScenarioRun.indexOf;

import java.util.List;

import org.junit.jupiter.api.Test;

import kernel.Kernel;
import rescuecore2.standard.entities.Human;
import rescuecore2.worldmodel.EntityID;

/** Jobs J4 and J5: the ambulance team digs out buried civilians and agents, and carries civilians to the refuge. */
class AmbulanceTeamAgentTest {

	private Kernel kernel;

	// Runs the scenario with the real agents; returns the kernel's lines about the ambulance team.
	private List<String> run(String scenario, int cycles) throws Exception {
		kernel = ScenarioRun.connect(scenario);
		return ScenarioRun.run(kernel, cycles).stream().filter(line -> line.contains("AMBULANCE_TEAM 41 AK") && !line.contains("AKSpeak")).toList();
	}

	private Human human(int id) {
		return (Human) kernel.getWorld().getEntity(new EntityID(id));
	}

	@Test
	void rescuesLoadsAndDeliversBothCiviliansOneAfterAnother() throws Exception {
		List<String> lines = run("ambulance.scenario", 40);
		int first = indexOf(lines, "AKRescue 51", "", 0) < indexOf(lines, "AKRescue 52", "", 0) ? 51 : 52;
		int delivered = -1;
		for (int civ : new int[] { first, first == 51 ? 52 : 51 }) {
			int rescued = indexOf(lines, "AKRescue " + civ, "CIVILIAN " + civ + " buriedness 0", 0);
			int loaded = indexOf(lines, "AKLoad " + civ, "loaded", rescued);
			int unloaded = indexOf(lines, "AKUnload", "CIVILIAN " + civ + " unloaded in REFUGE 23", loaded);
			assertTrue(rescued >= 0 && loaded > rescued && unloaded > loaded, "no rescue, load, unload of " + civ);
			// from the building beside the junction one move reaches the refuge
			assertEquals(loaded + 2, unloaded, "no straight way from load to unload of " + civ);
			assertTrue(indexOf(lines, "AKRescue " + civ, "", 0) > delivered, civ + " dug at before the other was delivered");
			delivered = unloaded;
			assertEquals(23, human(civ).getPosition().getValue(), civ + " is not in the refuge");
			assertEquals(0, human(civ).getBuriedness());
		}
	}

	@Test
	void digsOutABuriedAgent() throws Exception {
		List<String> lines = run("buried-agent.scenario", 8);
		assertTrue(indexOf(lines, "AKRescue 42", "POLICE_FORCE 42 buriedness 0", 0) >= 0, "no rescue of 42");
		assertEquals(0, human(42).getBuriedness());
	}

	// The fire brigade 39 lies where no way leads; the way to the police force 42 is long.
	@Test
	void passesOverABuriedAgentItHasNoWayTo() throws Exception {
		List<String> lines = run("agents-no-way-in.scenario", 6);
		assertTrue(indexOf(lines, "AKRescue 42", "POLICE_FORCE 42 buriedness 0", 0) >= 0, "no rescue of 42");
	}

	// The other team digs out 42 at once, and 42 walks off; 41, on its way to 42, turns to 45.
	@Test
	void turnsToAnotherBuriedAgentOnceItsOwnIsFreed() throws Exception {
		List<String> lines = run("agents-freed.scenario", 8);
		assertTrue(indexOf(lines, "AKRescue 45", "", 0) >= 0, "no rescue of 45");
	}

	// The worst off lie behind a blockade that no one clears; the team goes for 53 first.
	@Test
	void goesFirstForTheCivilianItCanReach() throws Exception {
		List<String> lines = run("agents-blocked-civilians.scenario", 4);
		assertTrue(lines.stream().noneMatch(l -> l.contains("blockade")), "headed for a civilian behind the blockade");
		assertTrue(indexOf(lines, "AKRescue 53", "", 0) >= 0, "no rescue of 53");
	}
}
