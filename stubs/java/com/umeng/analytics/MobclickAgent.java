/*
 * Stand-in for the Umeng analytics SDK (an analytics service; the SDK is not served by a registry):
 * only the static calls the screens make. Nothing is counted or sent anywhere, so each call does
 * nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

	private MobclickAgent() {
	}

	/** A screen came to the front. */
	public static void onResume(Context context) {
	}

	/** A screen left the front. */
	public static void onPause(Context context) {
	}

	/** Would fetch the online parameters set on the analytics site; there are none here. */
	public static void updateOnlineConfig(Context context) {
	}
}
