/*
 * Substrate logging: debug and error messages under one fixed tag.
 */
package com.am.ammobsubstrate;

import android.util.Log;

public class SLogging {

	public static final String TAG = "AMLOG-substrate";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void err(String msg) {
		Log.e(TAG, msg);
	}
}
