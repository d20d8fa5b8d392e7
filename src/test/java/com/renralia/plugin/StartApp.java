/*
 * Runs every plugin job once in order and prints each as "job: result". The activity is launched
 * with the chosen URL, and its launch effects are read back. A permission is then taken through
 * check, request and a simulated grant, the settings page is opened, and version, carrier, time
 * zone, IDs, keep-screen-on and memory figures follow. The activity must be set up before any
 * plugin call, since with UnityPlayer.currentActivity null the plugins report empty results, as
 * the other tests check. The Unity log is read only after the permission result has been
 * delivered.
 */
package com.renralia.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.WindowManager;

import com.renralia.vcode.MemoryPlugin;
import com.renralia.vcode.PermissionPlugin;
import com.renralia.vcode.VCoDePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The start: Android (Robolectric here) starts MainActivity with the URL given as -Durl, then
 * this plays the part of the app's Unity scripts, calling each plugin job once and printing what
 * comes back. It asserts nothing, so the plain test run leaves it out:
 * mvn -q test -Dtest=StartApp -Durl=com.renralia.ayakoi://abc -Dpermission=android.permission.CAMERA
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // The defaults let the test run without any -D option.
        String url = System.getProperty("url", "com.renralia.ayakoi://abc");
        String permission = System.getProperty("permission", Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // For this app's package this is "com.renralia.ayakoi.v2.playerprefs", the same file
        // MainActivityTest reads.
        String prefsName = activity.getPackageName() + ".v2.playerprefs";
        for (NotificationChannel channel : activity.getSystemService(NotificationManager.class).getNotificationChannels()) {
            print("notification channel", channel.getId() + " (" + channel.getName() + ")");
        }
        // The default "" prints an empty list as a blank rather than "null".
        print("CustomUrlSchemeCodeList", activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString("CustomUrlSchemeCodeList", ""));

        print(permission + " granted", PermissionPlugin.isPermissionGranted(permission));
        print("rationale advised", PermissionPlugin.isPermissionDisplayed(permission));
        // When the permission is already granted no dialog is requested, so request is null and
        // the grant step below is skipped.
        PermissionPlugin.requestPermission(permission);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // As the system's dialog does when the user allows it.
            print("dialog asked for", Arrays.toString(request.requestedPermissions));
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            // One result for each requested permission: a single GRANTED entry fits because one
            // permission was asked for. The shadow grant comes first, so later checks agree with
            // the result passed in.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
        // Only now does the log hold the permission message sent by onRequestPermissionsResult.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            print("to Unity", item.msg);
        }
        PermissionPlugin.launchSettingsToRequestPermissions();
        // The intent that the settings call started: the app-details settings action with a
        // "package:" data URI.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        print("started", settings.getAction() + " " + settings.getDataString());

        print("version", VCoDePlugin.getAppliVersion() + " (" + VCoDePlugin.getAppliVersionCode() + ")");
        print("carrier", VCoDePlugin.getNetworkCarrier());
        print("time zone", VCoDePlugin.getTimeZone());
        print("terminal key", VCoDePlugin.getTerminalKey() + ", Android ID " + VCoDePlugin.getAndroidID());
        VCoDePlugin.setLightingUp(true);
        // flags is a bitmask, so a nonzero AND means setLightingUp(true) set FLAG_KEEP_SCREEN_ON.
        print("keep screen on", 0 != (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

        MemoryPlugin plugin = new MemoryPlugin();
        // The same arguments as MemoryPluginTest: threshold = MemTotal × 0.8 − 200 MB, so 8000 MB
        // total gives 6200. The VM counts as over when keep / total exceeds 0.9.
        MemoryPlugin.MemoryData data = plugin.getMemoryInfo(200, 0.8f, 0.9f);
        print("memory (MB)", "use " + data.totalUse + ", threshold " + data.threshold + ", over " + data.isMemoryOver
                + "; vm total " + data.vmMemoryTotal + ", keep " + data.vmMemoryKeep + ", over " + data.isVmOver);
        MemoryPlugin.MemoryTotals totals = plugin.getMemoryTotals();
        print("system memory (MB)", "total " + totals.memTotal + ", free " + totals.memFree
                + ", cached " + totals.memCache + ", swap cached " + totals.memSwapCache
                + ", active " + totals.activeTotal + ", inactive " + totals.inActiveTotal);
    }

    /**
     * One line to standard output for each job, so the run reads as a list of results.
     */
    private static void print(String job, Object result) {
        System.out.println(job + ": " + result);
    }
}
