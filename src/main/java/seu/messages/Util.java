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

	/**
	 * Packs the first length * 8 chars of the bit buffer into length bytes, 8 chars per byte.
	 * The first char is the high bit, so "00000101" becomes 5.
	 */
	static byte[] charArrayToBytes(char[] messageArray, int length) {
		// making bytes
		byte[] messageBytes = new byte[length];
		for (int i = 0; i < length; i++) {
			byte b = 0;
			for (int j = 0; j < 8; j++) {
				b <<= 1;
				// Only '1' sets a bit. Chars never written are still '\0' from the new array and
				// pack as 0.
				if (messageArray[i * 8 + j] == '1') {
					b++;
				}
			}
			messageBytes[i] = b;
		}
		return messageBytes;
	}

	/**
	 * Fills with '0' first, so a short input reads as zeros, and the trailing zeros parse as the
	 * end header. Input longer than size / 8 bytes runs past messageArray.
	 */
	static char[] bytesToCharArray(byte[] messageBytes, int size) {
		char[] messageArray = new char[size];
		for (int i = 0; i < size; i++)
			messageArray[i] = '0';

		for (int i = 0; i < messageBytes.length; i++) {
			byte b = messageBytes[i];

			// make bit representation
			for (int j = 7; j >= 0; j--) {
				// j runs from 7 down because the low bit is shifted out first. This matches the
				// high-bit-first order of charArrayToBytes.
				messageArray[i * 8 + j] = (b & 1) == 1 ? '1' : '0';
				b >>= 1;
			}
		}

		return messageArray;
	}
}
