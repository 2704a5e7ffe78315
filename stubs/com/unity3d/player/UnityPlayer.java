package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's UnityPlayer (the game engine is not here): UnitySendMessage records
 * each message sent to the game in {@link #MESSAGES} and prints it.
 */
public final class UnityPlayer {
    /** Every message sent to the game, in order: {game object, method, payload}. */
    public static final List<String[]> MESSAGES = new CopyOnWriteArrayList<>();

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String method, String payload) {
        MESSAGES.add(new String[]{gameObject, method, payload});
        System.out.println("  game <- " + gameObject + "." + method + " " + payload);
    }
}
