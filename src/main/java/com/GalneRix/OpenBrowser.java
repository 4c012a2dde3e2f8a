/*
 * Hands the URL in the first argument to the system as an ACTION_VIEW intent, so whichever app
 * handles that URL opens it.
 */
package com.GalneRix;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

public class OpenBrowser extends CordovaPlugin {
	private final String ACTION = "openBrowser";

@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext cbcxt) throws JSONException {
		boolean bValue = false;

		if (action.equals(ACTION)) {

			try {
				String url = args.getString(0);
				Intent it = new Intent();
				it.setAction(Intent.ACTION_VIEW);
				it.setData(Uri.parse(url));
				cordova.getActivity().startActivity(it);
				cbcxt.success();
				bValue = true;
			} catch (Exception e) {

				e.printStackTrace();

			}
		}

		// False for any other action or a failed launch; the callback is then never invoked.
		return bValue;
	}

}
