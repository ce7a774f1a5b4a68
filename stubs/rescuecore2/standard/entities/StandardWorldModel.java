// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rescuecore2.misc.Pair;
import rescuecore2.worldmodel.EntityID;
import seu.states.WorldState;

/**
 * An agent's world: one entity object per id. Listings go by type (enum order), then by id, so every
 * agent sees the same order.
 */
public class StandardWorldModel implements Iterable<StandardEntity> {
    private final Map<EntityID, StandardEntity> byId = new HashMap<EntityID, StandardEntity>();
    private final Map<StandardEntityURN, TreeMap<Integer, StandardEntity>> byType =
            new EnumMap<StandardEntityURN, TreeMap<Integer, StandardEntity>>(StandardEntityURN.class);
    private Pair<Pair<Integer, Integer>, Pair<Integer, Integer>> bounds;
    private EntityID ownerId;
    private WorldState state;

    public StandardWorldModel() {
        for (StandardEntityURN urn : StandardEntityURN.values()) {
            byType.put(urn, new TreeMap<Integer, StandardEntity>());
        }
    }

    /** The id of the agent this world belongs to; set before the first getState(). */
    public void setOwnerID(EntityID id) {
        ownerId = id;
    }

    /** The project's world state, made on the first call (the model must be filled by then). */
    public WorldState getState() {
        if (state == null) {
            state = new WorldState(this, ownerId);
        }
        return state;
    }

    public void addEntity(StandardEntity e) {
        byId.put(e.getID(), e);
        byType.get(e.getStandardURN()).put(e.getID().getValue(), e);
        bounds = null;
    }

    public void removeEntity(EntityID id) {
        StandardEntity e = byId.remove(id);
        if (e != null) {
            byType.get(e.getStandardURN()).remove(id.getValue());
            bounds = null;
        }
    }

    /** The entity with that id, or null. */
    public StandardEntity getEntity(EntityID id) {
        return byId.get(id);
    }

    /** Every type is always indexed, so this has nothing to do. */
    public void indexClass(StandardEntityURN... urns) {
    }

    /** A new list of the entities of exactly these types. */
    public Collection<StandardEntity> getEntitiesOfType(StandardEntityURN... urns) {
        List<StandardEntity> result = new ArrayList<StandardEntity>();
        for (StandardEntityURN urn : urns) {
            result.addAll(byType.get(urn).values());
        }
        return result;
    }

    /** A new list of all entities. */
    public Collection<StandardEntity> getAllEntities() {
        return getEntitiesOfType(StandardEntityURN.values());
    }

    @Override
    public Iterator<StandardEntity> iterator() {
        return getAllEntities().iterator();
    }

    /**
     * Straight-line distance between the two entities' locations (an area's or blockade's x, y; a
     * human's x, y, else its position's). Integer.MAX_VALUE when either location is unknown.
     */
    public int getDistance(StandardEntity a, StandardEntity b) {
        int[] la = a.getLocation(this);
        int[] lb = b.getLocation(this);
        if (la == null || lb == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.hypot(la[0] - lb[0], la[1] - lb[1]);
    }

    public int getDistance(EntityID a, EntityID b) {
        return getDistance(getEntity(a), getEntity(b));
    }

    /** The entities (e included) whose location is within range of e's. */
    public Collection<StandardEntity> getObjectsInRange(StandardEntity e, int range) {
        List<StandardEntity> result = new ArrayList<StandardEntity>();
        for (StandardEntity next : getAllEntities()) {
            if (getDistance(e, next) <= range) {
                result.add(next);
            }
        }
        return result;
    }

    /** ((minX, minY), (maxX, maxY)) over the areas' outline points (an area without edges counts its x, y). */
    public Pair<Pair<Integer, Integer>, Pair<Integer, Integer>> getWorldBounds() {
        if (bounds == null) {
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
            for (StandardEntity e : getAllEntities()) {
                if (!(e instanceof Area)) {
                    continue;
                }
                int[] xy = ((Area) e).getApexList();
                if (xy == null) {
                    xy = e.getLocation(this);
                }
                for (int i = 0; xy != null && i + 1 < xy.length; i += 2) {
                    minX = Math.min(minX, xy[i]);
                    maxX = Math.max(maxX, xy[i]);
                    minY = Math.min(minY, xy[i + 1]);
                    maxY = Math.max(maxY, xy[i + 1]);
                }
            }
            bounds = new Pair<Pair<Integer, Integer>, Pair<Integer, Integer>>(
                    new Pair<Integer, Integer>(minX, minY), new Pair<Integer, Integer>(maxX, maxY));
        }
        return bounds;
    }

    /** The same box as getWorldBounds. */
    public Rectangle2D getBounds() {
        Pair<Pair<Integer, Integer>, Pair<Integer, Integer>> b = getWorldBounds();
        return new Rectangle2D.Double(b.first().first(), b.first().second(),
                b.second().first() - b.first().first(), b.second().second() - b.first().second());
    }
}
