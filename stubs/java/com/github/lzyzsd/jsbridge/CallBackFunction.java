/*
 * Stand-in for the JsBridge library 1.0.x (com.github.lzyzsd.jsbridge; not served by a registry
 * the build uses): an answer channel. Given to a handler, it sends the answer back to the page's
 * callback; given to BridgeWebView.callHandler, it receives the page's answer.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

	void onCallBack(String data);
}
