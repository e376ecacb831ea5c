/*
 * Holds one recommended entry and converts it to and from a JSON object with the same field names.
 * Only the string and int fields pass through JSON. After a round trip, extra, enabled and bitmap
 * come back as null, false and null.
 */
package com.lantatix.filemanager.cache;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendItem {
	public String id, key, action, title, icon, desc, banner, pkg, extra;
	public int limitView, mustClick, delay, dismissTime;
	public boolean enabled;
	public Bitmap bitmap;

	public static RecommendItem fromJson(JSONObject json) {
		RecommendItem item = new RecommendItem();
		// optString and optInt never throw. A missing key yields an empty string or 0, so even a
		// partial object gives a complete item.
		item.id = json.optString("id");
		item.key = json.optString("key");
		item.action = json.optString("action");
		item.title = json.optString("title");
		item.icon = json.optString("icon");
		item.desc = json.optString("desc");
		item.banner = json.optString("banner");
		item.pkg = json.optString("pkg");
		item.limitView = json.optInt("limitView");
		item.mustClick = json.optInt("mustClick");
		item.delay = json.optInt("delay");
		item.dismissTime = json.optInt("dismissTime");
		return item;
	}

	JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// put with a null value leaves the key out, so a null string field reads back through
			// fromJson as an empty string.
			json.put("id", id).put("key", key).put("action", action).put("title", title)
					.put("icon", icon).put("desc", desc).put("banner", banner).put("pkg", pkg)
					.put("limitView", limitView).put("mustClick", mustClick).put("delay", delay)
					.put("dismissTime", dismissTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String toJsonString() {
		return toJson().toString();
	}
}
