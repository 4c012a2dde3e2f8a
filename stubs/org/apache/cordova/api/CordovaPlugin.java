/*
 * Stand-in for Cordova 2.x's CordovaPlugin (no registry serves Cordova 2.x):
 * the host hands a plug-in its cordova, then calls execute with the page's arguments.
 */
package org.apache.cordova.api;

import org.apache.cordova.CordovaArgs;
import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
	public CordovaInterface cordova;

	public void initialize(CordovaInterface cordova) {
		this.cordova = cordova;
	}

	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return execute(action, new CordovaArgs(args), callbackContext);
	}

	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		return false;
	}
}
