/*
 * Checks that Vibration.VibrateConfigured maps a preset name to a fixed waveform on the system
 * vibrator, read back through Robolectric's vibrator shadow. An unknown name starts no vibration.
 * With the SDK level forced to 25, below the API 26 that added VibrationEffect, a preset still
 * plays its timing pattern.
 */
package com.solsaren.nativevibrations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VibrationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void knownNamePlaysItsWaveformAndUnknownNamePlaysNothing() {
        Vibration.VibrateConfigured("Success", context);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertArrayEquals(new long[]{0L, 35L, 115L, 35L}, shadowOf(vibrator).getPattern());

        // Cancelling first means the isVibrating check below reflects only the call with the
        // unknown name.
        vibrator.cancel();
        Vibration.VibrateConfigured("NoSuchName", context);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void playsWithoutVibrationEffectOnApi25() {
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 25 takes the path without VibrationEffect, and the finally block
        // restores the real level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            Vibration.VibrateConfigured("Select", context);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow keeps the last pattern, so it can still be read after SDK_INT is restored.
        assertArrayEquals(new long[]{0L, 10L, 90L, 20L}, shadowOf(vibrator).getPattern());
    }
}
