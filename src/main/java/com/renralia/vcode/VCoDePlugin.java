/*
 * Static queries that Unity calls for app and device facts: version name and code, network
 * carrier, time zone, a composite device key and the Android ID, plus a keep-screen-on switch.
 * Most get the current activity through ActivityUtility and return an empty string or 0 when it,
 * or the system lookup, is missing.
 */
package com.renralia.vcode;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.util.TimeZone;

public class VCoDePlugin {
	//	インスタンスは作らない
	private VCoDePlugin() {
	}

	public static String getAppliVersion() {
		String result = "";
		Activity activity = ActivityUtility.getCurrentActivity();

		if(null == activity) {
			return result;
		}

		PackageManager packageManager = activity.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(
					activity.getPackageName(), 0);
			// Flags 0 asks for no extra package data. A missing package leaves the empty result.
			result = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			// Ignore
		}
		return result;
	}

	public static int getAppliVersionCode() {
		int result = 0;
		Activity activity = ActivityUtility.getCurrentActivity();

		if(null == activity) {
			return result;
		}

		PackageManager packageManager = activity.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(
					activity.getPackageName(), 0);
			// On NameNotFoundException the method returns 0.
			result = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			// Ignore
		}
		return result;
	}

	public static String getNetworkCarrier() {
		String result = null;
		Activity activity = ActivityUtility.getCurrentActivity();

		// The activity is not null-checked here. A null activity or a missing service throws
		// inside the try, and the method returns an empty string.
		try {
			TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			result = manager.getNetworkOperatorName();
		} catch (Exception e) {
			// ignore
		}

		return (null == result) ? "" : result;
	}

	public static String getTimeZone() {
		// Reads the JVM default zone ID, such as "Europe/London", and needs no activity.
		TimeZone tz = TimeZone.getDefault();
		return tz.getID();
	}

	/**
	 * public String getTerminalKey
	 * @return It will *NOT* be null.
	 */
	public static String getTerminalKey() {
		String result = "";
		Activity activity = ActivityUtility.getCurrentActivity();

		if(null == activity) {
			return result;
		}

		String imsi = null;
		String imei = null;

		// Without the phone-state permission these calls throw SecurityException. It is caught,
		// the identifier stays null, and its segment comes out empty.
		try {
			TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = manager.getSubscriberId();
			imei = manager.getDeviceId();
		} catch (Exception e) {
			// ignore
		}

		String serial = Build.SERIAL;
		String aid = getAndroidID();

		// Four parts are joined by underscores, with nulls as empty: imsi null, imei "123", serial
		// "S" and Android ID "a" give "_123_S_a".
		result = (null == imsi) ? "" : imsi;
		result += "_" + ((null == imei) ? "" : imei);
		result += "_" + ((null == serial) ? "" : serial);
		result += "_" + aid;

		return result;
	}

	public static String getAndroidID() {
		Activity activity = ActivityUtility.getCurrentActivity();

		if(null == activity) {
			return "";
		}

		// Settings.Secure returns null for an absent value, and that becomes an empty string.
		String result = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return (null == result) ? "" : result;
	}

	public static void setLightingUp(final boolean isLighting) {
		final Activity activity = ActivityUtility.getCurrentActivity();

		if (null != activity) {
			// Window flags are changed on the UI thread, so the change is posted there. isLighting
			// and activity are final so the anonymous Runnable can use them.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isLighting) {
						// The flag keeps the display on only while this window is visible.
						// Clearing it restores the normal sleep timeout.
						activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} else {
						activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
			});
		}
	}
}
