package seu.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kernel.Kernel;
import rescuecore2.standard.components.StandardAgent;
import rescuecore2.standard.entities.AmbulanceTeam;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.PoliceForce;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

/**
 * Radio on radio.scenario: the platoons report to the centres, the centres relay and assign. An
 * agent's own world is read from its model field.
 */
class CentreAgentsTest {

	private Kernel kernel;

	private void run(int cycles) throws Exception {
		kernel = ScenarioRun.connect("radio.scenario");
		ScenarioRun.run(kernel, cycles);
	}

	/** The world of the agent that controls entity id. */
	private StandardWorldModel world(int id) throws Exception {
		Field model = StandardAgent.class.getDeclaredField("model");
		model.setAccessible(true);
		return (StandardWorldModel) model.get(kernel.getAgents().get(new EntityID(id)));
	}

	// The fire brigade 41 sees building 21 burn; the fire station knows only what it is told, and
	// the brigade 44, shut in far away, only what the centres pass on.
	@Test
	void aFireReportReachesTheCentresAndIsRelayedToTheAgents() throws Exception {
		run(6);
		assertEquals(2, ((Building) world(27).getEntity(new EntityID(21))).getFieryness());
		assertEquals(2, ((Building) world(44).getEntity(new EntityID(21))).getFieryness());
	}

	// The police office's first target for the police force 42 is the refuge 26, which no police
	// force has reached yet.
	@Test
	void thePoliceOfficeAssignsTheRefugeToThePoliceForce() throws Exception {
		run(5);
		PoliceForce pf = (PoliceForce) world(42).getEntity(new EntityID(42));
		assertNotNull(pf.getState().getCenterAssignedTarget(), "no clear target received");
		assertEquals(new EntityID(26), pf.getState().getCenterAssignedTarget().getID());
	}

	// The ambulance centre learns of civilian 51 from the fire brigade and sends the ambulance
	// team 43 to it; the team, which has not seen it, knows where it lies from the relayed report.
	@Test
	void theAmbulanceCentreAssignsTheBuriedCivilianToTheAmbulanceTeam() throws Exception {
		run(6);
		AmbulanceTeam at = (AmbulanceTeam) world(43).getEntity(new EntityID(43));
		Civilian target = at.getState().getCenterAssignedTarget();
		assertNotNull(target, "no rescue target received");
		assertEquals(new EntityID(51), target.getID());
		assertTrue(target.isPositionDefined());
	}

	// On shut-in.scenario the fire brigade 331 stands in building 254, whose only road is blocked:
	// it reports itself locked. The ambulance team 321 in building 207 does too, until blockade 43
	// on its road is cleared (cycle 7). The police office lists only who is still shut in.
	@Test
	void thePoliceOfficeListsTheAgentsThatAreShutIn() throws Exception {
		kernel = ScenarioRun.connect("shut-in.scenario");
		ScenarioRun.run(kernel, 10);
		assertEquals(Set.of(331), world(240).getState().lockedByBlockadeAgentMap.keySet());
	}
}
