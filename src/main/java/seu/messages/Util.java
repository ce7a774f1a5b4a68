package seu.messages;

import java.util.Map;

public class Util {

	/**
	 * The message's bits, or null when it names a position that is no area and so has no virtual
	 * id (a civilian in an ambulance has the ambulance as its position). Such a report cannot be
	 * sent or said.
	 */
	static char[] toCharArray(SEUMessage m, Map idToVirtualId) {
		try {
			return m.toCharArray(idToVirtualId);
		} catch (NullPointerException e) {
			return null;
		}
	}

	static boolean copyArray(char[] source, char[] destination,
			int sourceIndex, int destinationIndex, int length) {
		if (sourceIndex + length > source.length)
			return false;
		if (destinationIndex + length > destination.length)
			return false;
		int j = sourceIndex,
		k = 0;
		for (int i = destinationIndex; k < length; k++, i++, j++)
			destination[i] = source[j];
		return true;
	}

	static char[] intToCharArray(int num, int size) {
		char[] result = new char[size];
		for (int i = size - 1; i >= 0; i--) {
			result[size - i - 1] = (num & 1) == 1 ? '1' : '0';
			num = num >> 1;
		}
		return result;
	}

	static int charArrayToint(char[] message, int begin, int size) {
		int result = 0;
		int end = begin + size - 1;
		for (int i = end; i >= begin; i--) {
			result = result << 1;
			if (message[i] == '1')
				result++;
		}
		return result;
	}
}
