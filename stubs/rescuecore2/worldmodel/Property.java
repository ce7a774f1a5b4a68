// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.worldmodel;

/** One named value of an entity, which may be undefined. */
public interface Property {
    String getURN();

    boolean isDefined();

    /** The value, or null when undefined. */
    Object getValue();

    /** Copies other's value (deep) into this property, or undefines this one if other is undefined. */
    void takeValue(Property other);

    void undefine();

    /** A new property with the same URN and a deep copy of the value. */
    Property copy();
}
