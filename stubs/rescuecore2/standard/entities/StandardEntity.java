// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import java.awt.Polygon;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import rescuecore2.worldmodel.EntityID;
import rescuecore2.worldmodel.Property;
import seu.states.EntityState;

/** An entity of the map: its id, its properties by URN, and the project's state object hung off it. */
public abstract class StandardEntity {
    private final EntityID id;
    private final Map<String, Property> properties = new LinkedHashMap<String, Property>();
    private EntityState state;

    protected StandardEntity(EntityID id) {
        this.id = id;
    }

    /** Registers the entity's own property objects (called once by each constructor). */
    protected void addProperties(Property... ps) {
        for (Property p : ps) {
            properties.put(p.getURN(), p);
        }
    }

    /** The project's state for this entity type, made on the first getState(). */
    protected abstract EntityState makeState();

    /** Where the entity is (x, y), or null when unknown; used for distances. */
    abstract int[] getLocation(StandardWorldModel world);

    /** A polygon through the flat x,y pairs (empty for null). */
    static Polygon polygon(int[] xy) {
        Polygon p = new Polygon();
        for (int i = 0; xy != null && i + 1 < xy.length; i += 2) {
            p.addPoint(xy[i], xy[i + 1]);
        }
        return p;
    }

    public abstract StandardEntityURN getStandardURN();

    public EntityID getID() {
        return id;
    }

    public String getURN() {
        return getStandardURN().name();
    }

    public Collection<Property> getProperties() {
        return properties.values();
    }

    public Property getProperty(String urn) {
        return properties.get(urn);
    }

    public EntityState getState() {
        if (state == null) {
            state = makeState();
        }
        return state;
    }

    /** A new entity of the same type and id with every property value copied; the state is not copied. */
    public StandardEntity copy() {
        StandardEntity c = StandardEntityFactory.INSTANCE.makeEntity(getStandardURN(), id);
        for (Property p : getProperties()) {
            c.getProperty(p.getURN()).takeValue(p);
        }
        return c;
    }

    @Override
    public String toString() {
        return getURN() + "(" + id + ")";
    }
}
