package seu.utilities;

/**
 * <h2> SimulatorsConstants </h2>
 * This class is holder class of simulators' constants <br>
 */
public abstract class SimulatorsConstants {

  /**
   * Simulating time <br>
   */
  public static final int SIMULATING_TIME = 300;
  /**
   * Water Quantity <br>
   */
  public static int MAX_WATER_QUANTITY = 15000;
  /**
   * Time which Fire Spread <br>
   */
  public static final int TIME_STARTING_FIRE = 2;
  /**
   * Time at which blockades are simulated <br>
   */
  public static final int TIME_SIMULATED_BLOCKADE = 2;
  /**
   * Time at which collapses are simulated <br>
   */
  public static final int TIME_SIMULATED_COLLAPSE = 3;
  /**
   * Time to start disaster space simulator <br>
   */
  public static final int TIME_SIMULATED_INITIAL_STATE_OF_DISASTER_SPACE = 3;
  /**
   * Time marking an agent that is still initializing <br>
   */
  public static final int AGENT_INITIALIZING_TIME = Integer.MIN_VALUE;
  /**
   * Distance which people can see entities <br>
   */
  public static final int VISIBLE_DISTANCE = 10000;
  /**
   * Distance which people can hear entities <br>
   */
  public static final int HEARABLE_DISTANCE = 30000;
  /**
   * Distance which fire brigades can extinguish fire <br>
   */
  public static final int EXTINGUISHABLE_DISTANCE = 60000;
  /**
   * Fire spread <br>
   */
  public static final int FIRE_COGNITION_SPREADING_SPEED = 10000;
  /**
   * Civilian Max Unactable Damage <br>
   * If Damage of Civilian is more than its Max Unactable Damage, then he is
   * Unactable.
   */
  public static final int CIVILIAN_UNACTABLE_DAMAGE = 1;
  /**
   * Max Message Num Admitted for speaking... <br>
   */
  public static final int MAX_MESSAGE_NUMBER_ADMITTED_SPEAKING = 4;
  /**
   * Max Message Num Admitted for speaking for Center Agent. <br>
   */
  public static final int MAX_MESSAGE_NUMBER_ADMITTED_SPEAKING_CENTER = 20;

  /**
   * Max Road's Length <br>
   */
  public static final double MAX_ROAD_LENGTH = 2147483648.0;

  /**
   * The environment is read once, at class initialization. If HOME is unset logs go to the
   * absolute path /logs; otherwise they go to the logs folder under HOME. MAX_ROAD_LENGTH above is
   * 2147483648, which is one more than Integer.MAX_VALUE. MAX_WATER_QUANTITY is not final, so it
   * can be reassigned at runtime.
   */
  public static final String LOGDIR = (System.getenv("HOME")==null)?"/logs":System.getenv("HOME")+"/logs";
}
