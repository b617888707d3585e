/*
 * Stand-in for the project's onekeyshare module of the ShareSDK social share service (not served
 * by a registry): keeps what is set, and show() hands title, text and url to Android's own share
 * sheet (Intent.ACTION_SEND through Intent.createChooser), then tells the listener the share is done.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	/** The action code ShareSDK reports for a share. */
	private static final int ACTION_SHARE = 9;
	/** The platform reported when the user picks the target in Android's share sheet. */
	private static final String SYSTEM_PLATFORM = "SystemShare";

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setVenueName(String venueName) {
		params.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		params.put("venueDescription", venueDescription);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	public void setDialogMode() {
		params.put("dialogMode", true);
	}

	public void disableSSOWhenAuthorize() {
		params.put("disableSSO", true);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Only title, text and url reach the share sheet; images, site and the other settings are kept
	 * but never sent.
	 */
	public void show(Context context) {
		PlatformListFakeActivity.isForeground = true;
		String title = param("title");
		StringBuilder body = new StringBuilder(param("text"));
		String url = param("url");
		if (!TextUtils.isEmpty(url)) {
			body.append(body.length() > 0 ? " " : "").append(url);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		String name = param("platform");
		final Platform platform = new Platform(TextUtils.isEmpty(name) ? SYSTEM_PLATFORM : name);
		Throwable failure = null;
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			Log.d("OnekeyShare", "no app can share", e);
			failure = e;
		}
		final Throwable error = failure;
		final PlatformActionListener listener = callback;
		// Answers on the main thread after show() returns, as the SDK does once the share ends.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PlatformListFakeActivity.isForeground = false;
				if (listener == null) {
					return;
				}
				// onCancel never fires: leaving the share sheet unused still reports onComplete,
				// unlike the SDK.
				if (error != null) {
					listener.onError(platform, ACTION_SHARE, error);
				} else {
					listener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	/** Takes the platform list off the screen. */
	public void hidden() {
		PlatformListFakeActivity.isForeground = false;
	}

	private String param(String key) {
		Object value = params.get(key);
		return value == null ? "" : value.toString();
	}
}
