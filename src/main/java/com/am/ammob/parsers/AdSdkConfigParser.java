/*
 * Loads the SDK's endpoint URLs once. The first getInstance reads and parses the asset under the
 * class lock and caches the parser; later calls return the cache. A failure wraps its cause in
 * AdSdkConfigException and leaves the cache empty, so the next call tries again.
 */
package com.am.ammob.parsers;

import android.content.Context;

import com.am.amutils.AssetsUtils;
import com.am.ammob.helper.JSONParser;

import org.json.JSONObject;

/**
 * Endpoint URLs of the SDK, read once from the library's asset am_sdk_config.json.
 */
public class AdSdkConfigParser extends JSONParser {

	public static final String FILE_NAME = "am_sdk_config.json";

	private static AdSdkConfigParser instance;

	private String adUrl;
	private String systemUrl;
	private String reqUrl;
	private String impUrl;
	private String clickUrl;
	private String cbUrl;
	private String updUrl;

	public static synchronized AdSdkConfigParser getInstance(Context context) throws AdSdkConfigException {
		if (instance == null) {
			AdSdkConfigParser parser = new AdSdkConfigParser();
			try {
				parser.parse(AssetsUtils.getAllFileData(context, FILE_NAME));
			} catch (Exception e) {
				throw new AdSdkConfigException("Couldn't read " + FILE_NAME, e);
			}
			// Assigned only after parse succeeds, so a half-filled parser is never cached.
			instance = parser;
		}
		return instance;
	}

	@Override
	protected boolean parse(String json) throws Exception {
		// Text that is not a JSON object throws here, and getInstance turns that into
		// AdSdkConfigException.
		JSONObject config = new JSONObject(json);
		adUrl = getString(config, "adUrl");
		systemUrl = getString(config, "systemUrl");
		reqUrl = getString(config, "reqUrl");
		impUrl = getString(config, "impUrl");
		clickUrl = getString(config, "clickUrl");
		cbUrl = getString(config, "cbUrl");
		updUrl = getString(config, "updUrl");
		// True whenever nothing threw; getInstance ignores the value.
		return true;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public String getSystemUrl() {
		return systemUrl;
	}

	public String getReqUrl() {
		return reqUrl;
	}

	public String getImpUrl() {
		return impUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getCbUrl() {
		return cbUrl;
	}

	public String getUpdUrl() {
		return updUrl;
	}
}
