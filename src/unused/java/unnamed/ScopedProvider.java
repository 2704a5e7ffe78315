/*
 * Wraps a provider so its value is created once, on the first get, and then returned to every
 * caller, using double-checked locking on volatile fields. of installs the UNINITIALIZED sentinel
 * and the delegate; get reads the instance without locking and only while it is still the sentinel
 * locks, rechecks and calls the delegate, which is dropped after use.
 */
package unnamed;

public final class ScopedProvider implements ValueProvider {
    /**
     * Sentinel distinct from null, so a null result from the delegate is cached like any other
     * value.
     */
    public static final Object UNINITIALIZED = new Object();
    public volatile Object instance;
    public volatile DelegateProvider factory;

    public ScopedProvider() {
    }

    public static ValueProvider of(DelegateProvider factory) {
        // An argument that already is a ScopedProvider is returned as is rather than wrapped
        // again.
        if ((Object) factory instanceof ScopedProvider) {
            return factory;
        } else {
            ScopedProvider scopedProvider = new ScopedProvider();
            scopedProvider.instance = UNINITIALIZED;
            scopedProvider.factory = factory;
            return scopedProvider;
        }
    }

    @Override
    public final Object get() {
        Object instance = this.instance;
        Object uninitialized = UNINITIALIZED;

        if (instance == uninitialized) {
            synchronized (this) {
                instance = this.instance;
                if (instance == uninitialized) {
                    // The delegate may call back into get on this thread because the lock is
                    // reentrant, and such a nested call can already have stored an instance.
                    instance = factory.get();
                    Object previousInstance = this.instance;
                    // A nested result that is the same object is accepted; a different object
                    // means two instances were created, and the call fails.
                    if (previousInstance != uninitialized && previousInstance != instance) {
                        throw new IllegalStateException(
                                "Scoped provider was invoked recursively returning different results: " +
                                        previousInstance +
                                        " & " +
                                        instance +
                                        ". This is likely due to a circular dependency.");
                    }

                    this.instance = instance;
                    // The delegate is released once the instance is stored; later calls never
                    // reach it because instance is no longer the sentinel.
                    factory = null;
                }
            }
        }

        return instance;
    }
}
