/*
 * Stand-in for Cordova 2.x's CallbackContext (no registry serves Cordova 2.x):
 * it keeps the first result sent, which is what the page's callback gets.
 */
package org.apache.cordova.api;

public class CallbackContext {
	private final String callbackId;
	private PluginResult result;

	public CallbackContext(String callbackId) {
		this.callbackId = callbackId;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public PluginResult getResult() {
		return result;
	}

	public void sendPluginResult(PluginResult pluginResult) {
		// Keeps only the first result, whereas Cordova delivers each one until a result lacks
		// keepCallback.
		if (result == null) {
			result = pluginResult;
		}
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

	public void success(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void error(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}
}
