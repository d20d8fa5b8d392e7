/*
 * Calls PermissionPlugin's static methods against the activity made in launch(). Grant state and
 * rationale advice are set through Robolectric's application and package-manager shadows. The
 * dialog request and started intents are read back from the activity shadow.
 */
package com.renralia.vcode;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renralia.plugin.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionPluginTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void grantedAndDenied() {
        // Denying and then granting the same permission shows that the check follows the current
        // grant state.
        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        assertFalse(PermissionPlugin.isPermissionGranted(CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(PermissionPlugin.isPermissionGranted(CAMERA));
    }

    @Test
    public void rationaleIsTheSystemsAdvice() {
        // The shadow advises no rationale until told otherwise, and the plugin reports exactly
        // what the package manager advises.
        assertFalse(PermissionPlugin.isPermissionDisplayed(CAMERA));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertTrue(PermissionPlugin.isPermissionDisplayed(CAMERA));
    }

    @Test
    public void requestAsksForTheDialog() {
        // Denied first so that the request is not skipped as already granted.
        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        PermissionPlugin.requestPermission(CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {CAMERA}, request.requestedPermissions);
        // Code 1 is the code MainActivityTest hands back to onRequestPermissionsResult.
        assertEquals(1, request.requestCode);
    }

    @Test
    public void noRequestWhenGranted() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        PermissionPlugin.requestPermission(CAMERA);
        // Null means no dialog was requested at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void settingsOpenTheAppsDetails() {
        PermissionPlugin.launchSettingsToRequestPermissions();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The system page for this app's own details, with data "package:" plus the package name.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals("package:com.renralia.ayakoi", started.getDataString());
    }
}
