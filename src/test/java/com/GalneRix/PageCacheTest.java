/*
 * Checks how the Downloader and CheckSdFile plug-ins cache pages on the card, along with some
 * FileUtils, MD532 and verdictMd5 helpers. Before each test a page is served whose body is the URL
 * of a second, content page. cached names the file the test expects: the MD5 of the URL's folder
 * as the directory, and the MD5 of its file name plus .html. Downloader calls pass the page and a
 * final flag, 0 to use a cached copy and 1 to fetch again.
 */
package com.GalneRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.apache.cordova.api.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PageCacheTest extends HostTestCase {
	private static final String TEMP = "/mnt/sdcard/bbaaaaacgi/temp/";

	private String page;
	private File cached;

	@Before
	public void servePage() {
		page = url("/site/page.html");
		// The cached file is expected to hold the content page's text, <p>v1</p>, not this URL.
		served.put("/site/page.html", url("/site/content.html").getBytes());
		served.put("/site/content.html", "<p>v1</p>".getBytes());
		// Host and port take no part: /site and /page.html are all that is hashed.
		cached = new File(TEMP + MD532.Md5("/site"), MD532.Md5("/page.html") + ".html");
	}

	private static JSONObject ok(PluginResult result) throws Exception {
		assertEquals(PluginResult.Status.OK, result.getStatus());
		// Fails unless the message is the text of a JSON object.
		return new JSONObject(result.getMessage());
	}

	@Test
	public void pageIsFetchedThenOpenedFromCardThenRefreshed() throws Exception {
		JSONObject fetched = ok(exec("Downloader", "downloadFile", page, "", "", 0));
		assertEquals("open on server!", fetched.getString("sd"));
		// sdURL is the cached path with loadUrl set to the URL-encoded page, followed by re=n and
		// from=app.
		assertEquals(cached.getPath() + "?loadUrl=" + URLEncoder.encode(page) + "&re=n&from=app",
				fetched.getString("sdURL"));
		assertEquals("<p>v1</p>", read(cached));

		served.put("/site/content.html", "<p>v2</p>".getBytes());
		// With flag 0 the second call is answered from the card, so the v2 now being served is not
		// fetched.
		JSONObject onCard = ok(exec("Downloader", "downloadFile", page, "", "", 0));
		assertEquals("open on sdcard!", onCard.getString("sd"));
		assertEquals(fetched.getString("sdURL"), onCard.getString("sdURL"));
		assertEquals("<p>v1</p>", read(cached));

		ok(exec("Downloader", "downloadFile", page, "", "", 1));
		assertEquals("<p>v2</p>", read(cached));
	}

	@Test
	public void cardPageIsAnsweredFromCardAfterFirstOpen() throws Exception {
		String sdUrl = ok(exec("Downloader", "downloadFile", page, "", "", 0)).getString("sdURL");
		// After firstOpen, asking for the card URL itself gives it back without &re=n.
		FileUtils.firstOpen("bbaaaaacgi");
		JSONObject answer = ok(exec("Downloader", "downloadFile", sdUrl, "", "", 0));
		assertEquals(sdUrl.replace("&re=n", ""), answer.getString("sdURL"));
	}

	@Test
	public void netdiskPageIsAnsweredAtItsCachedPath() throws Exception {
		String netdiskPage = "http://img.appcdn.example/disk/page.html";
		// This file is made by hand under netdisk/ and nothing serves that host, yet the answer is
		// expected to name it.
		File file = new File(TEMP + "netdisk/" + MD532.Md5("/disk"), MD532.Md5("/page.html") + ".html");
		file.getParentFile().mkdirs();
		file.createNewFile();
		String sdUrl = ok(exec("Downloader", "downloadFile", netdiskPage, "", "", 0)).getString("sdURL");
		assertEquals(file.getPath() + "?loadUrl=" + URLEncoder.encode(netdiskPage) + "&re=n&from=app", sdUrl);
		// CheckSdFile gives the bare path, without the query that Downloader adds.
		assertEquals(file.getPath(), ok(exec("CheckSdFile", "checkFile", netdiskPage)).getString("sdURL"));
	}

	@Test
	public void checkFileFindsOnlyCachedPages() throws Exception {
		assertEquals(PluginResult.Status.ERROR, exec("CheckSdFile", "checkFile", page).getStatus());
		ok(exec("Downloader", "downloadFile", page, "", "", 0));
		JSONObject found = ok(exec("CheckSdFile", "checkFile", page));
		assertEquals(cached.getPath(), found.getString("sdURL"));
		assertEquals("open on sdcard!", found.getString("sd"));
	}

	@Test
	public void unreachablePageOrUnknownActionIsRefused() throws Exception {
		assertEquals(PluginResult.Status.ERROR,
				exec("Downloader", "downloadFile", url("/site/gone.html"), "", "", 0).getStatus());
		// A 404 is expected to leave no cache file behind.
		assertFalse(new File(TEMP + MD532.Md5("/site"), MD532.Md5("/gone.html") + ".html").exists());
		assertEquals(PluginResult.Status.INVALID_ACTION, exec("Downloader", "upload", page).getStatus());
	}

	@Test
	public void modifiedTimeCountsFromFirstOpenAndAge() throws Exception {
		FileUtils.firstOpen("bbaaaaacgi");
		File file = new File("/mnt/sdcard/bbaaaaacgi/page.html");
		// Expected after firstOpen: true for a missing file and for a new one, false at 60000 ms
		// old, and true again at 660000 ms.
		assertTrue(FileUtils.getModifiedTime(file, "bbaaaaacgi"));
		file.createNewFile();
		assertTrue(FileUtils.getModifiedTime(file, "bbaaaaacgi"));
		file.setLastModified(System.currentTimeMillis() - 60 * 1000);
		assertFalse(FileUtils.getModifiedTime(file, "bbaaaaacgi"));
		file.setLastModified(System.currentTimeMillis() - 11 * 60 * 1000);
		assertTrue(FileUtils.getModifiedTime(file, "bbaaaaacgi"));
	}

	@Test
	public void helpersForCallers() throws Exception {
		File from = new File("/mnt/sdcard/bbaaaaacgi/from/sub");
		from.mkdirs();
		Files.write(new File(from, "a.txt").toPath(), "a".getBytes());
		FileUtils.copyDirectiory("/mnt/sdcard/bbaaaaacgi/from", "/mnt/sdcard/bbaaaaacgi/to");
		assertEquals("a", read(new File("/mnt/sdcard/bbaaaaacgi/to/sub/a.txt")));
		// A missing source folder is expected to throw IOException.
		assertThrows(IOException.class, () -> FileUtils.copyDirectiory("/mnt/sdcard/bbaaaaacgi/none", "/mnt/sdcard/bbaaaaacgi/to"));
		FileUtils.deleteFolder("/mnt/sdcard/bbaaaaacgi/from");
		assertFalse(new File("/mnt/sdcard/bbaaaaacgi/from").exists());

		// 1536 / 1024 = 1.5 gives 1.50KB; megabytes end in M, not MB.
		assertEquals("512.00B", FileUtils.FormetFileSize(512));
		assertEquals("1.50KB", FileUtils.FormetFileSize(1536));
		assertEquals("2.00M", FileUtils.FormetFileSize(2 * 1048576));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD532.Md5("abc"));
		String md5Page = "/mnt/sdcard/x/" + MD532.Md5("abc") + ".html";
		// A name of 32 hex digits before .html passes and page.html does not, in both plug-ins.
		assertTrue(CheckSdFile.verdictMd5(md5Page));
		assertTrue(Downloader.verdictMd5(md5Page));
		assertFalse(CheckSdFile.verdictMd5("page.html"));
		assertFalse(Downloader.verdictMd5("page.html"));
	}
}
