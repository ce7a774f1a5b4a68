/*
 * Pairs a report's short name, returned by toString, with its header number, returned by intValue.
 */
package seu.messages;

public class Type implements MessageConstants{
	private final String myName;

	private final int myVal;

	Type(String name, int val) {
		myName = name;
		myVal = val;
	}

	public int intValue() {
		return myVal;
	}

	@Override
	public String toString() {
		return myName;
	}
}
