/*
 * Reports a road's condition as a 19-char record: a 14-char virtual road id, a 2-char condition
 * code and a 3-char life count. On receipt, updateWorld maps the report onto the road's state. A
 * clear report zeroes the road's block and removes it from blockRoads; a blocked report sets the
 * block to 500 and adds it. The first path contained in the road then has its length recalculated.
 */
package seu.messages;

import java.util.Map;

import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

import seu.states.RoadState;
import seu.utilities.MessageUtil;

public class RoadMessage extends SEUMessage {

	private int roadId;
	public int condition;
	/**
	 * Two chars allow condition codes 0 to 3.
	 */
	static final int conditionSize = 2;

	public RoadMessage(Road road, int condition) {
		super(Type.ROAD_REPORT, road);
		// The super constructor has already stored the road in obj, so the id is read from that
		// same road.
		this.roadId = obj.getID().getValue();
		this.condition = condition;
	}

	/**
	 * Reads the fields in the order toCharArray writes them: id, then condition, then life count.
	 */
	public RoadMessage(char[] message, Map virtualIdToId) {
		super(Type.ROAD_REPORT, null);
		roadId = (Integer) virtualIdToId.get(new Integer(MessageUtil
				.charArrayToint(message, 0, ID_SIZE)));
		condition = MessageUtil.charArrayToint(message, ID_SIZE, conditionSize);
		lifeCycle = MessageUtil.charArrayToint(message, ID_SIZE + conditionSize,
				lifeSize);
	}

	@Override
	public boolean equals(Object m) {
		if (!(m instanceof RoadMessage))
			return false;
		if (((RoadMessage) m).roadId == this.roadId
				&& ((RoadMessage) m).condition == this.condition)
			return true;
		else
			return false;
	}

	@Override
	public int hashCode() {
		return this.roadId;
	}

	@Override
	protected int length() {
		return staticLength();
	}

	protected static int staticLength() {
		return ID_SIZE + conditionSize + lifeSize;
	}

	@Override
	char[] toCharArray(Map idToVirtualId) {
		char[] result = new char[length()];
		char temp[];
		temp = MessageUtil.intToCharArray(((Integer) idToVirtualId.get(new Integer(
				roadId))).intValue(), ID_SIZE); 
		MessageUtil.copyArray(temp, result, 0, 0, ID_SIZE);
		temp = MessageUtil.intToCharArray(this.condition, conditionSize); 
		MessageUtil
				.copyArray(temp, result, 0, ID_SIZE, conditionSize);
		temp = MessageUtil.intToCharArray(lifeCycle, lifeSize); 
		MessageUtil.copyArray(temp, result, 0, ID_SIZE + conditionSize, lifeSize);
		return result;
	}

	@Override
	public boolean updateWorld(StandardWorldModel world, int time) {
		// Rebinds obj to the receiver's own road with this id. If that entity is not a Road, the
		// cast throws ClassCastException.
		obj = world.getState().get(new EntityID(roadId));
		Road road = (Road) obj;
		int messageTime = time - lifeCycle;
		if (!road.getState().shouldUpdate(messageTime))
			return false;
		// A blocked report never overrides a road that the receiver already holds as passable.
		if (condition == RoadState.CONDITION_BLOCKED && road.getState().getCondition() == RoadState.CONDITION_PASSABLE)
			return false;
		// passable and maybe passable report the road as clear
		if (condition == RoadState.CONDITION_PASSABLE ||
				condition == RoadState.CONDITION_MAYBE_PASSABLE) {
			// If reportClear's count is above 1, the clear report changes nothing and returns
			// false. reportUnClear guards blocked reports the same way below.
			if (road.getState().reportClear.getCount() > 1)
				return false;
			road.getState().setBlock(0, messageTime, world);
			world.getState().blockRoads.remove(road);
			road.getState().setCondition(RoadState.CONDITION_PASSABLE);
			road.getState().reportClear.update(messageTime);
		}
		// blocked reports the road as blocked
		if (condition == RoadState.CONDITION_BLOCKED) {

			if (road.getState().reportUnClear.getCount() > 1)
				return false;
			road.getState().setBlock(500, messageTime, world);
			world.getState().blockRoads.add(road);
			road.getState().setCondition(RoadState.CONDITION_BLOCKED);
			road.getState().reportUnClear.update(messageTime);
		}

		// Only the first contained path is recalculated, and a road with no contained paths skips
		// this step.
		if (!road.getState().getContainedPaths(world).isEmpty())
			road.getState().getContainedPaths(world).get(0)
					.calculateLength(world);
		return true;
	}
}
