package seu.entities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Edge;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

public class Node {

	private EntityID neighbour;

	private EntityID entityID;

	private Edge me;

	public Node(StandardEntity entity, Edge ed) {
		me = ed;
		neighbour = ed.getNeighbour();
		entityID = entity.getID();
	}

	public EntityID getEntity() {
		return entityID;
	}

	/**
	 * Gets the neighbouring entity across this edge if it is a road.
	 * 
	 * @return a list holding the neighbouring road, or an empty list
	 */
	public ArrayList<Road> getConnectedRoads(StandardWorldModel world) {
		// Holds at most one road, the single neighbour across this edge.
		ArrayList<Road> rds = new ArrayList<Road>();
		if (world.getEntity(neighbour) instanceof Road) {
			rds.add((Road) world.getEntity(neighbour));
		}
		return rds;
	}

	public ArrayList getConnectedBuildings(StandardWorldModel world) {
		ArrayList bds = new ArrayList();
		if (world.getEntity(neighbour) instanceof Building) {
			bds.add(world.getEntity(neighbour));
		}
		return bds;
	}

	public Edge me() {
		return me;
	}

	public StandardEntity getNeighborhood(StandardWorldModel world) {
		return world.getEntity(neighbour);
	}

	private List<Path> m_containedPaths = null;
	/**
	 * Built once on the first call and cached; later calls ignore paths, so paths added afterwards
	 * are not picked up. The world state passes its paths while it is being built.
	 */
	public Collection<Path> getContainedPaths(Collection<Path> paths) {
		if (m_containedPaths == null) {
			m_containedPaths = new ArrayList<Path>();
			
			for (Path path : paths) {
				// contains relies on equals, which Node does not override, so only this exact
				// instance matches: a path holds the nodes of its roads.
				if (path.getContainedNodes().contains(this)) {
					m_containedPaths.add(path);
				}
			}			
		}
		return m_containedPaths;
	}
	
	public double civPossiblity = 0;

	/**
	 * Midpoint of the edge, truncated by integer division: ends at 3 and 6 give 4.
	 */
	public int getX() {
		return (me.getEndX() + me.getStartX()) / 2;
	}

	public int getY() {
		return (me.getEndY() + me.getStartY()) / 2;
	}

	public boolean isNode(int x, int y) {
		if (getX() == x && getY() == y) {
			return true;
		}
		return false;
	}

}
