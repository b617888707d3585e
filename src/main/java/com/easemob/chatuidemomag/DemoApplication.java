/*
 * Keeps one instance, created eagerly and returned by getInstance. init stores the Context and
 * Application it is given and writes a log line. getApplication returns the stored Application,
 * which stays null until init has run.
 */
package com.easemob.chatuidemomag;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class DemoApplication extends Application {

	public final String PREF_USERNAME = "username";

	/**
	 * 当前用户nickname
	 */
	public static String currentUserNick = "";


	/**
	 * The instance is made with new when the class loads, not by the Android framework, so both of
	 * its fields are null until init is called.
	 */
	private static DemoApplication demoApplication = new DemoApplication();

	private DemoApplication() {
	}

	public Application application;
	public Context applicationContext;

	public void init(Context context,Application app) {
		this.applicationContext = context;
		this.application =app;
		Log.d("-------huanxin--", "login ok");
	}

	public static DemoApplication getInstance() {
		return demoApplication;
	}

	public Application getApplication() {
		return application;
	}

}
