/*
 * Creates one service object per create call, chosen by kind. Each branch asks the Dependency
 * provider for one value and casts params.value to the type that branch expects.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.util.Clock;

public final class ServiceFactory implements Factory {
    public final int kind;
    public final Dependency provider;
    public final Params params;

    @Override
    public final Object create() {
        // Each call invokes provider.create() again, and this class keeps nothing between calls.
        switch (this.kind) {
            case 0:
                Clock clock = (Clock) this.params.value;
                Object config = this.provider.create();
                // Kind 0 passes a fixed 2 and false to Scheduler alongside the clock and the
                // provider's Config.
                return new Scheduler(clock, (Config) config, 2, false);
            case 1:
                Source source = (Source) this.provider.create();
                Store store = (Store) this.params.value;
                return new Repository(source, store);
            case 2:
                Context context = (Context) this.provider.create();
                Settings2 settings2 = (Settings2) this.params.value;
                Policy policy = PolicyHolder.policy;
                re9.D(policy);
                return new Client(context, settings2, policy, 0);
            case 3:
                Context context2 = (Context) this.provider.create();
                Settings2 settings3 = (Settings2) this.params.value;
                return new Storage(0, context2, settings3);
            case 4:
                Context context3 = (Context) this.provider.create();
                Options options = (Options) this.params.value;
                return new Cache(context3, options);
            case 5:
                Context context4 = (Context) this.provider.create();
                Callbacks callbacks = (Callbacks) this.params.value;
                return new Storage(1, context4, callbacks);
            default:
                Context context5 = (Context) this.provider.create();
                Listener listener = (Listener) this.params.value;
                // Kinds 3, 5 and every other kind not listed build a Storage, told apart by the
                // leading 0, 1 or 2.
                return new Storage(2, context5, listener);
        }
    }

    /**
     * The two-argument constructor always gives kind 0 and takes params before the dependency, the
     * reverse of the three-argument constructor.
     */
    public ServiceFactory(Params params, Dependency dependency) {
        this.kind = 0;
        this.params = params;
        this.provider = dependency;
    }

    public ServiceFactory(Dependency dependency, Params params, int kind) {
        this.kind = kind;
        this.provider = dependency;
        this.params = params;
    }
}
