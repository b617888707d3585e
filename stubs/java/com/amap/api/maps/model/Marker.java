/*
 * Stand-in for the AMap map SDK (a map renderer; the SDK is not served by a registry): a marker
 * on an AMap. Its info window is the view the map's InfoWindowAdapter gives, shown inside the
 * MapView.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {

	private final AMap map;
	private final MarkerOptions options;
	private boolean infoWindowShown;

	/** Made by AMap.addMarkers. */
	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		if (infoWindowShown) {
			infoWindowShown = false;
			map.hideInfoWindow(this);
		}
	}
}
