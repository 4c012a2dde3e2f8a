/*
 * Stand-in for Cordova 2.x's PluginResult (no registry serves Cordova 2.x):
 * the status and message that the page's callback gets.
 */
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {
	public enum Status { OK, ERROR, INVALID_ACTION, JSON_EXCEPTION }

	private final Status status;
	private final String message;

	public PluginResult(Status status) {
		this(status, (String) null);
	}

	public PluginResult(Status status, JSONObject message) {
		this(status, message.toString());
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	/**
	 * Gives the enum, whereas Cordova's getStatus gives its ordinal as an int.
	 */
	public Status getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
