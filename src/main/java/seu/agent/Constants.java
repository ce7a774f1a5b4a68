/*
 * Shared compile-time constants for the agents: sensing and hearing distances, a per-cycle message
 * limit, numeric action codes, helper indices, per-material building fire values, and debug
 * switches with their log names, all read by implementing or referencing classes.
 */
package seu.agent;

public interface Constants {
	public static final int TIME_INITIALIZING_AGENT = Integer.MIN_VALUE;
	/**
	 * Fields written without modifiers, like this one, are still public, static and final, because
	 * every interface field is.
	 */
	static final int TIME_STARTING_ACTION = 3;

	public static final int UTTERANCE_LIMIT = 4;
	public static final int HEARING_LIMIT_OF_HUMANOID = 4;
	public static final int SIMULATING_TIME = 300;
	public static final int EXTINGUISHABLE_DISTANCE = 30000;
	/**
	 * Derived from EXTINGUISHABLE_DISTANCE, so it is 30000 and changes along with it.
	 */
	public static final int HEAR_DISTANCE = EXTINGUISHABLE_DISTANCE;
	/**
	 * CentreAgent's visible-distance condition counts an entity as visible only when strictly
	 * closer than this, so a building exactly 10000 away is not reported as empty.
	 */
	public static final int SEE_DISTANCE = 10000;
	public static final int EXTINGUISHABLE_QUANTITY = 1000;

	public static final int REST_ACT = 128;
	public static final int MOVE_ACT = 129;
	public static final int LOAD_ACT = 130;
	public static final int UNLOAD_ACT = 131;
	public static final int EXTINGUISH_ACT = 134;
	public static final int RESCUE_ACT = 136;
	public static final int CLEAR_ACT = 137;

	static final int HELPER_AT = 0;
	static final int HELPER_PF = 1;
	static final int HELPER_FB = 2;

	public static final float WOOD_ENERGIE = 1200.0f;
	public static final float STEEL_ENERGIE = 800.0f;
	public static final float CONCRETE_ENERGIE = 350.0f;

	static final float WOOD_CAPACITY = 1.1f;
	static final float STEEL_CAPACITY = 1.0f;
	static final float CONCRETE_CAPACITY = 1.5f;

	static final float WOOD_IGNITION = 47.0f;
	static final float STEEL_IGNITION = 47.0f;
	static final float CONCRETE_IGNITION = 47.0f;

	static final float RADIATION_COEFFICENT = 0.0023f;

	static final float WATER_COEFFICIENT = 135.0f;

	static final float DELTA = 0.1f;

	// The initial temperature of any building
	static final float INITIAL_TEMPERATURE = 20.0f;

	static final int INITIAL_FIRE_CYCLES = 400;

	static final float TEMPERATURE_BOUND = 50.0f;
	static final float CONVECTION_RATE = 0.0005f;
	static final float ENERGY_LOSS_RATE = 0.01f;

	/**
	 * All four debug switches are false.
	 */
	static final boolean BUILDING_PREDICTION_DEBUG = false;

	static final boolean WATER_DEBUG = false;

	static final boolean CONVETION_DEBUG = false;
	static final boolean BURNING_DEBUG = false;
	static final String WATER_LOG = "water";
	static final String PREDICTION_LOG = "prediction";
	static final String CONVECTION_LOG = "convection";
}
