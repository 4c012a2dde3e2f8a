/*
 * Checks the DownApp plug-in's download flow against APKs served by HostTestCase's local server,
 * each with a version.xml beside it. The first test's version.xml carries sizeLong equal to the
 * APK's length, and the second's has no size. exec is expected to answer OK at once while the file
 * arrives on another thread. awaitDownload drives the main looper until the completion toast, and
 * then the saved file, notification 0 and the installer intent are checked.
 */
package com.GalneRix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.cordova.api.PluginResult;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quickapp.bbaaaaacgi.R;

public class DownAppTest extends HostTestCase {

	@Test
	public void updateIsDownloadedWithProgressThenInstallerOpens() throws Exception {
		// 250 * 1024 = 256000 bytes, so the version file says sizeLong is 256000.
		byte[] apk = new byte[250 * 1024];
		Arrays.fill(apk, (byte) 7);
		served.put("/app/update.apk", apk);
		served.put("/app/version.xml", ("<version><sizeLong>" + apk.length + "</sizeLong></version>").getBytes());
		File old = new File("/mnt/sdcard/bbaaaaacgi/temp/old.html");
		old.getParentFile().mkdirs();
		old.createNewFile();

		assertEquals(PluginResult.Status.OK, exec("DownApp", "downApp", url("/app/update.apk"), "Update").getStatus());
		// Checked right after exec returns, before any waiting, so the old temp file must be gone
		// by the time exec answers.
		assertFalse(old.exists());

		awaitDownload();
		File saved = new File("/mnt/sdcard/Down/update.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

		NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("下载完成！", notification.tickerText);
		View content = notification.contentView.apply(host, null);
		assertEquals("名称：Update", ((TextView) content.findViewById(R.id.content_view_name)).getText().toString());
		// The last progress text expected is 100%.
		assertEquals("100%", ((TextView) content.findViewById(R.id.content_view_text1)).getText().toString());
		assertEquals("下载完成，点击安装！", ((TextView) content.findViewById(R.id.content_view_success)).getText().toString());

		Intent install = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void installerOpensWhenVersionFileHasNoSize() throws Exception {
		served.put("/app/update.apk", new byte[150 * 1024]);
		served.put("/app/version.xml", "<version/>".getBytes());
		exec("DownApp", "downApp", url("/app/update.apk"), "Update");
		awaitDownload();
		// Without sizeLong, the installer is still expected to open on the saved file.
		assertEquals(Uri.fromFile(new File("/mnt/sdcard/Down/update.apk")), shadowOf(host).getNextStartedActivity().getData());
	}

	/** Runs the device's main thread while the download thread runs. */
	private void awaitDownload() throws InterruptedException {
		// Runs at most 200 rounds of 50 ms, about ten seconds; a timeout fails nothing here, only
		// the asserts after it.
		for (int i = 0; i < 200 && !"下载完成".equals(ShadowToast.getTextOfLatestToast()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
