/*
 * Hashes a string with MD5 into 32 lowercase hex digits; Downloader uses these as cache directory
 * and file names.
 */
package com.GalneRix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD532 {

	/**
	 * 计算字符串的32位小写十六进制MD5
	 * 
	 * @param plainText
	 * @return md5
	 */
	public static String Md5(String plainText) {
		String re_md5 = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();

			int i;

			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so negatives are shifted into 0–255, and values below 16
				// get a leading zero to keep two digits each.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}

			re_md5 = buf.toString();

		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		return re_md5;
	}

}
