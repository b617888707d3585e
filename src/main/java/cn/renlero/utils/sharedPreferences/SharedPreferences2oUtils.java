package cn.renlero.utils.sharedPreferences;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Keeps bitmaps in SharedPreferences as Base64 PNG text, keyed by their URL, so images can be
 * shown again without the network.
 */
public class SharedPreferences2oUtils {

	public static void saveBitmap(Bitmap bitmap, SharedPreferences sharedPreferences, String key) {
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		String imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		sharedPreferences.edit().putString(key, imageBase64).commit();
	}

	/**
	 * The bitmap stored under key, or null when none is stored.
	 */
	public static Bitmap readBitmap(SharedPreferences sharedPreferences, String key) {
		String imageBase64 = sharedPreferences.getString(key, "");
		if (imageBase64.equals("")) {
			return null;
		}
		byte[] bytes = Base64.decode(imageBase64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
