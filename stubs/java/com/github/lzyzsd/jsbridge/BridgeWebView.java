/*
 * Stand-in for the JsBridge library 1.0.x (com.github.lzyzsd.jsbridge; not served by a registry
 * the build uses): a WebView with a message bridge to the page's JavaScript.
 *
 * Messages are JSON objects: a call {handlerName, data, callbackId} (handlerName left out for a
 * plain send, callbackId when an answer is wanted) or an answer {responseId, responseData}.
 * Native to page: "javascript:WebViewJavascriptBridge._handleMessageFromNative(<json string>);"
 * through loadUrl. Page to native: the page queues its messages and signals with the URL
 * yy://__QUEUE_MESSAGE__/; the bridge then asks for the queue (_fetchQueue), and the page hands it
 * over as yy://return/_fetchQueue/<URI-encoded JSON array>. BridgeWebViewClient catches both URLs
 * and injects the page side after each page load. Messages for the page wait while a page loads.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

	private static final String TAG = "BridgeWebView";
	static final String SCHEME = "yy://";
	static final String RETURN_FETCH_QUEUE = SCHEME + "return/_fetchQueue/";
	static final String JS_FETCH_QUEUE = "javascript:WebViewJavascriptBridge._fetchQueue();";

	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
	private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BridgeHandler defaultHandler = new DefaultHandler();
	/** Messages for the page held until the page (and the bridge script) has loaded; null then. */
	private List<JSONObject> pending = new ArrayList<JSONObject>();
	private long uniqueId = 0;

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new BridgeWebViewClient(this));
	}

	/** The handler for page messages that name no handler. */
	public void setDefaultHandler(BridgeHandler handler) {
		defaultHandler = handler;
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		if (handler != null) {
			handlers.put(handlerName, handler);
		}
	}

	/** Calls the page's handler of that name; callback, if given, gets the page's answer. */
	public void callHandler(final String handlerName, final String data, final CallBackFunction callback) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callHandler(handlerName, data, callback);
				}
			});
			return;
		}
		JSONObject message = new JSONObject();
		try {
			message.put("handlerName", handlerName);
			message.put("data", data);
			if (callback != null) {
				String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
				responseCallbacks.put(callbackId, callback);
				message.put("callbackId", callbackId);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		queueMessage(message);
	}

	/** A page began to load: hold messages for it until it has finished. */
	void pageStarted() {
		// JsBridge 1.0.x holds messages only until the first page finishes and then sends them
		// straight away for good. This stub holds them again on every later page load.
		if (pending == null) {
			pending = new ArrayList<JSONObject>();
		}
	}

	/** The page and the bridge script are in: send what waited. */
	void pageFinished() {
		List<JSONObject> waiting = pending;
		pending = null;
		if (waiting != null) {
			for (JSONObject message : waiting) {
				dispatchMessage(message);
			}
		}
	}

	/** Sends a message to the page, or holds it while a page loads; answers may come off the main thread. */
	private void queueMessage(final JSONObject message) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					queueMessage(message);
				}
			});
		} else if (pending != null) {
			pending.add(message);
		} else {
			dispatchMessage(message);
		}
	}

	private void dispatchMessage(JSONObject message) {
		// The script travels as a URL, so '%' is escaped to reach the page as written.
		loadUrl(("javascript:WebViewJavascriptBridge._handleMessageFromNative("
				+ JSONObject.quote(message.toString()) + ");").replace("%", "%25"));
	}

	/** Handles the page's queue, a JSON array of messages, as fetched from the page. */
	void handleMessagesFromPage(String json) {
		JSONArray messages;
		try {
			messages = new JSONArray(json);
		} catch (JSONException e) {
			Log.w(TAG, "bad message queue from page: " + json, e);
			return;
		}
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.optJSONObject(i);
			if (message != null) {
				handleMessageFromPage(message);
			}
		}
	}

	private void handleMessageFromPage(JSONObject message) {
		String responseId = message.optString("responseId");
		if (responseId.length() > 0) {
			CallBackFunction callback = responseCallbacks.remove(responseId);
			if (callback != null) {
				callback.onCallBack(message.optString("responseData"));
			}
			return;
		}
		final String callbackId = message.optString("callbackId");
		CallBackFunction answer = new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
				if (callbackId.length() == 0) {
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("responseId", callbackId);
					response.put("responseData", data);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				queueMessage(response);
			}
		};
		String handlerName = message.optString("handlerName");
		BridgeHandler handler = handlerName.length() > 0 ? handlers.get(handlerName) : defaultHandler;
		if (handler != null) {
			handler.handler(message.optString("data"), answer);
		} else {
			Log.w(TAG, "no handler for " + handlerName);
		}
	}

	/** The page side of the bridge, injected after each page load. */
	static final String PAGE_SCRIPT = "javascript:(function(){"
			+ "if(window.WebViewJavascriptBridge){return;}"
			+ "var frame=document.createElement('iframe');frame.style.display='none';"
			+ "document.documentElement.appendChild(frame);"
			+ "var sendQueue=[],receiveQueue=[],handlers={},callbacks={},seq=0;"
			+ "function post(message,callback){"
			+ "if(callback){var id='cb_'+(++seq)+'_'+new Date().getTime();callbacks[id]=callback;message.callbackId=id;}"
			+ "sendQueue.push(message);frame.src='" + SCHEME + "__QUEUE_MESSAGE__/';}"
			+ "function dispatch(json){var message=JSON.parse(json),answer;"
			+ "if(message.responseId){answer=callbacks[message.responseId];"
			+ "if(answer){delete callbacks[message.responseId];answer(message.responseData);}return;}"
			+ "if(message.callbackId){var id=message.callbackId;"
			+ "answer=function(data){post({responseId:id,responseData:data});};}"
			+ "else{answer=function(){};}"
			+ "var handler=message.handlerName?handlers[message.handlerName]:bridge._defaultHandler;"
			+ "if(handler){try{handler(message.data,answer);}catch(e){console.log('WebViewJavascriptBridge: '+e);}}}"
			+ "var bridge=window.WebViewJavascriptBridge={"
			+ "init:function(defaultHandler){if(!receiveQueue){throw new Error('WebViewJavascriptBridge.init called twice');}"
			+ "bridge._defaultHandler=defaultHandler;var queued=receiveQueue;receiveQueue=null;"
			+ "for(var i=0;i<queued.length;i++){dispatch(queued[i]);}},"
			+ "send:function(data,callback){post({data:data},callback);},"
			+ "registerHandler:function(name,handler){handlers[name]=handler;},"
			+ "callHandler:function(name,data,callback){post({handlerName:name,data:data},callback);},"
			+ "_fetchQueue:function(){if(!sendQueue.length){return;}var json=JSON.stringify(sendQueue);sendQueue=[];"
			+ "frame.src='" + RETURN_FETCH_QUEUE + "'+encodeURIComponent(json);},"
			+ "_handleMessageFromNative:function(json){if(receiveQueue){receiveQueue.push(json);}else{dispatch(json);}}};"
			+ "var ready=document.createEvent('Events');ready.initEvent('WebViewJavascriptBridgeReady');"
			+ "ready.bridge=bridge;document.dispatchEvent(ready);"
			+ "})();";
}
