package seu.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kernel.Kernel;
import rescuecore2.standard.entities.Human;
import rescuecore2.worldmodel.EntityID;
import seu.LaunchAgents;

/** Jobs J4 and J5: the ambulance team digs out buried civilians and agents, and carries civilians to the refuge. */
class AmbulanceTeamAgentTest {

	private Kernel kernel;

	// Runs the scenario with the real agents; returns the kernel's lines about the ambulance team.
	private List<String> run(String scenario, int cycles) throws Exception {
		kernel = new Kernel(Paths.get(getClass().getResource("/seu/" + scenario).toURI()).toString());
		LaunchAgents.connectAll(kernel);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			kernel.run(cycles);
		} finally {
			System.setOut(out);
		}
		List<String> lines = new ArrayList<>();
		for (String line : printed.toString().split("\n"))
			if (line.contains("AMBULANCE_TEAM 41 AK") && !line.contains("AKSpeak"))
				lines.add(line);
		return lines;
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

	// First line from index from on that contains both parts, or -1.
	private static int indexOf(List<String> lines, String a, String b, int from) {
		for (int i = Math.max(from, 0); i < lines.size(); i++)
			if (lines.get(i).contains(a) && lines.get(i).contains(b))
				return i;
		return -1;
	}
}
