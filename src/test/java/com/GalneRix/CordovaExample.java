/*
 * Runs one plug-in call picked on the command line against a DroidGap built by Robolectric, then
 * prints everything the call leaves behind. The activity is set up and FileUtils.firstOpen is
 * called before exec, and the callback's first result is printed. The main looper is then driven
 * for five seconds of wall time so that work posted to it gets to run. Only after that are the
 * toasts, the notifications, the last SMS and the started activities read from Robolectric's
 * shadows and printed.
 */
package com.GalneRix;

import static org.robolectric.Shadows.shadowOf;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Plays the app's page and its host for one call, the app under Robolectric:
 * mvn -q test -Dtest=CordovaExample -Dservice=SERVICE -Daction=ACTION -Dargs='JSON array'
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaExample {

	@Test
	public void exec() throws Exception {
		DroidGap app = Robolectric.buildActivity(DroidGap.class).setup().get();
		// Called before exec so that the call sees the state firstOpen leaves, as PageCacheTest
		// shows for card pages.
		FileUtils.firstOpen("bbaaaaacgi");

		CallbackContext callback = new CallbackContext("example");
		// A missing -Dservice makes the null service fail at service.equals in DroidGap.exec, and
		// an unregistered service throws ClassNotFoundException; -Dargs defaults to an empty
		// array.
		if (!app.exec(System.getProperty("service"), System.getProperty("action"),
				new JSONArray(System.getProperty("args", "[]")), callback)) {
			System.out.println("execute answered false");
		}
		// Null when the plug-in sent nothing before exec returned; CallbackContext keeps only the
		// first result sent.
		PluginResult result = callback.getResult();
		System.out.println(result == null ? "callback: no result"
				: "callback: " + result.getStatus() + " " + result.getMessage());

		// the device's main thread, for a few seconds
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		int toasts = 0;
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
			if (main.isIdle()) {
				Thread.sleep(50);
				continue;
			}
			main.runOneTask();
			if (ShadowToast.shownToastCount() > toasts) {
				toasts++;
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			System.out.println("notification: " + notification.tickerText);
			// apply inflates the RemoteViews, and only the direct TextView children of its root
			// are printed.
			ViewGroup content = (ViewGroup) notification.contentView.apply(app, null);
			for (int i = 0; i < content.getChildCount(); i++) {
				if (content.getChildAt(i) instanceof TextView) {
					System.out.println("  " + ((TextView) content.getChildAt(i)).getText());
				}
			}
		}
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (sms != null) {
			System.out.println("sms sent to " + sms.getDestinationAddress() + ": " + sms.getText());
		}
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			System.out.println("activity started: " + started.getAction() + " " + started.toUri(0));
		}
	}
}
