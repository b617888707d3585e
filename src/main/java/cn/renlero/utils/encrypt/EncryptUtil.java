package cn.renlero.utils.encrypt;

import android.util.Log;

import java.security.MessageDigest;

/**
 * Digest helper for the web pages' request check value.
 */
public class EncryptUtil {

	/**
	 * MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits ("" if text is null).
	 */
	public static String md5Util(String text) {
		if (text == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e("EncryptUtil", "md5Util", e);
			return "";
		}
	}
}
