/*
 * Runs the DownFile, MessagePlugin, OpenBrowser and CloseAppPlugin plug-ins through
 * HostTestCase.exec. Each test checks the callback result and what Robolectric's shadows record:
 * the saved files, the last SMS sent and the activities the host started.
 */
package com.GalneRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.apache.cordova.api.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;

import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

public class PluginsTest extends HostTestCase {

	@Test
	public void downFileSavesUrlOrCopiesCardFile() throws Exception {
		served.put("/files/a.png", "image".getBytes());
		// Made before the call, so the target's folder exists whatever downFile does.
		new File("/mnt/sdcard/bbaaaaacgi").mkdirs();
		String saved = "/mnt/sdcard/bbaaaaacgi/a.png";
		// A URL source is fetched, and the message is expected to be the target path.
		PluginResult fetched = exec("DownFile", "downFile", url("/files/a.png"), saved);
		assertEquals(PluginResult.Status.OK, fetched.getStatus());
		assertEquals(saved, fetched.getMessage());
		assertEquals("image", read(new File(saved)));

		String copy = "/mnt/sdcard/bbaaaaacgi/b.png";
		// A card path as the source is copied instead of fetched.
		assertEquals(copy, exec("DownFile", "downFile", saved, copy).getMessage());
		assertEquals("image", read(new File(copy)));

		// A 404 from the server gives ERROR.
		PluginResult missing = exec("DownFile", "downFile", url("/files/none.png"), "/mnt/sdcard/bbaaaaacgi/c.png");
		assertEquals(PluginResult.Status.ERROR, missing.getStatus());
	}

	@Test
	public void messageIsSentOrMissingArgumentIsJsonException() throws Exception {
		PluginResult sent = exec("MessagePlugin", "send", "10086", "hello");
		assertEquals(PluginResult.Status.OK, sent.getStatus());
		JSONObject answer = new JSONObject(sent.getMessage());
		assertEquals("10086", answer.getString("target"));
		assertEquals("hello", answer.getString("content"));
		// The shadow keeps only the last text sent, so this is the one from this call.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10086", sms.getDestinationAddress());
		assertEquals("hello", sms.getText());

		// With only a target, the callback is expected to carry JSON_EXCEPTION rather than exec
		// throwing.
		assertEquals(PluginResult.Status.JSON_EXCEPTION, exec("MessagePlugin", "send", "10086").getStatus());
	}

	@Test
	public void openBrowserStartsViewIntent() throws Exception {
		assertEquals(PluginResult.Status.OK, exec("OpenBrowser", "openBrowser", "http://www.example.com/news").getStatus());
		Intent view = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.example.com/news"), view.getData());
	}

	@Test
	public void closeAppGoesHomeAndAnswersSuccess() throws Exception {
		PluginResult closed = exec("CloseAppPlugin", "closeApp");
		assertEquals(PluginResult.Status.OK, closed.getStatus());
		assertEquals("success", closed.getMessage());
		// Recorded with request code 0, so home was started for a result; a plain startActivity
		// would record -1.
		ShadowActivity.IntentForResult home = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_MAIN, home.intent.getAction());
		assertTrue(home.intent.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(0, home.requestCode);
	}
}
