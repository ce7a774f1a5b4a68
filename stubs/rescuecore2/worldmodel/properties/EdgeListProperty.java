// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.worldmodel.properties;

import java.util.ArrayList;
import java.util.List;

import rescuecore2.standard.entities.Edge;

/**
 * The outline of an area as edges. Taking a value copies the list; edges cannot change, so the copy
 * shares them, and each edge keeps its one Line2D through copies and change sets.
 */
public class EdgeListProperty extends AbstractProperty<List<Edge>> {
    public EdgeListProperty(String urn) {
        super(urn);
    }

    public void setValue(List<Edge> v) {
        set(v);
    }

    @Override
    protected List<Edge> copyValue(List<Edge> v) {
        return new ArrayList<Edge>(v);
    }

    @Override
    protected AbstractProperty<List<Edge>> blank() {
        return new EdgeListProperty(getURN());
    }
}
