// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.config;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/** Integer settings by key. */
public class Config {
    private final Map<String, Integer> values = new HashMap<String, Integer>();

    public Config() {
    }

    /** Throws NoSuchElementException for a key that was never set. */
    public int getIntValue(String key) {
        Integer v = values.get(key);
        if (v == null) {
            throw new NoSuchElementException(key);
        }
        return v;
    }

    public int getIntValue(String key, int defaultValue) {
        Integer v = values.get(key);
        return v == null ? defaultValue : v;
    }

    public void setIntValue(String key, int value) {
        values.put(key, value);
    }
}
