// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.worldmodel.properties;

import rescuecore2.worldmodel.Property;

/** Shared part of the properties: URN, defined flag and value; subclasses say how a value is copied. */
public abstract class AbstractProperty<T> implements Property {
    private final String urn;
    private boolean defined;
    private T value;

    protected AbstractProperty(String urn) {
        this.urn = urn;
    }

    /** A deep copy of a value of this type. */
    protected abstract T copyValue(T v);

    /** A new undefined property of the same class and URN. */
    protected abstract AbstractProperty<T> blank();

    @Override
    public String getURN() {
        return urn;
    }

    @Override
    public boolean isDefined() {
        return defined;
    }

    @Override
    public T getValue() {
        return value;
    }

    protected void set(T v) {
        value = v;
        defined = true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void takeValue(Property other) {
        if (other.isDefined()) {
            set(copyValue((T) other.getValue()));
        } else {
            undefine();
        }
    }

    @Override
    public void undefine() {
        value = null;
        defined = false;
    }

    @Override
    public Property copy() {
        AbstractProperty<T> p = blank();
        p.takeValue(this);
        return p;
    }

    @Override
    public String toString() {
        return urn + (defined ? "=" + value : " undefined");
    }
}
