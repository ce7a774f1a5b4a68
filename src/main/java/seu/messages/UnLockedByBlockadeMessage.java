/*
 * Clears a blockade lock for the agent at a given index in the id-ordered agent list. It removes
 * the agent from lockedByBlockadeAgentMap and unsets the locked flag on ambulance teams and fire
 * brigades. It uses the same 10-char layout as LockedByBlockadeMessage, but encodes and decodes
 * through this package's Util.
 */
package seu.messages;

import java.util.Collections;
import java.util.Map;

import rescuecore2.standard.entities.AmbulanceTeam;
import rescuecore2.standard.entities.FireBrigade;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.StandardWorldModel;

public class UnLockedByBlockadeMessage extends SEUMessage {

	private final int senderIndex;
	static final int indexSize = 7;

	public UnLockedByBlockadeMessage(int senderIndex) {
		super(Type.UNLOCKEDBYBLOCKADE_REPORT, null);
		this.senderIndex = senderIndex;
	}

	/**
	 * Util stores the lowest bit first, so index 5 is the chars 1010000. An index of 128 or more
	 * loses its high bits, so 128 decodes as 0.
	 */
	public UnLockedByBlockadeMessage(char[] message) {
		super(Type.UNLOCKEDBYBLOCKADE_REPORT, null);
		this.senderIndex = Util.charArrayToint(message, 0, indexSize);
		this.lifeCycle = Util.charArrayToint(message, indexSize, lifeSize);
	}

	@Override
	public boolean equals(Object m) {
		if (!(m instanceof UnLockedByBlockadeMessage))
			return false;
		if (((UnLockedByBlockadeMessage) m).senderIndex == this.senderIndex)
			return true;
		else
			return false;
	}

	@Override
	public int hashCode() {
		return this.senderIndex;
	}

	@Override
	protected int length() {
		return staticLength();
	}

	public static int staticLength() {
		return indexSize + lifeSize;
	}

	@Override
	char[] toCharArray(Map idToVirtualIds) {
		char result[] = new char[length()];
		char temp[];

		temp = Util.intToCharArray(this.senderIndex, indexSize); 
		Util.copyArray(temp, result, 0, 0, indexSize);
		temp = Util.intToCharArray(lifeCycle, lifeSize);
		Util.copyArray(temp, result, 0, indexSize, lifeSize);
		return result;
	}

	@Override
	public boolean updateWorld(StandardWorldModel world, int time) {
		// the sender index refers to the agent list ordered by id
		Collections.sort(world.getState().agents,seu.agent.Util.idComparator); 
		// An index outside the agent list returns false before the list is read.
		if (senderIndex < 0 || senderIndex >= world.getState().agents.size())
			return false;
		Human hum = (Human) world.getState().agents.get(senderIndex);
		// Only an agent already in the map is unlocked, and an unknown agent returns false. An
		// agent of another Human type is removed from the map but still returns false.
		if (world.getState().lockedByBlockadeAgentMap.containsKey(hum.getID()
				.getValue())) {
			world.getState().lockedByBlockadeAgentMap.remove(hum.getID()
					.getValue());
			if (hum instanceof AmbulanceTeam) {
				AmbulanceTeam at=(AmbulanceTeam)hum;
				at.getState().setWereLockedByBlockade(world, false);
				return true;
		}else if (hum instanceof FireBrigade) {
			FireBrigade fb=(FireBrigade)hum;
			fb.getState().setWereLockedByBlockade(world, false);
			return true;
			}
		}
		return false;
	}
}
