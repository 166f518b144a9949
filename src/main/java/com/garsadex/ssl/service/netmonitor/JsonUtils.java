package com.garsadex.ssl.service.netmonitor;

import android.text.TextUtils;

import com.garsadex.ssl.service.utils.logger.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	private static final String TAG = "JsonUtils";

	/**
	 * Parses the content and returns the string value of the key.
	 *
	 * @param content - String of the JSON content you want to parse.
	 * @param key - The key of the JSON object, whose value(String) you want to get.
	 * @param def - The default value.
	 *
	 * @return String of the JSON object value. If error occurs, return the default value(String)
	 */
	public static String getString(String content, String key, String def) {
		// Empty content returns def without parsing; malformed JSON is logged and also returns
		// def.
		if (!TextUtils.isEmpty(content) && key != null) {
			try {
				JSONObject jObject = new JSONObject(content);
				def = getString(jObject, key, def);

			} catch (JSONException e) {
				Log.error(TAG, "Error,", e);
			}
		}

		return def;
	}

	/**
	 * @param object - JSONObject
	 * @param key - The key of the JSON object, whose value(String) you want to get.
	 * @param def - The default value.
	 *
	 * @return String of the JSON object value. If error occurs, return the default value(String)
	 */
	public static String getString(JSONObject object, String key, String def) {
		if (object != null && !TextUtils.isEmpty(key)) {
			try {
				// A missing key keeps def; a non-string value such as a number comes back in its
				// string form.
				def = object.getString(key);
			} catch (JSONException e) {
				Log.error(TAG, "Error,", e);
			}
		}

		return def;
	}

	public static JSONObject getJSONObject(String content, String key) {
		JSONObject result = null;

		// Empty content or unparsable JSON gives null, the same as a missing key.
		if (!TextUtils.isEmpty(content) && key != null) {
			try {
				JSONObject jObject = new JSONObject(content);
				result = getJSONObject(jObject, key);
			} catch (JSONException e) {
				Log.error(TAG, "Error,", e);
			}
		}
		return result;
	}

	/**
	 * @param object - JSONObject
	 * @param key - The key of the JSON object, whose value(JSONObject) you want to get.
	 *
	 * @return JSONObject value. If error occurs, return null.
	 */
	public static JSONObject getJSONObject(JSONObject object, String key) {
		JSONObject result = null;

		// Null is returned when the key is absent or its value is not a JSON object.
		if (object != null && !TextUtils.isEmpty(key)) {
			try {
				result = object.getJSONObject(key);
			} catch (JSONException e) {
				Log.error(TAG, "Error,", e);
			}
		}
		return result;
	}
}
