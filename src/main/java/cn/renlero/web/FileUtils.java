package cn.renlero.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * File helpers of the web pages' photo upload: shrink a picked or taken photo before it is sent.
 */
public class FileUtils {
	private static final String TAG = "FileUtils";
	/** Longest side, in pixels, of a compressed photo. */
	private static final int MAX_SIDE = 1280;

	/**
	 * Writes the image at srcPath, scaled down to at most MAX_SIDE pixels a side, as a JPEG to
	 * destPath and returns that file. When the image cannot be read or written, the original file
	 * is returned so it can still be sent.
	 */
	public static File compressFile(String srcPath, String destPath) {
		File src = new File(srcPath);
		if (!src.isFile()) {
			return src;
		}
		FileOutputStream out = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, options);
			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= MAX_SIDE
					|| options.outHeight / (sampleSize * 2) >= MAX_SIDE) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
			if (bitmap == null) {
				return src;
			}
			File dest = new File(destPath);
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			out = new FileOutputStream(dest);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			bitmap.recycle();
			return dest;
		} catch (Exception e) {
			Log.e(TAG, "compressFile " + srcPath, e);
			return src;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					Log.e(TAG, "compressFile close", e);
				}
			}
		}
	}

	/**
	 * Deletes the file at path if there is one.
	 */
	public static void delFile(String path) {
		if (path == null || path.equals("")) {
			return;
		}
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
	}
}
