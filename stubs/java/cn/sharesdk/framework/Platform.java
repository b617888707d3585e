/*
 * Stand-in for the ShareSDK social share service (the SDK is not served by a registry): the
 * platform a share went to, handed to PlatformActionListener.
 */
package cn.sharesdk.framework;

public class Platform {

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
