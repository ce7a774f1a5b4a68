/*
 * Holds a data object with its appearance time and a flag, all fixed at construction; cloning
 * makes a new holder that shares the same object.
 */
package seu.utilities.base;

/**
 * 单个数据封装
 *
 */
public class SingleData<T> implements Cloneable{
    final private T obj;//数据对象
    final private int time;//出现时间
    final private boolean isSee;//是否超视距

    public SingleData(T obj, int time, boolean isSee) {
        this.obj = obj;
        this.time = time;
        this.isSee = isSee;
    }

    public SingleData(T obj, int time) {
        // The flag defaults to true.
        this(obj, time, true);
    }

    public T getObject() {
        return obj;
    }

    public int getTime() {
        return time;
    }

    public boolean isSee() {
        return isSee;
    }

    @Override
    public SingleData<T> clone() {
        // Shallow copy: obj itself is not copied.
        return new SingleData<T>(this.obj, this.time, this.isSee);
    }

}
