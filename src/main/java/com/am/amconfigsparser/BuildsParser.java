package com.am.amconfigsparser;

import android.content.Context;

import com.am.amutils.AssetsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app's build settings from its asset am_builds.txt, a JSON object such as
 * {"innerID": "..."}.
 */
public class BuildsParser {

	public static final String FILE_NAME = "am_builds.txt";
	public static final String INNER_ID = "innerID";

	/**
	 * Set only after a successful parse. A failure leaves it null, so the next call reads the
	 * asset again.
	 */
	private static BuildsParser instance;

	private final String innerId;

	private BuildsParser(JSONObject builds) {
		innerId = builds.optString(INNER_ID);
	}

	/**
	 * Throws when the file is missing or is not a JSON object.
	 */
	public static synchronized BuildsParser getInstance(Context context) throws JSONException {
		if (instance == null) {
			instance = new BuildsParser(new JSONObject(AssetsUtils.getAllFileData(context, FILE_NAME)));
		}
		// Later callers get this instance whatever context they pass.
		return instance;
	}

	/**
	 * "" when the file has no innerID field.
	 */
	public String getInnerId() {
		return innerId;
	}
}
