package seu.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import rescuecore2.standard.entities.StandardWorldModel;

/**
 * A test on one object. Conditions are combined with and, or and not, which hold their operands
 * and need nothing else, so they can be built while ConstantConditions is initialised.
 */
public abstract class Condition {

	public abstract boolean eval(Object o);

	/**
	 * The form for conditions that can only decide with the world model (PASSABLE_C, NEED_LOAD_C,
	 * NEED_RESCUE_C); every other condition ignores the world.
	 */
	public boolean eval(Object o, StandardWorldModel world) {
		return eval(o);
	}

	public Condition and(final Condition other) {
		final Condition first = this;
		return new Condition() {
			public boolean eval(Object o) {
				return first.eval(o) && other.eval(o);
			}

			public boolean eval(Object o, StandardWorldModel world) {
				return first.eval(o, world) && other.eval(o, world);
			}
		};
	}

	public Condition or(final Condition other) {
		final Condition first = this;
		return new Condition() {
			public boolean eval(Object o) {
				return first.eval(o) || other.eval(o);
			}

			public boolean eval(Object o, StandardWorldModel world) {
				return first.eval(o, world) || other.eval(o, world);
			}
		};
	}

	public Condition not() {
		final Condition first = this;
		return new Condition() {
			public boolean eval(Object o) {
				return !first.eval(o);
			}

			public boolean eval(Object o, StandardWorldModel world) {
				return !first.eval(o, world);
			}
		};
	}

	/**
	 * Returns a new list of the elements of c that pass, in c's order; c is left as it is. eval
	 * runs once per element.
	 */
	public ArrayList extract(Collection c) {
		ArrayList result = new ArrayList();
		for (Object o : c) {
			if (eval(o))
				result.add(o);
		}
		return result;
	}

	public ArrayList extract(Collection c, StandardWorldModel world) {
		ArrayList result = new ArrayList();
		for (Object o : c) {
			if (eval(o, world))
				result.add(o);
		}
		return result;
	}

	/**
	 * Extract and remove: as extract, but the elements that pass are also taken out of c.
	 */
	public ArrayList extractMAR(Collection c) {
		ArrayList result = new ArrayList();
		for (Iterator i = c.iterator(); i.hasNext();) {
			Object o = i.next();
			if (eval(o)) {
				result.add(o);
				i.remove();
			}
		}
		return result;
	}
}
