package seu;

/**
 * The team's parameters, handed out by WorldState.getParameter(). No value is read from it yet:
 * the history caps beside those calls are written as 301.
 */
public class SeuParameter {

	public SeuParameter() {
	}
}
