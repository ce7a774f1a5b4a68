// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.worldmodel.properties;

import rescuecore2.worldmodel.EntityID;

/** A reference to one entity by id. */
public class EntityRefProperty extends AbstractProperty<EntityID> {
    public EntityRefProperty(String urn) {
        super(urn);
    }

    public void setValue(EntityID v) {
        set(v);
    }

    @Override
    protected EntityID copyValue(EntityID v) {
        return v;
    }

    @Override
    protected AbstractProperty<EntityID> blank() {
        return new EntityRefProperty(getURN());
    }
}
