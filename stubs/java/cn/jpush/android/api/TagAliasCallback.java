/*
 * Stand-in for the JPush push SDK (a push service; the SDK is not served by a registry): the type
 * of the callback that JPushInterface.setAlias takes.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
