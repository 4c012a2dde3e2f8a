/*
 * Stand-in for Cordova 2.x's legacy Plugin (no registry serves Cordova 2.x):
 * the PluginResult that execute returns goes to the page through the host's CallbackContext.
 */
package org.apache.cordova.api;

import org.json.JSONArray;

public abstract class Plugin extends CordovaPlugin {
	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		// Runs inline, whereas Cordova runs actions that are not isSynch on its thread pool.
		PluginResult result = execute(action, args, callbackContext.getCallbackId());
		if (result != null) {
			callbackContext.sendPluginResult(result);
		}
		return true;
	}
}
