/*
 * Stand-in for the AMap map SDK (a map renderer; the SDK is not served by a registry): a change
 * of the map's camera, handed to AMap.moveCamera.
 */
package com.amap.api.maps;

public final class CameraUpdate {

	final float zoom;

	CameraUpdate(float zoom) {
		this.zoom = zoom;
	}
}
