/*
 * Carries where an agent stands as a 25-char record: a virtual position id, the sender's index in
 * the agent list, a head flag and a life count. toCharArray maps the real area id to a virtual id,
 * and the char[] constructor maps it back, so both sides need matching id tables. updateWorld
 * applies the position to the receiver's copy of that agent unless the agent is visible or its
 * state rejects the message time.
 */
package seu.messages;

import java.util.Map;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.StandardWorldModel;

import seu.utilities.MessageUtil;

public class PositionMessage extends SEUMessage {

	protected int positionId;
	boolean isOPHead=false;

	protected int senderIndex;

	static final int indexSize = 7;
	static final int flagSize = 1;

	public PositionMessage(Area position, int senderIndex, boolean isOPHead) {
		super(Type.POSITION_REPORT, position);
		this.positionId = position.getID().getValue();
		this.senderIndex = senderIndex;
		this.isOPHead = isOPHead;
	}

	public PositionMessage(char[] message, Map virtualIdToId) {
		super(Type.POSITION_REPORT, null);
		// An id missing from virtualIdToId yields null, and unboxing that null into the int field
		// throws NullPointerException.
		positionId = (Integer) virtualIdToId.get(new Integer(MessageUtil
				.charArrayToint(message, 0, ID_SIZE)));
		senderIndex = MessageUtil.charArrayToint(message, ID_SIZE, indexSize);
		// Any char other than '1' decodes as false.
		isOPHead = message[ID_SIZE+indexSize] == '1'? true:false;
		lifeCycle = MessageUtil.charArrayToint(message, ID_SIZE + indexSize+flagSize, lifeSize);
	}

	@Override
	public boolean equals(Object m) {
		if (!(m instanceof PositionMessage))
			return false;
		if (((PositionMessage) m).senderIndex == this.senderIndex
				&& ((PositionMessage) m).positionId == this.positionId)
			return true;
		else
			return false;
	}

	@Override
	public int hashCode() {
		// Hashes only the sender index. Equal messages always share it, so this agrees with
		// equals.
		return this.senderIndex;
	}

	@Override
	protected int length() {
		return staticLength();
	}

	protected static int staticLength() {
		return ID_SIZE + indexSize + flagSize+ lifeSize;
	}

	@Override
	char[] toCharArray(Map idToVirtualId) {
		char[] result = new char[length()];
		char temp[];
		// A position with no virtual id makes intValue throw NullPointerException, and
		// Util.toCharArray turns that into a null result.
		temp = MessageUtil.intToCharArray(((Integer) idToVirtualId.get(new Integer(
				positionId))).intValue(), ID_SIZE);
		MessageUtil.copyArray(temp, result, 0, 0, ID_SIZE);
		temp = MessageUtil.intToCharArray(senderIndex, indexSize); 
		MessageUtil.copyArray(temp, result, 0, ID_SIZE, indexSize);
		temp=new char[1];
		if (isOPHead)
		temp[0]='1';
		else temp[0]='0';
		MessageUtil.copyArray(temp, result, 0, ID_SIZE + indexSize, flagSize);
		temp = MessageUtil.intToCharArray(lifeCycle, lifeSize); 
		MessageUtil.copyArray(temp, result, 0, ID_SIZE + indexSize+flagSize, lifeSize);
		return result;
	}

	@Override
	public boolean updateWorld(StandardWorldModel world, int time) {
		// Reads the agent list in its current order, without the id sort the blockade messages
		// apply first.
		if (senderIndex < 0 || senderIndex >= world.getState().agents.size())
			return false;
		Human hum = (Human) world.getState().agents.get(senderIndex);
		// The life count is taken as the message's age: at time 50, a life of 2 dates the report
		// to 48.
		int messageTime = time - lifeCycle;
		if (hum.getState().isVisible(world))
			return false;
		if (!hum.getState().shouldUpdate(messageTime))
			return false;

		hum.getState().setProperty(world, messageTime,
				hum.getPositionProperty(), new int[] { positionId });
		hum.getState().setTime(messageTime);
		return true;
	}
}
