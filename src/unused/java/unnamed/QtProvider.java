package unnamed;

/**
 * get() reads holder.c on every call and casts it to QtInstance.
 */
public final class QtProvider implements l04 {
    public static final QtProvider INSTANCE = new QtProvider();
    public final o04 holder;

    public QtProvider() {
        QtInstance qtInstance1 = new QtInstance();
        holder = new o04(qtInstance1);
    }

    @Override
    public final Object get() {
        Object value = holder.c;
        QtInstance qtInstance = (QtInstance) value;
        return qtInstance;
    }
}
