/*
 * Launches MainActivity under Robolectric with a VIEW intent and checks what the launch leaves
 * behind: the push notification channel, the URL hosts kept in the player prefs under
 * CustomUrlSchemeCodeList, and the message sent to Unity on a permission result. That message is
 * read back from the log, where UnityPlayer.UnitySendMessage writes it under the tag "Unity" as
 * "gameObject methodName message".
 */
package com.renralia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup() drives the activity through create, start and resume, so whatever MainActivity does
     * on launch has already happened when get() returns.
     */
    private static MainActivity launch(String url) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
    }

    /**
     * Returns null when nothing was ever stored, so a test expecting a list fails rather than
     * matching an empty default.
     */
    private static String codeList(Context context) {
        return context.getSharedPreferences("com.renralia.ayakoi.v2.playerprefs", Context.MODE_PRIVATE)
                .getString("CustomUrlSchemeCodeList", null);
    }

    @Test
    public void launchRegistersTheNotificationChannel() {
        MainActivity activity = launch("com.renralia.ayakoi://abc");
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("fcm_default_channel"));
    }

    @Test
    public void urlHostIsStoredForUnity() {
        // Each stored host is followed by a comma, so the single host "abc" reads "abc,".
        assertEquals("abc,", codeList(launch("com.renralia.ayakoi://abc")));
    }

    @Test
    public void hostsAreAppendedOnceAndUrlsWithoutHostIgnored() {
        // These launches share one prefs file: the repeated "abc" adds nothing, and
        // "com.renralia.ayakoi:nohost" has no "//" and so no host, leaving "abc,xyz,".
        launch("com.renralia.ayakoi://abc");
        launch("com.renralia.ayakoi://xyz");
        launch("com.renralia.ayakoi://abc");
        MainActivity activity = launch("com.renralia.ayakoi:nohost");
        assertEquals("abc,xyz,", codeList(activity));
    }

    @Test
    public void permissionResultSendsTheFirstNameToUnity() {
        MainActivity activity = launch("com.renralia.ayakoi://abc");
        // Request code 1 is the one PermissionPlugin.requestPermission uses; the expected message
        // names only the first permission.
        activity.onRequestPermissionsResult(1, new String[] {"first", "second"}, new int[] {0, 0});
        String message = ShadowLog.getLogsForTag("Unity").get(0).msg;
        assertEquals("RequestPermissionResultReceiver OnRequestPermissionResult first", message);
    }

    @Test
    public void cancelledPermissionRequestSendsNothing() {
        MainActivity activity = launch("com.renralia.ayakoi://abc");
        // Empty arrays are what Android delivers for a cancelled request, and no Unity message is
        // expected then.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }
}
