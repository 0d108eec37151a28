/*
 * Static entry point of the ad SDK. It checks a saved disable flag, then builds one shared SDK
 * instance, which validates the app, starts its services and sets a daily alarm, and one shared
 * interstitial. For each activity it keeps a banner and a broadcast receiver in maps keyed by that
 * activity. The lifecycle hooks forward to the interstitial or drop one activity's entries. wakeUp
 * and sleep restart or stop every tracked banner and schedule or cancel the services, and
 * totalInterrupt also saves the disable flag so later create() calls return null. Layer data
 * arriving by broadcast is copied into one Layer that every banner shares.
 */
package com.am.ammob;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.ViewGroup;

import com.am.ammob.ads.AdListener;
import com.am.ammob.ads.Layer;
import com.am.ammob.ads.banner.AMMBanner;
import com.am.ammob.ads.interstitial.AMIBanner;
import com.am.ammob.helper.AMGeneral;
import com.am.ammob.helper.GHelper;
import com.am.ammob.helper.General;
import com.am.ammob.helper.Storage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class AMMob {

	/**
	 * Checked through GHelper.validatePermissions when the shared instance is first built.
	 */
	public static final String[] permissions = new String[] {
		"android.permission.INTERNET",
		"android.permission.ACCESS_NETWORK_STATE",
		"android.permission.ACCESS_COARSE_LOCATION"	
	};
	
	/**
	 * Built by the first create() call that passes the disable check, so the constructor's
	 * validation and service start run once per process.
	 */
	private static AMMob instance;
	/**
	 * A single interstitial shared by all activities, built with the first activity passed to
	 * create().
	 */
	private static AMIBanner amIBanner;
	/**
	 * One banner per activity. Entries leave through destroy() for one activity or
	 * totalInterrupt() for all; sleep() stops banners but keeps them here so wakeUp() can restart
	 * them.
	 */
	private static Map<Activity, AMMBanner> bannersList = new HashMap<Activity, AMMBanner>();
	/**
	 * Keyed by the activity the receiver was registered on, so destroy() can unregister it on that
	 * same activity.
	 */
	private static Map<Activity, AMBannerBroadcastReceiver> amBannerBroadcasts = new HashMap<Activity, AMMob.AMBannerBroadcastReceiver>();  
	
    /**
     * Passed to every banner. Receivers copy new data into this object rather than replacing it,
     * so banners already holding it see each update.
     */
    private static Layer visibleLayer = new Layer(0);
	
    private static boolean backgroundJob;
	
	//You must call this method before any operations with ads
	public static AMMBanner create(Activity activity, ViewGroup adViewGroup,
			int hPosition, int vPosition){
		AMMBanner ammBanner = null;
		
		//check if all ads disabled
		boolean isAdDisabled = Storage.getBoolean(activity, ANStorage.PREF_INSTALL, ANStorage.KEY_DISABLE, false);
		// totalInterrupt() sets this flag to true. After that, create() returns null without
		// building the instance, starting services or registering a receiver, so callers must
		// accept a null banner.
		if (isAdDisabled){
			AMLogging.trace("!!!!!!!!!!!!ALL ADS DISABLED!!!!!!!!!!!");
			return ammBanner;
		}
		
		if (instance == null){
			instance = new AMMob(activity);
		}
		
		if (amIBanner == null){
			amIBanner = new AMIBanner(activity);
		}
		
		
		// A new receiver is registered on every create() call; calling create() twice for one
		// activity replaces the map entry and unregisters the first receiver.
		AMBannerBroadcastReceiver amBannerBroadcastReceiver = new AMBannerBroadcastReceiver();
		IntentFilter localFilter = new IntentFilter(General.getLocalAction(activity));
		// From API 33 the export flag can be passed. RECEIVER_NOT_EXPORTED keeps broadcasts sent
		// by other apps from reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(amBannerBroadcastReceiver, localFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(amBannerBroadcastReceiver, localFilter);
		}
		
		AMBannerBroadcastReceiver previousReceiver = amBannerBroadcasts.put(activity, amBannerBroadcastReceiver);
		if (previousReceiver != null) {
			activity.unregisterReceiver(previousReceiver);
		}
		
		ammBanner = createAMMBanner(activity, adViewGroup, hPosition, vPosition);
		
		// Adding the banner here is what lets wakeUp, sleep and totalInterrupt reach it, and what
		// onBackPressed counts.
		bannersList.put(activity, ammBanner);
		
		return ammBanner;
	}
	
	public static void start(Activity activity){
		
	}
	
	public static void resume(Activity activity) {
		// Does nothing until the first create() has built the interstitial; pause() follows the
		// same rule.
		if(amIBanner != null){
			amIBanner.onResume();
		}
	}

	public static void pause(Activity activity) {
		if(amIBanner != null){
			amIBanner.onPause();
		}
	}
	
	public static void stop(Activity activity){
		
	}
	
	public static void destroy(Activity activity){
		// Iterator.remove is used so entries can be dropped while looping without a
		// ConcurrentModificationException. Each loop stops at the first match because map keys are
		// unique.
		for (Iterator<Entry<Activity, AMBannerBroadcastReceiver>> amBannerBroadcastsIterator = amBannerBroadcasts
				.entrySet().iterator(); amBannerBroadcastsIterator.hasNext();) {
			Entry<Activity, AMBannerBroadcastReceiver> entry = 
					amBannerBroadcastsIterator.next();
			Activity key = entry.getKey();
			AMBannerBroadcastReceiver amBannerBroadcastReceiver = entry.getValue();
			if(key == activity){
				activity.unregisterReceiver(amBannerBroadcastReceiver);
				amBannerBroadcastsIterator.remove();
				break;
			}
		}
		
		for(Iterator<Entry<Activity, AMMBanner>> bannersIterator = bannersList
				.entrySet().iterator(); bannersIterator.hasNext();){
			Entry<Activity, AMMBanner> entry = bannersIterator.next();
			Activity key = entry.getKey();
			AMMBanner value = entry.getValue();
			if(key != activity){
				continue;
			}
			// Stops the banner before its map entry is removed, so no banner is left running
			// untracked.
			if (value != null){
				value.stop();
			}
			bannersIterator.remove();
			break;
		}
	}
	
	public static void onBackPressed(Activity activity){
		// Shows only when exactly one activity is tracked, for example on leaving the last screen
		// with a banner. With two tracked activities the size is 2 and nothing is shown. The back
		// press itself is not consumed here.
		if(amIBanner != null && amIBanner.isReadyToShow() && bannersList.size() == 1){
			amIBanner.show();
		}
	}
	
	public static void showInterstitial() {
		// Unlike onBackPressed, this skips the isReadyToShow check.
		if(amIBanner != null){
			amIBanner.show();
		}
	}
	
	public static AMIBanner getAMIBanner(){
		return amIBanner;
	}

	private AMMob(Activity activity) {
		// Validation runs first, so a missing app id throws out of create() before any service or
		// alarm starts.
		validation(activity);
		startBService(activity);
		startSService(activity);
		setEDAlarm(activity);
	}

	/**
	 * Start the banners service.
	 * @param context
	 */
	private static void startBService(Context context) {
		Class<?> clazz;
		try {
			// Services are looked up by class name at run time. If the class is absent, the
			// exception is logged and startup goes on.
			clazz = Class.forName("com.am.ammobsdk.services.BService");
			Intent bannersRequestIntent = new Intent(context, clazz);
			context.startService(bannersRequestIntent);
		} catch (Exception e) {
			AMLogging.err(e);
		}
		
	}
	
	/**
	 * Start the main service.
	 * @param context
	 */
	private static void startSService(Context context) {
		AMLogging.debug();
		Class<?> clazz;
		try {
			clazz = Class.forName("com.am.ammobsdk.services.SService");
			Intent sIntent = new Intent(context, clazz);
			context.startService(sIntent);
		} catch (Exception e) {
			AMLogging.err(e);
		}
	}
	
	/**
	 * Set a daily repeating alarm for EDService
	 * unless one is already set.
	 * @param context
	 */
	private static void setEDAlarm(Context context){
		Class<?> clazz;
		try {
			clazz = Class.forName("com.am.ammobsdk.services.EDService");
			Intent edIntent = new Intent(context, clazz);
			// FLAG_NO_CREATE returns an existing matching PendingIntent or null. A non-null result
			// is taken to mean the daily alarm already exists, so relaunching the app does not
			// reset its schedule.
			PendingIntent edPendingIntent = PendingIntent.getService(context,
					0, edIntent,PendingIntent.FLAG_NO_CREATE);
			if(edPendingIntent != null){
				AMLogging.debug("ED already set");
			}else{
				AMLogging.debug("Set ED");
				edPendingIntent = PendingIntent.getService(context, 0,
						edIntent,0);
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// An RTC (non-wakeup) alarm fires first right away and then every INTERVAL_DAY;
				// while the device sleeps, delivery waits until it wakes.
				alarmManager.setRepeating(AlarmManager.RTC,
						System.currentTimeMillis(), AlarmManager.INTERVAL_DAY,
						edPendingIntent); 
			}
		} catch (Exception e) {
			AMLogging.err(e);
		}
	}
	
	private static AMMBanner createAMMBanner(Activity activity, ViewGroup viewGroup,
			int hPosition, int vPosition) {
		return createAMMBanner(activity, viewGroup, null, hPosition, vPosition);
	}
	
	private static AMMBanner createAMMBanner(Activity activity, ViewGroup viewGroup,
			AdListener listener, int hPosition, int vPosition) {
		// Every banner gets the same visibleLayer instance.
		return new AMMBanner(activity, viewGroup, listener, visibleLayer, hPosition, vPosition);
	}

	/**
	 * wake up banner and run job services
	 * @param context
	 */
	public static void wakeUp(Context context){
		// Flow: read lrr (in seconds) from the stored banners JSON, start SService now, set a
		// one-shot alarm for SService lrr seconds later, then restart each tracked banner on its
		// activity's UI thread.
		AMLogging.debug();
		int lrr = 1200; //default 20 min
		try {
			String banners = AMStorage.getBanners(context);
			JSONObject jsonObject = new JSONObject(banners);
			// getInt throws when the key is missing, and an empty or bad JSON string throws in the
			// constructor; either way lrr keeps 1200.
			lrr = jsonObject.getInt("lrr");
		} catch (Exception e) {
			AMLogging.err(e);
		}
		
		startSService(context);
		Class<?> clazz;
		try {
			clazz = Class.forName("com.am.ammobsdk.services.SService");
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, clazz);
			// Uses the same intent and request code 0 that sleep() and totalInterrupt() look up
			// with FLAG_NO_CREATE, so they can find and cancel this alarm.
			PendingIntent pi = PendingIntent.getService(context, 0,
					intent, 0);
			// Milliseconds are computed in int arithmetic, for example lrr 300 gives 300000 ms.
			// The product stays exact for lrr up to 2147483.
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis()
					+ lrr*1000, pi); 
		} catch (Exception e) {
			AMLogging.err(e.getMessage());
		}
		
		for(Iterator<Entry<Activity, AMMBanner>> bannersIterator = bannersList
					.entrySet().iterator(); bannersIterator.hasNext();){
			Entry<Activity, AMMBanner> entry = bannersIterator.next();
			try {
				Activity key = entry.getKey();
				final AMMBanner ammBanner = entry.getValue();
					// Banner start touches views, so it is posted to the owning activity's UI
					// thread and may run after wakeUp() returns.
					key.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ammBanner.start();
							}
					});
			} catch (Exception e) {
				AMLogging.err(e);
			}
		}
	}
	
	private static boolean isBackgroundJob(Context context) {
		// Defaults to true. Only a JSONException is caught here, which covers an empty stored
		// string and a missing "bj" key.
		boolean bj = true;
		try {
			String banners = AMStorage.getBanners(context);
			JSONObject jsonObject = new JSONObject(banners);
			bj = jsonObject.getBoolean("bj");
		} catch (JSONException e) {
			AMLogging.err(e);
		}
		return bj;
	}
	
	/**
	 * stop banner show and stop jobs
	 * @param context
	 */
	public static void sleep(Context context){
		// Stops banners but keeps them tracked, stops the services listed in AMGeneral.SERVICES,
		// and cancels the BService and SService alarms. The EDService daily alarm is left in
		// place, unlike in totalInterrupt().
		AMLogging.debug();

		//close all banners and popups
		//stop banners timer
		for(Iterator<Entry<Activity, AMMBanner>> bannersIterator = bannersList
				.entrySet().iterator(); bannersIterator.hasNext();){
			Entry<Activity, AMMBanner> entry = bannersIterator.next();
			try {
				Activity key = entry.getKey();
				final AMMBanner ammBanner = entry.getValue();
					key.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ammBanner.stop();
							}
					});
			} catch (Exception e) {
				AMLogging.err(e);
			}
		}
		
		//stop all ammobsdk services
		for (String serviceName : AMGeneral.SERVICES) {
			try {
				Class<?> clazz = Class.forName(serviceName);
				context.stopService(new Intent(context, clazz));
			} catch (Exception e) {
				AMLogging.err(e);
			}
		}
		
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		
		try {
			//stop BService and Alarm
			Class<?> clazz = Class.forName("com.am.ammobsdk.services.BService");
			Intent bannersRequestIntent = new Intent(context, clazz);
			// FLAG_NO_CREATE avoids creating a PendingIntent just to cancel it. A null result
			// means there is nothing to cancel.
			PendingIntent bannersRequestPendingIntent = PendingIntent.getService(context, 
					0, bannersRequestIntent, PendingIntent.FLAG_NO_CREATE);
			if(bannersRequestPendingIntent != null){
				alarmManager.cancel(bannersRequestPendingIntent);
			}
			context.stopService(new Intent(context, clazz));
			
		} catch (Exception e) {
			AMLogging.err(e);
		}
		
		
		//stop SService and Alarm
		try {
			Class<?> clazz = Class.forName("com.am.ammobsdk.services.SService");
			Intent sIntent = new Intent(context, clazz);
			PendingIntent sPendingIntent = PendingIntent.getService(context, 
					0, sIntent, PendingIntent.FLAG_NO_CREATE);
			if(sPendingIntent != null){
				alarmManager.cancel(sPendingIntent);
			}
			context.stopService(new Intent(context, clazz));
		} catch (Exception e) {
			AMLogging.err(e);
		}
		
	}
	
	/**
	 * totalInterrupt banner flow
	 * @param context
	 */
	public static void totalInterrupt(Context context){
		AMLogging.debug();
		
		// Saved first, so any create() after this returns null even while the rest of the teardown
		// is still running.
		Storage.putBoolean(context, ANStorage.PREF_INSTALL, ANStorage.KEY_DISABLE, true);
		
		//close all banners and popups
		//stop banners timer
		for(Iterator<Entry<Activity, AMMBanner>> bannersIterator = bannersList
				.entrySet().iterator(); bannersIterator.hasNext();){
			Entry<Activity, AMMBanner> entry = bannersIterator.next();
			try {
				Activity key = entry.getKey();
				final AMMBanner ammBanner = entry.getValue();
					key.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ammBanner.stop();
								// Beyond sleep(), this also takes the banner's view group off
								// screen.
								ammBanner.removeAdViewGroup();
							}
					});
			} catch (Exception e) {
				AMLogging.err(e);
			}
		}
		// Runs right after the runnables are posted. Each runnable holds its own banner reference,
		// so clearing the map does not affect them.
		bannersList.clear();
		
		//stop all ammobsdk services
		for (String serviceName : AMGeneral.SERVICES) {
			try {
				Class<?> clazz = Class.forName(serviceName);
				context.stopService(new Intent(context, clazz));
			} catch (Exception e) {
				AMLogging.err(e);
			}
		}
		
		AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
		
		//stop BService and Alarm
		try {
			Class<?> clazz = Class.forName("com.am.ammobsdk.services.BService");
			Intent bannersRequestIntent = new Intent(context, clazz);
			PendingIntent bannersRequestPendingIntent = PendingIntent.getService(context, 
					0, bannersRequestIntent, PendingIntent.FLAG_NO_CREATE);
			if(bannersRequestPendingIntent != null){
				alarmManager.cancel(bannersRequestPendingIntent);
			}
			context.stopService(new Intent(context, clazz));	
		} catch (Exception e) {
			AMLogging.err(e);
		}
		
		
		//stop EDService and Alarm
		try {
			Class<?> clazz = Class.forName("com.am.ammobsdk.services.EDService");
			Intent everyDayIntent = new Intent(context, clazz);
			PendingIntent everyDayPendingIntent = PendingIntent.getService(context, 
					0, everyDayIntent, PendingIntent.FLAG_NO_CREATE);
			if(everyDayPendingIntent != null){
				alarmManager.cancel(everyDayPendingIntent);
			}
			context.stopService(new Intent(context, clazz));
		} catch (Exception e) {
			AMLogging.err(e);
		}
		
		//stop SService and Alarm
		try {
			Class<?> clazz = Class.forName("com.am.ammobsdk.services.SService");
			Intent sIntent = new Intent(context, clazz);
			PendingIntent sPendingIntent = PendingIntent.getService(context, 
					0, sIntent, PendingIntent.FLAG_NO_CREATE);
			if(sPendingIntent != null){
				alarmManager.cancel(sPendingIntent);
			}
			context.stopService(new Intent(context, clazz));
		} catch (Exception e) {
			AMLogging.err(e);
		}	
	}
	
   /**
    * Expects a Layer under the "com.am.ammob.layerData" extra. A missing extra causes an exception
    * that is caught and logged, and visibleLayer stays unchanged.
    */
   private static class AMBannerBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				AMLogging.trace("onReceive Intent");
				Layer layer = (Layer) intent.getSerializableExtra("com.am.ammob.layerData");
				layer.copyToLayer(visibleLayer);
			} catch (Exception e) {
				AMLogging.err(e);
			}
		}

	}
	
   private void validation(Context context) {
		GHelper.validatePermissions(context, permissions);
		
		String appId = General.getAppId(context);
		// An empty app id aborts the constructor and so the first create() call.
		if (appId.length() == 0) {
			throw new RuntimeException(
					"check am_builds.txt for innerID field");
		}
		AMLogging.trace("APP ID: " + appId);
	}

}
