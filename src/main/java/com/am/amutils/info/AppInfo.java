/*
 * Reads the running app's English label, package name, version name and version code from the
 * PackageManager, each static method working on its own with no shared state. Every method checks
 * the context first: on null it logs an error and returns a default (an empty string or 0) instead
 * of throwing. Lookup failures are also caught and logged, and the same default is returned.
 */
package com.am.amutils.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.am.amutils.Logger;

import java.util.Locale;

/**
 * This helper class is created for information about application.
 */
public class AppInfo {

    /**
     * Log tag passed to every Logger call in this class.
     */
    public static final String TAG = "AMLOG-am-utils-app-info";

    /**
     * Method to get application name
     * @param context - context
     * @return - application name
     */
    public static String getAppName(Context context) {
        // Stays empty when the context is null or when any step below throws.
        String appName = "";
        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                // Flags of 0 request no extra metadata; only labelRes, the label's resource id, is
                // used later.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                Resources resources = packageManager.getResourcesForApplication(packageName);
                // Copies the configuration so that changing the locale does not touch the shared
                // Resources object.
                Configuration config = new Configuration(resources.getConfiguration());
                // Forcing "en" means the label is taken from English or default resources whatever
                // the device language is.
                config.locale = new Locale("en");
                // A configuration context has Resources of its own, so the app's own resources
                // keep their locale.
                resources = context.createConfigurationContext(config).getResources();
                // If the label is a literal string rather than a resource, labelRes is 0,
                // getString throws, and the catch below leaves appName empty.
                appName = resources.getString(applicationInfo.labelRes);

                Logger.d(TAG, "appName = " + appName);
            } catch (Exception e) {
                Logger.e(TAG, "Exception while getting application name", e);
            }
        }
        return appName;
    }

    /**
     * Method to get package name
     * @param context - context
     * @return - package name
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            packageName = context.getPackageName();
            Logger.d(TAG, "package name = " + packageName);
        }
        return packageName;
    }

    /**
     * Method to get version name
     * @param context - context
     * @return - version name
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                // Can be null when the manifest sets no version name, so callers may receive null
                // here rather than "".
                versionName = packageInfo.versionName;
                Logger.d(TAG, "version name = " + versionName);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e(TAG, "", e);
            }
        }
        return versionName;
    }

    /**
     * Method to get version code
     * @param context - context
     * @return - version code
     */
    public static int getVersionCode(Context context) {
        // Returned unchanged as 0 on a null context or a failed package lookup.
        int versionCode = 0;
        if (context == null) {
            Logger.e(TAG, "", new Exception("Context must not be null"));
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
                Logger.d(TAG, "version code = " + versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.d(TAG, "", e);
            }
        }
        return versionCode;
    }
}
