package seu.utilities;

/**
   Items with priorities. Implementations should generate hash keys that are unique for each object implementing their own per-identity hashcode/equals.
 */
public interface Prioritized {
    /**
       Get the priority of this item.
       @return The priority.
    */
    double getPriority();

    /**
       Set the priority of this item.
       @param p The new priority.
    */
    void setPriority(double p);

    /**
       Get a hash key for this object.
       @return The hash key for this object.
    */
    int getHashKey();
}
