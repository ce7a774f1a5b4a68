package seu.entities;

import java.util.Collection;

import seu.utilities.Condition;

/**
 * A number worked out for an object, such as its distance or its x. gte and lte turn it into
 * Conditions, both bounds inclusive.
 */
public abstract class ExtraProperty {

	public abstract Object eval(Object o);

	public Condition gte(final int v) {
		return new Condition() {
			public boolean eval(Object o) {
				return ((Number) ExtraProperty.this.eval(o)).intValue() >= v;
			}
		};
	}

	public Condition lte(final int v) {
		return new Condition() {
			public boolean eval(Object o) {
				return ((Number) ExtraProperty.this.eval(o)).intValue() <= v;
			}
		};
	}

	/**
	 * Returns the element of c with the smallest value, the first one on a tie. Elements valued
	 * null are skipped; null when none is left.
	 */
	public Object min(Collection c) {
		Object best = null;
		int bestValue = 0;
		for (Object o : c) {
			Object value = eval(o);
			if (value == null)
				continue;
			if (best == null || ((Number) value).intValue() < bestValue) {
				best = o;
				bestValue = ((Number) value).intValue();
			}
		}
		return best;
	}
}
