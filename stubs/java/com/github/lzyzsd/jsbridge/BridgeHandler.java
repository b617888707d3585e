/*
 * Stand-in for the JsBridge library 1.0.x (com.github.lzyzsd.jsbridge; not served by a registry
 * the build uses): a native handler the page calls by name. It answers through the function,
 * then or later.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

	void handler(String data, CallBackFunction function);
}
