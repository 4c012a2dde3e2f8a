/*
 * Stand-in for Cordova 2.x's CordovaInterface (no registry serves Cordova 2.x):
 * what the host's activity gives the plug-ins.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {
	Activity getActivity();

	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);
}
