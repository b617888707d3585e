/*
 * Stand-in for the AMap location SDK (a GPS/network location device; the SDK is not served by a
 * registry). There is no positioning device here: the fix is the place that config.properties
 * names (locationLat, locationLng, locationDesc). A request delivers it on the main thread; as the
 * place never moves, the distance filter lets no further fix through.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class LocationManagerProxy {

	private static LocationManagerProxy instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy();
		}
		return instance;
	}

	/**
	 * minTime and minDistance go unused here; each call posts exactly one fix, even for a listener
	 * already registered.
	 */
	public void requestLocationData(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (listeners) {
					if (!listeners.contains(listener)) {
						return;
					}
				}
				listener.onLocationChanged(currentFix(provider));
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** Drops every listener; the next getInstance makes a new proxy. */
	public void destory() {
		synchronized (listeners) {
			listeners.clear();
		}
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private static AMapLocation currentFix(String provider) {
		ResourceBundle config = ResourceBundle.getBundle("config");
		AMapLocation fix = new AMapLocation(provider);
		fix.setLatitude(Double.parseDouble(config.getString("locationLat")));
		fix.setLongitude(Double.parseDouble(config.getString("locationLng")));
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("desc", config.getString("locationDesc"));
		fix.setExtras(extras);
		return fix;
	}
}
