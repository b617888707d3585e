/*
 * Stand-in for the AMap map SDK (a map renderer; the SDK is not served by a registry): the map a
 * MapView holds. It keeps the markers, listeners, info window adapter, zoom and centre. It draws
 * no tiles: each marker is its icon placed in the MapView by the usual web-mercator projection, a
 * tap on it goes through performMarkerClick as on the real map, and an info window is the
 * adapter's view shown above its marker.
 */
package com.amap.api.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 20f;

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	/** Each marker with the view that shows it. */
	private final Map<Marker, View> markers = new LinkedHashMap<Marker, View>();
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMarkerDragListener markerDragListener;
	private OnMapLoadedListener mapLoadedListener;
	private InfoWindowAdapter infoWindowAdapter;
	private float zoom = 10f;
	private double centerLat = 39.90923;
	private double centerLng = 116.397428;
	private Marker infoWindowMarker;
	private View infoWindow;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/**
	 * Kept but never called, since markers in this stub cannot be dragged, unlike the SDK.
	 */
	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** Removes every marker and the info window. */
	public void clear() {
		if (infoWindowMarker != null) {
			infoWindowMarker.hideInfoWindow();
		}
		for (View view : markers.values()) {
			mapView.removeView(view);
		}
		markers.clear();
	}

	/**
	 * Puts a marker on the map for each option; with moveToCenter the map is centred on them.
	 */
	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> added = new ArrayList<Marker>();
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (MarkerOptions option : options) {
			final Marker marker = new Marker(this, option);
			ImageView view = new ImageView(mapView.getContext());
			BitmapDescriptor icon = option.getIcon();
			if (icon != null) {
				view.setImageBitmap(icon.getBitmap());
			} else {
				int size = dp(16);
				view.setMinimumWidth(size);
				view.setMinimumHeight(size);
				view.setBackgroundColor(Color.rgb(0x2f, 0x6f, 0xd6));
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					performMarkerClick(marker);
				}
			});
			markers.put(marker, view);
			mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			added.add(marker);
			LatLng p = option.getPosition();
			if (p != null) {
				minLat = Math.min(minLat, p.latitude);
				maxLat = Math.max(maxLat, p.latitude);
				minLng = Math.min(minLng, p.longitude);
				maxLng = Math.max(maxLng, p.longitude);
			}
		}
		if (moveToCenter && minLat <= maxLat) {
			centerLat = (minLat + maxLat) / 2;
			centerLng = (minLng + maxLng) / 2;
		}
		mapView.requestLayout();
		return added;
	}

	public void moveCamera(CameraUpdate update) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
		mapView.requestLayout();
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMapScreenMarkers() {
		// Includes markers outside the visible area, unlike the SDK, which gives only those on
		// screen.
		return new ArrayList<Marker>(markers.keySet());
	}

	/**
	 * A tap on a marker, as the map handles it: the click listener first; unless it consumes the
	 * tap, the map centres on the marker and shows its info window.
	 */
	public void performMarkerClick(Marker marker) {
		if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
			return;
		}
		LatLng p = marker.getPosition();
		if (p != null) {
			centerLat = p.latitude;
			centerLng = p.longitude;
		}
		marker.showInfoWindow();
	}

	/** A tap on a marker's info window, outside any view of it that takes the tap itself. */
	public void performInfoWindowClick(Marker marker) {
		if (infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/** Called by Marker.showInfoWindow: one info window is shown at a time. */
	public void showInfoWindow(final Marker marker) {
		if (infoWindowMarker != null && infoWindowMarker != marker) {
			infoWindowMarker.hideInfoWindow();
		}
		if (infoWindow != null) {
			mapView.removeView(infoWindow);
		}
		View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (view == null) {
			View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
			if (contents == null) {
				contents = defaultContents(marker);
			}
			FrameLayout frame = new FrameLayout(mapView.getContext());
			frame.setBackgroundColor(Color.WHITE);
			frame.setPadding(dp(8), dp(6), dp(8), dp(6));
			frame.addView(contents);
			view = frame;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performInfoWindowClick(marker);
			}
		});
		infoWindowMarker = marker;
		infoWindow = view;
		mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Called by Marker.hideInfoWindow. */
	public void hideInfoWindow(Marker marker) {
		if (infoWindowMarker == marker && infoWindow != null) {
			mapView.removeView(infoWindow);
			infoWindow = null;
			infoWindowMarker = null;
		}
	}

	/** The window the map shows when the adapter gives no view: title over snippet. */
	private View defaultContents(Marker marker) {
		LinearLayout box = new LinearLayout(mapView.getContext());
		box.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(mapView.getContext());
		title.setTextColor(Color.BLACK);
		title.setText(marker.getTitle());
		box.addView(title);
		TextView snippet = new TextView(mapView.getContext());
		snippet.setTextColor(Color.DKGRAY);
		snippet.setText(marker.getSnippet());
		box.addView(snippet);
		return box;
	}

	void mapLoaded() {
		if (mapLoadedListener != null) {
			mapLoadedListener.onMapLoaded();
		}
	}

	void saveState(Bundle out) {
		out.putFloat("amap.zoom", zoom);
		out.putDouble("amap.lat", centerLat);
		out.putDouble("amap.lng", centerLng);
	}

	void restoreState(Bundle saved) {
		zoom = saved.getFloat("amap.zoom", zoom);
		centerLat = saved.getDouble("amap.lat", centerLat);
		centerLng = saved.getDouble("amap.lng", centerLng);
	}

	/** Places each marker's icon with its foot on its point, and the info window above it. */
	void layoutOverlays(int width, int height) {
		double worldSize = 256 * Math.pow(2, zoom) * mapView.getResources().getDisplayMetrics().density;
		double cx = projectX(centerLng) * worldSize;
		double cy = projectY(centerLat) * worldSize;
		for (Map.Entry<Marker, View> entry : markers.entrySet()) {
			LatLng p = entry.getKey().getPosition();
			if (p == null) {
				continue;
			}
			View view = entry.getValue();
			int x = (int) Math.round(width / 2.0 + projectX(p.longitude) * worldSize - cx);
			int y = (int) Math.round(height / 2.0 + projectY(p.latitude) * worldSize - cy);
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			view.layout(x - w / 2, y - h, x - w / 2 + w, y);
			if (entry.getKey() == infoWindowMarker && infoWindow != null) {
				int iw = infoWindow.getMeasuredWidth();
				int ih = infoWindow.getMeasuredHeight();
				infoWindow.layout(x - iw / 2, y - h - ih, x - iw / 2 + iw, y - h);
			}
		}
	}

	private static double projectX(double lng) {
		return (lng + 180) / 360;
	}

	private static double projectY(double lat) {
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private int dp(int value) {
		return Math.round(value * mapView.getResources().getDisplayMetrics().density);
	}
}
