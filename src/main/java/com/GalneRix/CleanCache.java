/*
 * Hands the app's cache directory path, then filePath, to FileUtils.delAllFile, in that order.
 */
package com.GalneRix;

import android.content.Context;

public class CleanCache {

	/**
	 * 清除本应用的缓存和指定文件夹的内容
	 * 
	 * @param context
	 * @param filePath
	 */
	public static void cleanApplicationData(Context context, String filePath) {
		FileUtils.delAllFile(context.getCacheDir().getPath());
		FileUtils.delAllFile(filePath);
	}

}
