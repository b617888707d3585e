/*
 * Starts an AMap location request when constructed and copies each fix into static fields, so the
 * latest latitude, longitude and place description can be read anywhere through the static
 * getters. The fields are shared by every instance and keep their defaults until the first fix
 * arrives; destroyAMapLocationListener stops the request and drops the manager.
 */
package cn.renlero.index.around.service;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class LocationService {

	private AMap aMap = new AMap();

	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Defaults to 0.0 until a fix arrives, so getLatLng returns "0.0,0.0" before then.
	 */
	public static double latitude;

	public static double longitude;

	/**
	 * Stays null until a fix carries a "desc" extra, and keeps its last value when later fixes
	 * lack one.
	 */
	public static String locationString;

	public LocationService(Context context) {
		mAMapLocationManager = LocationManagerProxy.getInstance(context);
		// 参数依次为定位provider、时间间隔（毫秒）、距离间隔（米）、定位监听
		mAMapLocationManager.requestLocationData("lbs", 60 * 1000, 10, aMap);
	}

	public void destroyAMapLocationListener() {
		// 移除定位请求
		mAMapLocationManager.removeUpdates(aMap);
		// 销毁定位
		mAMapLocationManager.destory();
		mAMapLocationManager = null;
	}

	class AMap implements AMapLocationListener {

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

		/**
		 * Only this AMapLocation overload stores anything; the plain Location callbacks above are
		 * empty.
		 */
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location == null) {
				return;
			}
			latitude = location.getLatitude();// 获取纬度
			longitude = location.getLongitude();// 获取经度
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				// Strips every space from the description when the bundle carries one.
				String desc = locBundle.getString("desc");
				if (desc != null) {
					LocationService.locationString = desc.replace(" ", "");
				}
			}
		}
	}

	/**
	 * 获取当前纬度和经度
	 */
	public static String getLatLng() {
		return latitude + "," + longitude;
	}

	/**
	 * 获取具体定位的地理位置信息
	 */
	public static String getLocation() {
		return locationString;
	}

}
