/*
 * Stand-in for the Unity engine's UnityPlayer, which no registry serves. It holds only what this
 * plugin calls: the activity the player runs in, and UnitySendMessage, which here hands the
 * message to android.util.Log instead of to a script.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    private static final String TAG = "Unity";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + " " + methodName + " " + message);
    }
}
