/*
 * Stand-in for the AMap map SDK (a map renderer; the SDK is not served by a registry): makes
 * marker images.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/** Null when there is no bitmap, as in the SDK; the marker then shows the default pin. */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDescriptor(bitmap);
	}
}
