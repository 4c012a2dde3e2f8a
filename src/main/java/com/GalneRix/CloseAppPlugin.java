/*
 * Handles the closeApp action by bringing up the home screen and then ending the app's own
 * process.
 */
package com.GalneRix;

import android.content.Intent;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CloseAppPlugin extends CordovaPlugin {
    public static String ACTION = "closeApp";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        if(ACTION.equals(action)) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The home screen is started first, so the user is left there once killProcess ends
            // this process.
            this.cordova.startActivityForResult(null, i, 0);
            android.os.Process.killProcess(android.os.Process.myPid());
            callbackContext.success("success");
        }
        return false;
    }

}
