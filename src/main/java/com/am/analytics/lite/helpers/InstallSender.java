/*
 * Reports an app install a single time. checkFirstLaunch reads the first-launch flag from shared
 * preferences and, while it is still true, schedules the AnalyticsLite service one second later,
 * passing the URL and app id as extras. request POSTs the app id, Android ID and SDK version
 * through a Volley queue tied to the Service given to the constructor. Only the success listener
 * sets the flag to false, so a failed send leaves it true and the next checkFirstLaunch schedules
 * another try. Both listeners stop the queue and the Service once a result arrives.
 */
package com.am.analytics.lite.helpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.am.amutils.Logger;
import com.am.amutils.info.DeviceInfo;
import com.am.analytics.lite.AnalyticsLite;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallSender {
    private static final String TAG = "AMLOG-anlite-is";

    private static final String UNIQ_ID = "uniq_id";
    private static final String SDK = "sdk";
    private static final String APP_ID = "app_id";

    private String url;

    private final RequestQueue requestQueue;

    private Service service;
    private String appId;

    public InstallSender(Service service, String url, String appId) {
        // Instantiate the RequestQueue.
        requestQueue = Volley.newRequestQueue(service, -1);
        this.url = url;
        this.service = service;
        this.appId = appId;
    }

    public static void checkFirstLaunch(Activity context, String url, String appId) {
        // Get from the SharedPreferences
        SharedPreferences settings = context.getSharedPreferences(AnalyticsLite.PREF_INSTALL, Context.MODE_MULTI_PROCESS);
        // Defaults to true, so a missing key (never sent, or wiped) counts as a first launch.
        boolean isFirstLaunch = settings.getBoolean(AnalyticsLite.KEY_FIRST_LAUNCH, true);

        Logger.d(TAG, "First launch key is " + isFirstLaunch);

        if(isFirstLaunch){
            Intent i = new Intent(context, AnalyticsLite.class);
            i.putExtra(AnalyticsLite.INSTALL_URL, url);
            i.putExtra(AnalyticsLite.APP_ID, appId);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras. Because of that, calling this again replaces the pending alarm instead of
            // adding a second one.
            PendingIntent installPendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC is a non-wakeup alarm, so a sleeping device runs the service only once it next
            // wakes.
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, installPendingIntent);
        }
    }

    public void request() {
        Logger.d(TAG, "Starting install request...");

        try {
            JSONObject jsonBody = new JSONObject();

            jsonBody.put(APP_ID, appId);
            jsonBody.put(UNIQ_ID, DeviceInfo.getAndroidId(service));
            jsonBody.put(SDK, "3.3.0");

            Logger.d(TAG, "Send Install statistics. URL: " + url + ", DATA: " + jsonBody.toString());

            // The response body is ignored. A 200 delivers an empty JSONObject to listener, while
            // any other status, for example 204 or 500, becomes a ParseError sent to
            // errorListener.
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, listener, errorListener){
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    Response<JSONObject> rsp;
                    if (response.statusCode == HttpURLConnection.HTTP_OK) {
                        try {
                            rsp = Response.success(new JSONObject("{}"), HttpHeaderParser.parseCacheHeaders(response));
                        } catch (JSONException je) {
                            rsp = Response.error(new ParseError(je));
                        }
                    } else {
                        rsp = Response.error(new ParseError(new Exception("status code= " + response.statusCode)));
                    }
                    return rsp;
                }
            };

            // 30 s timeout, three retries and the default backoff multiplier; errorListener runs
            // only after the retries are used up.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            Logger.d(TAG, "Send install. URL: " + url + ", DATA: " + jsonBody.toString());
            requestQueue.add(postRequest);
        } catch (Exception e) {
            Logger.e(TAG, "Can't sent Install statistics");
        }
    }

    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Logger.d(TAG, " *** SUCCESSFULLY SEND INSTALL STATISTIC. *** ");
            Logger.d(TAG, "Put install flag in shared preferences");
            // Clearing the flag only here ties "already sent" to a 200 response.
            SharedPreferences settings = service.getSharedPreferences(AnalyticsLite.PREF_INSTALL, Context.MODE_MULTI_PROCESS);
            settings.edit().putBoolean(AnalyticsLite.KEY_FIRST_LAUNCH, false).apply();
            try {
                requestQueue.stop();
                service.stopSelf();
            } catch (Exception e) {
                Logger.e(TAG, "Install.java", e);
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.i(TAG, "Error while sending Install statistics.", error);
            try {
                requestQueue.stop();
                service.stopSelf();
            } catch (Exception e) {
                Logger.e(TAG, "Install.java", e);
            }
        }
    };

    /**
     * Stops only the Service, not the queue, unlike the two listeners.
     */
    protected void onRetryAttemptsFinished() {
        Logger.w(TAG, "Attempts for Install request are finished.");
        try {
            service.stopSelf();
        } catch (Exception e) {
            Logger.e(TAG, "Install.java", e);
        }
    }
}
