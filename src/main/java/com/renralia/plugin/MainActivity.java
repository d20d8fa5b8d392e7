/*
 * Extends Unity's player activity with three hooks. On create it sets up a notification channel.
 * On resume it records the host of any launch URI in a comma-separated list kept in a
 * SharedPreferences file named after the package. Permission results are forwarded to a Unity
 * object by permission name.
 */
package com.renralia.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.renralia.vcode.fcm.VCRegisterNotificationChannel;

public class MainActivity extends UnityPlayerActivity {
	/* ------------------------------------
	 * Constants
	 * ------------------------------------
	 */
    private final String PREFS_KEY_CUSTOM_URL_SCHEME_CODE_LIST = "CustomUrlSchemeCodeList";

	/* ------------------------------------
	 * Methods
	 * ------------------------------------
	 */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

		VCRegisterNotificationChannel register = new VCRegisterNotificationChannel();
		register.create(this);
    }
    
    //起動時に呼ばれる
    @Override
    protected void onResume() {
        super.onResume();

        Intent i = getIntent();
        Uri url = i.getData();
        if(null != url) {
            String host = url.getHost();
            if(null != host && 0 != host.length()) {
                Context context = getApplicationContext();
                // The file name is the same on every launch, so the list persists across sessions
                // under the key constant above.
                String prefsName = context.getPackageName() + ".v2.playerprefs";
                SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                String listString = prefs.getString(PREFS_KEY_CUSTOM_URL_SCHEME_CODE_LIST, "");
                // This is a substring test: with "abc," stored, host "ab" counts as present, so it
                // is neither appended nor cleared from the intent.
                boolean bContains = listString.contains(host);
                if(false == bContains) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // Each host is written with a trailing comma, so "" plus "abc" gives "abc,".
                    // commit() writes synchronously before it returns.
                    editor.putString(PREFS_KEY_CUSTOM_URL_SCHEME_CODE_LIST, listString + host + ",");
                    editor.commit();

                    // Clearing the data keeps a later onResume with the same intent from reading
                    // the host again. When the host was already listed, the data is left as is.
                    i.setData(null);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first permission name goes to Unity. The grant result and request code are not
        // sent. A cancelled request has no names and sends nothing.
        if (0 < permissions.length) {
            UnityPlayer.UnitySendMessage("RequestPermissionResultReceiver", "OnRequestPermissionResult", permissions[0]);
        }
    }
}
