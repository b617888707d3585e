package com.welrevik;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

/**
 * Version of the installed app, as the manifest gives it, for the update check.
 */
public class CurrentVersion {
	private static final String TAG = "CurrentVersion";

	/**
	 * versionCode of this app; 0 when it cannot be read.
	 */
	public static int getVerCode(Context context) {
		try {
			// Any failure, including a missing package, gives 0 rather than an exception.
			return getPackageInfo(context).versionCode;
		} catch (Exception e) {
			Log.e(TAG, "getVerCode", e);
			return 0;
		}
	}

	/**
	 * versionName of this app; "" when it cannot be read.
	 */
	public static String getVerName(Context context) {
		try {
			return getPackageInfo(context).versionName;
		} catch (Exception e) {
			Log.e(TAG, "getVerName", e);
			return "";
		}
	}

	private static PackageInfo getPackageInfo(Context context) throws Exception {
		// Flag 0 asks for no extra sections; versionCode and versionName are always filled.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}
}
