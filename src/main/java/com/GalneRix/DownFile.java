/*
 * Places a file at the local path given as the second argument and returns that path through the
 * success callback. When the source is under /mnt/sdcard/ the file is copied; otherwise it is
 * downloaded over HTTP.
 */
package com.GalneRix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

public class DownFile extends CordovaPlugin {
	public static String ACTION = "downFile";
	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		boolean result = false;
		// endsWith matches any action ending in downFile, not only downFile itself, and all other
		// actions return false.
		if(action.endsWith(ACTION)) {
			//实现下载功能与覆盖功能
			String picUrl = args.getString(0);
			String imgName = args.getString(1);
			File image = new File(imgName);
			if (picUrl.indexOf("/mnt/sdcard/") != -1) {
				
				FileUtils.copyFile(picUrl, imgName);
				callbackContext.success(imgName);
				result = true;
			} else {
				try {
					// The URL's UTF-8 bytes are read back as ISO8859_1, one char per byte, before
					// the URL is built.
					URL url = new URL(new String (picUrl.getBytes("utf-8"),"ISO8859_1") );
					HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
					urlConn.setRequestMethod("GET");
					urlConn.connect();
					InputStream is = urlConn.getInputStream();
					byte[] b = new byte[1024*100];
					FileOutputStream fos = new FileOutputStream(image);
					int i = 0;
					while ((i = is.read(b)) > 0) {
						fos.write(b, 0, i);
					}
					is.close();
					fos.close();
					result = true;
					callbackContext.success(imgName);
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error(e.getMessage());
				}
			}
			
			
		}
		return result;
	}

}
