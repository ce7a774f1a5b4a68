/*
 * Holds the wire constants shared by the message classes: field widths in chars, the header number
 * for each kind of report, Type objects that pair a short name with that header, per-cycle message
 * counts, and channel numbers. SEUMessage and Type implement this interface, so subclasses use the
 * constants unqualified. A name such as Type.POSITION_REPORT resolves because Type inherits these
 * fields.
 */
package seu.messages;

public interface MessageConstants {
	static final int MAX_LENGTH = 256; 
	/**
	 * Five chars give header values 0 to 31, and every header here, up to 27, fits. The headers
	 * must stay distinct, because each one names one kind of report.
	 */
	static final int HEADER_SIZE = 5; 
	static final int LENGTH_SIZE = 8; 
	/**
	 * No Type below uses 0. A zero-filled tail of a received buffer reads as this header.
	 */
	static final int HEADER_NULL = 0; 
	static final int HEADER_FIRE = 1; 
	static final int HEADER_VICTIM = 2;  
	static final int HEADER_ROAD = 3; 
	static final int HEADER_POSITION = 4;
	static final int HEADER_LOCKEDBYBLOCKADE = 5;
	static final int HEADER_UNLOCKEDBYBLOCKADE = 6;
	static final int HEADER_ASSIGN_RESCUE_TARGET = 7;
	static final int HEADER_ASSIGN_CLEAR_TARGET = 8;
	static final int HEADER_ASSIGN_EXTINGUISH_TARGET = 9;
	static final int HEADER_FOUND_CIVILIAN = 19;
	static final int HEADER_AIS_COEFFICIENT = 21;
	static final int HEADER_HEARD_CIVILIAN = 10;
	static final int HEADER_GIVE_WAY=11;

	static final int HEADER_FIRE_WATER = 25;
	static final int HEADER_REMAINED_WATER = 26;
	static final int HEADER_EMPTYBUILDING = 27;


	/**
	 * These match SEUMessage.idSize and lifeSize. The message classes use both names, so each pair
	 * must change together.
	 */
	static final int ID_SIZE = 14; 
	static final int LIFE_SIZE = 3; 


	/**
	 * Interface fields are implicitly public, static and final, so each report kind is a single
	 * Type object. Type defines no equals, so two Types are equal only if they are the same
	 * object.
	 */
	static final Type ROAD_REPORT = new Type("R", HEADER_ROAD); 
	static final Type FIRE_REPORT = new Type("F", HEADER_FIRE); 
	static final Type VICTIM_REPORT = new Type("V", HEADER_VICTIM); 
	static final Type POSITION_REPORT = new Type("P", HEADER_POSITION); 
	static final Type LOCKEDBYBLOCKADE_REPORT = new Type("L",
			HEADER_LOCKEDBYBLOCKADE);
	static final Type UNLOCKEDBYBLOCKADE_REPORT = new Type("U",
			HEADER_UNLOCKEDBYBLOCKADE);
	static final Type AIS_COEFFICIENT_REPORT = new Type("m", HEADER_AIS_COEFFICIENT);
	static final Type FOUND_CIVILIAN_REPORT = new Type("FC", HEADER_FOUND_CIVILIAN);
	static final Type HEARD_CIVILIAN_REPORT = new Type("HC", HEADER_HEARD_CIVILIAN);
	static final Type ASSIGN_RESCUE_TARGET_REPORT = new Type("AR", HEADER_ASSIGN_RESCUE_TARGET);
	static final Type ASSIGN_CLEAR_TARGET_REPORT = new Type("AC", HEADER_ASSIGN_CLEAR_TARGET);
	static final Type ASSIGN_EXTINGUISH_TARGET_REPORT = new Type("AE", HEADER_ASSIGN_EXTINGUISH_TARGET);

	static final Type FIRE_WATER_REPORT = new Type("FW", HEADER_FIRE_WATER);
	static final Type REMAINED_WATER_REPORT = new Type("RW", HEADER_REMAINED_WATER);
	static final Type EMPTYBUILDING_REPORT = new Type("E", HEADER_EMPTYBUILDING);

	static final Type GIVE_WAY_REPORT = new Type("G", HEADER_GIVE_WAY);

	static final int AGENT_MSG_COUNT = 0;
	static final int STATION_MSG_COUNT = 0;
	static final int MAX_MESSAGE_COUNT = 4;
	static final int SAY_MSG_COUNT = 4;


	static final int CHANNEL_SAY = 0; 
	static final int CHANNEL_CENTERS = 1; 
	static final int CHANNEL_AGENTS = 2; 
	static final int CHANNEL_POLICEOFFICE = 3;
	static final int CHANNEL_AMBULANCECENTER = 4;
	static final int CHANNEL_FIRESTATION = 5;
	static final int CHANNEL_POLICEFORCE = 6;
	static final int CHANNEL_AMBULANCETEAM = 7;
	static final int CHANNEL_FIREBRIGADE = 8;
}
