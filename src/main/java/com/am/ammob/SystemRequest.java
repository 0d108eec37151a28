/*
 * Posts the JSON body {"data":["ip","country"]} to the system URL. On success it parses the
 * response and saves the country and IP values that pass their checks into ANStorage's file. Parse
 * failures and HTTP errors both go to onError, which calls retry(); once retries run out, the
 * outcome is only logged.
 */
package com.am.ammob;

import android.content.Context;
import android.util.Log;

import com.am.ammob.helper.AMHttpRequest;
import com.am.ammob.helper.JSONParser;
import com.am.ammob.helper.Storage;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemRequest extends AMHttpRequest {

	public static final String IP = "ip";
	public static final String COUNTRY = "country";
	public static final String DATA = "data";

	private String sendData;

	public SystemRequest(Context context, String url) {
		super(context, url);

		try {
			JSONObject request = new JSONObject();
			JSONArray data = new JSONArray();
			data.put(IP);
			data.put(COUNTRY);
			request.put(DATA, data);
			// If building the JSON throws, sendData stays null and that is what request() posts.
			sendData = request.toString();
		} catch (JSONException e) {
			Log.e("AMLOG-amsdk", "", e);
		}
	}

	@Override
	public void request() {
		Log.d("AMLOG-amsdk", "Send system request. URL: " + url + ", DATA: "
				+ sendData);
		sendPost(sendData);
	}

	@Override
	protected void onSuccess(String response) {
		Log.d("AMLOG-amsdk", "System response received. Response: " + response);
		try {
			new SystemParser().parse(response);
		} catch (Exception e) {
			// A bad response, such as a missing key or invalid JSON, is handled like a network
			// error and so also triggers a retry.
			onError(Error.UNKNOWN, e);
		}
	}

	@Override
	protected void onError(Error error, Exception exception) {
		Log.d("AMLOG-amsdk",
				"Couldn't fetch System response. Error: " + error
						+ ", Message: " + exception.getMessage());
		retry();
	}

	@Override
	protected void onRetryAttemptsFinished() {
		Log.d("AMLOG-amsdk", "Attempts for System request are finished.");
	}

	private class SystemParser extends JSONParser {

		public static final String IP = "ip";
		public static final String COUNTRY = "country";

		@Override
		public boolean parse(String response) throws Exception {
			Log.d("AMLOG-amsdk", "System Response = " + response);

			JSONObject jsonObject = new JSONObject(response);

			HashMap<String, Object> map = new HashMap<String, Object>();

			// get my country
			String country = jsonObject.getString(COUNTRY);
			// if have country
			if (country.length() == 2) {
				Log.d("AMLOG-amsdk", "My Country: " + country);
				map.put(ANStorage.KEY_COUNTRY, country);
			}

			// get my ip address
			String ip = jsonObject.getString(IP);
			// if have ip
			if (ip.length() != 0 && ip.contains(".")) {
				Log.d("AMLOG-amsdk", "My IP Address: " + ip);
				map.put(ANStorage.KEY_IP, ip);
			}

			// Both values are written in one putMap call. If both checks fail, the map is empty.
			Storage.putMap(SystemRequest.this.context, ANStorage.PREF_DATA, map);
			return true;
		}
	}
}
