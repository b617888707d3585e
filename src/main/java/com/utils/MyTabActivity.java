package com.utils;

import android.app.TabActivity;
import android.os.Bundle;

import cn.renlero.utils.CommonUtils;

/**
 * Base tab screen: keeps itself in the app's active-activity list (newest first) from onCreate to
 * onDestroy, and answers the H5 bridge's name query.
 */
public class MyTabActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inserted at index 0 so the newest screen comes first; onDestroy removes it before the
		// superclass runs.
		CommonUtils.getActiveActivityList().add(0, this);
	}

	@Override
	protected void onDestroy() {
		CommonUtils.getActiveActivityList().remove(this);
		super.onDestroy();
	}

	/**
	 * No tab screen is given a bridge name, so the H5 bridge skips it (and YC_BackToName stops
	 * at it).
	 */
	public String getName() {
		return null;
	}
}
