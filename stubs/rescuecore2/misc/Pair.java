// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.misc;

/** Two values. */
public class Pair<A, B> {
    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }
}
