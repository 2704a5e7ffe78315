package com.safedk.android.utils;

import android.util.Log;

/** Stand-in for an ad-safety SDK's logger that the app's code calls: passes the line to Android's log. */
public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
