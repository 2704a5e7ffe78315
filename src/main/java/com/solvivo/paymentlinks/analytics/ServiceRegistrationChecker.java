/*
 * Checks that the host app declares CheckoutService and, from Android 9 on, holds the
 * foreground-service permission, returning success or a ServiceCheckFailure code.
 */
package com.solvivo.paymentlinks.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.solvivo.paymentlinks.CheckoutService;

import kotlin.jvm.internal.Intrinsics;

public abstract class ServiceRegistrationChecker {
    public static final ServiceCheckResult checkServiceState(Context context) {
        try {
            context.getClass();
            // GET_SERVICES asks for the declared services to be included.
            ServiceInfo[] serviceInfoArr = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (serviceInfoArr != null) {
                for (ServiceInfo serviceInfo : serviceInfoArr) {
                    if (Intrinsics.areEqual(serviceInfo.name, CheckoutService.class.getName())) {
                        // Below API 28 the permission is not checked, and a declared service alone
                        // succeeds; from API 28 on, a missing grant gives code 0.
                        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || context.checkSelfPermission("android.permission.FOREGROUND_SERVICE") == PackageManager.PERMISSION_GRANTED) ? ServiceCheckSuccess.INSTANCE : new ServiceCheckFailure(0);
                    }
                }
            }
            // Also reached when the package lists no services at all.
            return new ServiceCheckFailure(1);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is erased, so this rethrows the original throwable as is, checked or not, without
        // wrapping it.
        throw (T) throwable;
    }
}
