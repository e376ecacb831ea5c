/*
 * Posts reports to the server on one single-thread executor, so queued album and time reports run
 * one after another. Each send builds device parameters plus a signature from ImageUtils, treats a
 * status of "1000" as success and otherwise calls itself again. retryCount is shared by both send
 * methods and is reset after a success or a fifth attempt; the single worker thread keeps two
 * reports from changing it at once.
 */
package com.lantatix.filemanager.ad.sync;

import android.content.Context;
import android.text.TextUtils;

import com.lantatix.filemanager.cache.PreferenceStore;
import com.lantatix.filemanager.image.ImageUtils;
import com.lantatix.filemanager.ad.net.HttpClient;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSender {

	private ExecutorService executor;
	private Context context;
	private PreferenceStore prefs;

	/**
	 * Example: four failed posts leave it at 4; the fifth makes it 5, the check 5 < 5 fails, and
	 * it resets to 0.
	 */
	private int retryCount;

	public ReportSender(Context context) {
		this.context = context;
		prefs = PreferenceStore.getInstance(context);
		executor = Executors.newSingleThreadExecutor();
	}

	final void sendAlbumReport(String albumId, String appId) {
		HttpClient client = HttpClient.getInstance(context);
		PreferenceStore prefs = PreferenceStore.getInstance(context);

		Hashtable<String, String> params = new Hashtable<String, String>();

		params.put("did", prefs.getDeviceId());
		params.put("imei", prefs.getImei());
		
		params.put("app_id", appId);
		params.put("album_id", albumId);	
		params.put("phone", ImageUtils.getPhoneNumber(context));
		
		params.put("sign", ImageUtils.buildSignedQuery(ImageUtils.getPhoneNumber(context), prefs.getDeviceId(), prefs.getImei(), appId, albumId, "SIGN_KEY_PLACEHOLDER"));
		
		String url = "http://ads.example/mobileads.php?do=report";
		String response = client.post(url, params);

		boolean result = false;

		// Incremented before the result is known, so the first post counts as 1 and one report
		// makes at most five posts.
		retryCount++;

		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jResponse = new JSONObject(response);
				// Read with getString, which in org.json also returns a numeric status as text, so
				// both 1000 and "1000" match.
				if (jResponse.has("status")) {
					String status = jResponse.getString("status");
					if ("1000".equals(status)) {
						result = true;
						ImageUtils.traceLog("upload success --->" + response);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Retries at once by recursion with no delay, on the same executor thread.
		if (result == false && retryCount < 5) {
			ImageUtils.traceLog("upload err --->" + response);
			// 上传失败 在尝试重传
			sendAlbumReport(albumId, appId);
		} else {
			retryCount = 0;
		}

	}
	
	/**
	 * Unlike the album report, the phone number goes only into the signature, together with the
	 * app id, device id and IMEI.
	 */
	final void sendTimeReport(String appId, String type , String time) {
		HttpClient client = HttpClient.getInstance(context);
		PreferenceStore prefs = PreferenceStore.getInstance(context);

		Hashtable<String, String> params = new Hashtable<String, String>();

		params.put("did", prefs.getDeviceId());
		params.put("imei", prefs.getImei());	
		params.put("time", time);
		params.put("type", type);
		params.put("aid", appId);
		params.put("sign", ImageUtils.buildSignedParams(ImageUtils.getPhoneNumber(context), appId, prefs.getDeviceId(), prefs.getImei(), "SIGN_KEY_PLACEHOLDER"));
		
		String url = "http://ads.example/mobileads.php?do=report";
		String response = client.post(url, params);
		
		boolean result = false;

		retryCount ++;

		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jResponse = new JSONObject(response);
				if (jResponse.has("status")) {
					String status = jResponse.getString("status");
					if ("1000".equals(status)) {
						result = true;
						ImageUtils.traceLog("upload success --->" + response);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}

		// Same rule as the album report: up to five posts, with the shared counter reset
		// afterwards.
		if (result == false && retryCount < 5) {
			ImageUtils.traceLog("upload err --->" + response);
			//上传失败 在尝试重传
			sendTimeReport(appId, type, time);
		} else {
			retryCount = 0;
		}
			
	}

	/**
	 * Queued behind any running report; the caller does not wait.
	 */
	public void reportAlbumAsync(String albumId, String appId) {
		executor.execute(new ReportAlbumTask(this, albumId, appId));
	}
	
	public void reportTimeAsync(String appId, String type, String time) {
		executor.execute(new ReportTimeTask(this, appId, type, time));
	}

}
