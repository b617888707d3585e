/*
 * Stand-in for the AMap map SDK (a map renderer; the SDK is not served by a registry): the map
 * view. It draws a plain background instead of map tiles and holds one AMap, whose markers and
 * info window are its children. The screen passes on its lifecycle; the map reports it has loaded
 * once, after the first onResume.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final AMap map;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable loaded = new Runnable() {
		@Override
		public void run() {
			map.mapLoaded();
		}
	};
	private boolean loadStarted;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xe9, 0xe5, 0xdc));
		map = new AMap(this);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			map.restoreState(savedInstanceState);
		}
	}

	public void onResume() {
		if (!loadStarted) {
			loadStarted = true;
			handler.post(loaded);
		}
	}

	public void onPause() {
		// Nothing draws in the background, so there is nothing to stop.
	}

	public void onSaveInstanceState(Bundle outState) {
		map.saveState(outState);
	}

	public void onDestroy() {
		handler.removeCallbacks(loaded);
		map.clear();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.layoutOverlays(right - left, bottom - top);
	}
}
