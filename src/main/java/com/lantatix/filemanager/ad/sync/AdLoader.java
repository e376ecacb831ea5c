/*
 * Fetches ad data and album lists from one server endpoint and stores them in CacheDatabase.
 * fetchData pulls the main set, and saveData writes each item under its own key, except "float"
 * items, which are grouped into one list. loadType pulls an album by type, and handleResponse
 * stores it, using modify times in PreferenceStore to skip unchanged albums. Parsing queues image
 * URLs for AdFetchTask to download, and every database write runs inside a transaction that
 * finally always closes.
 */
package com.lantatix.filemanager.ad.sync;

import android.content.Context;
import android.text.TextUtils;

import com.lantatix.filemanager.cache.CacheDatabase;
import com.lantatix.filemanager.cache.PreferenceStore;
import com.lantatix.filemanager.cache.RecommendItem;
import com.lantatix.filemanager.cache.RecommendList;
import com.lantatix.filemanager.image.ImageUtils;
import com.lantatix.filemanager.ad.net.HttpClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader {

	/**
	 * Filled by parseAd and by the type-"1" branch of handleResponse; read by AdFetchTask after
	 * the slide album loads.
	 */
	ArrayList<String> imageUrls = new ArrayList<String>();

	private RecommendItem parseAd(JSONObject json) {
		RecommendItem item = RecommendItem.fromJson(json);
		// Only these two keys queue images; an item with both an icon and a banner adds two URLs,
		// and empty ones add nothing.
		if ("loading".equals(item.key) || "push".equals(item.key)) {
			if (!TextUtils.isEmpty(item.icon)){
				imageUrls.add(item.icon);
			}
			
			if (!TextUtils.isEmpty(item.banner)){
				imageUrls.add(item.banner);
			}
		}
		return item;
	}

	/**
	 * Returns whether usable album data exists afterwards: true after a fresh save, false after a
	 * delete, otherwise whether the album's cache entry already exists.
	 */
	private boolean handleResponse(Context context, String response, String type) {
		CacheDatabase db = CacheDatabase.getInstance(context);
		try {

			// Opened before parsing so that every return path, including the early ones, reaches
			// endTransaction in finally; only paths that call setTransactionSuccessful keep their
			// writes.
			db.beginTransaction();
			JSONObject jResponse = new JSONObject(response);
			if (jResponse.has("status") && jResponse.getInt("status") == 1000) {
				String key = jResponse.getString("key");
				String albumId = jResponse.getString("album_id");
				String modiTime = jResponse.getString("modify_time");

				PreferenceStore prefs = PreferenceStore
						.getInstance(context);

				// Type "1" keeps its modify time in the screen preferences and also records title
				// and icon; every other type uses the slide preferences.
				if ("1".equals(type)) {
					// Example: a stored screen modify time equal to the response's means nothing
					// is rewritten, and the result is only whether the album's key is already
					// cached.
					if (prefs.getScreenMt().equals(modiTime)) {// 防止重复请求
						return db.contains(key);
					}
					prefs.setSlideTitle(jResponse.getString("title"));
					prefs.setSlideIcon(jResponse.getString("icon"));

					prefs.setScreenAi(albumId);
					prefs.setScreenMt(modiTime);
					imageUrls.add(jResponse.getString("icon"));
				} else {
					if (prefs.getSlideMt().equals(modiTime)) {// 防止重复请求
						return db.contains(key);
					}

					ImageUtils.startBackgroundTask(false);
					prefs.setSlideAi(albumId);
					prefs.setSlideMt(modiTime);
				}

				if (jResponse.has("data")) {
					// The old entries for this key are marked stale first; if no item parses, no
					// new list is saved, but the stale mark is still committed.
					db.markStale(key);
					RecommendList list = new RecommendList();
					list.label = key;
					JSONArray jadvers = jResponse.getJSONArray("data");

					int length = jadvers.length();
					for (int i = 0; i < length; i++) {
						JSONObject jadver = jadvers.getJSONObject(i);
						RecommendItem item = parseAd(jadver);
						if (item != null) {
							list.items.add(item);
						}
					}
					if (list.items.size() > 0) {
						db.saveCache(list.label, list.toJsonString(),
								System.currentTimeMillis());
					}
				} else {
					
					// A success status without data removes the cached album for the type and
					// reports false.
					String cachekey = "";
					if ("1".equals(type)) {
						cachekey = "shortcut";
					} else if ("0".equals(type)) {
						cachekey = "slide";
					}

					db.deleteCache(cachekey);
					db.setTransactionSuccessful();
					return false;
				}
				db.setTransactionSuccessful();
				return true;
			} else {
			
				
				// A non-success status falls back to whether the album is already cached; a type
				// other than "0" or "1" gives false.
				String cachekey = "";
				if ("1".equals(type)) {
					cachekey = "shortcut";
				} else if ("0".equals(type)) {
					cachekey = "slide";
				}else {
					return false;
				}

				return db.contains(cachekey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			
			
			String cachekey = "";
			if ("1".equals(type)) {
				cachekey = "shortcut";
			} else if ("0".equals(type)) {
				cachekey = "slide";
			}else {
				return false;
			}

			return db.contains(cachekey);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns false for an empty response; otherwise the result of saveData.
	 */
	boolean fetchData(Context context, boolean load) {
		HttpClient client = HttpClient.getInstance(context);
		PreferenceStore prefs = PreferenceStore.getInstance(context);

		Hashtable<String, String> p = new Hashtable<String, String>();

		p.put("do", "data");
		p.put("did", prefs.getDeviceId());
		
		if (HttpClient.isWifiConnected(context)) {
			p.put("net_mode", "wifi"); 
		} else {
			// Each off-Wi-Fi call bumps the counter that AdFetchTask checks; on Wi-Fi only the
			// net_mode parameter is added.
			PreferenceStore.getInstance(context).incrementRequestCount();
		}
		
		p.put("needFloat", String.valueOf(prefs.isNotifyFirst()));
		p.put("imei", prefs.getImei());
		p.put("phone", ImageUtils.getPhoneNumber(context));

		String url = "http://ads.example/mobileads.php?";
		String response = client.get(url, p);
		
		ImageUtils.traceLog("get data result--->" + response);
		if (TextUtils.isEmpty(response)) {
			return false;
		} else {
			return saveData(context, response);
		}

	}

	/**
	 * Status 1000 counts as success even when there is no data array; any other status or bad JSON
	 * returns false and commits nothing.
	 */
	private boolean saveData(Context context, String response) {
		CacheDatabase db = CacheDatabase.getInstance(context);
		try {
			db.beginTransaction();
			JSONObject jResponse = new JSONObject(response);
			if (jResponse.has("status") && jResponse.getInt("status") == 1000) {
				if (jResponse.has("data")) {
					// Called once, before any item is written, and only when a data array is
					// present.
					db.resetFlags();
					RecommendList floatData = new RecommendList();
					JSONArray jarray = jResponse.getJSONArray("data");

					int length = jarray.length();
					for (int i = 0; i < length; i++) {
						JSONObject jbanner = jarray.getJSONObject(i);
						RecommendItem item = parseAd(jbanner);
						if (item != null) {

							// All "float" items are gathered into one list saved under that key,
							// while every other item is saved on its own under its key.
							if ("float".equals(item.key)) {
								floatData.label = item.key;
								floatData.items.add(item);
							} else {
								db.saveCache(item.key, item.toJsonString(),
										System.currentTimeMillis());
							}
						}
					}

					if (floatData.items.size() > 0) {
						db.saveCache(floatData.label, floatData.toJsonString(),
								System.currentTimeMillis());
					}
				}
				db.setTransactionSuccessful();
				return true;
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Each call makes a fresh single-thread executor for one AdFetchTask; shutdown still lets that
	 * task run and then frees the thread, so separate calls can run at the same time.
	 */
	public void loadAsync(final Context context, final boolean load,
			final AdLoadListener listener) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new AdFetchTask(this, context, load, listener));
		executor.shutdown();
	}

	/**
	 * Type "0" is the slide album and "1" the shortcut album; an empty response falls back to
	 * whether that album is cached.
	 */
	public boolean loadType(Context context, String type) {
		HttpClient client = HttpClient.getInstance(context);
		PreferenceStore prefs = PreferenceStore.getInstance(context);

		Hashtable<String, String> params = new Hashtable<String, String>();

		params.put("do", "GetAlbum");
		params.put("did", prefs.getDeviceId());
		params.put("type", type);
		params.put("phone", ImageUtils.getPhoneNumber(context));
		params.put("imei", prefs.getImei());
	
		String url = "http://ads.example/mobileads.php?";
		String response = client.get(url, params);
		
		ImageUtils.traceLog("get data result--type->" + type +" ;" + response);
		if (TextUtils.isEmpty(response)) {
			
			String cachekey = "";
			if ("1".equals(type)) {
				cachekey = "shortcut";
			} else if ("0".equals(type)) {
				cachekey = "slide";
			}else {
				return false;
			}
			CacheDatabase db = CacheDatabase.getInstance(context);

			return db.contains(cachekey);
		} else {
			return handleResponse(context, response, type);
		}
	}
}
