/*
 * Stand-in for the project's onekeyshare module of the ShareSDK social share service (not served
 * by a registry): the platform list screen. The code reads only whether a share is on screen.
 */
package cn.sharesdk.onekeyshare;

public class PlatformListFakeActivity {

	/** True from OnekeyShare.show until that share has ended or is hidden. */
	public static boolean isForeground = false;
}
