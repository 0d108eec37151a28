/*
 * Reads and writes single values in SharedPreferences files addressed by file name and key. Each
 * getter overload fills in a default value (false, 0 or "") and a file mode from getDefaultMode.
 * It then opens the named preferences, catches and logs any failure, and returns the default
 * instead. Writers commit synchronously on the calling thread and let exceptions propagate, except
 * putMap, which catches and logs them. Every method opens the preferences by name again, so the
 * class holds no state of its own.
 */
package com.am.ammob.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Map;

public class Storage {
	
	//****************************************************
	// BOOLEAN
	//****************************************************
	public static boolean getBoolean(Context context, String filename, String key) {
		return (getBoolean(context, filename, key, false, getDefaultMode()));
	}

	public static boolean getBoolean(Context context, String filename, String key, boolean defaultValue) {
		return (getBoolean(context, filename, key, defaultValue, getDefaultMode()));
	}
	
	public static boolean getBoolean(Context context, String filename, String key, int mode) {
		return (getBoolean(context, filename, key, false, mode));
	}
	
	/**
	 * If the key exists but holds another type, SharedPreferences throws ClassCastException; it is
	 * caught here, so e.g. a stored int read as boolean yields defaultValue rather than crashing.
	 */
	public static boolean getBoolean(Context context, String filename, String key, boolean defaultValue, int mode) {
		boolean value = defaultValue;
		try {
			SharedPreferences preferences = context.getSharedPreferences(filename, mode);
			value = preferences.getBoolean(key, defaultValue);
		} catch (Exception e) {
			Log.e("AMLOG-amsdk", "Couldn't load BOOLEAN key '" + key + "' from '" + filename + "' preference. Message: " + e.getMessage(), e);
		}
		return (value);
	}
	
	public static void putBoolean(Context context, String filename, String key, boolean value) {
		putBoolean(context, filename, key, value, getDefaultMode());
	}
	
	/**
	 * commit writes to disk before returning, and its boolean result is dropped, so a failed write
	 * is not reported. Unlike the getter, no exception is caught here, so e.g. a null context
	 * propagates to the caller.
	 */
	public static void putBoolean(Context context, String filename, String key, boolean value, int mode) {
		SharedPreferences preferences = context.getSharedPreferences(filename, mode);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	//****************************************************
	// INT
	//****************************************************
	public static int getInt(Context context, String filename, String key) {
		return (getInt(context, filename, key, 0, getDefaultMode()));
	}
	
	public static int getInt(Context context, String filename, String key, int defaultValue) {
		return (getInt(context, filename, key, defaultValue, getDefaultMode()));
	}
	
	/**
	 * The four-argument int overload treats its int as the default value, not as a mode, so a
	 * non-default mode for ints can only be set through this five-argument form.
	 */
	public static int getInt(Context context, String filename, String key, int defaultValue, int mode) {
		int value = defaultValue;
		try {
			SharedPreferences preferences = context.getSharedPreferences(filename, mode);
			value = preferences.getInt(key, defaultValue);
		} catch (Exception e) {
			Log.e("AMLOG-amsdk", "Couldn't load INT key '" + key + "' from '" + filename + "' preference. Message: " + e.getMessage(), e);
		}
		return (value);
	}
	
	public static void putInt(Context context, String filename, String key, int value) {
		putInt(context, filename, key, value, getDefaultMode());
	}	
	
	public static void putInt(Context context, String filename, String key, int value, int mode) {
		SharedPreferences preferences = context.getSharedPreferences(filename, mode);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	//****************************************************
	// LONG
	//****************************************************	
	public static long getLong(Context context, String filename, String key) {
		return (getLong(context, filename, key, 0l, getDefaultMode()));
	}
	
	public static long getLong(Context context, String filename, String key, long defaultValue) {
		return (getLong(context, filename, key, defaultValue, getDefaultMode()));
	}
	
	/**
	 * For an int literal Java picks this overload over the long-default one, so getLong(ctx, f, k,
	 * 5) uses 5 as the file mode with default 0; pass 5L to reach the long-default overload.
	 */
	public static long getLong(Context context, String filename, String key, int mode) {
		return (getLong(context, filename, key, 0l, mode));
	}
	
	public static long getLong(Context context, String filename, String key, long defaultValue, int mode) {
		long value = defaultValue;
		try {
			SharedPreferences preferences = context.getSharedPreferences(filename, mode);
			value = preferences.getLong(key, defaultValue);
		} catch (Exception e) {
			Log.e("AMLOG-amsdk", "Couldn't load LONG key '" + key + "' from '" + filename + "' preference. Message: " + e.getMessage(), e);
		}
		return (value);
	}
	
	public static void putLong(Context context, String filename, String key, long value) {
		putLong(context, filename, key, value, getDefaultMode());
	}
	
	public static void putLong(Context context, String filename, String key, long value, int mode) {
		SharedPreferences preferences = context.getSharedPreferences(filename, mode);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	//****************************************************
	// STRING
	//****************************************************
	public static String getString(Context context, String filename, String key) {
		return (getString(context, filename, key, "", getDefaultMode()));
	}
	
	public static String getString(Context context, String filename, String key, String defaultValue) {
		return (getString(context, filename, key, defaultValue, getDefaultMode()));
	}
	
	public static String getString(Context context, String filename, String key, int mode) {
		return (getString(context, filename, key, "", mode));
	}
	
	/**
	 * A null defaultValue is allowed and comes back unchanged when the key is absent.
	 */
	public static String getString(Context context, String filename, String key, String defaultValue, int mode) {
		String value = defaultValue;
		try {
			SharedPreferences preferences = context.getSharedPreferences(filename, mode);
			value = preferences.getString(key, defaultValue);
		} catch (Exception e) {
			Log.e("AMLOG-amsdk", "Couldn't load STRING key '" + key + "' from '" + filename + "' preference. Message: " + e.getMessage(), e);
		}
		return (value);
	}
	
	public static void putString(Context context, String filename, String key, String value) {
		putString(context, filename, key, value, getDefaultMode());
	}
	
	public static void putString(Context context, String filename, String key, String value, int mode) {
		SharedPreferences preferences = context.getSharedPreferences(filename, mode);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	//****************************************************
	// MULTIPLE
	//****************************************************
	public static void putMap(Context context, String filename, Map<String, Object> mapData) {
		putMap(context, filename, mapData, getDefaultMode());
	}
	
	/**
	 * An empty map is rejected by throwing inside the try, so it is only logged and nothing is
	 * written; a null map is logged the same way. All values go into one editor and are committed
	 * together. Entries whose value is not Boolean, Integer, Long or String are skipped without a
	 * log, e.g. a Double, a Float or a null value.
	 */
	public static void putMap(Context context, String filename, Map<String, Object> mapData, int mode) {
		try {
			if(mapData.size() == 0) {
				throw(new IllegalArgumentException("Empty Map!"));
			}
			SharedPreferences preferences = context.getSharedPreferences(filename, mode);
			SharedPreferences.Editor editor = preferences.edit();
			for (String key : mapData.keySet()) {
				Object value = mapData.get(key);
				if(value instanceof Boolean) {
					editor.putBoolean(key, (Boolean)value);
				} else if (value instanceof Integer) {
					editor.putInt(key, (Integer)value);
				} else if (value instanceof Long) {
					editor.putLong(key, (Long)value);
				} else if (value instanceof String) {
					editor.putString(key, (String)value);
				}
			}
			editor.commit();
		} catch (Exception e) {
			Log.e("AMLOG-amsdk", "Couldn't save multiple values to '" + filename + "' preference. Message: " + e.getMessage(), e);
		}
	}
	
	public static void clear(Context context, String filename) {
		clear(context, filename, getDefaultMode());
	}
	
	/**
	 * Removes every key in the named file in one commit, leaving the file empty rather than
	 * deleted.
	 */
	public static void clear(Context context, String filename, int mode) {
		SharedPreferences preferences = context.getSharedPreferences(filename, mode);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
	
	public static void removeKey(Context context, String filename, String key) {
		removeKey(context, filename, key, getDefaultMode());
	}
	
	/**
	 * The contains check avoids opening an editor and committing when the key is absent, so
	 * removing a missing key writes nothing.
	 */
	public static void removeKey(Context context, String filename, String key, int mode) {
		SharedPreferences preferences = context.getSharedPreferences(filename, mode);
		if(preferences.contains(key)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(key);
			editor.commit();
		}
	}
	
	/**
	 * Returns MODE_MULTI_PROCESS from API 11 (Honeycomb) upward and MODE_PRIVATE below; the
	 * annotation tells lint that the newer constant is guarded by this runtime check.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static int getDefaultMode() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
	}
}
