// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.misc;

import java.util.Comparator;

import rescuecore2.standard.entities.StandardEntity;

public final class EntityTools {
    private EntityTools() {
    }

    /** Orders entities by ascending id. */
    public static class IDComparator implements Comparator<StandardEntity> {
        @Override
        public int compare(StandardEntity a, StandardEntity b) {
            return Integer.compare(a.getID().getValue(), b.getID().getValue());
        }
    }
}
