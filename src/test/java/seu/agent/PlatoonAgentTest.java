package seu.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kernel.Kernel;
import rescuecore2.standard.entities.Building;
import rescuecore2.worldmodel.EntityID;

/** The search steps of every platoon, taken by the ambulance team 41 on platoon-unreachable.scenario. */
class PlatoonAgentTest {

	private Kernel kernel;

	private PlatoonAgent agent(int cycles) throws Exception {
		kernel = ScenarioRun.connect("platoon-unreachable.scenario");
		ScenarioRun.run(kernel, cycles);
		return (PlatoonAgent) kernel.getAgents().get(new EntityID(41));
	}

	// The team, buried on road 11, stays there. The heard civilian can only be in a building no one
	// can reach, and the burnt-building search has no unvisited building that can be reached and is
	// not seen: neither step moves. Each cycle's act starts with no action taken.
	@Test
	void aSearchStepWithNowhereToGoSendsNoMove() throws Exception {
		PlatoonAgent agent = agent(4);
		agent.action = false;
		agent.gotoPossibleCivBuildings(true);
		agent.searchBurntCivilians();
		assertEquals(List.of(), agent.takeCommands());
	}

	// Sorting needs a comparator that finds a building's score equal to its own.
	@Test
	void aBuildingRanksEqualToItself() throws Exception {
		PlatoonAgent agent = agent(0);
		Building b = (Building) kernel.getWorld().getEntity(new EntityID(21));
		assertEquals(0, agent.allocationProbComparator.compare(b, b));
	}
}
