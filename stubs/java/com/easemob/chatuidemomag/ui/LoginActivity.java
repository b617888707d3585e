/*
 * Stand-in for the chat module's login screen (Easemob chat service, not served). The app only
 * calls its static logout() when the dealer logs out (cn.renlero.myInfo.MyInfoActivity), so this
 * is a plain class, not a screen: logout clears the chat module's per-user state.
 */
package com.easemob.chatuidemomag.ui;

import android.util.Log;

import com.easemob.chatuidemomag.DemoApplication;
import com.easemob.easeui.EaseHelper;

public class LoginActivity {

	private LoginActivity() {
	}

	/**
	 * Ends the chat session: forgets the current user's nickname and contacts.
	 */
	public static void logout() {
		DemoApplication.currentUserNick = "";
		EaseHelper.getInstance().setContactList(null);
		Log.d("-------huanxin--", "logout ok");
	}
}
