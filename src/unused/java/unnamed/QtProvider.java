/*
 * Wraps a QtInstance created in the constructor in an o04 holder; get returns the holder's c field
 * cast to QtInstance.
 */
package unnamed;

public final class QtProvider implements l04 {
    public static final QtProvider INSTANCE = new QtProvider();
    public final o04 holder;

    public QtProvider() {
        holder = new o04(new QtInstance());
    }

    @Override
    public final Object get() {
        return (QtInstance) holder.c;
    }
}
