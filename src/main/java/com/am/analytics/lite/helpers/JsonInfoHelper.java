/*
 * Builds the three nested JSON objects that UsageSender adds to its usage report: app identity,
 * device details and location. Each builder catches its own exceptions and returns the fields
 * added before a failure, so the object may be partial. getDeviceInfo must not be called on the
 * main thread. It posts the WebView user-agent lookup to the main looper and blocks on a semaphore
 * until that runnable releases it, so a call from the main thread would wait forever.
 */
package com.am.analytics.lite.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.am.amutils.info.AppInfo;
import com.am.amutils.info.DeviceInfo;
import com.am.amutils.info.GeoInfo;

import java.io.IOException;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonInfoHelper {

    static JSONObject getAppInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_name", AppInfo.getAppName(context));
            jsonObject.put("package", AppInfo.getPackageName(context));
            jsonObject.put("version", AppInfo.getVersionName(context));
        } catch (JSONException e) {
            Log.e("AMLOG-anlite", "", e);
        }
        return jsonObject;
    }

    static JSONObject getDeviceInfo(final Context context) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uniq_id", DeviceInfo.getAndroidId(context));
            // Starts with zero permits, so acquire below blocks until the posted runnable
            // releases. Both branches release, so a JSONException from put still unblocks the
            // caller.
            final Semaphore semaphore = new Semaphore(0);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        jsonObject.put("user_agent", DeviceInfo.getWebViewUA(context));
                        semaphore.release();
                    } catch (JSONException e) {
                        Log.e("AMLOG-anlite", "", e);
                        semaphore.release();
                    }
                }
            });
            try {
                semaphore.acquire();
                // getString throws when the key is absent. Together with the empty check, that
                // means any missing or empty WebView value falls back to the system user agent.
                String userAgent = jsonObject.getString("user_agent");
                if (userAgent == null || userAgent.equals("")) {
                    throw new Exception("error while getting webview user agent string");
                }
            } catch (Exception e) {
                Log.e("AMLOG-anlite", "", e);
                jsonObject.put("user_agent", DeviceInfo.getSystemUserAgent());
            }
            jsonObject.put("model", DeviceInfo.getDeviceModel());
            jsonObject.put("manufacture", DeviceInfo.getDeviceManufacture());
            jsonObject.put("os", "Android");
            jsonObject.put("os_version", DeviceInfo.getDeviceOsVersion());
            jsonObject.put("locale", DeviceInfo.getDefaultLocale());
            jsonObject.put("timezone_offset", DeviceInfo.getDeviceTimeZoneOffset());
            jsonObject.put("timezone_id", DeviceInfo.getDeviceTimeZoneId());
            // Seconds since the epoch as a string, for example 1700000123456 ms becomes
            // "1700000123".
            jsonObject.put("system_time", String.valueOf(System.currentTimeMillis() / 1000));
            jsonObject.put("carrier_name", DeviceInfo.getCarrierName(context));
            jsonObject.put("connection_type", DeviceInfo.getConnectionType(context));
            jsonObject.put("orientation", DeviceInfo.getOrientation(context));
            jsonObject.put("type", getDeviceType(context));
            jsonObject.put("gaid", DeviceInfo.getAdvertisingId(context));
        } catch (Exception e) {
            Log.e("AMLOG-anlite", "JSONException", e);
        }
        return jsonObject;
    }

    static JSONObject getGeoInfo(Context context, Location geoLocation) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A reading of exactly 0.0 is sent as an empty string, so a real latitude or longitude
            // of zero is reported as unknown.
            jsonObject.put("latitude", GeoInfo.getLatitude(geoLocation) != 0.0 ? "" + GeoInfo.getLatitude(geoLocation) : "");
            jsonObject.put("longitude", GeoInfo.getLongitude(geoLocation) != 0.0 ? "" + GeoInfo.getLongitude(geoLocation) : "");
            jsonObject.put("accuracy", GeoInfo.getAccuracy(geoLocation) != 0.0f ? "" + GeoInfo.getAccuracy(geoLocation) : "");
            String countryCode = "";
            String countryName = "";
            // If the lookup throws IOException, both values stay empty, except that a code already
            // read is kept when only the name lookup fails.
            try {
                countryCode = GeoInfo.getCountryCode(context, geoLocation);
                countryName = GeoInfo.getCountryName(context, geoLocation);
            } catch (IOException e) {
                Log.e("AMLOG-anlite", "", e);
            }
            jsonObject.put("country_code", countryCode);
            jsonObject.put("country_name", countryName);
        } catch (JSONException e) {
            Log.e("AMLOG-anlite", "", e);
        }
        return jsonObject;
    }

    private static int getDeviceType(Context context) {
        // 1 for tablet, 0 otherwise.
        return isTablet(context) ? 1 : 0;
    }

    private static boolean isTablet(Context context) {
        // Compares the screen-size bits of screenLayout: LARGE and XLARGE count as tablet, while
        // SMALL, NORMAL and UNDEFINED do not.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }
}
