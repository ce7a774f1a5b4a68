// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.worldmodel;

/** Id of an entity; equal when the numbers are equal. */
public final class EntityID {
    private final int id;

    public EntityID(int id) {
        this.id = id;
    }

    public int getValue() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntityID && ((EntityID) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
