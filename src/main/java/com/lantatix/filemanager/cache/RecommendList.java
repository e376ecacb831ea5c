/*
 * Serializes a labelled list of RecommendItem objects as an object with label and items, and reads
 * one back. loadFromJsonString appends to the current items instead of replacing them.
 */
package com.lantatix.filemanager.cache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecommendList {
	public String label;
	public ArrayList items = new ArrayList();
	public Map packageIndex = new HashMap();

	public String toJsonString() {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		for (int i = 0; i < items.size(); i++) {
			array.put(((RecommendItem) items.get(i)).toJson());
		}
		try {
			json.put("label", label).put("items", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public void loadFromJsonString(String string) {
		try {
			JSONObject json = new JSONObject(string);
			label = json.optString("label");
			JSONArray array = json.getJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				RecommendItem item = RecommendItem.fromJson(array.getJSONObject(i));
				// The index is taken before add, so it is the item's own position; for a repeated
				// pkg the later position wins.
				packageIndex.put(item.pkg, items.size());
				items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
