/*
 * Checks that connectAll gives each agent entity of small.scenario an agent of its own, one whose
 * requested kinds include that entity's type, and that after four cycles every connected agent has
 * an entry in the kernel's channels.
 */
package seu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kernel.Kernel;
import rescuecore2.standard.components.StandardAgent;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.worldmodel.EntityID;

class LaunchAgentsTest {

	@Test
	void connectsOneAgentPerAgentEntityAndRunsTheCycles() throws Exception {
		Kernel kernel = new Kernel(Paths.get(getClass().getResource("/seu/small.scenario").toURI()).toString());
		LaunchAgents.connectAll(kernel);

		Map<EntityID, StandardAgent<?>> agents = kernel.getAgents();
		int agentEntities = 0;
		for (StandardEntity e : kernel.getWorld().getEntitiesOfType(StandardEntityURN.FIRE_BRIGADE,
				StandardEntityURN.POLICE_FORCE, StandardEntityURN.AMBULANCE_TEAM, StandardEntityURN.FIRE_STATION,
				StandardEntityURN.POLICE_OFFICE, StandardEntityURN.AMBULANCE_CENTRE)) {
			agentEntities++;
			assertNotNull(agents.get(e.getID()), "no agent for " + e.getID().getValue());
			assertTrue(agents.get(e.getID()).getRequestedEntityURNs().contains(e.getStandardURN()));
		}
		// small.scenario holds seven agent entities; without this count a scenario that loaded
		// none would let the loop above pass unchecked.
		assertEquals(7, agentEntities);
		assertEquals(agentEntities, agents.size());
		// A set drops repeated agent objects, so equal sizes mean no agent object was connected
		// for two entities.
		assertEquals(agentEntities, new HashSet<>(agents.values()).size());

		// the agents subscribe on cycle kernel.agents.ignoreuntil (3)
		kernel.run(4);
		// Four cycles go one past the subscription cycle, so every agent has had its turn to
		// subscribe.
		for (EntityID id : agents.keySet())
			assertTrue(kernel.getChannels().containsKey(id), id.getValue() + " did not subscribe");
	}
}
