/*
 * Base class for JSON parsers: subclasses implement parse and read fields through lenient
 * accessors. Each accessor wraps the matching org.json getter, logs any exception with its key or
 * index, and returns a fallback instead of throwing. As a result, one missing or mistyped field
 * does not abort a whole parse. Overloads without a default use false, 0 or an empty string;
 * object and array lookups return null on failure.
 */
package com.am.ammob.helper;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JSONParser {

	/**
	 * Subclass hook for the raw JSON text; it is declared to throw any Exception, unlike the
	 * accessors below, which never let one escape.
	 */
	protected abstract boolean parse(final String json) throws Exception;

	protected boolean getBoolean(final JSONObject jsonObject, final String key) {
		return getBoolean(jsonObject, key, false);
	}

	/**
	 * The org.json getter coerces where it can, e.g. the string "true" yields true, while a
	 * missing key, an unconvertible value or a null jsonObject is caught, logged and answered with
	 * defaultValue.
	 */
	protected boolean getBoolean(final JSONObject jsonObject,
			final String key, final boolean defaultValue) {
		boolean ret = defaultValue;
		try {
			ret = jsonObject.getBoolean(key);
		} catch(Exception e) {
			Log.e("AMLOG-amsdk", "Exception occurred while get Boolean value. Key: " + key, e);
		}
		return ret;
	}

	protected int getInt(final JSONObject jsonObject, final String key) {
		return getInt(jsonObject, key, 0);
	}

	/**
	 * org.json converts numbers and numeric strings, e.g. a stored 3.9 comes back as 3 by
	 * truncation, while "abc" or an absent key falls back to defaultValue.
	 */
	protected int getInt(final JSONObject jsonObject,
			final String key, final int defaultValue) {
		int ret = defaultValue;
		try {
			ret = jsonObject.getInt(key);
		} catch(Exception e) {
			Log.e("AMLOG-amsdk", "Exception occurred while get Integer value. Key: " + key, e);
		}
		return ret;
	}

	protected double getDouble(final JSONObject jsonObject, final String key) {
		return getDouble(jsonObject, key, 0);
	}

	protected double getDouble(final JSONObject jsonObject,
			final String key, final double defaultValue) {
		double ret = defaultValue;
		try {
			ret = jsonObject.getDouble(key);
		} catch(Exception e) {
			Log.e("AMLOG-amsdk", "Exception occurred while get Double value. Key: " + key, e);
		}
		return ret;
	}

	protected double getLong(final JSONObject jsonObject, final String key) {
		return getLong(jsonObject, key, 0);
	}

	/**
	 * Reads the value as a long through org.json, falling back to defaultValue on any failure; the
	 * long is then returned widened to the double return type.
	 */
	protected double getLong(final JSONObject jsonObject,
			final String key, final long defaultValue) {
		long ret = defaultValue;
		try {
			ret = jsonObject.getLong(key);
		} catch(Exception e) {
			Log.e("AMLOG-amsdk", "Exception occurred while get Long value. Key: " + key, e);
		}
		return ret;
	}

	protected String getString(final JSONObject jsonObject, final String key) {
		return getString(jsonObject, key, "");
	}

	/**
	 * org.json turns non-string values into text, e.g. the number 5 comes back as "5", so only a
	 * missing key or a null object gives defaultValue here.
	 */
	protected String getString(final JSONObject jsonObject,
			final String key, final String defaultValue) {
		String ret = defaultValue;
		try {
			ret = jsonObject.getString(key);
		} catch(Exception e) {
			Log.e("AMLOG-amsdk", "Exception occurred while get String value. Key: " + key, e);
		}
		return ret;
	}

	/**
	 * Returns null rather than an empty object when the key is absent or holds another type, so
	 * callers must null-check before reading nested fields.
	 */
	protected JSONObject getJSONObject(final JSONObject jsonObject, final String key) {
		JSONObject ret = null;
		try {
			ret = jsonObject.getJSONObject(key);
		} catch(Exception e) {
			Log.e("AMLOG-amsdk", "Exception occurred while get JSONObject value. Key: " + key, e);
		}
		return ret;
	}

	/**
	 * Same null-on-failure contract as the object lookup above, for arrays.
	 */
	protected JSONArray getJSONArray(final JSONObject jsonObject, final String key) {
		JSONArray ret = null;
		try {
			ret = jsonObject.getJSONArray(key);
		} catch(Exception e) {
			Log.e("AMLOG-amsdk", "Exception occurred while get JSONArray value. Key: " + key, e);
		}
		return ret;
	}

	protected boolean getBoolean(final JSONArray jsonArray, final int index) {
		return getBoolean(jsonArray, index, false);
	}

	/**
	 * Array overloads mirror the keyed ones with an index; an out-of-range index, e.g. 3 on a
	 * two-element array, is caught like any other failure and yields defaultValue.
	 */
	protected boolean getBoolean(final JSONArray jsonArray,
			final int index, final boolean defaultValue) {
		boolean ret = defaultValue;
		try {
			ret = jsonArray.getBoolean(index);
		} catch(Exception e) {
			Log.e("AMLOG-amsdk", "Exception occurred while get Boolean value. Index: " + index, e);
		}
		return ret;
	}

	protected int getInt(final JSONArray jsonArray, final int index) {
		return getInt(jsonArray, index, 0);
	}

	protected int getInt(final JSONArray jsonArray,
			final int index, final int defaultValue) {
		int ret = defaultValue;
		try {
			ret = jsonArray.getInt(index);
		} catch(Exception e) {
			Log.e("AMLOG-amsdk", "Exception occurred while get Integer value. Index: " + index, e);
		}
		return ret;
	}

	protected double getDouble(final JSONArray jsonArray, final int index) {
		return getDouble(jsonArray, index, 0);
	}

	protected double getDouble(final JSONArray jsonArray,
			final int index, final double defaultValue) {
		double ret = defaultValue;
		try {
			ret = jsonArray.getDouble(index);
		} catch(Exception e) {
			Log.e("AMLOG-amsdk", "Exception occurred while get Double value. Index: " + index, e);
		}
		return ret;
	}

	protected double getLong(final JSONArray jsonArray, final int index) {
		return getLong(jsonArray, index, 0);
	}

	/**
	 * Same long-then-double behaviour as the keyed getLong, with defaultValue on a bad index or
	 * type.
	 */
	protected double getLong(final JSONArray jsonArray,
			final int index, final long defaultValue) {
		long ret = defaultValue;
		try {
			ret = jsonArray.getLong(index);
		} catch(Exception e) {
			Log.e("AMLOG-amsdk", "Exception occurred while get Long value. Index: " + index, e);
		}
		return ret;
	}

	protected String getString(final JSONArray jsonArray, final int index) {
		return getString(jsonArray, index, "");
	}

	protected String getString(final JSONArray jsonArray,
			final int index, final String defaultValue) {
		String ret = defaultValue;
		try {
			ret = jsonArray.getString(index);
		} catch(Exception e) {
			Log.e("AMLOG-amsdk", "Exception occurred while get String value. Index: " + index, e);
		}
		return ret;
	}

	/**
	 * Returns null on failure, like the keyed variant, so nested reads need a null check.
	 */
	protected JSONObject getJSONObject(final JSONArray jsonArray, final int index) {
		JSONObject ret = null;
		try {
			ret = jsonArray.getJSONObject(index);
		} catch(Exception e) {
			Log.e("AMLOG-amsdk", "Exception occurred while get JSONObject value. Index: " + index, e);
		}
		return ret;
	}

	protected JSONArray getJSONArray(final JSONArray jsonArray, final int index) {
		JSONArray ret = null;
		try {
			ret = jsonArray.getJSONArray(index);
		} catch(Exception e) {
			Log.e("AMLOG-amsdk", "Exception occurred while get JSONArray value. Index: " + index, e);
		}
		return ret;
	}
}
