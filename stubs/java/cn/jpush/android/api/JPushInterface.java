/*
 * Stand-in for the JPush push SDK (a push service; the SDK is not served by a registry): only the
 * static calls the code makes. There is no push service here, so each call does nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

	private JPushInterface() {
	}

	/** Would bind this device to an alias on the push service. */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
	}

	/** A screen came to the front. */
	public static void onResume(Context context) {
	}

	/** A screen left the front. */
	public static void onPause(Context context) {
	}
}
