package com.elviro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.elviro.picker.R;
import com.zhihu.matisse.internal.utils.PathUtils;

import java.util.List;

/**
 * Helper to open thirdparty open source image picker and extract image url.
 */
public class MatisseHelper {

	/**
	 * open image picker with default image amout is 9.
	 * Call obtainResult to get urls.
	 *
	 * @param activity    current activity
	 * @param requestCode request code.
	 */
	public static void openPicker(Activity activity, int requestCode) {
		// The default limit is 9 images.
		openPickerForResult(activity, 9, requestCode);
	}

	/**
	 * open image select dialog for choose picture
	 *
	 * @param activity     current activity
	 * @param maxSizeCount max image to choose
	 * @param requestCode  request code
	 */
	public static void openPickerForResult(Activity activity, int maxSizeCount, int requestCode) {
		applyConfig(com.zhihu.matisse.Matisse.from(activity), maxSizeCount, requestCode);
	}

	/**
	 * apply the picker configuration and open the picker.
	 *
	 * @param matisse      {@link com.zhihu.matisse.Matisse} instance created with the activity.
	 * @param maxSizeCount max image to choose
	 * @param requestCode  request code
	 */
	private static void applyConfig(com.zhihu.matisse.Matisse matisse, int maxSizeCount, int requestCode) {
		// The authority string must match the one tested in getDocumentPath. If only one changes,
		// uris from this provider fall through to queryDataColumn instead of
		// getMyFileProviderPath.
		matisse.choose(com.zhihu.matisse.MimeType.ofImage(), false)
				.countable(true)
				.capture(true)
				.captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true, "com.elviro.zhihumatisse.ui.publish.MyFileProvider"))
				.showSingleMediaType(true)
				.maxSelectable(maxSizeCount)
				.gridExpectedSize(360)
				.restrictOrientation(-1)
				.thumbnailScale(0.85f)
				.imageEngine(new GlideImageEngine())
				.theme(R.style.Matisse_Zhihu)
				.forResult(requestCode);
	}

	/**
	 * obtain image result.
	 *
	 * @param data data parameter in onActivityResult.
	 * @return image uris
	 */
	public static List<Uri> obtainResult(Intent data) {
		return com.zhihu.matisse.Matisse.obtainResult(data);
	}

	/**
	 * obtain the file path of a picked uri.
	 *
	 * @param context context used to query the content resolver
	 * @param uri     picked uri
	 * @return file path, or null if it can't be resolved
	 */
	public static String getFilePath(Context context, Uri uri) {
		// Stays null for a null uri, an unhandled scheme, or a content uri that neither the _data
		// query nor getDocumentPath can resolve.
		String filePath = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			// A uri without a scheme is treated as a plain path.
			if (scheme == null) {
				filePath = uri.getPath();
			} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				filePath = uri.getPath();
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (index > -1) {
							filePath = cursor.getString(index);
						}
					}
					cursor.close();
				}
				// Fallback for when the _data column is absent, null, or the query returns no row.
				if (filePath == null) {
					filePath = getDocumentPath(context, uri);
				}
			}
		}

		return filePath;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static String getDocumentPath(Context context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		String path = null;
		// Before KitKat, or for non-document uris, only the scheme decides the path. Document ids
		// are parsed only in the branches below.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !DocumentsContract.isDocumentUri(context, uri)) {
			if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
				//如果是GOOGLE相册图片，取uri的最后一段
				if (isGooglePhotosUri(uri)) {
					return uri.getLastPathSegment();
				}

				if ("com.elviro.zhihumatisse.ui.publish.MyFileProvider".equals(uri.getAuthority())) {
					return getMyFileProviderPath(uri);
				}
				return queryDataColumn(context, uri, null, null);

			} else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
				return uri.getPath();
			}
			return null;
		}

		// DocumentProvider
		if (PathUtils.isExternalStorageDocument(uri)) {
			// The document id has the form "type:rest". For example, "primary:DCIM/a.jpg" gives
			// the external storage directory + "/DCIM/a.jpg". Any type other than primary leaves
			// path null.
			String[] docArray = DocumentsContract.getDocumentId(uri).split(":");
			String type = docArray[0];
			if ("primary".equalsIgnoreCase(type)) {
				path = Environment.getExternalStorageDirectory() + "/" + docArray[1];
			}
		} else if (PathUtils.isDownloadsDocument(uri)) {
			String id = DocumentsContract.getDocumentId(uri);
			// Long.valueOf throws NumberFormatException when the id is not numeric.
			Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
			path = queryDataColumn(context, downloadUri, null, null);
		} else if (PathUtils.isMediaDocument(uri)) {
			String[] docArray = DocumentsContract.getDocumentId(uri).split(":");
			String type = docArray[0];
			Uri mediaUri = null;
			if ("image".equals(type)) {
				mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} else if ("video".equals(type)) {
				mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if ("audio".equals(type)) {
				mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}
			// The id after the colon is bound as a selection argument, not concatenated into the
			// clause.
			String where = "_id=?";
			String[] selectionArgs = new String[]{docArray[1]};
			path = queryDataColumn(context, mediaUri, where, selectionArgs);
		}

		return path;
	}

	private static String getMyFileProviderPath(Uri uri) {
		String path = "";
		if (uri == null) {
			return path;
		}
		List<String> paths = uri.getPathSegments();
		if (paths != null && paths.size() >= 1) {
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i < paths.size(); i++) {
				sb.append("/").append(paths.get(i));
			}
			path = sb.toString();
		}
		return path;
	}

	/**
	 * fetch path from media store.
	 *
	 * @param context       context used to query the content resolver
	 * @param uri           uri to query
	 * @param selection     selection clause
	 * @param selectionArgs selection arguments
	 * @return the _data column, or null if nothing was found
	 */
	private static String queryDataColumn(Context context, Uri uri,
	                                      String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = MediaStore.MediaColumns.DATA;
		String[] projection = {column};

		try {
			// The cursor is closed in finally on every return path, including early returns and
			// exceptions.
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor == null) {
				return null;
			}
			if (!cursor.moveToFirst()) {
				return null;
			}
			// Throws IllegalArgumentException if the provider omits the _data column.
			int columnIndex = cursor.getColumnIndexOrThrow(column);
			return cursor.getString(columnIndex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}
}
