package com.solsaren.nativevibrations;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Vibration extends Application {

    /**
     * Each waveform alternates off and on durations in milliseconds, starting with a 0 ms delay.
     */
    private static final Map<String, long[]> vibrationNameToWaveform;

    static {
        Map<String, long[]> waveforms = new HashMap<>();
        waveforms.put("ImpactSoft", new long[]{0L, 20L});
        waveforms.put("ImpactRigid", new long[]{0L, 25L});
        waveforms.put("ImpactHeavy", new long[]{0L, 35L});
        waveforms.put("ImpactMedium", new long[]{0L, 25L});
        waveforms.put("ImpactLight", new long[]{0L, 15L});
        waveforms.put("Select", new long[]{0L, 10L, 90L, 20L});
        waveforms.put("Error", new long[]{0L, 15L, 135L, 20L, 130L, 25L});
        waveforms.put("Warning", new long[]{0L, 20L, 180L, 30L});
        waveforms.put("Success", new long[]{0L, 35L, 115L, 35L});
        vibrationNameToWaveform = Collections.unmodifiableMap(waveforms);
    }

    /**
     * Setting this to false turns VibrateConfigured into a no-op.
     */
    public static boolean isVibrationSupported = true;


    public static void VibrateConfigured(String vibrationName, Context context) {
        if (isVibrationSupported) {
            Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);

            long[] waveform = vibrationNameToWaveform.get(vibrationName);
            if (waveform != null) {
                // Repeat index -1 plays the waveform once. Names not in the map do nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createWaveform(waveform, -1));
                } else {
                    // VibrationEffect is missing before API 26.
                    vibrator.vibrate(waveform, -1);
                }
            }
        }
    }

}
