/*
 * Sends one SMS for the "send" action and echoes the target and text back to the caller as a JSON
 * object.
 */
package com.GalneRix;

import android.telephony.SmsManager;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePlugin extends Plugin {

	private static final String SEND = "send";

	@Override
	public PluginResult execute(String action, JSONArray parameter,
			String callbackArgument) {
		PluginResult result = null;

		if (SEND.equals(action)) {

			try {

				JSONObject jo = new JSONObject();
				// Argument 0 is the destination number, argument 1 the message text.
				String target = parameter.getString(0);
				String content = parameter.getString(1);
				SmsManager sms = SmsManager.getDefault();
				// No sent or delivery intents are passed, so OK means only that the message was
				// handed to SmsManager.
				sms.sendTextMessage(target, null, content, null, null);

				jo.put("target", target);
				jo.put("content", content);

				result = new PluginResult(PluginResult.Status.OK, jo);

			} catch (JSONException jsonEx) {

				result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);

			} catch (IllegalArgumentException illEx) {

				// SmsManager throws IllegalArgumentException for an empty destination or text.
				result = new PluginResult(PluginResult.Status.ERROR);

			}

		} else {
			result = new PluginResult(PluginResult.Status.INVALID_ACTION);
		}

		return result;
	}
}
