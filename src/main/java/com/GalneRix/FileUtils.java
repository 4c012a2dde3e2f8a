/*
 * Static file-system and HTTP helpers: recursive copy and delete, single-file copy, a freshness
 * check tied to a marker file, a simple GET and a size formatter. firstOpen and getModifiedTime
 * share /mnt/sdcard/<bag>/firstOpen/. firstOpen writes an empty file named by the current time in
 * milliseconds, and getModifiedTime parses that name back, so firstOpen must have run for the same
 * bag first. Most helpers print exceptions and return normally instead of throwing.
 */
package com.GalneRix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FileUtils {

	/**
	 * Copies files, and through recursion subdirectories, from sourceDir into targetDir,
	 * overwriting files of the same name. If sourceDir is not a listable directory, listFiles
	 * yields null, and the resulting NullPointerException is rethrown as an IOException after the
	 * target directory already exists.
	 */
	public static void copyDirectiory(String sourceDir, String targetDir)
			throws IOException {
		// 新建目标目录
		(new File(targetDir)).mkdirs();
		// 获取源文件夹当前下的文件或目录
		File src = new File(sourceDir);

		File[] file = src.listFiles();
		try {
			if (file.length != 0) {
				for (int i = 0; i < file.length; i++) {
					if (file[i].isFile()) {
						// 源文件
						FileInputStream input = new FileInputStream(file[i]);
						// 目标文件
						FileOutputStream output = new FileOutputStream(
								targetDir + "/" + (file[i].getName()));
						byte[] b = new byte[1024 * 5];
						int len;
						while ((len = input.read(b)) != -1) {
							output.write(b, 0, len);
						}
						output.flush();
						output.close();
						input.close();
					}
					if (file[i].isDirectory()) {// 如果是子文件夹
						copyDirectiory(sourceDir + "/" + file[i].getName(),
								targetDir + "/" + file[i].getName());
					}
				}
			}
		} catch (Exception e) {
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
	}

	/**
	 * Does nothing when from is missing. I/O failures are printed, not thrown, so callers cannot
	 * tell a failed copy from a successful one.
	 */
	public static void copyFile(String from, String to) {
		try {
			// 源文件
			File src = new File(from);

			if (src.exists()) {

				FileInputStream fis = new FileInputStream(src);
				// 目标文件
				FileOutputStream fos = new FileOutputStream(to);

				byte[] bs = new byte[1024 * 32];
				int len;

				while ((len = fis.read(bs)) != -1) {
					fos.write(bs, 0, len);
				}

				fos.flush();
				fos.close();
				fis.close();

			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 删除文件夹
	public static void deleteFolder(String folderPath) {
		// The folder is emptied first because File.delete removes only empty directories.
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除指定文件夹下所有文件
	// param path 文件夹完整绝对路径
	public static boolean delAllFile(String path) {
		// Returns true only when at least one subdirectory was found; a missing path, a plain
		// file, or a folder holding only files gives false even though those files are deleted.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				deleteFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Returns true when the file is missing, when its modification time lies within 8 seconds of
	 * the firstOpen marker time, or when it was last modified at least 10 minutes ago.
	 */
	public static Boolean getModifiedTime(File file, String bag) {

		Boolean flag = false;

		if (!file.exists()) {
			flag = true;

		} else {
			Long modifiedTime = file.lastModified();

			Long currentTime = (new Date()).getTime();

			File firtOpen = new File("/mnt/sdcard/" + bag + "/firstOpen/");

			// Uses the first entry of the marker directory and reads the digits before its "." as
			// milliseconds, e.g. "95000.txt" gives 95000. A missing or empty directory makes this
			// throw, which Downloader reports as ERROR.
			String firtName = firtOpen.list()[0];

			firtName = firtName.substring(0, firtName.indexOf("."));

			Long reTime = Long.parseLong(firtName);

			long firtReTime = modifiedTime - reTime;

			// Integer division lets differences up to 8999 ms pass: modification time 100000
			// against marker 95000 differs by 5000 ms, 5 ≤ 8, so true.
			if (Math.abs(firtReTime) / 1000 <= 8) {

				flag = true;
			} else {

				if ((currentTime - modifiedTime) >= (1000 * 60 * 10)) {
					flag = true;

				}

			}

		}

		return flag;

	}

	/**
	 * Replaces any previous marker: clears the directory, recreates it and writes an empty UTF-8
	 * file named after the current time in milliseconds.
	 */
	public static void firstOpen(String bag) {

		Long mTime = (new Date()).getTime();
		String name = Long.valueOf(mTime).toString();
		delAllFile("/mnt/sdcard/" + bag + "/firstOpen/");

		File file = new File("/mnt/sdcard/" + bag + "/firstOpen/");
		file.mkdirs();
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					new FileOutputStream(
							("/mnt/sdcard/" + bag + "/firstOpen/" + name
									+ ".txt")), "utf-8");
			outputStreamWriter.write("");
			outputStreamWriter.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the UTF-8 body for status 200, and "" for any other status or any failure, so an
	 * empty page and an error look the same.
	 */
	public static String getHttpGet(String url) {
		String result = "";
		// HttpGet对象
		HttpGet get = new HttpGet(url);
		// 发送请求
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(get);
			// 获取请求状态码
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200) {

				// 获取数据-通过HttpEntity获取
				HttpEntity entity = httpResponse.getEntity();

				// 把HttpEntity转换成字符串
				result = EntityUtils.toString(entity, "utf-8");

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Scales by powers of 1024 with two decimals: 500 gives "500.00B", 1536 gives "1.50KB",
	 * 1048576 gives "1.00M".
	 */
	public static String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

}
