/*
 * Builds one of two ad service objects on each get call, picked by kind, which only the
 * constructor sets: the overload taking the settings provider second gives kind 1, the other gives
 * 0. Both paths get the executor from the settings provider. Kind 0 adds a context and version
 * info, and kind 1 adds a client and a string.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

public final class AdServiceFactory implements Factory {
    public final int kind;
    public final SettingsProvider settingsSupplier;
    public final InstanceProvider contextSupplier;
    public final Provider appContextSupplier;

    public AdServiceFactory(InstanceProvider appContextSupplier, SettingsProvider settingsSupplier, InstanceProvider contextSupplier) {
        this.kind = 1;
        this.appContextSupplier = appContextSupplier;
        this.settingsSupplier = settingsSupplier;
        this.contextSupplier = contextSupplier;
    }

    @Override // unnamed.Factory
    public final Object get() {
        switch (this.kind) {
            case 0:
                Context context = (Context) this.contextSupplier.get();
                // For kind 0 this provider must also be a VersionInfoProvider, or the cast throws
                // ClassCastException.
                VersionInfoParcel versionInfo = ((VersionInfoProvider) this.appContextSupplier).getVersionInfo();
                AdExecutor executor = this.settingsSupplier.resolve();
                return new ContextBoundService(0, context, versionInfo, executor);
            default:
                // For kind 1 this provider supplies the AdClient, and contextSupplier supplies the
                // String below.
                AdClient client = (AdClient) this.appContextSupplier.get();
                AdExecutor executor2 = this.settingsSupplier.resolve();
                String str = (String) this.contextSupplier.get();
                return new ClientBoundService(client, executor2, str);
        }
    }

    public AdServiceFactory(InstanceProvider contextSupplier, Provider appContextSupplier, SettingsProvider settingsSupplier) {
        this.kind = 0;
        this.appContextSupplier = appContextSupplier;
        this.contextSupplier = contextSupplier;
        this.settingsSupplier = settingsSupplier;
    }
}
