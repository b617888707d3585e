/*
 * Stand-in for the JsBridge library 1.0.x (com.github.lzyzsd.jsbridge; not served by a registry
 * the build uses): the bridge's WebViewClient. It catches the bridge's yy:// URLs, injects the
 * page side of the bridge when a page has loaded, then sends the messages that waited for it.
 * Subclasses call super for these methods.
 */
package com.github.lzyzsd.jsbridge;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class BridgeWebViewClient extends WebViewClient {

	private final BridgeWebView webView;

	public BridgeWebViewClient(BridgeWebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url == null || !url.startsWith(BridgeWebView.SCHEME)) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		if (url.startsWith(BridgeWebView.RETURN_FETCH_QUEUE)) {
			String data = url.substring(BridgeWebView.RETURN_FETCH_QUEUE.length());
			try {
				webView.handleMessagesFromPage(URLDecoder.decode(data, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			} catch (IllegalArgumentException e) {
				Log.w("BridgeWebViewClient", "bad message queue from page: " + data, e);
			}
		} else {
			// The page has messages queued: ask for them.
			webView.loadUrl(BridgeWebView.JS_FETCH_QUEUE);
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (!isScript(url)) {
			webView.pageStarted();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (!isScript(url)) {
			// JsBridge 1.0.x loads the page side from its asset file WebViewJavascriptBridge.js at
			// this point. This stub injects the inline PAGE_SCRIPT, so no asset is read.
			webView.loadUrl(BridgeWebView.PAGE_SCRIPT);
			webView.pageFinished();
		}
	}

	/**
	 * A "javascript:" load runs in the page and loads none; a WebView that still reports page
	 * callbacks for it (Robolectric's ShadowWebView does) must not make the bridge wait or
	 * inject again.
	 */
	private static boolean isScript(String url) {
		return url != null && url.startsWith("javascript:");
	}
}
