/*
 * Stand-in for the AMap location SDK (a GPS/network location device; the SDK is not served by a
 * registry): hears the fixes LocationManagerProxy delivers.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
