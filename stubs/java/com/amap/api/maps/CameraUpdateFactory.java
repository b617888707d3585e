/*
 * Stand-in for the AMap map SDK (a map renderer; the SDK is not served by a registry): makes
 * camera changes.
 */
package com.amap.api.maps;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(zoom);
	}
}
