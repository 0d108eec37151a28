/*
 * Collects this app's package name, its label as resolved under an English locale, and the byte
 * count for its uid, and stores them as strings in a map built once by the constructor. The map is
 * a snapshot that print and getJSONInfo emit, so later changes show only through the getters. A
 * failure while resolving the label is logged, and construction still finishes with an empty name.
 */
package com.am.ammob.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo
{
	private Context context;

	private String appPackage;

	// name of this application
	private String appName;

	/**
	 * Filled once, at the end of the constructor, with the keys app_name, package and used_traff,
	 * and not changed afterwards.
	 */
	private Map<String, String> map;

	public AppInfo(Context context)
	{
		try
		{
			this.context = context;
			appPackage = context.getPackageName();

			PackageManager pm = context.getPackageManager();

			if (pm != null)
			{
				ApplicationInfo ai = pm.getApplicationInfo(appPackage, 0);

				// Works on a copy, so forcing the English locale leaves the context's live
				// configuration untouched.
				Configuration config = new Configuration(context.getResources().getConfiguration());
				config.locale = new Locale("en");

				Resources appResources = pm.getResourcesForApplication(appPackage);
				// A labelRes of 0 means the label is not a string resource, so only the package
				// manager's label can supply the name.
				if (appResources != null && ai.labelRes != 0)
				{
					// Resources of a configuration context of their own leave the app's locale as it is.
					appResources = context.createConfigurationContext(config).getResources();
					appName = appResources.getString(ai.labelRes);
				}

				// Covers both a label with no resource id and a resource lookup that gave an empty
				// string.
				if(appName == null || appName.length() == 0)
				{
					appName = (String)pm.getApplicationLabel(ai);
				}
			}
		}
		catch (Exception e)
		{
			Log.e("AMLOG-amsdk", "", e);
		}

		// Runs even after a caught failure, and because the getters turn null fields into "", the
		// map never holds null values.
		map = new HashMap<>();
		map.put("app_name",		getAppName());
		map.put("package",		getAppPackage());
		// Holds the count at construction time, while getTraff() returns a fresh count on each
		// call.
		map.put("used_traff",	getTraff() + "");
	}

	public String getAppName()
	{
		return appName != null ? appName : "";
	}

	public String getAppPackage()
	{
		return appPackage != null ? appPackage : "";
	}

	public long getTraff()
	{
		return getTraff(context);
	}

	/**
	 * Received plus sent bytes for this app's uid; 0 if anything throws.
	 */
	public static long getTraff(Context context)
	{
		long traff = 0;

		try
		{
			ApplicationInfo ai = context.getApplicationInfo();

			if (ai != null)
			{
				// Where per-uid counts are not available, these calls return
				// TrafficStats.UNSUPPORTED, and the two values are added together as they are.
				long nmbOfReceivedTraff = TrafficStats.getUidRxBytes(ai.uid);
				long nmbOfTransmittedTraff = TrafficStats.getUidTxBytes(ai.uid);

				traff = (nmbOfReceivedTraff + nmbOfTransmittedTraff);
			}
		}
		catch (Exception e)
		{
			Log.e("AMLOG-amsdk", "", e);
		}

		return traff;
	}

	// for debug purposes
	public void print()
	{
		for (Map.Entry<String, String> entry : map.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();

			Log.d("AMLOG-amsdk", key + ": " + value);
		}
	}

	public JSONObject getJSONInfo()
	{
		JSONObject jsonObject = new JSONObject();

		for (Map.Entry<String, String> entry : map.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();

			try
			{
				jsonObject.put(key, value);
			}
			catch (JSONException e)
			{
				Log.e("AMLOG-amsdk", "Couldn't put '" + value + "' to '" + key + "'", e);
			}
		}

		return jsonObject;
	}
}
