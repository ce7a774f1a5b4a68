/*
 * Tests Condition's filters with a condition true for even integers: extract and its negation
 * split a list without changing it, and extractMAR takes the matches out of a set.
 */
package seu.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ConditionTest {
	static final Condition EVEN = new Condition() {
		public boolean eval(Object o) {
			return ((Integer) o) % 2 == 0;
		}
	};

	@Test
	void extractKeepsTheSourceAndExtractMARTakesTheMatchesOut() {
		List<Integer> list = new ArrayList<Integer>(Arrays.asList(4, 1, 2, 7, 8));
		assertEquals(Arrays.asList(4, 2, 8), EVEN.extract(list));
		assertEquals(Arrays.asList(1, 7), EVEN.not().extract(list));
		assertEquals(Arrays.asList(4, 1, 2, 7, 8), list);

		// LinkedHashSet keeps the list's order, so the matches come back as 4, 2, 8.
		Set<Integer> set = new LinkedHashSet<Integer>(list);
		assertEquals(Arrays.asList(4, 2, 8), EVEN.extractMAR(set));
		assertEquals(new LinkedHashSet<Integer>(Arrays.asList(1, 7)), set);
	}
}
