/*
 * Measures how long the app's activities stay in the foreground with the screen on, and hands each
 * session's seconds to this service to send. registration must run first: it checks the manifest
 * entry and permissions, validates the URLs and ID, and stores them in static fields that onStart
 * and onUnfocused read later. onStart and onStop keep the visible activities in a static list. The
 * first start or a screen-on stamps timeOn. The last stop or a screen-off turns the elapsed time
 * into seconds and sets an alarm that starts this service about a second later. onStartCommand
 * reads the extras from that intent and sends the usage or install report on a new thread.
 */
package com.am.analytics.lite;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;
import android.webkit.URLUtil;

import com.am.amutils.Logger;
import com.am.amutils.info.DeviceInfo;
import com.am.analytics.lite.exceptions.InvalidManifestException;
import com.am.analytics.lite.exceptions.InvalidParamsException;
import com.am.analytics.lite.helpers.InstallSender;
import com.am.analytics.lite.helpers.UsageSender;

import java.util.ArrayList;
import java.util.List;

/**
 * Service that reports application usage time and install events.
 */
public class AnalyticsLite extends Service {
    /**
     * These extra keys are read by onStartCommand; onUnfocused fills only USAGE_TIME, USAGE_URL
     * and APP_ID.
     */
    public static final String USAGE_TIME = "analytics_lite_usageTime";
    public static final String USAGE_URL = "analytics_lite_usageUrl";
    public static final String APP_ID = "analytics_lite_appId";
    public static final String INSTALL_URL = "analytics_lite_installUrl";
    /**
     * The list goes from empty to one entry when the app comes on and from one entry to empty when
     * it goes off. Each activity stays referenced here until its onStop.
     */
    private static List<Activity> activityList = new ArrayList<>();
    /**
     * Wall-clock milliseconds of the last focus gain, read by onUnfocused to compute the session
     * length.
     */
    private static long timeOn;
    /**
     * This flag becomes true only at the very end of a successful registration. onStart merely
     * logs when it is false and carries on.
     */
    protected static boolean registrationSuccessful = false;
    /**
     * Screen on and off are handled like focus gain and loss, so time spent with the screen off is
     * not counted.
     */
    private static BroadcastReceiver screenStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    if (action != null) {
                        if (action.equals(Intent.ACTION_SCREEN_ON)) {
                            onFocused(context);
                        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                            onUnfocused(context);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }

            }
        }
    };
    /**
     * These three fields stay null until registration sets them, and onStart and onUnfocused read
     * them directly.
     */
    protected static String usageUrl;
    protected static String installUrl;
    protected static String innerId;
    private static final String TAG = "AMLOG-anlite";
    public static final String PREF_INSTALL = "analytics_lite_inst";
    public static final String KEY_FIRST_LAUNCH = "analytics_lite_first_launch";

    /**
     * Checks run in order: manifest, then permissions, then URLs, then the ID. The URLs are stored
     * before the ID is checked, so an empty ID leaves the new URLs in place while the flag stays
     * false.
     */
    public static void registration(Context context, String usageUrlPar, String installUrlPar,
                                    String innerIdPar) throws InvalidParamsException, InvalidManifestException {
        Log.i(TAG, "=================AM-ANALYTICS-LITE====================");
        Log.i(TAG, "Flavor = ");
        Log.i(TAG, "ApplicationId = com.am.analytics.lite");
        Log.i(TAG, "Version code =  3");
        Log.i(TAG, "Version name =  3.3.0");
        Log.i(TAG, "Build type = release");
        Log.i(TAG, "======================================================");
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(context, AnalyticsLite.class);
        // The intent names this class explicitly, so an empty result means the service is not
        // declared in the app's manifest.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.isEmpty()) {
            throw new InvalidManifestException("Service with name .AnalyticsLite must be declared in manifest file");
        }

        String permissions[] = {android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE};

        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                throw new InvalidManifestException("Permission " + permission + " is not available");
            }
        }

        // URLUtil.isValidUrl returns false for null or empty input, so both URLs must be present
        // and well-formed.
        if (!URLUtil.isValidUrl(usageUrlPar) || !URLUtil.isValidUrl(installUrlPar)) {
            registrationSuccessful = false;
            throw new InvalidParamsException("Cannot register Analytics-lite: URLs are empty.");
        } else {
            usageUrl = usageUrlPar;
            installUrl = installUrlPar;
        }
        if (innerIdPar == null || "".equals(innerIdPar)) {
            registrationSuccessful = false;
            throw new InvalidParamsException("Cannot register Analytics-lite: InnerID is empty.");
        } else {
            innerId = innerIdPar;
        }
        registrationSuccessful = true;
        Log.d(TAG, "Successful registration. \n" +
                "Usage url: " + usageUrl + "\n" +
                "Install url: " + installUrl + "\n" +
                "Inner id: " + innerId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started through intents; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "On Start command");
        Logger.setLogLevel(Log.VERBOSE);
        try {
            if (intent != null) {
                Log.d(TAG, "Intent = " + intent.toString());
                // These locals shadow the static fields, so only the intent's extras are used, not
                // the values stored by registration.
                final int usageTime = intent.getIntExtra(USAGE_TIME, 0);
                final String usageUrl = intent.getStringExtra(USAGE_URL);
                final String appId = intent.getStringExtra(APP_ID);
                final String installUrl = intent.getStringExtra(INSTALL_URL);
                Log.d(TAG, "install url = " + installUrl);
                Log.d(TAG, "usage url = " + usageUrl);
                Log.d(TAG, "app_id = " + appId);
                Log.d(TAG, "device_id = " + DeviceInfo.getAndroidId(this));

                // A positive time sends usage. A zero time sends an install report only when
                // INSTALL_URL is set. For example, a 700 ms session gives 0 and no INSTALL_URL
                // extra, so neither branch runs and the service keeps running.
                if (usageTime > 0) {
                    Log.d(TAG, "Usage time: " + usageTime);
                    Thread usageSenderThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                new UsageSender(AnalyticsLite.this, usageTime,
                                        usageUrl, appId).request();
                            } catch (Exception e) {
                                // Thrown on this worker thread it would end the app, so the
                                // service only stops, as onStartCommand does on its own failures.
                                Log.e(TAG, "Exception in UsageSender. Check config files.", e);
                                stopSelf();
                            }

                        }
                    });
                    usageSenderThread.start();
                } else if (usageTime == 0 && installUrl != null) {

                    Thread installSenderThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            new InstallSender(AnalyticsLite.this, installUrl, appId).request();

                        }
                    });
                    installSenderThread.start();
                }
            } else {
                stopSelf();
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
            stopSelf();
        }
        // If the process is killed, this asks the system to restart the service and deliver the
        // last intent again.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * If you want to bind Analytics-Lite with your Activity, just put the onStart() method into onStart() method of your Activity.
     *
     * @param activity - your activity to bind with library
     */
    public static void onStart(Activity activity) {
        if (!registrationSuccessful) {
            Log.e(TAG, "Registration was failed. Analytics-lite will not work correctly.");
        }
        try {
            // A repeated onStart for the same activity is ignored. If B starts while A is still in
            // the list, the size becomes 2 and timeOn is left unchanged.
            if (!activityList.contains(activity)) {
                activityList.add(activity);
                Log.d(TAG, "ActivityList.size = " + activityList.size());
                if (activityList.size() == 1) {
                    onFocused(activity);
                }
            }
            // Runs on every onStart with whatever values registration stored, which are null if it
            // never succeeded.
            InstallSender.checkFirstLaunch(activity, installUrl, innerId);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Registered against this activity on each start and paired with the unregister in
            // onStop.
            activity.registerReceiver(screenStatusReceiver, filter);
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred while bind Usage.", e);
        }
    }

    /**
     * If you want to bind Analytics-Lite with your Activity, just put the onStop() method into onStop() method of your Activity.
     *
     * @param activity - your activity to unbind from library
     */
    public static void onStop(Activity activity) {
        activity.unregisterReceiver(screenStatusReceiver);
        if (activityList.contains(activity)) {
            activityList.remove(activity);
            // The session closes only when the last activity stops. When one activity hands over
            // to another, the new one usually starts before the old one stops, so the list does
            // not empty.
            if (activityList.size() == 0) {
                onUnfocused(activity);
            }
        }
    }

    private static void onFocused(Context context) {
        Log.d(TAG, "[ Application ON ]");
        timeOn = System.currentTimeMillis();
    }

    private static void onUnfocused(Context context) {
        Log.d(TAG, "[ Application OFF ]");
        long timeOff = System.currentTimeMillis();
        // The cast applies to the millisecond difference, and integer division then truncates:
        // 90500 ms gives 90 seconds.
        int usageTime = (int) (timeOff - timeOn) / 1000;

        Intent intent = new Intent(context, AnalyticsLite.class);
        intent.putExtra(USAGE_TIME, usageTime);
        intent.putExtra(USAGE_URL, usageUrl);
        intent.putExtra(APP_ID, innerId);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras. Setting the alarm again replaces any pending alarm, so two off events within a
        // second send only the later duration.
        PendingIntent usagePendingIntent = PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC does not wake the device, so the alarm fires about a second later, or when the
        // device next wakes.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, usagePendingIntent);
    }

}
