package com.jalrorex.merge.example;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part, and no more: under Robolectric (which stands for Android here) it reads the file of
 * calls that -Dcalls names, one call a line ("EntryClass.method arguments"), makes each call on the public
 * entry point that the line names, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /** A part's calls: the method of its entry point and the rest of the line. */
    interface Calls {
        void call(String method, String args) throws Exception;
    }

    /** The entry points that the example knows, by class name. */
    private static final Map<String, Calls> ENTRY_POINTS = new LinkedHashMap<>();

    static {
        ENTRY_POINTS.put("Vibration", new VibrationCalls());
        ENTRY_POINTS.put("AppUsageForegroundService", new UsageCalls());
        PaymentCalls payment = new PaymentCalls();
        ENTRY_POINTS.put("BridgeAPI", payment);
        ENTRY_POINTS.put("CheckoutActivity", payment);
        ENTRY_POINTS.put("GartelorBridge", new RewardsCalls());
        ENTRY_POINTS.put("RewardsServer", new RewardsCalls.StandIn());
        ENTRY_POINTS.put("Host", new RewardsCalls());
        ENTRY_POINTS.put("GartelorLinkBridge", new LinkCalls());
        ENTRY_POINTS.put("LinkStandIn", new LinkCalls.StandIn());
    }

    @Test
    public void run() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 2);
            int dot = words[0].indexOf('.');
            Calls calls = ENTRY_POINTS.get(words[0].substring(0, Math.max(dot, 0)));
            if (calls == null) {
                System.out.println("  unknown entry point: " + words[0]);
                continue;
            }
            calls.call(words[0].substring(dot + 1), words.length > 1 ? words[1] : "");
        }
    }
}
