package com.am.ammob;

import android.util.Log;

/**
 * Ad SDK logging; the calls without a message log the name of the method that called them.
 */
public class AMLogging {

	public static final String TAG = "AMLOG-amsdk";

	public static void trace(String msg) {
		Log.v(TAG, msg);
	}

	public static void debug() {
		// Frame 1 is the caller of debug(). Called through another wrapper, this logs the
		// wrapper's name.
		debug(new Throwable().getStackTrace()[1].getMethodName());
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void err() {
		err(new Throwable().getStackTrace()[1].getMethodName());
	}

	public static void err(String msg) {
		Log.e(TAG, msg);
	}

	public static void err(Exception e) {
		Log.e(TAG, "", e);
	}
}
