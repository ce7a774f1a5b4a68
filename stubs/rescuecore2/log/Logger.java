// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.log;

/** Log lines go to stderr only when the system property rescuecore2.log is true. */
public final class Logger {
    private Logger() {
    }

    public static void info(String msg) {
        print("INFO", msg);
    }

    public static void debug(String msg) {
        print("DEBUG", msg);
    }

    private static void print(String level, String msg) {
        if (Boolean.getBoolean("rescuecore2.log")) {
            System.err.println(level + " " + msg);
        }
    }
}
