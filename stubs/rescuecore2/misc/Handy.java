// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.misc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.worldmodel.EntityID;

public final class Handy {
    private Handy() {
    }

    /** The ids of the entities, in the same order. */
    public static List<EntityID> objectsToIDs(Collection<? extends StandardEntity> entities) {
        List<EntityID> ids = new ArrayList<EntityID>();
        for (StandardEntity e : entities) {
            ids.add(e.getID());
        }
        return ids;
    }
}
