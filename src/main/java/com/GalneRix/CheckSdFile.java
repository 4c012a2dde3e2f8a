/*
 * Looks for a local HTML copy of a page on the SD card and tells the web layer where it is.
 * execute handles only the checkFile action and maps a URL to a file in one of two ways. A URL
 * already under /mnt/sdcard/ is checked for a sibling .html file. Any other URL is looked up in
 * the cache folder, named through MD532.Md5 of its directory and last segment. A found file gives
 * OK with an sdURL field, a missing one gives ERROR, and an exception gives ERROR with its
 * message.
 */
package com.GalneRix;

import java.io.File;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckSdFile extends Plugin {
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		if (action.equals("checkFile")) {
			try {
				
				String sdCardURL = "";
				String htmlURL = data.getString(0);
				if (htmlURL.indexOf("/mnt/sdcard/") != -1) {
					
					
					// For "/mnt/sdcard/a/page.htm", dirPath is "/mnt/sdcard/a" and name is
					// "/page", which keeps its leading slash. So fileName is "/page.html" and
					// sdURL becomes "/mnt/sdcard/a/page.html".
					String dirPath = htmlURL.substring(htmlURL.indexOf("/"), htmlURL.lastIndexOf("/"));
					String name = htmlURL.substring(htmlURL.lastIndexOf("/"),htmlURL.lastIndexOf("."));
					String fileName = name + ".html";
					File pathFile = new File(dirPath, fileName);
					
					if (pathFile.exists()) {
						JSONObject jo = new JSONObject();
						sdCardURL = dirPath + fileName;
						jo.put("sdURL", sdCardURL);
						result = new PluginResult(PluginResult.Status.OK, jo);
					} else {
						result = new PluginResult(PluginResult.Status.ERROR);
					}
					
				} else {
					htmlURL = htmlURL.replaceAll("http://", "");
					htmlURL = htmlURL.replaceAll("\\?from=app", "");
					htmlURL = htmlURL.replaceAll("&from=app","");
					String dirUrl = htmlURL.substring(htmlURL.indexOf("/"), htmlURL.lastIndexOf("/"));
					String htmlStr = htmlURL.substring(htmlURL.lastIndexOf("/"), htmlURL.length());
					String fileName = htmlStr + ".html";
					String dirPath = "";
					if (htmlURL.indexOf("img.appcdn.example") != -1) {
						dirPath = "/mnt/sdcard/bbaaaaacgi/temp/netdisk/"+ MD532.Md5(dirUrl);
						fileName = MD532.Md5(htmlStr) + ".html";
					} else {
						dirPath = "/mnt/sdcard/bbaaaaacgi/temp/" + MD532.Md5(dirUrl);
						fileName = MD532.Md5(htmlStr) + ".html";
					}
					File pathFile = new File(dirPath, fileName);
					if (pathFile.exists()) {
						JSONObject jo = new JSONObject();
						sdCardURL = dirPath + "/" + fileName;
						jo.put("sdURL", sdCardURL);
						jo.put("sd", "open on sdcard!");
						result = new PluginResult(PluginResult.Status.OK, jo);
					} else {
						result = new PluginResult(PluginResult.Status.ERROR);
					}
					
					
				}
				
				
				
			} catch (Exception e) {
				result = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
			}
		} else {
			result = new PluginResult(PluginResult.Status.INVALID_ACTION);
		}
		
		return result;
	}
	
	/**
	 * Returns true when the text between the last slash (or the start of the string) and the last
	 * dot is exactly 32 characters long. A 32-character name followed by ".html" gives true, while
	 * "abc.html" gives false.
	 */
	public static Boolean verdictMd5(String str) {
		Boolean value = false;
		int lastSlashIndex = str.lastIndexOf("/");
		int lastDotIndex = str.lastIndexOf(".");
		if (lastSlashIndex == -1) {
			value = (str.substring(0, lastDotIndex).length() == 32);
		} else {
			value = (str.substring(lastSlashIndex + 1, lastDotIndex).length() == 32);
		}
		return value;
	}
}
