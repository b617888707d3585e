package com.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import cn.renlero.utils.CommonUtils;

/**
 * Base screen for screens holding fragments (android.app fragments, as MyFragment is one). It
 * keeps itself in the active-activity list like MyActivity and answers the H5 bridge's name query.
 */
public class MyFragmentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inserted at index 0, newest first, as MyActivity does.
		CommonUtils.getActiveActivityList().add(0, this);
	}

	@Override
	protected void onDestroy() {
		CommonUtils.getActiveActivityList().remove(this);
		super.onDestroy();
	}

	/**
	 * Named like the support-library method, but it returns the platform FragmentManager, which
	 * MyFragment needs.
	 */
	public FragmentManager getSupportFragmentManager() {
		return getFragmentManager();
	}

	/**
	 * No fragment screen is given a bridge name, so the H5 bridge skips it (and YC_BackToName stops
	 * at it).
	 */
	public String getName() {
		return null;
	}
}
