package seu.messages;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import rescuecore2.standard.entities.Area;
import rescuecore2.standard.entities.Building;
import rescuecore2.standard.entities.Civilian;
import rescuecore2.standard.entities.Human;
import rescuecore2.standard.entities.Road;
import rescuecore2.standard.entities.StandardEntity;
import rescuecore2.standard.entities.StandardEntityURN;
import rescuecore2.standard.entities.StandardWorldModel;
import rescuecore2.worldmodel.EntityID;

import seu.states.WorldState;
import seu.utilities.Condition;

/**
 * Management of messages that will be send in say() teams can override this
 * class
 * 
 * 
 */

public class SayMessageManager implements MessageConstants {
	protected StandardWorldModel world;
	public WorldState worldState;

	static final int MAX_LENGTH = 256;// maximum length of say message(considering
	// our encoding)

	byte[] messageBytes = null;

	private int pointer;// pointer to where we should add next data

	protected EntityID selfId;

	protected int[] tellChannels;

	protected int messageCount;// maximum number of times that manager will try to
	// fill a say message

	// reported items(to check if there is a new report for them)
	public ArrayList reportedGiveWay;

	public ArrayList reportedVictims;

	public ArrayList reportedFoundCivilian;

	public ArrayList reportedFires;

	public ArrayList reportedClears;

	public ArrayList reportedPositions;

	public ArrayList reportedUnClears;

	public ArrayList reportedBlocks;

	public ArrayList reportedEmptyBuildings;

	public ArrayList reportedHeardCivilians;

	public ArrayList reportedLockedByBlockades;

	public ArrayList reportedRequestPartitionChangings;

	public ArrayList reportedClearedPaths;

	public ArrayList reportedTargets;

	// mapping between real area ids and compact virtual ids used in messages
	protected Map<Integer, Integer> idToVirtualId;

	protected Map<Integer, Integer> virtualIdToId;

	protected HashSet<SEUMessage> sayMessages;

	public HashSet<SEUMessage> getSayMessages() {
		return sayMessages;
	}

	private final boolean CLOSELOG = true;

	protected FileWriter fw;

	// The life travels in LIFE_SIZE bits and grows by one when a message is passed on: a message
	// older than this is dropped before its life can wrap to 0.
	protected static int MAX_LIFE_CYCLE = (1 << LIFE_SIZE) - 2;

	private int test_received_msg_when_only_say = 0;

	public SayMessageManager(StandardWorldModel world, EntityID entityID) {
		this.selfId = entityID;
		messageCount = SAY_MSG_COUNT;
		this.world = world;
		worldState = world.getState();

		idToVirtualId = new HashMap<Integer, Integer>();
		virtualIdToId = new HashMap<Integer, Integer>();
		int virtualId = 0;
		// Virtual ids are positions in this iteration over all kinds of areas (refuges and centres
		// too). Sender and receiver must build the same mapping, so the iteration order must match
		// on every agent.
		for (Iterator i = world.getEntitiesOfType(StandardEntityURN.BUILDING, StandardEntityURN.ROAD,
				StandardEntityURN.REFUGE, StandardEntityURN.FIRE_STATION, StandardEntityURN.POLICE_OFFICE,
				StandardEntityURN.AMBULANCE_CENTRE).iterator(); i.hasNext();) {
			Area ar = (Area) i.next();
			idToVirtualId.put(new Integer(ar.getID().getValue()), new Integer(virtualId));
			virtualIdToId.put(new Integer(virtualId), new Integer(ar.getID().getValue()));
			virtualId++;
		}
		reportedGiveWay = new ArrayList();
		reportedFoundCivilian = new ArrayList();
		reportedVictims = new ArrayList();
		reportedClears = new ArrayList();
		reportedFires = new ArrayList();
		reportedPositions = new ArrayList();
		reportedUnClears = new ArrayList();
		reportedBlocks = new ArrayList();
		reportedEmptyBuildings = new ArrayList();
		reportedHeardCivilians = new ArrayList();
		reportedLockedByBlockades = new ArrayList();
		reportedClearedPaths = new ArrayList();
		reportedTargets = new ArrayList();
		sayMessages = new HashSet<>();
		int extra_max_cycles = 0;
		if (world.getEntitiesOfType(StandardEntityURN.FIRE_STATION).isEmpty()) {
			extra_max_cycles = Math.max(extra_max_cycles, world.getEntitiesOfType(StandardEntityURN.FIRE_STATION)
					.size() / 4
					+ (world.getEntitiesOfType(StandardEntityURN.FIRE_STATION).size() % 4 > 0 ? 1 : 0));
		}
		if (world.getEntitiesOfType(StandardEntityURN.AMBULANCE_CENTRE).isEmpty()) {
			extra_max_cycles = Math.max(extra_max_cycles,
					world.getEntitiesOfType(StandardEntityURN.AMBULANCE_CENTRE).size() / 4
							+ (world.getEntitiesOfType(StandardEntityURN.AMBULANCE_CENTRE).size() % 4 > 0 ? 1 : 0));

		}
		if (world.getEntitiesOfType(StandardEntityURN.POLICE_OFFICE).isEmpty()) {
			extra_max_cycles = Math.max(extra_max_cycles,
					world.getEntitiesOfType(StandardEntityURN.POLICE_OFFICE).size() / 4
							+ (world.getEntitiesOfType(StandardEntityURN.POLICE_OFFICE).size() % 4 > 0 ? 1 : 0));
		}
		// MAX_LIFE_CYCLE is static, so each manager built adds its extra cycles to the value every
		// instance shares.
		MAX_LIFE_CYCLE += extra_max_cycles;

	}

	public static final String baseLogFileName = "c:/";

	/**
	 * Deletes only plain files directly inside baseLogFileName, not subdirectories. flag is never
	 * set, so it returns false.
	 */
	public static boolean delAllFile() {
		boolean flag = false;
		File file = new File(baseLogFileName);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (baseLogFileName.endsWith(File.separator)) {
				temp = new File(baseLogFileName + tempList[i]);
			} else {
				temp = new File(baseLogFileName + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
		}
		return flag;
	}

	/**
	 * Clears the per-cycle report lists. reportedClearedPaths is not cleared here.
	 */
	protected void clearForNextCycle() {
		reportedGiveWay.clear();
		reportedFoundCivilian.clear();
		reportedVictims.clear();
		reportedClears.clear();
		reportedFires.clear();
		reportedPositions.clear();
		reportedUnClears.clear();
		reportedBlocks.clear();
		reportedEmptyBuildings.clear();
		reportedHeardCivilians.clear();
		reportedLockedByBlockades.clear();
		reportedTargets.clear();
	}

	/**
	 * Packs sayMessages into buffers of up to MAX_LENGTH bytes, recursing while messages remain
	 * and tempCount is below messageCount. Each send() appends its buffer to messageBytes, so
	 * getMessageBytes returns every buffer packed, one after another.
	 */
	public void sendMessages(int tempCount, Collection messages) {

		// Limits a cycle to 4 packed say messages.
		if (tempCount == SAY_MSG_COUNT)// message manager could send maximum 4 msg in one time
			// step
			return;
		if (tempCount == 0)
			messageBytes = new byte[0];

		// One char per bit, each '0' or '1': 256 bytes times 8 gives 2048 chars.
		char[] message = new char[MAX_LENGTH * 8];
		pointer = 0;// change it to the place that we are ready to blend
		// another part to this message

		// adding different types of messages to message
		addMessage(Type.GIVE_WAY_REPORT, message, messages);
		addMessage(Type.LOCKEDBYBLOCKADE_REPORT, message, messages);
		addMessage(Type.UNLOCKEDBYBLOCKADE_REPORT, message, messages);
		addMessage(Type.POSITION_REPORT, message, messages);
		addMessage(Type.VICTIM_REPORT, message, messages);
		addMessage(Type.FOUND_CIVILIAN_REPORT, message, messages);
		addMessage(Type.HEARD_CIVILIAN_REPORT, message, messages);
		addMessage(Type.FIRE_REPORT, message, messages);
		addMessage(Type.ROAD_REPORT, message, messages);
		addMessage(Type.EMPTYBUILDING_REPORT, message, messages);

		// finished adding to the message
		send(message);

		// go again and send all other messages
		if (messages.size() > 0) {
			// Recursion ends once all messages are written or messageCount rounds have run.
			tempCount++;
			if (tempCount < messageCount)
				sendMessages(tempCount, messages);
		}

	}

	protected void log(String message) {
	}

	/**
	 * Appends one block per type: a 5-bit type, an 8-bit count, then the bits of each message.
	 * Types queued by earlier calls in sendMessages take the buffer space first.
	 */
	private void addMessage(Type type, char[] message, Collection messages) {
		Condition c = new Condition() {
			public boolean eval(Object obj) {
				if (((SEUMessage) obj).type == type)
					return true;
				return false;
			}
		};

		// Keeps only the messages of this type, which are written to the buffer or handed back
		// below.
		ArrayList temp = c.extractMAR(messages);
		int count = 0;
		if (!temp.isEmpty()) {
			// putting pointer in an auxiliary variable to be able to return it to current data if we can't write all
			// of it
			int headerPos = pointer;

			// 5 bit for type and 8 for count
			pointer += HEADER_SIZE + LENGTH_SIZE;// guess that we have written 5 bits for type and
			// 8 for count

			for (Iterator i = temp.iterator(); i.hasNext();) {
				SEUMessage m = (SEUMessage) i.next();
				// a report that cannot be said (see Util.toCharArray) is dropped
				char[] bits = Util.toCharArray(m, idToVirtualId);
				if (bits == null) {
					i.remove();
					continue;
				}
				// Room must remain for the 5-bit zero header that send() writes, so the buffer
				// never runs past MAX_LENGTH * 8 bits.
				if (MAX_LENGTH * 8 - pointer - HEADER_SIZE/*
				 * this 5 is the 5 bit of header for next
				 * message
				 */ < m.length()) {
					// temp now holds only the messages not yet written (written ones were removed
					// above). They go back into messages so the next round of sendMessages can
					// pack them.
					messages.addAll(temp);
					break;
				}
				count++;
				i.remove();
				Util.copyArray(bits, message, 0, pointer, m.length());
				pointer += m.length();

			}

			// The count field is 8 bits wide, so only counts 0 to 255 read back as written.
			if (count > 0) {// at least one message written, so fill in the reserved header
				Util.copyArray(Util.intToCharArray(type.intValue(), HEADER_SIZE), message, 0, headerPos, HEADER_SIZE); // header
				Util.copyArray(Util.intToCharArray(count, LENGTH_SIZE), message, 0, headerPos + HEADER_SIZE, LENGTH_SIZE); // count
			} else {
				// No header is left without messages behind it, so the reader never sees a block
				// with count 0.
				pointer = headerPos;// nothing written, give back the reserved header space
			}

		}
	}

	/**
	 * Writes a 5-bit zero header as the end marker, then packs the bit buffer 8 chars per byte
	 * after the buffers already packed. The first char is the high bit, so "00000101" becomes 5.
	 */
	private void send(char[] messageArray) {// sending message array in this method
		Util.copyArray(Util.intToCharArray(HEADER_NULL, HEADER_SIZE), messageArray, 0, pointer, HEADER_SIZE);

		// Always packs all 256 bytes, whatever the pointer reached.
		messageBytes = Arrays.copyOf(messageBytes, messageBytes.length + MAX_LENGTH);
		System.arraycopy(Util.charArrayToBytes(messageArray, MAX_LENGTH), 0, messageBytes, messageBytes.length - MAX_LENGTH,
				MAX_LENGTH);
	}

	public byte[] getMessageBytes() {
		return messageBytes;

	}

	/**
	 * Reads blocks of 5-bit type and 8-bit count until a zero header, in each MAX_LENGTH-byte
	 * buffer of the message in turn. pointer is the same field send() uses, so parsing and packing
	 * must not overlap. A message whose updateWorld returns false (it changed nothing) is not
	 * relayed; the rest of the buffer is still read.
	 */
	public void parseMessage(byte[] message, int time, StandardEntity sender) {

		int length;
		int header;
		SEUMessage m;

		char[] messageArray = Util.bytesToCharArray(message, Math.max(message.length, MAX_LENGTH) * 8);

		pointer = 0;

		label: while (true) {
			// read header first
			header = Util.charArrayToint(readMessage(messageArray, HEADER_SIZE), 0, HEADER_SIZE);
			length = 0;
			if (header != HEADER_NULL) { // if still has more messages
				length = Util.charArrayToint(readMessage(messageArray, LENGTH_SIZE), 0, LENGTH_SIZE); // length of block
			}

			m = null;
			switch (header) {

				case HEADER_FIRE:// FireMessage
					for (int i = 0; i < length; i++) {
						m = new FireMessage(readMessage(messageArray, FireMessage.staticLength()), virtualIdToId);
						if (!m.updateWorld(world, time))
							continue;
						test_received_msg_when_only_say++;
						// Received reports are queued again in sayMessages, so they are relayed in
						// this agent's next say with one more life.
						addToLists(m, reportedFires);
					}
					break;
				case HEADER_VICTIM:// VictimMessage
					for (int i = 0; i < length; i++) {
						m = new VictimMessage(readMessage(messageArray, VictimMessage.staticLength()), virtualIdToId);
						if (!m.updateWorld(world, time))
							continue;
						test_received_msg_when_only_say++;
						addToLists(m, reportedVictims);
					}
					break;
				case HEADER_ROAD:// RoadMessage
					for (int i = 0; i < length; i++) {
						m = new RoadMessage(readMessage(messageArray, RoadMessage.staticLength()), virtualIdToId);
						if (!m.updateWorld(world, time))
							continue;
						test_received_msg_when_only_say++;
						addToLists(m, reportedClears);
					}
					break;

				case HEADER_POSITION:// PositionMessage
					for (int i = 0; i < length; i++) {
						m = new PositionMessage(readMessage(messageArray, PositionMessage.staticLength()),
								virtualIdToId);
						if (!m.updateWorld(world, time))
							continue;
						test_received_msg_when_only_say++;
						addToLists(m, reportedPositions);
					}
					break;
				case HEADER_LOCKEDBYBLOCKADE:// LockedByBlockadeMessage
					for (int i = 0; i < length; i++) {
						m = new LockedByBlockadeMessage(
								readMessage(messageArray, LockedByBlockadeMessage.staticLength()), virtualIdToId);
						if (!m.updateWorld(world, time))
							continue;
						test_received_msg_when_only_say++;
						addToLists(m, reportedLockedByBlockades);
					}
					break;

				case HEADER_UNLOCKEDBYBLOCKADE:// UnLockedByBlockadeMessage
					for (int i = 0; i < length; i++) {
						m = new UnLockedByBlockadeMessage(
								readMessage(messageArray, UnLockedByBlockadeMessage.staticLength()));
						if (!m.updateWorld(world, time))
							continue;
						test_received_msg_when_only_say++;
						addToLists(m, reportedLockedByBlockades);
					}
					break;

				case HEADER_ASSIGN_RESCUE_TARGET:// AssignRescueTargetMessage
				case HEADER_ASSIGN_CLEAR_TARGET:// AssignClearTargetMessage
				case HEADER_ASSIGN_EXTINGUISH_TARGET:// AssignExtinguishTargetMessage
					for (int i = 0; i < length; i++) {
						// Assignments only update the receiver's world; they are never relayed.
						if (header == HEADER_ASSIGN_RESCUE_TARGET)
							m = new AssignRescueTargetMessage(
									readMessage(messageArray, AssignRescueTargetMessage.staticLength()), virtualIdToId);
						else if (header == HEADER_ASSIGN_CLEAR_TARGET)
							m = new AssignClearTargetMessage(
									readMessage(messageArray, AssignClearTargetMessage.staticLength()), virtualIdToId);
						else
							m = new AssignExtinguishTargetMessage(
									readMessage(messageArray, AssignExtinguishTargetMessage.staticLength()), virtualIdToId);
						m.updateWorld(world, time);
					}
					break;

				case HEADER_HEARD_CIVILIAN:// HeardCiviliansMessage
					for (int i = 0; i < length; i++) {
						m = new HeardCivilianMessage(readMessage(messageArray, HeardCivilianMessage.staticLength()),
								virtualIdToId);
						if (!m.updateWorld(world, time))
							continue;
						test_received_msg_when_only_say++;
						addToLists(m, reportedHeardCivilians);
					}
					break;

				case HEADER_GIVE_WAY:// GiveWayMessage
					for (int i = 0; i < length; i++) {
						// Give-way messages only update the world. They are never relayed, and
						// addToLists refuses them as well.
						m = new GiveWayMessage(readMessage(messageArray, GiveWayMessage.staticLength()));
						if (!m.updateWorld(world, time))
							continue;
					}
					break;

				case HEADER_FOUND_CIVILIAN:// FoundMessage
					for (int i = 0; i < length; i++) {
						m = new FoundCivilianMessage(readMessage(messageArray, FoundCivilianMessage.staticLength()),
								virtualIdToId);
						if (!m.updateWorld(world, time))
							continue;
						test_received_msg_when_only_say++;
						addToLists(m, reportedFoundCivilian);
					}
					break;

				case HEADER_EMPTYBUILDING:// Empty Building Message
					for (int i = 0; i < length; i++) {
						m = new EmptyBuildingMessage(
								readMessage(messageArray, EmptyBuildingMessage.staticLength()), virtualIdToId);
						if (!m.updateWorld(world, time))
							continue;
						test_received_msg_when_only_say++;
						addToLists(m, reportedEmptyBuildings);
					}
					break;

				case HEADER_NULL:// End of a buffer; the next one, if any, starts at the next MAX_LENGTH bytes
					pointer = ((pointer - HEADER_SIZE) / (MAX_LENGTH * 8) + 1) * MAX_LENGTH * 8;
					if (pointer >= messageArray.length)
						break label;
					break;

				default:
			}
		}
	}

	//////////////////////////////////////////////////
	// report blocks
	//////////////////////////////////////////////////
	/**
	 * queue a give way message in sayMessages
	 * 
	 */
	public void reportGiveWay() {
		SEUMessage message = new GiveWayMessage();
		sayMessages.add(message);
	}

	/**
	 * queue a found civilian message for the given civilian in sayMessages
	 * 
	 */

	public void reportFoundCivilian(Civilian civ) {
		if (civ != null) {
			SEUMessage message = new FoundCivilianMessage(civ);
			sayMessages.add(message);
		}
	}

	public void reportFoundCivilian(Collection civs) {
		Iterator it = civs.iterator();
		while (it.hasNext()) {
			Civilian c = (Civilian) it.next();
			SEUMessage message = new FoundCivilianMessage(c);
			sayMessages.add(message);
		}
	}

	public void reportVictim(Human victim) {
		if (victim != null) {
			SEUMessage message = new VictimMessage(victim);
			sayMessages.add(message);
		}
	}

	public void reportFire(Building building) {
		if (building != null) {
			SEUMessage message = new FireMessage(world, building, worldState.agents.indexOf(worldState.me));
			sayMessages.add(message);
		}
	}

	public void reportFire(Collection building) {
		Iterator iterator = building.iterator();
		while (iterator.hasNext()) {
			Building b = (Building) iterator.next();
			SEUMessage message = new FireMessage(world, b, worldState.agents.indexOf(worldState.me));
			sayMessages.add(message);
		}
	}

	/**
	 * queue a message for the given road and it's condition in sayMessages
	 * 
	 * @param road
	 * @param condition
	 */

	public void reportRoad(Road road, int condition) {
		if (road != null) {
			SEUMessage message = new RoadMessage(road, condition);
			sayMessages.add(message);
		}
	}

	public void reportEmptyBuilding(Building building) {
		if (building != null) {
			SEUMessage message = new EmptyBuildingMessage(building);
			sayMessages.add(message);
		}
	}

	public void reportEmptyBuilding(Collection buildings) {
		for (Iterator iterator = buildings.iterator(); iterator.hasNext();) {
			Building b = (Building) iterator.next();
			// A null entry fails instanceof and is skipped.
			if (b instanceof Building) {
				SEUMessage message = new EmptyBuildingMessage(b);
				sayMessages.add(message);
			}

		}
	}

	/**
	 * queue a message with the position of the given human in sayMessages
	 * 
	 * @param hum
	 */

	public void reportPosition(Human hum) {
		if (hum == null || hum.getPosition(world) == null)
			return;

		boolean isOPHead = false;// true when this agent has already passed the point head of its road
		if (((Human) worldState.me).getPosition(world) instanceof Road) {
			Road r = (Road) ((Human) worldState.me).getPosition(world);
			if (worldState.passedRoads.contains(r.getState().getPointHead(world))) {
				isOPHead = true;
			}
		}

		SEUMessage message = new PositionMessage((Area) hum.getPosition(world), worldState.agents.indexOf(worldState.me),
				isOPHead);
		sayMessages.add(message);
	}

	/**
	 * queue a message about a heard civilian in sayMessages
	 * 
	 * @param civilian
	 * @param position
	 * @param positionExtra
	 */

	public void reportHeardCivilian(Civilian civilian, Area position, int positionExtra) {
		SEUMessage message = new HeardCivilianMessage(civilian, position, positionExtra);
		sayMessages.add(message);
	}

	public void reportLockedByBlockade() {
		if (!(worldState.me instanceof Human))
			return;
		// Agents are sorted by id before indexOf, so every agent maps the same index to the same
		// sender.
		Collections.sort(worldState.agents, seu.agent.Util.idComparator);
		SEUMessage message = new LockedByBlockadeMessage(worldState.agents.indexOf(worldState.me));
		sayMessages.add(message);
	}

	public void reportUnlockedByBlockade() {
		if (!(worldState.me instanceof Human))
			return;
		Collections.sort(worldState.agents, seu.agent.Util.idComparator);
		SEUMessage message = new UnLockedByBlockadeMessage(worldState.agents.indexOf(worldState.me));
		sayMessages.add(message);
	}

	/**
	 * Returns 1 when m is queued for relay, or 0 when it is a duplicate of an entry in reported,
	 * too old, or a give-way report.
	 */
	protected int addToLists(SEUMessage m, Collection reported) {
		if (discardMessages(m, reported)) {
			return 0;
		}

		if (m.type == Type.GIVE_WAY_REPORT)
			return 0;

		m.incrementLife();
		sayMessages.add(m);

		return 1;
	}

	private boolean discardMessages(SEUMessage m, Collection reported) {
		// discard if an equal message is already in the list or the message is too old

		boolean discard = false;

		for (Iterator it = reported.iterator(); it.hasNext();) {
			SEUMessage mg = (SEUMessage) it.next();
			if (m.equals(mg)) {
				discard = true;
				break;
			}
		}

		// checking lifecycle of the newmsg
		if (m.getLife() > MAX_LIFE_CYCLE) {
			discard = true;
		}

		return discard;
	}

	/**
	 * Always advances pointer by length, so the next read starts right after this field.
	 */
	private char[] readMessage(char[] message, int length) {
		char[] result = new char[length];
		if (!Util.copyArray(message, result, pointer, 0, length)) {
		}
		pointer += length;
		return result;
	}

	public void importMessage(byte[] message, int time, StandardEntity sender) {
		// Drops our own says.
		if (sender.getID().equals(selfId))
			return;
		parseMessage(message, time, sender);
	}

	/**
	 * Sends only when something is queued. The per-cycle lists and the queue are cleared either
	 * way.
	 */
	public void sendMessages() {
		if (!sayMessages.isEmpty())
			sendMessages(0, sayMessages);
		clearForNextCycle();
		sayMessages.clear();
	}

	/**
	 * Sends even when the set is empty. That produces a buffer holding only the end marker.
	 */
	public void sendAdditionalMessages(HashSet<SEUMessage> addtionMsgs) {
		sayMessages.addAll(addtionMsgs);
		sendMessages(0, sayMessages);
		clearForNextCycle();
		sayMessages.clear();
	}

}
