/*
 * Resolves a page URL requested by the web layer to a cached HTML file under /mnt/sdcard,
 * downloading it when needed, and answers with a JSON "sdURL" string for the page to load. execute
 * builds a query suffix in the canShu field and picks a cache directory and file name. It then
 * either returns an existing file directly, or calls geturl to fetch the real download address as
 * a response body and downloadUrl to store that address's content. canShu is instance state
 * written by execute and then read and extended by downloadUrl, so downloadUrl relies on execute
 * having set it earlier in the same call. Failures come back as ERROR results, not exceptions.
 */
package com.GalneRix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class Downloader extends Plugin {
	/**
	 * Query suffix appended to every returned sdURL; rebuilt on each downloadFile call and
	 * extended by downloadUrl with "&re=n" if that is missing.
	 */
	String canShu = null;
	/**
	 * Third argument; geturl treats its response body as the download address for files that
	 * already live under /mnt/sdcard.
	 */
	String localUrl = null;
	/**
	 * First argument with every "&reload=true" removed; all path and cache-name choices below are
	 * made from it.
	 */
	String fileUrl1 = null;
	
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult result = null;

		if (action.equals("downloadFile")) {
			try {
				Integer shuaXin = args.getInt(3);

				localUrl = args.getString(2);
				String serverUrl = args.getString(1);
				String fileUrl = args.getString(0);

				fileUrl1 = fileUrl;

				fileUrl1 = fileUrl1.replaceAll("&reload=true", "");

				String encodeFileUrl = URLEncoder.encode(fileUrl1);

				// "&re=n" is added after encoding, so it stays a literal parameter of the suffix
				// rather than part of the encoded loadUrl value.
				encodeFileUrl += "&re=n";

				if (fileUrl1.indexOf("?") == -1 && fileUrl1.indexOf("loadUrl") == -1) {
					canShu = "?loadUrl=" + encodeFileUrl;
				} else if (fileUrl1.indexOf("?") != -1
						&& fileUrl1.indexOf("loadUrl") == -1) {
					canShu = fileUrl1.substring(fileUrl1.indexOf("?"),
							fileUrl1.length())
							+ "&loadUrl=" + encodeFileUrl;
				} else {
					canShu = fileUrl1.substring(fileUrl1.indexOf("?"),
							fileUrl1.length());
				}

				// canShu always starts with "?" by this point, so the "&from=app" form is the one
				// taken, giving e.g. "?x=1&loadUrl=...&re=n&from=app".
				if (canShu.indexOf("?from=app") != -1
						|| canShu.indexOf("&from=app") != -1) {
				} else {
					if (canShu.indexOf("?") == -1) {
						canShu += "?from=app";
					} else {
						canShu += "&from=app";
					}
				}
				
				/* sd卡本地文件且不刷新 */
				if (fileUrl1.indexOf("/mnt/sdcard/") != -1 && shuaXin != 1) {

					String md5Dir = fileUrl1.substring(fileUrl1.indexOf("/"),
							fileUrl1.lastIndexOf("/"));
					String md5Url = fileUrl1.substring(
							fileUrl1.lastIndexOf("/"), fileUrl1
									.indexOf(".html")) + ".html";

					String canshuUrl = fileUrl1.substring(
							fileUrl1.lastIndexOf("/"), fileUrl1.length());

					File fileFirst = new File(md5Dir, md5Url);
					// An existing file is answered without any network access.
					if (fileFirst.exists()) {
						// "&re=n" is dropped when getModifiedTime returns true, i.e. the file is
						// within 8 seconds of the firstOpen marker or at least 10 minutes old.
						if (FileUtils.getModifiedTime(fileFirst, "bbaaaaacgi")) {
							JSONObject obj = new JSONObject();
							obj.put("sdURL", md5Dir + md5Url + canShu.replaceAll("&re=n", ""));
							result = new PluginResult(
									PluginResult.Status.OK, obj);

						}
						else {
							JSONObject obj = new JSONObject();
							obj.put("sdURL", md5Dir + md5Url + canShu);
							result = new PluginResult(
									PluginResult.Status.OK, obj);

						}
						return result;
					}
					
					
					/**
					 * 文件md5目录处理
					 */
					// 解析serverUrl
					if (localUrl != null) {

						// geturl returns localUrl's response body as the address to download, or
						// "error", which downloadUrl answers with ERROR.
						String localURL = geturl(localUrl);

						if (localURL.indexOf("?from=app") != -1
								|| localURL.indexOf("&from=app") != -1) {
						} else {
							if (localURL.indexOf("?") == -1) {
								localURL += "?from=app";
							} else {
								localURL += "&from=app";
							}
						}
						// The file was just found missing, so downloadUrl will fetch it even
						// though shuaXin is not 1.
						result = downloadUrl(localURL, md5Dir, md5Url, shuaXin,
								callbackId);
					} else {
						result = new PluginResult(PluginResult.Status.ERROR);
					}

				} else {
					/**
					 * 文件md5目录处理
					 */
					if (shuaXin == 1) {
						// Forced refresh of an on-card file: same split as above, except that
						// md5Url drops its leading "/".
						if (fileUrl1.indexOf("/mnt/sdcard/") != -1) {
							// sd卡文件重新更新服务器数据
							String md5Dir = fileUrl1.substring(
									fileUrl1.indexOf("/"),
									fileUrl1.lastIndexOf("/"));

							String md5Url = fileUrl1.substring(
									fileUrl1.lastIndexOf("/") + 1, fileUrl1
											.indexOf(".html")) + ".html";
							// 解析serverUrl
							String serverURL = geturl(localUrl);
							if (serverURL.indexOf("?from=app") != -1
									|| serverURL.indexOf("&from=app") != -1) {

							} else {

								if (serverURL.indexOf("?") == -1) {
									serverURL += "?from=app";
								} else {
									serverURL += "&from=app";
								}

							}
							result = downloadUrl(serverURL, md5Dir, md5Url,
									shuaXin, callbackId);
						} else { // md5更新>>>服务器数据
							String fileUrllogo = fileUrl1
									.replaceAll("http://", "");
							fileUrllogo = fileUrllogo.replaceAll(
									"\\?from=app", "");
							fileUrllogo = fileUrllogo.replaceAll(
									"&from=app", "");
							String folder = fileUrllogo.substring(fileUrllogo
									.indexOf("/"), fileUrllogo
									.lastIndexOf("/"));
							String name = fileUrllogo
									.substring(fileUrllogo.lastIndexOf("/"),
											fileUrllogo.length());

							// Pages from this host are cached under temp/netdisk, all others under
							// temp. With shuaXin 1, downloadUrl always downloads again.
							if (fileUrllogo.indexOf("img.appcdn.example") != -1) {
								String md5Dir = "/mnt/sdcard/bbaaaaacgi/temp/netdisk/"
										+ MD532.Md5(folder);
								String md5Url = MD532.Md5(name)+ ".html";
								// 解析serverUrl
								String serverURL = geturl(fileUrl1);
								if (serverURL.indexOf("?from=app") != -1
										|| serverURL.indexOf("&from=app") != -1) {
								} else {
									if (serverURL.indexOf("?") == -1) {
										serverURL += "?from=app";
									} else {
										serverURL += "&from=app";
									}
								}

								result = downloadUrl(serverURL, md5Dir, md5Url,
										shuaXin, callbackId);
							} else { // md5更新>>>服务器数据
								String md5Dir = "/mnt/sdcard/bbaaaaacgi/temp/"
										+ MD532.Md5(folder);
								String md5Url = MD532.Md5(name)+ ".html";
								// 解析serverUrl
								String serverURL = geturl(fileUrl1);
								if (serverURL.indexOf("?from=app") != -1
										|| serverURL.indexOf("&from=app") != -1) {
								} else {
									if (serverURL.indexOf("?") == -1) {
										serverURL += "?from=app";
									} else {
										serverURL += "&from=app";
									}
								}
								result = downloadUrl(serverURL, md5Dir, md5Url,
										shuaXin, callbackId);

							}

						}
					} else {

						/**
						 * 其他打开文件
						 */

						String fileUrllogo = fileUrl1.replaceAll(
								"http://", "");
						fileUrllogo = fileUrllogo.replaceAll(
								"\\?from=app", "");
						fileUrllogo = fileUrllogo.replaceAll(
								"&from=app", "");
						String folder = fileUrllogo.substring(fileUrllogo
								.indexOf("/"), fileUrllogo
								.lastIndexOf("/"));
						String name = fileUrllogo
								.substring(fileUrllogo.lastIndexOf("/"),
										fileUrllogo.length());
						if (fileUrllogo.indexOf("img.appcdn.example") != -1) {
							String md5Dir = "/mnt/sdcard/bbaaaaacgi/temp/netdisk/"
									+ MD532.Md5(folder);
							String md5Url = MD532.Md5(name)
									+ ".html";

							// 解析serverUrl
							String serverURL = geturl(fileUrl1);
							if (serverURL.indexOf("?from=app") != -1
									|| serverURL.indexOf("&from=app") != -1) {
							} else {
								if (serverURL.indexOf("?") == -1) {
									serverURL += "?from=app";
								} else {
									serverURL += "&from=app";
								}
							}

							// Without forced refresh, an existing cached file is returned,
							// although the geturl request above has already been sent by then.
							File fileFirst = new File(md5Dir, md5Url);
							if (fileFirst.exists()) {
								JSONObject obj = new JSONObject();
								// A "/" is inserted here because the hashed md5Url has no leading
								// slash.
								obj.put("sdURL", md5Dir + "/" + md5Url + canShu);
								result = new PluginResult(
										PluginResult.Status.OK, obj);

								return result;
							}

							result = downloadUrl(serverURL, md5Dir, md5Url,
									shuaXin, callbackId);

						} else {
							String md5Dir = "/mnt/sdcard/bbaaaaacgi/temp/"
									+ MD532.Md5(folder);
							String md5Url = MD532.Md5(name)
									+ ".html";

							// 解析serverUrl
							String serverURL = geturl(fileUrl1);
							if (serverURL.indexOf("?from=app") != -1
									|| serverURL.indexOf("&from=app") != -1) {
							} else {
								if (serverURL.indexOf("?") == -1) {
									serverURL += "?from=app";
								} else {
									serverURL += "&from=app";
								}
							}

							File fileFirst = new File(md5Dir, md5Url);
							if (fileFirst.exists()) {
								JSONObject obj = new JSONObject();
								obj.put("sdURL", md5Dir + "/" + md5Url
										+ canShu);
								// Only this cache hit adds "sd"; downloadUrl adds it with "open on
								// server!" after a fresh download outside update folders.
								obj.put("sd", "open on sdcard!");
								result = new PluginResult(
										PluginResult.Status.OK, obj);

								return result;
							}
							result = downloadUrl(serverURL, md5Dir, md5Url,
									shuaXin, callbackId);

						}

					}

				}

			} catch (Exception e) {
				// Exceptions from argument parsing, string slicing or the helpers all end here as
				// ERROR carrying their message.
				result = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
			}

		} else {
			result = new PluginResult(PluginResult.Status.INVALID_ACTION);
		}

		return result;
	}
	/**
	 * 下载服务器地址内容到本地文件,结果处理返回客户端
	 * 
	 * @param serverUrl
	 * @param folder
	 * @param name
	 * @param type
	 * @param callbackId
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("resource")
	private PluginResult downloadUrl(String serverUrl, String folder,
			String name, Integer type, String callbackId) throws Exception {
		PluginResult result = null;

		// The suffix can lack "&re=n" when the page URL already had loadUrl, since canShu then
		// comes from that URL's query alone.
		if (canShu.indexOf("&re=n") == -1)
			canShu += "&re=n";

		// "error" is geturl's failure value.
		if (serverUrl.equals("error")) {

			result = new PluginResult(PluginResult.Status.ERROR);

		} else {

			try {

				File dirFirst = new File(folder);

				File fileFirst = new File(folder, name);

				// The target must resolve inside /mnt/sdcard after canonicalisation, so a folder
				// or name whose ".." leads off the card is refused before any directory is
				// created.
				if (!isInsideSdcard(fileFirst)) {
					return new PluginResult(PluginResult.Status.ERROR);
				}

				if (!dirFirst.exists()) {

					dirFirst.mkdirs();
				}

				// Type 1 overwrites an existing file; otherwise an existing file is reported as it
				// is.
				if (type == 1 || !fileFirst.exists()) {

					URL url = new URL(serverUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.connect();

					// For a 404 response HttpURLConnection throws FileNotFoundException here,
					// which the first catch reports with the "404error=" prefix.
					InputStream inputStream = urlConnection.getInputStream();

					// 32k的数据缓冲
					byte[] bs = new byte[1024 * 32];
					// 读取到的数据长度
					int len;
					int count = urlConnection.getContentLength();
					// 输出的文件流
					FileOutputStream os = new FileOutputStream(fileFirst);
					// 开始读取
					while ((len = inputStream.read(bs)) > 0) {
						os.write(bs, 0, len);

					}
					// 完毕，关闭输出流
					os.close();

					JSONObject obj = new JSONObject();
					
					// For a folder containing "update", the file is also copied to the folder with
					// every "update" removed, and that copy's path is returned:
					// "/mnt/sdcard/a/update" and "p.html" give "/mnt/sdcard/a/p.html".
					if (folder.indexOf("update") != -1) {

						String from = folder + "/" + name;
						String to = folder.replaceAll("update", "") + name;
						if (!isInsideSdcard(new File(to))) {
							return new PluginResult(PluginResult.Status.ERROR);
						}
						// copyFile only prints its failures, so a failed copy still yields OK with
						// this path.
						FileUtils.copyFile(from, to);
						obj.put("sdURL", to + canShu);

					} else {
						obj.put("sdURL", folder + "/" + name + canShu);
						obj.put("sd", "open on server!");

					}

					result = new PluginResult(PluginResult.Status.OK, obj);
				} else {
					// 本地已存在
					JSONObject obj = new JSONObject();
					obj.put("sdURL", folder + "/" + name + canShu);
					result = new PluginResult(PluginResult.Status.OK, obj);
				}

			} catch (FileNotFoundException e) {

				// 404错误
				result = new PluginResult(PluginResult.Status.ERROR, "404error="
						+ e.getMessage());

			} catch (IOException e) {
				result = new PluginResult(PluginResult.Status.ERROR,
						e.getMessage());
			} catch (Exception e) {

				result = new PluginResult(PluginResult.Status.ERROR,
						e.getMessage());

			} catch (UnknownError e) {
				// UnknownError is an Error, so the Exception clause above does not catch it.
				result = new PluginResult(PluginResult.Status.ERROR,
						e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Compares canonical paths with a trailing separator, so "/mnt/sdcard2/x" does not count as
	 * inside "/mnt/sdcard", and neither does the card root itself. getCanonicalPath can throw
	 * IOException, which downloadUrl turns into ERROR.
	 */
	private static boolean isInsideSdcard(File file) throws IOException {
		String base = new File("/mnt/sdcard/").getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base
				+ File.separator);
	}

	/**
	 * True when the name between the last "/" and the last "." is exactly 32 characters, e.g. 32
	 * hex digits plus ".html"; the characters themselves are not checked. If there is no "." after
	 * the last "/", substring throws.
	 */
	public static Boolean verdictMd5(String fileUrl1) {

		Boolean flag;

		int lastI = fileUrl1.lastIndexOf("/");
		int pointI = fileUrl1.lastIndexOf(".");

		if (lastI == -1) {

			if (fileUrl1.substring(0, pointI).length() != 32) {
				flag = false;

			} else {
				flag = true;
			}

		} else {
			if (fileUrl1.substring(lastI + 1, pointI).length() != 32) {
				flag = false;

			} else {
				flag = true;
			}

		}

		return flag;

	}

	/**
	 * Overwrites /mnt/sdcard/errorLog/serverURL.txt with the requested address, printing and
	 * ignoring write failures. It then returns the GET response body, or "error" on any failure,
	 * including an HTTP error status.
	 */
	@SuppressWarnings("resource")
	private String geturl(String serverUrl) throws Exception {

		File file = new File("/mnt/sdcard/errorLog/");

		if (!file.exists()) {
			file.mkdirs();
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(serverUrl);
		FileOutputStream outputStream;
		try {
			outputStream = new FileOutputStream(
					"/mnt/sdcard/errorLog/serverURL.txt");
			outputStream.write(buffer.toString().getBytes());
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String localUrl = "error";

		try {
			URL url = new URL(serverUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			InputStream in = urlConnection.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(in), 32*1024);

			StringBuilder stringBuilder = new StringBuilder();

			String line = null;

			// Lines are joined without separators, so a multi-line body becomes a single string.
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
			in.close();
			localUrl = stringBuilder.toString();

		} catch (Exception e) {

		}
		return localUrl;

	}

}
