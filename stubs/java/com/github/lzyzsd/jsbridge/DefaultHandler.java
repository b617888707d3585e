/*
 * Stand-in for the JsBridge library 1.0.x (com.github.lzyzsd.jsbridge; not served by a registry
 * the build uses): the handler for messages a page sends without a handler name
 * (WebViewJavascriptBridge.send). It acknowledges each one.
 */
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

	@Override
	public void handler(String data, CallBackFunction function) {
		if (function != null) {
			function.onCallBack("DefaultHandler response data");
		}
	}
}
