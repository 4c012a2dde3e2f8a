/*
 * Stand-in for Cordova 2.x's CordovaArgs (no registry serves Cordova 2.x):
 * the page's arguments, read by index.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaArgs {
	private final JSONArray args;

	public CordovaArgs(JSONArray args) {
		this.args = args;
	}

	public String getString(int index) throws JSONException {
		return args.getString(index);
	}
}
