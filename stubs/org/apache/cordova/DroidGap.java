/*
 * Stand-in for Cordova 2.x's activity, the host of the app's pages (no registry serves Cordova 2.x):
 * it is the cordova interface handed to the plug-ins, and it runs a page's
 * cordova.exec(ok, fail, service, action, args) through the app's res/xml/config.xml.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

public class DroidGap extends Activity implements CordovaInterface {

	public Activity getActivity() {
		return this;
	}

	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	/** Creates the plug-in that config.xml registers as service, hands it this cordova and calls execute. */
	public boolean exec(String service, String action, JSONArray args, CallbackContext callbackContext)
			throws Exception {
		XmlResourceParser config = getResources().getXml(
				getResources().getIdentifier("config", "xml", getPackageName()));
		for (int event = config.getEventType(); event != XmlPullParser.END_DOCUMENT; event = config.next()) {
			if (event == XmlPullParser.START_TAG && config.getName().equals("plugin")
					&& service.equals(config.getAttributeValue(null, "name"))) {
				// A new plug-in is built and initialized on every call, whereas Cordova reuses one
				// instance per service.
				CordovaPlugin plugin = (CordovaPlugin) Class.forName(config.getAttributeValue(null, "value"))
						.getDeclaredConstructor().newInstance();
				plugin.initialize(this);
				return plugin.execute(action, args, callbackContext);
			}
		}
		// Cordova instead answers an unregistered service with CLASS_NOT_FOUND_EXCEPTION.
		throw new ClassNotFoundException(service + " is not registered in config.xml");
	}
}
