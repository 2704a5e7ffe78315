/*
 * Triggers a named configured vibration against Robolectric's vibrator, then prints the waveform
 * pattern it received, or that nothing arrived.
 */
package com.jalrorex.merge.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.solsaren.nativevibrations.Vibration;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

/** Vibration.VibrateConfigured name: prints the waveform that the vibrator received. */
class VibrationCalls implements Example.Calls {
    @Override
    public void call(String method, String args) {
        Context context = RuntimeEnvironment.getApplication();
        // Clears state left by earlier calls, so isVibrating and the pattern reflect only this
        // call.
        ShadowVibrator.reset();
        Vibration.VibrateConfigured(args, context);
        ShadowVibrator vibrator = shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        System.out.println(vibrator.isVibrating()
                ? "  vibrator received waveform " + Arrays.toString(vibrator.getPattern())
                : "  vibrator received nothing");
    }
}
