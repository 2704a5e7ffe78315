/*
 * Picks one context-based lookup by a fixed index: the input method service, the last known device
 * location when coarse location permission is granted, or one of several results built from the
 * context by calls into the io.bidmachine packages. Each instance keeps only its context and
 * index, and each invoke call runs the chosen lookup again without caching.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.LocationManager
import android.os.Build
import android.os.Process
import android.view.inputmethod.InputMethodManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The index picks the branch in invoke; index 1 gives a location or null, and a negative index
 * such as -1 reaches the else branch just as 7 does.
 */
class ContextLookupLambda(
    val context: Context,
    val index: Int,
) : BaseFunction(0), ActionFunction {

    /**
     * Any index above 4 falls to the else branch.
     */
    override fun invoke(): Any? = when (index) {
        // The cast to a non-null type throws if the service is missing or of another type, and
        // nothing in this branch catches it.
        0 -> context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        1 -> try {
            // A failed check counts as no permission.
            val hasPermission: Boolean? = try {
                context.checkPermission(
                    "android.permission.ACCESS_COARSE_LOCATION",
                    Process.myPid(),
                    Process.myUid(),
                ) == PackageManager.PERMISSION_GRANTED
            } catch (e: Throwable) {
                null
            }

            if (hasPermission != true) {
                null
            } else {
                var locationManager: LocationManager? = null
                try {
                    // On failure the safe cast and the catch leave the manager null, so the branch
                    // yields null.
                    locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                } catch (e: Throwable) {
                    // Ignore.
                }

                // With providers [gps, network], gps as the chosen provider and no gps fix, the
                // network fix is returned; a list with a single provider skips the fallback.
                locationManager?.let { manager ->
                    val provider: String? = if (Build.VERSION.SDK_INT >= 34) {
                        "fused"
                    } else {
                        // Before API 34 the best provider is chosen with empty criteria, and false
                        // lets disabled providers be chosen too.
                        manager.getBestProvider(Criteria(), false)
                    }

                    // Falls back to any other provider's last known location.
                    provider?.let { bestProvider ->
                        manager.getLastKnownLocation(bestProvider)
                            ?: manager.allProviders
                                .takeIf { providers -> providers.size > 1 }
                                ?.firstNotNullOfOrNull { candidate ->
                                    candidate?.takeIf { it != bestProvider }
                                        ?.let { otherProvider -> manager.getLastKnownLocation(otherProvider) }
                                }
                    }
                }
            }
        } catch (e: Exception) {
            // Any Exception from the location calls, such as a SecurityException, becomes null,
            // while Errors still propagate.
            null
        }
        2 -> io.bidmachine.internal.e0.a(context)
        3 -> {
            val initialized: AtomicBoolean = io.bidmachine.rendering.b.a
            io.bidmachine.rendering.b.a(io.bidmachine.internal.e0.a(context))
        }
        4 -> io.bidmachine.rendering.internal.view.privacy.f(context).apply {
            // Because apply returns the view itself, the listener is already set when the view is
            // returned.
            setOnClickListener(io.bidmachine.rendering.internal.view.f(1))
        }
        else -> io.bidmachine.rendering.internal.view.privacy.d(context)
    }
}
