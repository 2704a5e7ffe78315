/*
 * Single class serving many callback interfaces, where the constructor's mode picks the behaviour
 * in several methods. It logs values, forwards task failures and results, turns messaging response
 * bundles into a string or an error code, and routes bundles and component containers to creators.
 * It also decides a bitmap decode workaround on one SDK level. Some methods ignore mode entirely.
 * The static helpers only build messages and throw IllegalArgumentException.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.HeartRating;
import com.google.android.exoplayer2.metadata.id3.Id3Decoder;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.GmsRpc;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;
import com.unity3d.ads.adplayer.FullScreenWebViewDisplay;

import java.io.IOException;
import java.util.List;

public final class DispatchingCallback implements Continuation, OnFailureListener, OnSuccessListener, ValueConsumer, SuccessContinuation, Bundleable.Creator, ResultCallback, ComponentCreator, Id3Decoder.FramePredicate, ValueTest, ValueMapper, LazyValue {
    /**
     * Read by accept, both then methods, fromBundle, create and apply. Values not named in a
     * switch fall to its default branch.
     */
    public final int mode;

    @Override // unnamed.ValueConsumer
    public final void accept(Object obj) {
        // Mode 26 expects a String event name. Every other mode expects a Boolean, and a wrong
        // type throws ClassCastException.
        switch (this.mode) {
            case 26:
                InAppMessagingLog.logInfo("Event Triggered: " + ((String) obj));
                return;
            default:
                InAppMessagingLog.logDebug("App foreground rate limited ? : " + ((Boolean) obj));
                return;
        }
    }

    @Override // unnamed.ResultCallback
    public final void onActivityResult(Object obj) {
        FullScreenWebViewDisplay.g((ActivityResult) obj);
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        FirebaseCrashlytics.a(exc);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        InAppMessagingLog.logDebug("Starting InAppMessaging runtime with Installation ID " + ((String) obj));
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        int statusCode;
        // Modes 1 and 2 return fixed boxed codes without reading the task. Every other mode parses
        // the task's result bundle.
        switch (this.mode) {
            case 1:
                statusCode = 403;
                break;
            case 2:
                statusCode = -1;
                break;
            default:
                // getResult(IOException.class) rethrows an IOException the task failed with
                // instead of wrapping it.
                Bundle bundle = (Bundle) task.getResult(IOException.class);
                // Checks run in a fixed order, so a bundle holding both registration_id and
                // unregistered returns the registration id.
                if (bundle != null) {
                    String registrationId = bundle.getString("registration_id");
                    if (registrationId != null) {
                        return registrationId;
                    }
                    String unregistered = bundle.getString("unregistered");
                    if (unregistered != null) {
                        return unregistered;
                    }
                    String error = bundle.getString("error");
                    // A null error also passes this test and is handled in the inner branch. Only
                    // an empty string reaches INSTANCE_ID_RESET.
                    if (!"".equals(error)) {
                        if (error != null) {
                            io.bidmachine.media3.extractor.ts.a.j(error);
                        } else {
                            Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                            io.bidmachine.media3.extractor.ts.a.j("SERVICE_NOT_AVAILABLE");
                        }
                    } else {
                        io.bidmachine.media3.extractor.ts.a.j("INSTANCE_ID_RESET");
                    }
                } else {
                    io.bidmachine.media3.extractor.ts.a.j("SERVICE_NOT_AVAILABLE");
                }
                // Null is returned only when j returns normally.
                return null;
        }
        return statusCode;
    }

    @Override // com.google.android.gms.tasks.SuccessContinuation
    public final Task then(Object obj) {
        // Mode 11 casts its argument to ConfigContainer. Every other mode casts it to a
        // FetchResponse.
        switch (this.mode) {
            case 10:
                return FirebaseRemoteConfig.g((ConfigFetchHandler.FetchResponse) obj);
            case 11:
                return FirebaseRemoteConfig.d((ConfigContainer) obj);
            default:
                return FirebaseRemoteConfig.f((ConfigFetchHandler.FetchResponse) obj);
        }
    }

    @Override
    public final boolean test(Object obj) {
        // A null argument throws NullPointerException on unboxing.
        return !((Boolean) obj).booleanValue();
    }

    public DispatchingCallback(int i) {
        this.mode = i;
    }

    @Override // com.google.android.exoplayer2.Bundleable.Creator
    public final Bundleable fromBundle(Bundle bundle) {
        // Mode 15 builds a Format. Any other mode builds a HeartRating.
        switch (this.mode) {
            case 15:
                return Format.a(bundle);
            default:
                return HeartRating.b(bundle);
        }
    }

    @Override // unnamed.ComponentCreator
    public final Object create(ComponentLookup container) {
        // Mode 9 uses the installations registrar, mode 13 the sessions registrar's b, and all
        // others its a.
        switch (this.mode) {
            case 9:
                return FirebaseInstallationsRegistrar.a(container);
            case 13:
                return FirebaseSessionsRegistrar.b(container);
            default:
                return FirebaseSessionsRegistrar.a(container);
        }
    }

    @Override // com.google.android.exoplayer2.metadata.id3.Id3Decoder.FramePredicate
    public final boolean evaluate(int i, int i2, int i3, int i4, int i5) {
        return Id3Decoder.a(i, i2, i3, i4, i5);
    }

    /**
     * The GmsRpc argument is ignored. Mode 19 matches no case, so then(Task) takes the
     * bundle-parsing default.
     */
    public DispatchingCallback(GmsRpc gmsRpc) {
        this.mode = 19;
    }

    /**
     * Example: arguments 10, 8 and 9 give "Unexpected repeated extension tag 10, unequal to both
     * non-packed variant 8 and packed variant 9".
     */
    public static void throwUnexpectedRepeatedTag(int i, int i2, int i3) {
        StringBuilder sb = new StringBuilder();
        sb.append("Unexpected repeated extension tag ");
        sb.append(i);
        sb.append(", unequal to both non-packed variant ");
        sb.append(i2);
        sb.append(" and packed variant ");
        sb.append(i3);
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwIllegalArgument(Object obj, String str) {
        // The message text comes first and the object is appended to it.
        throw new IllegalArgumentException(str + obj);
    }

    public static void throwIllegalArgumentWithDetails(String str, Object obj, Object obj2, Object obj3, Object obj4) {
        throw new IllegalArgumentException(str + obj + obj2 + obj3 + obj4);
    }

    @Override
    public final Object apply(Object obj) {
        // Mode 24 rejects a null list with "source is null" before wrapping it.
        switch (this.mode) {
            case 23:
                return ((ResultHolder) obj).result();
            case 24:
                List list = (List) obj;
                NullChecks.requireNonNull(list, "source is null");
                return new ListSource(list);
            default:
                return ((ValueHolder) obj).value();
        }
    }

    @Override
    public final Object get() {
        // Only on SDK 34, a 1x1 ALPHA_8 bitmap is copied to HARDWARE config. A null copy means the
        // workaround is needed. Nothing is cached, so each call repeats the probe.
        boolean needsWorkaround;
        if (Build.VERSION.SDK_INT == 34) {
            Bitmap createBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
            Bitmap copy = createBitmap.copy(Bitmap.Config.HARDWARE, false);
            // Both bitmaps are recycled so the probe does not keep their memory.
            createBitmap.recycle();
            needsWorkaround = copy == null;
            // Level 2 is Log.VERBOSE.
            if (Log.isLoggable("GainmapWorkaroundCalc", 2)) {
                Log.v("GainmapWorkaroundCalc", "calculateNeedsGainmapDecodeWorkaround=".concat(String.valueOf(needsWorkaround)));
            }
            if (copy != null) {
                copy.recycle();
            }
        } else {
            needsWorkaround = false;
        }
        return Boolean.valueOf(needsWorkaround);
    }
}
