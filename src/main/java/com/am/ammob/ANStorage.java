/*
 * Keys and accessors for country and IP in the an_dt file, plus the location of the disable flag
 * that AMMob.create() reads and totalInterrupt() sets. SystemRequest's parser writes country and
 * IP into this same file under these keys.
 */
package com.am.ammob;

import android.content.Context;

import com.am.ammob.helper.Storage;

public class ANStorage {

	//shared preference file, where country is stored
	public static final String PREF_DATA = "an_dt";
	
	public static final String KEY_COUNTRY = "cnt";
	public static final String KEY_IP = "kip";
	
	public static final String PREF_INSTALL = "an_inst";
	public static final String KEY_DISABLE = "isDisable";
	
	/*get country*/
	public static String getCountry(Context context) {
		return Storage.getString(context, PREF_DATA,
				KEY_COUNTRY);
	}
	
	/*put country*/
	public static void putCountry(Context context, String cnt){
		Storage.putString(context, PREF_DATA,
				KEY_COUNTRY, cnt);
	}
	//get current ip
	public static String getIp(Context context){
		return Storage.getString(context,PREF_DATA,KEY_IP);
	}
	//put current ip
	public static void putIp(Context context,String ip){
		Storage.putString(context, PREF_DATA, KEY_IP,ip);
	}
	
	
}
