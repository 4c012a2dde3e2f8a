/*
 * Sets up, before each subclass test, a DroidGap activity and a loopback HTTP server that answers
 * from the served map, and after the test stops the server and clears the card folders. exec packs
 * its arguments into a JSONArray, runs them through the host and returns the callback's first
 * result.
 */
package com.GalneRix;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

/** The app under Robolectric, its host activity, and an app server on 127.0.0.1 that answers each path with its body. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestCase {
	/**
	 * Keyed by request path without the query; a path that is missing gets a 404 with no body.
	 */
	protected final Map<String, byte[]> served = new HashMap<String, byte[]>();
	protected DroidGap host;
	private HttpServer server;

	@Before
	public void startHost() throws IOException {
		host = Robolectric.buildActivity(DroidGap.class).setup().get();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = served.get(exchange.getRequestURI().getPath());
			// -1 means no body; an empty array gives 0, which HttpServer sends chunked.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopHost() {
		server.stop(0);
		// Deletes the card folders the plug-ins write to, so that no files carry into the next
		// test.
		FileUtils.deleteFolder("/mnt/sdcard/bbaaaaacgi");
		FileUtils.deleteFolder("/mnt/sdcard/errorLog");
		FileUtils.deleteFolder("/mnt/sdcard/Down");
	}

	protected String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	protected static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** cordova.exec(ok, fail, service, action, args) from a page: what its callback gets. */
	protected PluginResult exec(String service, String action, Object... args) throws Exception {
		CallbackContext callback = new CallbackContext(service + action);
		// The boolean from exec is dropped; a null return means nothing was sent.
		host.exec(service, action, new JSONArray(Arrays.asList(args)), callback);
		return callback.getResult();
	}
}
