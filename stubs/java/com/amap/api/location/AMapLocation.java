/*
 * Stand-in for the AMap location SDK (a GPS/network location device; the SDK is not served by a
 * registry): a fix. Its extras hold the address under "desc", as the SDK's do.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(String provider) {
		super(provider);
	}
}
