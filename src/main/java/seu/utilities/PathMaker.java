package seu.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

/**
 * Breadth-first path search over the areas' neighbours. A path is a new list of area ids from the
 * start to the first goal reached, both included; null means there is none.
 */
public class PathMaker {
	private final StandardWorldModel world;

	public PathMaker(StandardWorldModel world) {
		this.world = world;
	}

	public List<EntityID> breadthFirstSearch(EntityID start, EntityID goal) {
		return breadthFirstSearch(start, Collections.singleton(goal));
	}

	/**
	 * Null when start is not an area (an agent's own id, say) or no goal can be reached; a goal that
	 * is not an area is never reached. A start that is a goal gives [start].
	 */
	public List<EntityID> breadthFirstSearch(EntityID start, Collection<EntityID> goals) {
		if (!(world.getEntity(start) instanceof Area))
			return null;
		// each area reached maps to the area it was reached from
		Map<EntityID, EntityID> parents = new HashMap<EntityID, EntityID>();
		LinkedList<EntityID> open = new LinkedList<EntityID>();
		parents.put(start, null);
		open.add(start);
		while (!open.isEmpty()) {
			EntityID next = open.removeFirst();
			if (goals.contains(next)) {
				List<EntityID> path = new ArrayList<EntityID>();
				for (EntityID id = next; id != null; id = parents.get(id))
					path.add(id);
				Collections.reverse(path);
				return path;
			}
			for (StandardEntity neighbour : findNeighbours(world.getEntity(next))) {
				if (!parents.containsKey(neighbour.getID())) {
					parents.put(neighbour.getID(), next);
					open.add(neighbour.getID());
				}
			}
		}
		return null;
	}

	/**
	 * The areas next to an area, leaving out neighbours this world does not hold; nothing for any
	 * other entity.
	 */
	public Collection<StandardEntity> findNeighbours(StandardEntity e) {
		List<StandardEntity> result = new ArrayList<StandardEntity>();
		if (e instanceof Area) {
			for (EntityID id : ((Area) e).getNeighbours()) {
				StandardEntity neighbour = world.getEntity(id);
				if (neighbour != null)
					result.add(neighbour);
			}
		}
		return result;
	}
}
