/*
 * Checks VCoDePlugin's app and device readings against values the tests set up. Each test launches
 * MainActivity, which becomes UnityPlayer.currentActivity, and fixes ANDROID_ID to "aid" so the
 * terminal key is predictable. Carrier and telephony IDs are set through Robolectric's
 * TelephonyManager shadow. The last test clears the activity and expects empty results.
 */
package com.renralia.vcode;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renralia.plugin.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class VCoDePluginTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set before every test, so the Android ID part of every terminal key is "aid".
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
    }

    @Test
    public void versionIsTheManifests() {
        // The version name and code of the test build's manifest.
        assertEquals("1.0.0", VCoDePlugin.getAppliVersion());
        assertEquals(1, VCoDePlugin.getAppliVersionCode());
    }

    @Test
    public void carrierIsTheOperatorName() {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier");
        assertEquals("Carrier", VCoDePlugin.getNetworkCarrier());
    }

    @Test
    public void timeZoneIsTheDefaultZone() {
        // The default zone is set explicitly, so the expected ID does not depend on the machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals("Asia/Tokyo", VCoDePlugin.getTimeZone());
    }

    @Test
    public void terminalKeyJoinsTheIds() {
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSubscriberId("imsi");
        shadowOf(telephony).setDeviceId("imei");
        // The key joins subscriber ID, device ID, Build.SERIAL and Android ID with "_" in that
        // order, e.g. "imsi_imei_" + serial + "_aid".
        assertEquals("imsi_imei_" + Build.SERIAL + "_aid", VCoDePlugin.getTerminalKey());
        assertEquals("aid", VCoDePlugin.getAndroidID());
    }

    @Test
    public void terminalKeyLeavesMissingPartsEmpty() {
        // Without a subscriber or device ID those parts are empty but their separators stay, so
        // the key starts with "__".
        assertEquals("__" + Build.SERIAL + "_aid", VCoDePlugin.getTerminalKey());
    }

    @Test
    public void lightingUpKeepsTheScreenOn() {
        VCoDePlugin.setLightingUp(true);
        // The mask isolates the one flag: true sets it and false clears it.
        assertEquals(FLAG_KEEP_SCREEN_ON, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        VCoDePlugin.setLightingUp(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void withoutActivityResultsAreEmpty() {
        // Without an activity, the string results are "" and the version code is 0.
        UnityPlayer.currentActivity = null;
        assertEquals("", VCoDePlugin.getAppliVersion());
        assertEquals(0, VCoDePlugin.getAppliVersionCode());
        assertEquals("", VCoDePlugin.getNetworkCarrier());
        assertEquals("", VCoDePlugin.getTerminalKey());
        assertEquals("", VCoDePlugin.getAndroidID());
    }
}
