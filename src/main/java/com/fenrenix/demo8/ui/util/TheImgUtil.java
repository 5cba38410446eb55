/*
 * Shrinks a picture with ImageUtil.convertBitmap and stores it as a JPEG, giving callers a path,
 * or "" to test for.
 */
package com.fenrenix.demo8.ui.util;

import android.graphics.Bitmap;

import com.fenrenix.library.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a photo down and writes it as a JPEG for upload.
 */
public class TheImgUtil {

	/**
	 * Writes src, scaled so its longer side is at most maxSize, to dest (creating its folder).
	 * Returns dest, or "" when src can't be read or dest can't be written.
	 */
	public static String getTheScaleFile(String src, int maxSize, String dest) {
		Bitmap bitmap = ImageUtil.convertBitmap(src, maxSize);
		if (bitmap == null) {
			return "";
		}
		File file = new File(dest);
		// Creates the folders of dest so the stream below can open the file.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Always written as a JPEG at quality 90, whatever format the source was.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return dest;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
