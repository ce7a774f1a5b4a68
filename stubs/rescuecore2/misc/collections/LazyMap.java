// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.misc.collections;

import java.util.HashMap;

/** A map whose get() of a missing key stores and returns a new createValue(). */
public abstract class LazyMap<K, V> extends HashMap<K, V> {
    private static final long serialVersionUID = 1L;

    public abstract V createValue();

    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        V v = super.get(key);
        if (v == null) {
            v = createValue();
            put((K) key, v);
        }
        return v;
    }
}
