/*
 * Maps a document URI from the system picker to a file path by its provider authority. External
 * storage ids are joined onto the storage root, and downloads and media ids are looked up in a
 * content provider's DATA column through getDataColumn. Any other authority, or an id of the wrong
 * shape, gives null.
 */
package com.fenrenix.demo8.ui.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picture's document URI (from the system picker) into a file path.
 */
public class PictureUtil {

	/**
	 * The file path behind a document URI, or null when it has none.
	 */
	public static String getPath(Context context, Uri uri) {
		// Throws IllegalArgumentException for a URI that isn't a document URI, so callers must
		// pass only document URIs.
		String docId = DocumentsContract.getDocumentId(uri);
		String[] split = docId.split(":");
		String authority = uri.getAuthority();
		if ("com.android.externalstorage.documents".equals(authority)) {
			// "primary:DCIM/a.jpg" becomes the external storage directory plus "/DCIM/a.jpg"; ids
			// on other volumes give null.
			if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
		} else if ("com.android.providers.downloads.documents".equals(authority)) {
			// A downloads id must be a plain number, because anything else throws
			// NumberFormatException out of getPath.
			Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
			return getDataColumn(context, contentUri, null, null);
		} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
			// A media id such as "image:7" is looked up by its part after the colon, "7", and
			// always in the images table.
			return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String column = MediaStore.Images.Media.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Only the DATA column of the first matching row is read; an empty result falls
				// through to null.
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			// A failing query is printed and becomes null instead of an exception.
			e.printStackTrace();
		} finally {
			// Runs on every path, including the return inside the try, so the cursor is always
			// closed.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
