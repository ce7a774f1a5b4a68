/*
 * Reports that the agent at a given index of the id-ordered agent list is stuck behind a blockade,
 * as a 10-char record of a 7-char index and a 3-char life count. On receipt, updateWorld records
 * the agent in lockedByBlockadeAgentMap and flags ambulance teams and fire brigades as locked.
 * UnLockedByBlockadeMessage undoes both.
 */
package seu.messages;

import java.util.Collections;
import java.util.Map;

import rescuecore2.standard.entities.AmbulanceTeam;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.StandardWorldModel;

import seu.utilities.MessageUtil;

public class LockedByBlockadeMessage extends SEUMessage {

	private final int senderIndex;
	/**
	 * Seven chars hold indexes 0 to 127, and the sender and the receiver must use the same width.
	 */
	static final int indexSize = 7;


	public LockedByBlockadeMessage(int senderIndex) {
		super(Type.LOCKEDBYBLOCKADE_REPORT, null);
		this.senderIndex = senderIndex;
	}

	/**
	 * Reads the index from chars 0 to 6 and the life count from chars 7 to 9, the same offsets
	 * toCharArray writes.
	 */
	public LockedByBlockadeMessage(char[] message, Map virtualIdToId) {
		super(Type.LOCKEDBYBLOCKADE_REPORT, null);
		this.senderIndex = MessageUtil.charArrayToint(message, 0, indexSize);
		lifeCycle = MessageUtil.charArrayToint(message, indexSize, lifeSize);

	}

	@Override
	public boolean equals(Object m) {
		if (!(m instanceof LockedByBlockadeMessage))
			return false;
		if (((LockedByBlockadeMessage) m).senderIndex == this.senderIndex)
			return true;
		else
			return false;
	}

	@Override
	public int hashCode() {
		// Agrees with equals, which compares only the sender index.
		return this.senderIndex;
	}

	@Override
	protected int length() {
		return staticLength();
	}

	protected static int staticLength() {
		return indexSize + lifeSize;
	}

	@Override
	char[] toCharArray(Map idToVirtualId) {
		char[] result = new char[length()];
		char temp[];
		temp = MessageUtil.intToCharArray(senderIndex, indexSize); 
		MessageUtil.copyArray(temp, result, 0, 0, indexSize);

		temp = MessageUtil.intToCharArray(lifeCycle, lifeSize);
		MessageUtil.copyArray(temp, result, 0, indexSize, lifeSize); 
		return result;
	}

	@Override
	public boolean updateWorld(StandardWorldModel world, int time) {
		// the sender index refers to the agent list ordered by id
		Collections.sort(world.getState().agents, seu.agent.Util.idComparator); 
		// An index beyond the receiver's agent list is dropped and returns false, so the get below
		// cannot throw.
		if (senderIndex < 0 || senderIndex >= world.getState().agents.size())
			return false;
		Human hum = (Human) world.getState().agents.get(senderIndex);
		// A repeat report for an agent already in the map returns false, so only the first report
		// takes effect.
		if (!world.getState().lockedByBlockadeAgentMap.containsKey(hum.getID()
				.getValue())) {
			world.getState().lockedByBlockadeAgentMap
					.put(hum.getID().getValue(), hum);
			// Any other kind of Human is still put in the map above, but the method returns false.
			if (hum instanceof AmbulanceTeam) {
				AmbulanceTeam at=(AmbulanceTeam)hum;
				at.getState().setWereLockedByBlockade(world, true);
				return true;
			} else if (hum instanceof FireBrigade) {
				FireBrigade fb=(FireBrigade)hum;
				fb.getState().setWereLockedByBlockade(world, true);
				return true;
			} else
				return false;
		} else
			return false;
	}
}
