package seu.agent;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kernel.Kernel;
import rescuecore2.standard.entities.Road;
import rescuecore2.worldmodel.EntityID;

/** The police force 42 on police.scenario: blockade 31 on A (12) bars the way to the refuge (13). */
class PoliceForceAgentTest {

	private Kernel kernel;

	/** Runs the scenario and returns what the kernel printed: one line per command with its effect. */
	private String run(int cycles) throws Exception {
		kernel = ScenarioRun.connect("police.scenario");
		return String.join("\n", ScenarioRun.run(kernel, cycles));
	}

	private boolean passable(int road) {
		return ((Road) kernel.getWorld().getEntity(new EntityID(road))).getBlockades().isEmpty();
	}

	@Test
	void clearsTheBlockadeOnTheWayToTheRefugeAndReachesIt() throws Exception {
		String printed = run(8);
		assertNull(kernel.getWorld().getEntity(new EntityID(31)), "blockade 31 still stands");
		assertTrue(passable(12));
		assertTrue(printed.matches("(?s).*POLICE_FORCE 42 AKClear 31: cleared.*POLICE_FORCE 42 AKMove \\S*: now on REFUGE 13.*"), printed);
	}

	// From the refuge on it hears civilian 51, whose position it cannot know: it must still go on
	// to the unseen roads of the north arm and clear blockade 32 there.
	@Test
	void goesOnClearingWhileItHearsACivilianItHasNotSeen() throws Exception {
		run(14);
		assertNull(kernel.getWorld().getEntity(new EntityID(32)), "blockade 32 still stands");
		assertTrue(passable(17));
	}

	// shut-in.scenario: fire brigade 331, whose id is above both police forces', is shut in building
	// 254 behind blockade 44, out of the way of the refuge; 301 in 201 behind 41.
	@Test
	void freesShutInAgentsWhateverTheirIds() throws Exception {
		kernel = ScenarioRun.connect("shut-in.scenario");
		ScenarioRun.run(kernel, 12);
		assertNull(kernel.getWorld().getEntity(new EntityID(41)), "blockade 41 still stands");
		assertNull(kernel.getWorld().getEntity(new EntityID(44)), "blockade 44 still stands");
	}

	// With no police office the fire station assigns the clear targets: the refuge 26 first.
	@Test
	void takesAClearTargetFromTheFireStationWhenThereIsNoPoliceOffice() throws Exception {
		kernel = ScenarioRun.connect("agents-no-office.scenario");
		assertTrue(ScenarioRun.run(kernel, 5).contains("POLICE_FORCE(42) : REFUGE(26)"), "no clear target received");
	}
}
