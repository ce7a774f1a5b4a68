package seu.messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

import seu.states.WorldState;
import seu.utilities.AgentUtil;
import seu.utilities.Condition;

/**
 * Radio (speak) message manager, the base of AgentMessageManager and CenterMessageManager. Reports
 * wait in two queues. sendMessages packs a queue into this cycle's buffer of at most MAX_LENGTH
 * bytes, in the bit format of SayMessageManager: blocks of a 5-bit type, an 8-bit count and the
 * messages' bits, ended by a zero type. parseMessage reads such a buffer back into the world.
 */
public abstract class MessageManager implements MessageConstants {
	protected StandardWorldModel world;
	protected WorldState worldState;
	protected EntityID selfId;
	protected int noCenters;

	protected Collection<SEUMessage> messagesToCenters = new HashSet<SEUMessage>();
	protected Collection<SEUMessage> messagesToAgents = new HashSet<SEUMessage>();

	// mapping between real area ids and compact virtual ids used in messages
	protected Map<Integer, Integer> idToVirtualId = new HashMap<Integer, Integer>();
	protected Map<Integer, Integer> virtualIdToId = new HashMap<Integer, Integer>();

	// Types in the order they take the buffer space.
	private static final Type[] TYPES = { Type.ASSIGN_RESCUE_TARGET_REPORT, Type.ASSIGN_CLEAR_TARGET_REPORT,
			Type.ASSIGN_EXTINGUISH_TARGET_REPORT, Type.LOCKEDBYBLOCKADE_REPORT, Type.UNLOCKEDBYBLOCKADE_REPORT,
			Type.VICTIM_REPORT, Type.POSITION_REPORT, Type.FOUND_CIVILIAN_REPORT, Type.HEARD_CIVILIAN_REPORT,
			Type.FIRE_REPORT, Type.ROAD_REPORT, Type.EMPTYBUILDING_REPORT };

	// This cycle's buffer, one char per bit; null until the first sendMessages of the cycle.
	private char[] message;
	private int pointer;
	// Messages already in this cycle's buffer; one queued on both queues is written once.
	private HashSet<SEUMessage> written = new HashSet<SEUMessage>();
	private byte[] messageBytes;

	protected MessageManager(StandardWorldModel world, EntityID selfId) {
		this.world = world;
		this.worldState = world.getState();
		this.selfId = selfId;
		noCenters = world.getEntitiesOfType(StandardEntityURN.FIRE_STATION, StandardEntityURN.AMBULANCE_CENTRE,
				StandardEntityURN.POLICE_OFFICE).size();

		// Virtual ids are positions in the list of all areas (refuges and centres too) ordered by
		// id, so every agent builds the same mapping.
		List<StandardEntity> areas = new ArrayList<StandardEntity>();
		for (StandardEntity e : world.getAllEntities()) {
			if (e instanceof Area)
				areas.add(e);
		}
		Collections.sort(areas, AgentUtil.idComparator);
		for (int virtualId = 0; virtualId < areas.size(); virtualId++) {
			idToVirtualId.put(areas.get(virtualId).getID().getValue(), virtualId);
			virtualIdToId.put(virtualId, areas.get(virtualId).getID().getValue());
		}
	}

	public Collection<SEUMessage> getMessagesToCenters() {
		return messagesToCenters;
	}

	public Collection<SEUMessage> getMessagesToAgents() {
		return messagesToAgents;
	}

	/**
	 * The bytes packed this cycle, or null when this cycle packed nothing.
	 */
	public byte[] getMessageBytes() {
		return messageBytes;
	}

	/**
	 * Packs messages into this cycle's buffer, after whatever earlier calls of the cycle wrote.
	 * Written messages leave the collection; those that find no room stay in it. channel names
	 * the receivers (C_CHANNEL_AGENT, -1 or 0 for the centres); every call fills the one buffer
	 * that is spoken, so it does not change the bytes.
	 */
	protected void sendMessages(int channel, Collection<SEUMessage> messages) {
		if (message == null) {
			message = new char[MAX_LENGTH * 8];
			pointer = 0;
		}
		for (Type type : TYPES)
			addMessage(type, messages);

		// The end marker goes after the last block, and the buffer is cut after it.
		Util.copyArray(Util.intToCharArray(HEADER_NULL, HEADER_SIZE), message, 0, pointer, HEADER_SIZE);
		messageBytes = Util.charArrayToBytes(message, (pointer + HEADER_SIZE + 7) / 8);
	}

	/**
	 * Appends one block of the messages of this type that fit, keeping room for the 5-bit end
	 * marker. A block is written only when it holds a message.
	 */
	private void addMessage(Type type, Collection<SEUMessage> messages) {
		Condition c = new Condition() {
			public boolean eval(Object obj) {
				return ((SEUMessage) obj).type == type;
			}
		};
		ArrayList temp = c.extractMAR(messages);
		if (temp.isEmpty())
			return;
		int headerPos = pointer;
		pointer += HEADER_SIZE + LENGTH_SIZE;
		int count = 0;
		for (Iterator i = temp.iterator(); i.hasNext();) {
			SEUMessage m = (SEUMessage) i.next();
			if (written.contains(m)) {
				i.remove();
				continue;
			}
			// a report that cannot be sent (see Util.toCharArray) is dropped
			char[] bits = Util.toCharArray(m, idToVirtualId);
			if (bits == null) {
				i.remove();
				continue;
			}
			// The count field is 8 bits wide, so a block holds at most 255 messages.
			if (MAX_LENGTH * 8 - pointer - HEADER_SIZE < m.length() || count == (1 << LENGTH_SIZE) - 1)
				break;
			Util.copyArray(bits, message, 0, pointer, m.length());
			pointer += m.length();
			written.add(m);
			count++;
			i.remove();
		}
		// messages not written go back to wait for room
		messages.addAll(temp);
		if (count > 0) {
			Util.copyArray(Util.intToCharArray(type.intValue(), HEADER_SIZE), message, 0, headerPos, HEADER_SIZE);
			Util.copyArray(Util.intToCharArray(count, LENGTH_SIZE), message, 0, headerPos + HEADER_SIZE, LENGTH_SIZE);
		} else {
			pointer = headerPos;
		}
	}

	/**
	 * Reads every block of a received buffer and applies each message through updateWorld. A
	 * message that changes nothing (updateWorld false, as every assignment returns) does not stop
	 * the rest; a zero or unknown type ends the buffer. With relay (a centre) every message that
	 * changed the world is relayed to the agents, one cycle older; sender is not needed.
	 */
	protected void parseMessage(byte[] msg, int time, StandardEntity sender, boolean relay) {
		char[] bits = Util.bytesToCharArray(msg, msg.length * 8);

		int at = 0;
		while (at + HEADER_SIZE + LENGTH_SIZE <= bits.length) {
			int header = Util.charArrayToint(bits, at, HEADER_SIZE);
			if (header == HEADER_NULL)
				return;
			int count = Util.charArrayToint(bits, at + HEADER_SIZE, LENGTH_SIZE);
			at += HEADER_SIZE + LENGTH_SIZE;
			for (int i = 0; i < count; i++) {
				SEUMessage m;
				switch (header) {
				case HEADER_FIRE:
					m = new FireMessage(read(bits, at, FireMessage.staticLength()), virtualIdToId);
					break;
				case HEADER_VICTIM:
					m = new VictimMessage(read(bits, at, VictimMessage.staticLength()), virtualIdToId);
					break;
				case HEADER_ROAD:
					m = new RoadMessage(read(bits, at, RoadMessage.staticLength()), virtualIdToId);
					break;
				case HEADER_POSITION:
					m = new PositionMessage(read(bits, at, PositionMessage.staticLength()), virtualIdToId);
					break;
				case HEADER_LOCKEDBYBLOCKADE:
					m = new LockedByBlockadeMessage(read(bits, at, LockedByBlockadeMessage.staticLength()),
							virtualIdToId);
					break;
				case HEADER_UNLOCKEDBYBLOCKADE:
					m = new UnLockedByBlockadeMessage(read(bits, at, UnLockedByBlockadeMessage.staticLength()));
					break;
				case HEADER_ASSIGN_RESCUE_TARGET:
					m = new AssignRescueTargetMessage(read(bits, at, AssignRescueTargetMessage.staticLength()),
							virtualIdToId);
					break;
				case HEADER_ASSIGN_CLEAR_TARGET:
					m = new AssignClearTargetMessage(read(bits, at, AssignClearTargetMessage.staticLength()),
							virtualIdToId);
					break;
				case HEADER_ASSIGN_EXTINGUISH_TARGET:
					m = new AssignExtinguishTargetMessage(
							read(bits, at, AssignExtinguishTargetMessage.staticLength()), virtualIdToId);
					break;
				case HEADER_HEARD_CIVILIAN:
					m = new HeardCivilianMessage(read(bits, at, HeardCivilianMessage.staticLength()), virtualIdToId);
					break;
				case HEADER_FOUND_CIVILIAN:
					m = new FoundCivilianMessage(read(bits, at, FoundCivilianMessage.staticLength()), virtualIdToId);
					break;
				case HEADER_EMPTYBUILDING:
					m = new EmptyBuildingMessage(read(bits, at, EmptyBuildingMessage.staticLength()), virtualIdToId);
					break;
				default:
					// the length of an unknown message is not known, so nothing after it can be read
					return;
				}
				at += m.length();
				if (m.updateWorld(world, time) && relay && m.incrementLife() < 1 << LIFE_SIZE)
					messagesToAgents.add(m);
			}
		}
	}

	/**
	 * The length bits from at; bits past the end of the buffer read as 0.
	 */
	private char[] read(char[] bits, int at, int length) {
		return Arrays.copyOfRange(bits, at, at + length);
	}

	/**
	 * Starts a new buffer for the next cycle. The bytes packed this cycle stay readable until then;
	 * a cycle that packed nothing leaves none.
	 */
	protected void clearForNextCycle() {
		if (message == null)
			messageBytes = null;
		message = null;
		written.clear();
	}

	/**
	 * Messages still queued after sending go out in a later cycle, one cycle older each time. Their
	 * life travels in LIFE_SIZE bits, so one that grows past that is dropped.
	 */
	protected void incrementDelayedMessageLife(Collection<SEUMessage> messages) {
		for (Iterator<SEUMessage> i = messages.iterator(); i.hasNext();) {
			if (i.next().incrementLife() >= 1 << LIFE_SIZE)
				i.remove();
		}
	}
}
