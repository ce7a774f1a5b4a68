// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.worldmodel.properties;

import java.util.ArrayList;
import java.util.List;

import rescuecore2.worldmodel.EntityID;

/** A list of entity ids (the list is copied when taken over from another property). */
public class EntityRefListProperty extends AbstractProperty<List<EntityID>> {
    public EntityRefListProperty(String urn) {
        super(urn);
    }

    public void setValue(List<EntityID> v) {
        set(v);
    }

    @Override
    protected List<EntityID> copyValue(List<EntityID> v) {
        return new ArrayList<EntityID>(v);
    }

    @Override
    protected AbstractProperty<List<EntityID>> blank() {
        return new EntityRefListProperty(getURN());
    }
}
