/*
 * Static accessors that map SDK values onto preference files through the Storage helper. ammob_dt
 * holds the banners JSON, the cross JS, the gtf counter and the SDK JSON. ammob_lc holds one long
 * per string uid, and ammob_cu holds one string per int uid. Country and IP are delegated to
 * ANStorage, so they live in its file.
 */
package com.am.ammob;

import android.content.Context;

import com.am.ammob.helper.Storage;

public class AMStorage{

	public static final String PREF_LC = "ammob_lc";
	public static final String PREF_CU = "ammob_cu";
	public static final String PREF_DATA = "ammob_dt";
	//Shared Preferences keys to store data
	public static final String KEY_BANNERS = "bns";//banners json string
	public static final String KEY_CROSS_JS = "cjs";//cross js
	public static final String KEY_GENERATED_TRAFF = "gtf";// generated traffic
	/**
	 * Written directly through SharedPreferences by NetworkStateChangeListener into the PREF_DATA
	 * file, not through these accessors.
	 */
	public static final String KEY_IP = "keyCurrIp"; //ip
	public static final String KEY_CONNECTION_TYPE = "connType"; //connection type

	//sdk json
	public static final String KEY_SDK_JSON = "sdj";

	//my country iso
	public static String getCountry(Context context){
		// No country key exists here; reads and writes go to ANStorage's file.
		return ANStorage.getCountry(context);
	}

	public static void putCountry(Context context, String cnt) {
		ANStorage.putCountry(context, cnt);
	}
	
	public static String getIp(Context context){
		return ANStorage.getIp(context);
	}

	public static void putIp(Context context, String ip) {
		ANStorage.putIp(context, ip);
	}
	
	//banners to show
	public static String getBanners(Context context) {
		// Returns "" when nothing is stored. AMMob's JSON readers then fail to parse and fall back
		// to their defaults.
		return Storage.getString(context, PREF_DATA, KEY_BANNERS, "");
	}
	
	public static void putBanners(Context context, String banners) {
		Storage.putString(context, PREF_DATA, KEY_BANNERS, banners);
	}
	
	//cross js
	public static String getCrossJS(Context context) {
		return Storage.getString(context, PREF_DATA, KEY_CROSS_JS);
	}
	
	public static void putCrossJS(Context context, String crossJS) {
		Storage.putString(context, PREF_DATA, KEY_CROSS_JS, crossJS);
	}
	
	//generated traffic
	public static int getGeneratedTraff(Context context) {
		return Storage.getInt(context, PREF_DATA, KEY_GENERATED_TRAFF);
	}

	public static void putGeneratedTraff(Context context, int gtff) {
		Storage.putInt(context, PREF_DATA, KEY_GENERATED_TRAFF, gtff);
	}
	
	public static long getLC(Context context, String uid){
		return Storage.getLong(context, PREF_LC, uid);
	}
	
	public static void putLC(Context context, String uid, long lc){
		Storage.putLong(context, PREF_LC, uid, lc);
	}
	
	public static String getCU(Context context, int uid){
		// The int uid becomes a string key, for example 7 becomes "7".
		return Storage.getString(context, PREF_CU, uid + "");
	}
	
	public static void putCU(Context context, int uid, String cu){
		Storage.putString(context, PREF_CU, uid + "", cu);
	}
	
	public static String getSDKJson(Context context){
		return Storage.getString(context, PREF_DATA, KEY_SDK_JSON);
	}
	
	public static void putSDKJson(Context context, String json){
		Storage.putString(context, PREF_DATA, KEY_SDK_JSON, json);
	}
}
