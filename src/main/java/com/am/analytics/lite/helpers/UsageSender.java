/*
 * Sends one usage report for a running Service. request asks GeoInfo for a location update, and
 * either callback calls makeJsonAndSend to build the body and POST it through a Volley queue. The
 * body carries the app id, usage time, SDK version and the three nested objects from
 * JsonInfoHelper. When the location update fails, null is passed as the location. After one
 * response, the listeners stop this instance's queue and the Service.
 */
package com.am.analytics.lite.helpers;

import android.app.Service;
import android.location.Location;

import com.am.amutils.Logger;
import com.am.amutils.info.GeoInfo;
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

public class UsageSender {

    private final String TAG = "AMLOG-anlite-us";

    public static final String APP_ID = "app_id";
    public static final String TIME_ON = "time_on";
    public static final String DEVICE_INFO = "device_info";
    public static final String GEO_INFO = "geo_info";
    public static final String APP_INFO = "app_info";
    public static final String SDK = "sdk";

    private String url;

    private RequestQueue requestQueue;

    private Service service;
    private String appId;
    private int usageTime;

    public UsageSender(Service service, int usageTime, String url, String appId) throws Exception {
        // Instantiate the RequestQueue.
        requestQueue = Volley.newRequestQueue(service, -1);
        this.appId = appId;
        this.service = service;
        this.usageTime = usageTime;
        this.url = url;
    }

    public void request() {
        Logger.d(TAG, "Starting usage request...");
        try {
            // If this call throws right away, nothing is sent and the Service is not stopped.
            GeoInfo.updateLocationData(service, new GeoInfo.Callback() {
                @Override
                public void onLocationDataUpdated(Location data) {
                    // makeJsonAndSend calls JsonInfoHelper.getDeviceInfo, which blocks waiting on
                    // the main looper, so these callbacks must not run on the main thread.
                    makeJsonAndSend(service, data);
                    Logger.d(TAG, "Current thread name = " + Thread.currentThread().getName());
                }

                @Override
                public void onErrorOccurred(Exception e) {
                    Logger.d(TAG, "Current thread name = " + Thread.currentThread().getName());
                    Logger.e(TAG, "Error occurred while updating data location: " + e);
                    Logger.e(TAG, "Sending data without GeoInfo!");
                    makeJsonAndSend(service, null);
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, "Error occurred while execute GeoInfo.updateLocationData(..): ");
        }
    }

    /**
     * The listeners are built on each call and capture the Service passed in, not the field.
     */
    private void makeJsonAndSend(final Service service, final Location geoLocation) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.i(TAG, "Success send usage statistic");
                requestQueue.stop();
                service.stopSelf();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.i(TAG, "Error while send usage statistics", error);
                requestQueue.stop();
                service.stopSelf();
            }
        };

        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put(APP_ID, appId);
            jsonBody.put(TIME_ON, usageTime);
            jsonBody.put(SDK, "3.3.0");
            jsonBody.put(DEVICE_INFO, JsonInfoHelper.getDeviceInfo(service));
            jsonBody.put(GEO_INFO, JsonInfoHelper.getGeoInfo(service, geoLocation));
            jsonBody.put(APP_INFO, JsonInfoHelper.getAppInfo(service));

            // Same status handling as the install request: 200 gives an empty object to listener,
            // and any other status becomes a ParseError.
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

            // 30 s timeout with three retries; the error listener runs only when all of them fail.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Logger.d(TAG, "Send usages. URL: " + url + ", DATA: " + jsonBody.toString());
            requestQueue.add(postRequest);
        } catch (JSONException e) {
            Logger.e(TAG, "Exception in JSON: ", e);
        }
    }
}
