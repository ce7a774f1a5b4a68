/*
 * Static helpers that pack integers into arrays of '0' and '1' characters and look up time-stamped
 * data. intToCharArray and charArrayToint use the same bit order, so one reverses the other for
 * values that fit in the given length. copyArray moves such bit runs between buffers.
 */
package seu.utilities;

import java.util.LinkedList;

import seu.utilities.base.SingleData;

public class MessageUtil {

  /**
   * Copies nothing and returns false if either range runs past the end of its array; negative
   * offsets are not checked.
   */
  public static boolean copyArray(char[] src, char[] des, int srcBegin,
      int desBegin, int len) {
    if (srcBegin + len <= src.length && desBegin + len <= des.length) {
      int i = srcBegin, j = desBegin;
      for (int k = 0; k < len; k++) {
        des[j] = src[i];
        i++;
        j++;
      }
      return true;
    } else
      return false;
  }

  /**
   * Writes the least significant bit first, so value 5 with length 4 gives 1010. Bits above the
   * given length are dropped.
   */
  public static char[] intToCharArray(int value, int length) {
    char[] result = new char[length];
    for (int i = length - 1; i >= 0; i--) {
      result[length - i - 1] = (value & 0x00000001) == 1 ? '1' : '0';
      value = value >> 1;
    }
    return result;
  }

  /**
   * Reads array[begin] as the lowest bit, matching intToCharArray, so 1010 gives 5. Any character
   * other than '1' counts as 0.
   */
  public static int charArrayToint(char[] array, int begin, int length) {
    int result = 0;
    int end = begin + length - 1;
    for (int i = end; i >= begin; i--) {
      result = result << 1;
      if (array[i] == '1')
        result++;
    }
    return result;
  }

  /**
   * Expects a non-empty list sorted by ascending time; an empty list makes getFirst throw. A time
   * at or before the first entry returns the first object, and one at or after the last returns
   * the last. Otherwise a binary search returns the entry whose time equals the target, or else
   * the latest one before it. For example, with times 1, 5, 9 and target 6, the first probe lands
   * on 5, whose successor 9 is past 6, so the entry at 5 is returned.
   */
  public static<T> T searchSingleDataForTime(LinkedList<SingleData<T>> list, int time) {
    int left = 0, right = (list.size() - 1);
    if (time <= list.getFirst().getTime())
      return list.getFirst().getObject();
    else if (time >= list.getLast().getTime())
      return list.getLast().getObject();
    else {
      int location = 0, locationTime, locationTimeNext;
      while (true) {
        location = (left + right) / 2;
        // LinkedList.get walks from an end of the list, so each probe costs time linear in the
        // list size.
        locationTime = list.get(location).getTime();
        if (location == list.size() - 1
            && locationTime < time)
          return list.get(location).getObject();
        locationTimeNext = list.get(location + 1).getTime();
        if (locationTime < time
            && locationTimeNext > time)
          return list.get(location).getObject();
        else if (locationTime > time)
          right = location - 1;
        else if (locationTime >= time)
          return list.get(location).getObject();
        else
          left = location + 1;
      }
    }

  }
}
