package com.am.ammob.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Checks the app's permissions and reads the application's meta-data from its manifest.
 */
public class GHelper {

	/**
	 * Throws a RuntimeException naming the first permission the app does not hold.
	 */
	public static void validatePermissions(Context context, String[] permissions) {
		// Stops at the first missing permission; an empty array passes.
		for (String permission : permissions) {
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				throw new RuntimeException("Permission " + permission + " is not available");
			}
		}
	}

	public static boolean getBooleanMetaData(Context context, String key) {
		Bundle metaData = getMetaData(context);
		// False when the manifest has no meta-data or lacks the key.
		return metaData != null && metaData.getBoolean(key, false);
	}

	public static Integer getIntMetaData(Context context, String key, int defaultValue) {
		Bundle metaData = getMetaData(context);
		// The default also covers a manifest with no meta-data at all.
		return metaData != null ? metaData.getInt(key, defaultValue) : defaultValue;
	}

	/**
	 * Null when the key is absent.
	 */
	public static String getStringMetaData(Context context, String key) {
		Bundle metaData = getMetaData(context);
		return metaData != null ? metaData.getString(key) : null;
	}

	private static Bundle getMetaData(Context context) {
		Bundle metaData = null;
		try {
			// Null when the application declares no meta-data, or when the package lookup fails,
			// which is only logged.
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AMLOG-amsdk", "", e);
		}
		return metaData;
	}
}
