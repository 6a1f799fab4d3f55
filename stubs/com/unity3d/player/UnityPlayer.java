package com.unity3d.player;

import android.app.Activity;

/** Stand-in for the Unity engine's player: a message to a script is printed as one line. */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + " " + method + " " + message);
    }
}
