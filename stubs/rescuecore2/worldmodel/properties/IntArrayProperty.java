// Replaces the host library rescuecore2 (written from this project's calls alone).
package rescuecore2.worldmodel.properties;

/** An int[] property (the array is copied when taken over from another property). */
public class IntArrayProperty extends AbstractProperty<int[]> {
    public IntArrayProperty(String urn) {
        super(urn);
    }

    public void setValue(int[] v) {
        set(v);
    }

    @Override
    protected int[] copyValue(int[] v) {
        return v.clone();
    }

    @Override
    protected AbstractProperty<int[]> blank() {
        return new IntArrayProperty(getURN());
    }
}
