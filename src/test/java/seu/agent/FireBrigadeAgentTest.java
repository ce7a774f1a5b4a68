/*
 * Runs the real agents on small fire scenarios through the kernel, then checks building fieryness,
 * the brigade's water and the order of the kernel's lines about fire brigade 41. Each run stores
 * its kernel in a field, so the fieryness helpers read the world of the latest run and must only
 * be called after it.
 */
package seu.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seu.agent.ScenarioRun.indexOf;

import java.util.List;

import org.junit.jupiter.api.Test;

import kernel.Kernel;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.worldmodel.EntityID;

/** Jobs J1 and J2: the fire brigade puts the fire out, keeps to one of two fire sites, and refills its empty tank at the refuge first. */
class FireBrigadeAgentTest {

	private Kernel kernel;

	// Runs the scenario with the real agents; returns the kernel's lines about the fire brigade.
	private List<String> run(String scenario, int cycles) throws Exception {
		kernel = ScenarioRun.connect(scenario);
		// Speak lines are dropped, so the "ignored" checks and line searches see only the
		// brigade's other commands and their effects.
		return ScenarioRun.run(kernel, cycles).stream().filter(line -> line.contains("FIRE_BRIGADE 41") && !line.contains("AKSpeak")).toList();
	}

	private int fieryness() {
		return fieryness(25);
	}

	private int fieryness(int building) {
		return ((Building) kernel.getWorld().getEntity(new EntityID(building))).getFieryness();
	}

	@Test
	void movesIntoReachAndPutsTheFireOut() throws Exception {
		List<String> lines = run("fire.scenario", 8);
		// Only fieryness 5 to 7 passes, so a building still burning or burnt out fails.
		assertTrue(fieryness() >= 5 && fieryness() <= 7, "building 25 still has fieryness " + fieryness());
		assertTrue(lines.stream().noneMatch(l -> l.contains("ignored")), "more than one action in a cycle");
	}

	@Test
	void keepsToOneOfTwoFireSitesUntilItIsOut() throws Exception {
		run("two-sites.scenario", 12);
		assertTrue(fieryness(202) >= 5 && fieryness(204) >= 5, "still burning: 202 " + fieryness(202) + ", 204 " + fieryness(204));
	}

	@Test
	void emptyTankDrivesToTheRefugeRestsUntilFullAndComesBack() throws Exception {
		List<String> lines = run("refill.scenario", 10);
		assertTrue(lines.stream().noneMatch(l -> l.contains("ignored")), "more than one action in a cycle");
		// Each search starts at an earlier match, which makes the round trip's order part of the
		// check; a missing line gives -1 and fails the final assertion.
		int atRefuge = indexOf(lines, "AKMove", "now on REFUGE 21", 0);
		int full = indexOf(lines, "refilled: tank 7500", "", atRefuge);
		int rests = indexOf(lines, "AKRest", "rests", atRefuge);
		int back = indexOf(lines, "AKExtinguish 25", "water on BUILDING 25", full);
		assertTrue(atRefuge >= 0 && rests > atRefuge && full > rests && back > full, "no refuge round trip");
		assertTrue(fieryness() >= 5 && fieryness() <= 7, "building 25 still has fieryness " + fieryness());
		// The tank was 7500 when refilled, so 3000 went on building 25 afterwards.
		assertEquals(4500, ((FireBrigade) kernel.getWorld().getEntity(new EntityID(41))).getWater());
	}
}
