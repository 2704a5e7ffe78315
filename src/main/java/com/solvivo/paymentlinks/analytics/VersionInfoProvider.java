/*
 * Reads the host app's version name and package name from PackageManager and packs them into a
 * VersionInfoModel.
 */
package com.solvivo.paymentlinks.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.solvivo.paymentlinks.models.VersionInfoModel;

import java.util.Objects;


public abstract class VersionInfoProvider {
    public static final VersionInfoModel getVersionInfo(Context context) throws PackageManager.NameNotFoundException {
        context.getClass();
        // Kept when the package reports no versionName, so the model never receives a null
        // version.
        String versionName = "Unknown";
        try {
            // On API 33 and up the flags come from PackageInfoFlags.of(0), while older releases
            // pass 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The flags are zero on both paths, so no optional package data is requested.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0));
                packageInfo.getClass();
                String name = packageInfo.versionName;
                if (name != null) {
                    versionName = name;
                }
            } else {
                PackageInfo packageInfo2 = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                packageInfo2.getClass();
                String name = packageInfo2.versionName;
                if (name != null) {
                    versionName = name;
                }
            }
            // requireNonNull throws NullPointerException if the package name is null.
            return new VersionInfoModel(versionName, Objects.requireNonNull(context.getPackageName()));
        } catch (Exception e) {
            // Any failure, such as NameNotFoundException, is printed and then rethrown unchanged,
            // so callers still see it.
            e.printStackTrace();
            throw e;
        }
    }
}
