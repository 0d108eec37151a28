/*
 * Listens for connectivity broadcasts and compares the current network type with the one saved in
 * ammob_dt, and for non-mobile networks also the Wi-Fi IP. When either has changed it saves the
 * new values and sends a SystemRequest to refresh country and IP. Losing the connection saves
 * default values without a request. Each receive holds a class-wide lock, so read, compare and
 * write never interleave within one process.
 */
package com.am.ammob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.am.ammob.helper.General;

public class NetworkStateChangeListener extends BroadcastReceiver {

	public static final String TAG = "AMLOG-amsdk-netL";
	public static final String DEFAULT_IP = "0.0.0.0";
	public static final int DEFAULT_CONN_TYPE = -1;
	
	public NetworkStateChangeListener() {
		super();
		Log.d(TAG, "new instance created");
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized (NetworkStateChangeListener.class) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				// MODE_MULTI_PROCESS asks the framework to reload the file, so values written by
				// another process are seen.
				SharedPreferences preferences = context.getSharedPreferences(
						AMStorage.PREF_DATA, Context.MODE_MULTI_PROCESS);
				ConnectivityManager cm =
				        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnectedOrConnecting()) {
					int currentNetworkType = info.getType();
					Log.d(TAG, "connected to " + info.getTypeName() + " network");
					
					//previous values, logged only
					int previousNetType = preferences.getInt(AMStorage.KEY_CONNECTION_TYPE, -5);
					String prevIp = preferences.getString(AMStorage.KEY_IP, "1.1.1.1");
					Log.d(TAG, "previous netType = " + previousNetType);
					Log.d(TAG, "previous ip = " + prevIp);
					
					if(currentNetworkType == ConnectivityManager.TYPE_MOBILE){
						int previousType = preferences.getInt(AMStorage.KEY_CONNECTION_TYPE, DEFAULT_CONN_TYPE);
						//network type still MOBILE - do nothing
						if(previousType == ConnectivityManager.TYPE_MOBILE){
							Log.d(TAG, "type mobile not changed, do nothing...");
						}else{
							Log.d(TAG, "putting mobile type and default ip in storage ");
							putNewValuesInStorage(ConnectivityManager.TYPE_MOBILE, DEFAULT_IP, preferences, context);
							sendSystemRequest(context);
						}
					}else{
						// Every non-mobile type goes down this branch and is saved as TYPE_WIFI,
						// with its IP taken from WifiManager.
						int previousType = preferences.getInt(AMStorage.KEY_CONNECTION_TYPE, DEFAULT_CONN_TYPE);
						String currentIp = getCurrentIp(context);
						
						if(previousType == ConnectivityManager.TYPE_WIFI){
							String previousIp = preferences.getString(AMStorage.KEY_IP, DEFAULT_IP);
							
							if(currentIp.equals(previousIp)){
								Log.d(TAG, "network type and ip address not changed, do nothing...");
							} else {
								Log.d(TAG, "ip address of wifi network changed");
								Log.d(TAG, "putting new ip = " + currentIp + " and netType = WIFI in storage");
								putNewValuesInStorage(ConnectivityManager.TYPE_WIFI, currentIp, preferences, context);
								sendSystemRequest(context);
							}
							
						}else{
							Log.d(TAG, "type of network changed to wifi");
							Log.d(TAG, "putting new ip = " + currentIp + " and netType = WIFI in storage");
							putNewValuesInStorage(ConnectivityManager.TYPE_WIFI, currentIp, preferences, context);
							sendSystemRequest(context);
						}
					}
					
		        } else {
		        	Log.w(TAG, "connection now is not available");
		        	Log.d(TAG, "putting default ip and net type in storage...");
					// Saving -1 means the next connection of any type differs from the stored type
					// and sends a request.
					putNewValuesInStorage(DEFAULT_CONN_TYPE, DEFAULT_IP, preferences, context);
		        }
			}
		}
	}
	
	private String getCurrentIp(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
	}
	
	private void putNewValuesInStorage(int newNetType, String newIp,
			SharedPreferences preferences, Context context) {
		SharedPreferences.Editor editor = preferences.edit();  
		editor.putString(AMStorage.KEY_IP, newIp);
		editor.putInt(AMStorage.KEY_CONNECTION_TYPE, newNetType);
		// commit() writes synchronously, so the new values are stored before the request is sent.
		editor.commit();
	}
	
	public static void sendSystemRequest(Context context) {
		if (context != null) {
			new SystemRequest(context, General.getSystemUrl(context)).request();
		}
	}

}
