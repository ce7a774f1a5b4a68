// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.worldmodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import rescuecore2.standard.entities.StandardEntity;

/** What an agent senses in one cycle: copies of changed properties, by entity, with each entity's URN. */
public class ChangeSet {
    private final Map<EntityID, Map<String, Property>> changes = new LinkedHashMap<EntityID, Map<String, Property>>();
    private final Map<EntityID, String> urns = new LinkedHashMap<EntityID, String>();

    public ChangeSet() {
    }

    /** Stores a copy of p, so later changes to the entity do not show here. */
    public void addChange(StandardEntity e, Property p) {
        Map<String, Property> props = changes.get(e.getID());
        if (props == null) {
            props = new LinkedHashMap<String, Property>();
            changes.put(e.getID(), props);
        }
        props.put(p.getURN(), p.copy());
        urns.put(e.getID(), e.getURN());
    }

    /** Adds every defined property of e. */
    public void entitySeen(StandardEntity e) {
        for (Property p : e.getProperties()) {
            if (p.isDefined()) {
                addChange(e, p);
            }
        }
    }

    public Set<EntityID> getChangedEntities() {
        return changes.keySet();
    }

    public Collection<Property> getChangedProperties(EntityID id) {
        Map<String, Property> props = changes.get(id);
        return props == null ? new ArrayList<Property>() : props.values();
    }

    public String getEntityURN(EntityID id) {
        return urns.get(id);
    }
}
