/*
 * Stand-in for the Easemob EaseUI chat SDK's context holder (chat service, not served). The real
 * one keeps the context it is initialised with; nothing in this app initialises it, so it hands
 * out the running application's context, which is what the app's callers (VolleyUtils) need.
 */
package com.easemob.easeui.controller;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class EaseUI {

	private static EaseUI instance = null;

	private Context appContext;

	private EaseUI() {
	}

	public synchronized static EaseUI getInstance() {
		if (instance == null) {
			instance = new EaseUI();
		}
		return instance;
	}

	/**
	 * The application context of the running app, looked up once on first use.
	 */
	public Context getAppContext() {
		if (appContext == null) {
			try {
				Application app = (Application) Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
				if (app != null) {
					appContext = app.getApplicationContext();
				}
			} catch (Exception e) {
				Log.w("EaseUI", "no running application", e);
			}
		}
		return appContext;
	}
}
