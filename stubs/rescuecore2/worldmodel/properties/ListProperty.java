// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.worldmodel.properties;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of values such as entity ids or edges. Taking a value copies the list but shares its
 * elements, which cannot change: each edge keeps its one Line2D through copies and change sets.
 */
public class ListProperty<T> extends AbstractProperty<List<T>> {
    public ListProperty(String urn) {
        super(urn);
    }

    public void setValue(List<T> v) {
        set(v);
    }

    @Override
    protected List<T> copyValue(List<T> v) {
        return new ArrayList<T>(v);
    }

    @Override
    protected AbstractProperty<List<T>> blank() {
        return new ListProperty<T>(getURN());
    }
}
