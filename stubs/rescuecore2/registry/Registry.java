// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.registry;

import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardEntityFactory;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.worldmodel.EntityID;

/** Turns an entity URN (as a ChangeSet records it) back into a blank entity. */
public final class Registry {
    private static final Registry CURRENT = new Registry();

    private Registry() {
    }

    public static Registry getCurrentRegistry() {
        return CURRENT;
    }

    public StandardEntity createEntity(String urn, EntityID id) {
        return StandardEntityFactory.INSTANCE.makeEntity(StandardEntityURN.valueOf(urn), id);
    }
}
