package com.renralia.vcode;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class ActivityUtility {
    /**
     * The activity that the Unity player runs in, or null before there is one.
     */
    public static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }
}
