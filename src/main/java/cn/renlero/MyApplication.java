package cn.renlero;

import android.app.Application;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.easemob.chatuidemomag.DemoApplication;

/**
 * The app's Application: the instance the platform creates (getInstance, used as Volley's context
 * and request tag) and the holder of the current location, kept up to date by the AMap location
 * service from init on.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/** 当前地理位置描述，未定位时为空 */
	public String locationString;

	public double latitude;

	public double longitude;

	/**
	 * latitude and longitude start at 0, so this flag is what tells "no fix yet" apart from a real
	 * fix at 0,0. getLat, getLng and getLatLng test it.
	 */
	private boolean located;

	private LocationManagerProxy mAMapLocationManager;

	private AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// A null fix changes nothing, and the last known values stay.
			if (location == null) {
				return;
			}
			latitude = location.getLatitude();// 获取纬度
			longitude = location.getLongitude();// 获取经度
			located = true;
			Bundle locBundle = location.getExtras();
			// A fix without "desc" keeps the previous description. Spaces are dropped, e.g. "a b
			// c" becomes "abc".
			if (locBundle != null && locBundle.getString("desc") != null) {
				locationString = locBundle.getString("desc").replace(" ", "");
			}
			Log.d("MyApplication", "location " + latitude + "," + longitude + " " + locationString);
		}
	};

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set before the inits below, so anything they run can already reach getInstance.
		instance = this;
		DemoApplication.getInstance().init(getApplicationContext(), this);
		init();
	}

	/**
	 * (Re)starts the location updates; also called when the network comes back.
	 */
	public void init() {
		if (mAMapLocationManager != null) {
			// The old registration is dropped first, so a repeated init does not leave the
			// listener subscribed twice.
			mAMapLocationManager.removeUpdates(locationListener);
		}
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// 参数依次为定位provider、时间间隔（毫秒）、距离间隔（米）、定位监听
		mAMapLocationManager.requestLocationData("lbs", 60 * 1000, 10, locationListener);
	}

	/**
	 * 获取具体定位的地理位置信息，未定位时为空
	 */
	public String getLocation() {
		return locationString;
	}

	/** 当前纬度，未定位时为 null */
	public String getLat() {
		return located ? String.valueOf(latitude) : null;
	}

	/** 当前经度，未定位时为 null */
	public String getLng() {
		return located ? String.valueOf(longitude) : null;
	}

	/**
	 * The "position" parameter of the legacy requests: "lng,lat", longitude first as in the
	 * merchant positions the app sends back (ArountUtils); "" until a location is known, so the
	 * caller leaves it out.
	 */
	public String getLatLng() {
		if (!located) {
			return "";
		}
		return longitude + "," + latitude;
	}
}
