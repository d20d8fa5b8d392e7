/*
 * Static permission helpers called from Unity, all acting on UnityPlayer.currentActivity: check a
 * grant, ask whether Android wants a rationale shown, request a single permission, or open the
 * app's system settings page.
 */
package com.renralia.vcode;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

/**
 * 権限関連プラグイン
 */
public class PermissionPlugin {

    /**
     * Sent with every request and handed back to the activity's onRequestPermissionsResult, which
     * does not forward it to Unity.
     */
    private static int PERMISSION_REQUEST_CODE = 1;

    public static boolean isPermissionGranted(String permissionStr) {
        int permissionState = ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissionStr);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionDisplayed(String permissionStr) {
        // True after the user has denied once without choosing not to be asked again. False if the
        // permission was never requested or was permanently denied.
        return ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permissionStr);
    }

    public static void requestPermission(String permissionStr) {
        //	既に許諾されているか否か
        boolean isGranted = isPermissionGranted(permissionStr);
        // An already granted permission shows no dialog, so no result callback reaches Unity for
        // it.
        if (isGranted == false)
        {
            //	許諾されていなければリクエストする(ダイアログの出力)
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{permissionStr}, PERMISSION_REQUEST_CODE);
        }
    }

    public static void launchSettingsToRequestPermissions() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package: URI selects this app's page. The action string is the app-details settings
        // action.
        intent.setData(Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UnityPlayer.currentActivity.startActivity(intent);
    }
}
