/*
 * Wraps a sun.misc.Unsafe instance and leaves raw boolean, float and double access at an object
 * plus offset to subclasses.
 */
package unnamed;

import sun.misc.Unsafe;

public abstract class UnsafeMemoryAccessor {
    public final Unsafe unsafe;

    public UnsafeMemoryAccessor(Unsafe unsafe) {
        this.unsafe = unsafe;
    }

    /**
     * Getters take the offset before the object, while setters take the object first, so argument
     * order differs between reads and writes.
     */
    public abstract boolean getBoolean(long j, Object obj);

    public abstract void putBoolean(Object obj, long j, boolean z);

    public abstract float getFloat(long j, Object obj);

    public abstract void putFloat(Object obj, long j, float f);

    public abstract double getDouble(long j, Object obj);

    public abstract void putDouble(Object obj, long j, double d);
}
