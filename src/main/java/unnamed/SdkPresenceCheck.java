package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * The attribution SDKs' presence checks: kind 24 tells whether the Adjust SDK is in the app, any
 * other kind whether AppsFlyer is. (The other kinds of this merged class are in src/unused.)
 */
public final class SdkPresenceCheck implements Function0<Object> {
    public final int kind;

    public SdkPresenceCheck(int arity, int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 24:
                // Checks whether the Adjust SDK is on the classpath
                try {
                    // Passing false means the class is only looked up, not initialized, so that
                    // SDK's static initializers do not run during the check. Catching Throwable
                    // maps both ClassNotFoundException and linkage errors to false.
                    Class.forName("com.adjust.sdk.Adjust", false, SdkPresenceCheck.class.getClassLoader());
                    return Boolean.TRUE;
                } catch (Throwable ignored) {
                    return Boolean.FALSE;
                }
            // Every kind above 24, and any negative kind, ends up in this branch.
            default:
                // Checks whether the AppsFlyer SDK is on the classpath
                try {
                    Class.forName("com.appsflyer.AppsFlyerLib", false, SdkPresenceCheck.class.getClassLoader());
                    return Boolean.TRUE;
                } catch (Throwable ignored) {
                    return Boolean.FALSE;
                }
        }
    }
}
