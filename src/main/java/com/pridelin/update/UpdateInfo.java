/*
 * Holds one update record (version, force flag, URL) built from a JSON object, plus a helper that
 * reads a whole stream into one string.
 */
package com.pridelin.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateInfo implements Serializable {
	public String version;
	public boolean forceUpdate;
	public String url;

	public static UpdateInfo fromJson(JSONObject jsonObj)
			throws JSONException {
		if (jsonObj == null) {
			return null;
		}
		UpdateInfo u = new UpdateInfo();
		u.version = jsonObj.getString("version");
		// Only the exact string "1" sets the flag, and any other text gives false; a missing key
		// throws JSONException, like the other fields.
		u.forceUpdate = "1".equals(jsonObj.getString("forceupdate")) ? true : false;
		u.url = jsonObj.getString("url");
		return u;
	}

	public static String readStream(final InputStream in) throws IOException {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(
				in));
		String line;
		String result = "";
		// Line breaks are dropped, so a three-line body comes back as one joined line; the reader
		// uses the platform default charset.
		while ((line = reader.readLine()) != null) {
			result += line;
		}
		return result;
	}
}
