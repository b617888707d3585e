/*
 * Stand-in for the AMap map SDK (a map renderer; the SDK is not served by a registry): the map's
 * gesture switches. The stand-in map neither rotates nor tilts, so they are only kept.
 */
package com.amap.api.maps;

public class UiSettings {

	private boolean rotateGesturesEnabled = true;
	private boolean tiltGesturesEnabled = true;

	UiSettings() {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
	}
}
