package com.utils;

import android.app.Activity;
import android.os.Bundle;

import cn.renlero.utils.CommonUtils;

/**
 * Base screen: keeps itself in the app's active-activity list (newest first) from onCreate to
 * onDestroy, and carries the screen name the H5 bridge uses to find it.
 */
public class MyActivity extends Activity {

	/**
	 * Null until setName is called.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inserted at index 0 so the list runs newest first; onDestroy takes it out again.
		CommonUtils.getActiveActivityList().add(0, this);
	}

	@Override
	protected void onDestroy() {
		CommonUtils.getActiveActivityList().remove(this);
		super.onDestroy();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
