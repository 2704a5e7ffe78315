/*
 * Chooses the browser package that opens Custom Tabs. It lists installed packages offering a
 * Custom Tabs service, prefers a fixed list of known browsers in order, and otherwise falls back
 * to the first provider found.
 */
package com.solvivo.paymentlinks.chrometab;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;

public abstract class BrowserResolver {
    public static String resolveBrowserPackage(Context context) {
        context.getClass();
        PackageManager packageManager = context.getPackageManager();
        packageManager.getClass();
        // Services answering this action are the Custom Tabs providers; entries without
        // serviceInfo or without a package name are dropped.
        Iterable<ResolveInfo> queryIntentServices = packageManager.queryIntentServices(new Intent("android.support.customtabs.action.CustomTabsService"), 0);
        queryIntentServices.getClass();
        ArrayList arrayList = new ArrayList();
        for (ResolveInfo resolveInfo : queryIntentServices) {
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            String packageName = null;
            if (serviceInfo != null) {
                packageName = serviceInfo.packageName;
            }
            if (packageName != null) {
                arrayList.add(packageName);
            }
        }
        // Preferred browsers, in order; the first installed and enabled one wins
        for (String browserPackage : (List<String>) CollectionsKt.listOf(new String[]{"com.android.chrome", "com.sec.android.app.sbrowser", "com.microsoft.emmx", "com.brave.browser", "com.vivaldi.browser", "com.kiwibrowser.browser", "com.yandex.browser", "com.duckduckgo.mobile.android", "org.mozilla.firefox"})) {
            // A preferred browser must both provide the service and be enabled; for example, with
            // Chrome disabled and Samsung Internet enabled, the second entry is returned.
            if (arrayList.contains(browserPackage)) {
                // A package missing at lookup throws NameNotFoundException, which is caught so the
                // loop moves to the next candidate.
                try {
                    ApplicationInfo applicationInfo = packageManager.getPackageInfo(browserPackage, PackageManager.GET_ACTIVITIES).applicationInfo;
                    if (applicationInfo != null && applicationInfo.enabled) {
                        return browserPackage;
                    }
                } catch (PackageManager.NameNotFoundException unused) {
                }
            }
        }
        // With no preferred match, this returns the first provider in query order, which may be
        // disabled, or null when there are none.
        return (String) CollectionsKt.firstOrNull(arrayList);
    }
}
