// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.standard.entities;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import rescuecore2.worldmodel.EntityID;
import rescuecore2.worldmodel.Property;
import rescuecore2.worldmodel.properties.IntProperty;
import rescuecore2.worldmodel.properties.ListProperty;

/** A piece of the map (road or building): centre x, y, outline edges and the blockades on it. */
public abstract class Area extends StandardEntity {
    private final IntProperty x = new IntProperty("x");
    private final IntProperty y = new IntProperty("y");
    private final ListProperty<Edge> edges = new ListProperty<Edge>("edges");
    private final ListProperty<EntityID> blockades = new ListProperty<EntityID>("blockades");

    Area(EntityID id) {
        super(id);
        addProperties(x, y, edges, blockades);
    }

    @Override
    int[] getLocation(StandardWorldModel world) {
        return x.isDefined() && y.isDefined() ? new int[] {getX(), getY()} : null;
    }

    public int getX() {
        return x.getIntValue();
    }

    public void setX(int v) {
        x.setValue(v);
    }

    public Property getXProperty() {
        return x;
    }

    public int getY() {
        return y.getIntValue();
    }

    public void setY(int v) {
        y.setValue(v);
    }

    public Property getYProperty() {
        return y;
    }

    public List<Edge> getEdges() {
        return edges.getValue();
    }

    public void setEdges(List<Edge> v) {
        edges.setValue(v);
    }

    public Property getEdgesProperty() {
        return edges;
    }

    public List<EntityID> getBlockades() {
        return blockades.getValue();
    }

    public void setBlockades(List<EntityID> v) {
        blockades.setValue(v);
    }

    public boolean isBlockadesDefined() {
        return blockades.isDefined();
    }

    public Property getBlockadesProperty() {
        return blockades;
    }

    /** The areas beyond the passable edges, each once, in edge order. */
    public List<EntityID> getNeighbours() {
        List<EntityID> result = new ArrayList<EntityID>();
        if (edges.isDefined()) {
            for (Edge e : getEdges()) {
                if (e.isPassable() && !result.contains(e.getNeighbour())) {
                    result.add(e.getNeighbour());
                }
            }
        }
        return result;
    }

    /** The outline as flat x,y pairs (each edge's start point), or null while the edges are unknown. */
    public int[] getApexList() {
        if (!edges.isDefined()) {
            return null;
        }
        List<Edge> list = getEdges();
        int[] apexes = new int[list.size() * 2];
        for (int i = 0; i < list.size(); i++) {
            apexes[2 * i] = list.get(i).getStartX();
            apexes[2 * i + 1] = list.get(i).getStartY();
        }
        return apexes;
    }

    /** The outline as a polygon (empty while the edges are unknown). */
    public Shape getShape() {
        return polygon(getApexList());
    }
}
