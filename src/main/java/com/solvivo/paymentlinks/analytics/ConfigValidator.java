/*
 * Checks a config before boot and turns the outcome into a Result: success, or a ConfigFailure
 * that pairs an internal SDK error with a boot-config-fail log event carrying the same message.
 */
package com.solvivo.paymentlinks.analytics;

import com.solvivo.paymentlinks.config.EnvironmentEntry;
import com.solvivo.paymentlinks.constants.LogEvent;
import com.solvivo.paymentlinks.constants.SdkError;
import com.solvivo.paymentlinks.models.ConfigModel;
import com.solvivo.paymentlinks.models.InternalSdkError;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class ConfigValidator {
    public static final Result validateEnvironment(ConfigModel config) {
        config.getClass();
        String environment = config.getEnvironment();
        List<EnvironmentEntry> list = EnvironmentEntry.entries;
        if (list == null || !list.isEmpty()) {
            Iterator<EnvironmentEntry> it2 = list.iterator();
            while (it2.hasNext()) {
                // The first entry whose environment equals the config's decides the outcome; a
                // blank public key then fails with BootTokenError even though the environment is
                // known.
                if (Intrinsics.areEqual(it2.next().environment, environment)) {
                    if (StringsKt.isBlank(config.getCheckoutPublicKey())) {
                        return new ConfigFailure(new InternalSdkError(SdkError.BootTokenError.INSTANCE, "", null), new LogEvent.LogBootConfigFail(config, SdkError.BootTokenError.INSTANCE.getMessage()));
                    }
                    return ResultSuccess.INSTANCE;
                }
            }
        }
        // Reached when no entry matches, for example an environment differing only in letter case,
        // since the comparison is exact.
        return new ConfigFailure(new InternalSdkError(SdkError.BootEnvironmentError.INSTANCE, "", null), new LogEvent.LogBootConfigFail(config, SdkError.BootEnvironmentError.INSTANCE.getMessage()));
    }
}
