package cn.renlero.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;

/**
 * Hands a download started in a web page (e.g. an installer or a document) to the system, which
 * opens the link in the browser or a matching app.
 */
public class MyWebViewDownLoadListener implements DownloadListener {
	private Context context;

	public MyWebViewDownLoadListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		Log.d("MyWebViewDownLoadListener", url);
		// With no app for the link, startActivity throws; the download is then only logged.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// The context need not be an Activity, and starting an activity from any other context
			// needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("MyWebViewDownLoadListener", "no app opens " + url, e);
		}
	}
}
