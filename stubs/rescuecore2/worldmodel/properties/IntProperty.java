// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.worldmodel.properties;

/** An int property; reads 0 while undefined. */
public class IntProperty extends AbstractProperty<Integer> {
    public IntProperty(String urn) {
        super(urn);
    }

    public int getIntValue() {
        Integer v = getValue();
        return v == null ? 0 : v;
    }

    public void setValue(int v) {
        set(v);
    }

    @Override
    protected Integer copyValue(Integer v) {
        return v;
    }

    @Override
    protected AbstractProperty<Integer> blank() {
        return new IntProperty(getURN());
    }
}
