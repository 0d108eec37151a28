/*
 * Exposes the ad SDK's endpoint URLs, the application id and the test-mode flag as static lookups
 * that take an Android Context. Each URL getter delegates to the AdSdkConfigParser instance. The
 * id and the test flag are read once and kept in static fields shared by all callers for the life
 * of the process.
 */
package com.am.ammob.helper;

import android.content.Context;
import android.util.Log;

import com.am.amconfigsparser.BuildsParser;
import com.am.ammob.parsers.AdSdkConfigException;
import com.am.ammob.parsers.AdSdkConfigParser;

public class General {

	public static final String TEST_MODE	= "com.am.ammob.testMode";
	
	private static String appId;
	private static int testMode = 0;
	
	public static String getBannersUrl(Context context){
		return getAdSdkParserInstance(context).getAdUrl();
	}
	
	public static String getSystemUrl(Context context){
		return getAdSdkParserInstance(context).getSystemUrl();
	}
	
	public static String getRequestUrl(Context context){
		return getAdSdkParserInstance(context).getReqUrl();
	}
	
	public static String getImpressionUrl(Context context){
		return getAdSdkParserInstance(context).getImpUrl();
	}
	
	public static String getClickUrl(Context context){
		return getAdSdkParserInstance(context).getClickUrl();
	}
	
	public static String getJSUrl(Context context){
		return getAdSdkParserInstance(context).getCbUrl();
	}
	
	public static String getSdkUrl(Context context){
		return getAdSdkParserInstance(context).getUpdUrl();
	}
	
	public static String getLocalAction(Context context) {
		return context.getPackageName();
	}
		
	public static String getAppId(Context context){
		// A failed lookup stores the empty string, so later calls return "" without retrying the
		// parser.
		if(appId == null) {
			try {
				appId = BuildsParser.getInstance(context).getInnerId();
			} catch (Exception e) {
				Log.d("AMLOG-amsdk", "", e);
				appId = "";
			}
		}
		return appId;
	}

	// testMode: 0 = not yet read, 1 = off, 2 = on
	public static boolean getTestMode(Context context){
		boolean trueTestMode = testMode == 2;
		// Only the first call reads the meta-data; the result is cached as 2 or 1 so later calls
		// skip the lookup.
		if(testMode == 0) {
			trueTestMode = GHelper.getBooleanMetaData(context, TEST_MODE);
			testMode = trueTestMode ? 2 : 1;
		}
		return trueTestMode;
	}
	
	/**
	 * Logs, then wraps the checked configuration exception in a RuntimeException, so every URL
	 * getter above throws rather than returning null when configuration can't be loaded.
	 */
	private static AdSdkConfigParser getAdSdkParserInstance(Context context){
		try {
			return AdSdkConfigParser.getInstance(context);
		} catch (AdSdkConfigException e) {
			Log.e("AMLOG-amsdk", "", e);
			throw new RuntimeException(e);
		}
	}
	
}
