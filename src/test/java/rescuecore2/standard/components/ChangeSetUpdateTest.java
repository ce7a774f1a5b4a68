/*
 * Connects the team to a kernel built from small.scenario, then hands one agent a change set by
 * hand and checks that both its own world model and the per-entity state take in what the change
 * set reports.
 */
package rescuecore2.standard.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kernel.Kernel;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.worldmodel.ChangeSet;
import rescuecore2.worldmodel.EntityID;
import seu.LaunchAgents;

/** A change set handed to an agent brings its world and its WorldState up to date. */
class ChangeSetUpdateTest {

    @Test
    void changeSetUpdatesTheAgentsWorldAndWorldState() throws Exception {
        // The scenario comes from the test resources as a file path, the form Kernel's constructor
        // takes.
        Kernel kernel = new Kernel(Paths.get(getClass().getResource("/seu/small.scenario").toURI()).toString());
        LaunchAgents.connectAll(kernel);
        StandardAgent<?> agent = kernel.getAgents().get(new EntityID(31));

        // Only a copy gets fieryness 2, so the kernel's own building keeps its value and only the
        // agent should see the change.
        Building seen = (Building) kernel.getWorld().getEntity(new EntityID(25)).copy();
        seen.setFieryness(2);
        ChangeSet changed = new ChangeSet();
        changed.entitySeen(seen);
        changed.entitySeen(kernel.getWorld().getEntity(new EntityID(41)));
        // The time passed, 2, is what the last assertion expects as the civilian's state time; no
        // heard messages are given.
        agent.cycle(2, changed, Collections.emptyList());

        Building known = (Building) agent.model.getEntity(new EntityID(25));
        assertEquals(2, known.getFieryness());
        assertTrue(agent.modelState.burningBuildings.contains(known));
        Civilian civilian = (Civilian) agent.model.getEntity(new EntityID(41));
        // The civilian was handed over uncopied, so this is the kernel's own value for it, carried
        // into the agent's world.
        assertEquals(2, civilian.getBuriedness());
        assertEquals(2, civilian.getState().getTime());
    }
}
