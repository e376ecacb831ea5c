/*
 * Wraps one private SharedPreferences file behind a singleton tied to the application context,
 * plus a few live device lookups. Every setter writes with commit, so the value is on disk before
 * it returns. When a key was never written, getters fall back to 0, false or an empty string,
 * except notify_first, which falls back to true. Screen size is never stored; it is read from the
 * current display metrics on each call.
 */
package com.lantatix.filemanager.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class PreferenceStore {
	private static PreferenceStore instance;
	private final Context context;
	private final SharedPreferences sp;

	private PreferenceStore(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("recommend", Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceStore getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new PreferenceStore(app);
		}
		return instance;
	}

	public long getLastReloadTime() {
		return sp.getLong("last_reload_time", 0);
	}

	public void markLastReloadTime() {
		sp.edit().putLong("last_reload_time", System.currentTimeMillis()).commit();
	}

	public boolean isLoadRequested() {
		return sp.getBoolean("load_requested", false);
	}

	public void setLoadRequested(boolean requested) {
		sp.edit().putBoolean("load_requested", requested).commit();
	}

	public int getRequestCount() {
		return sp.getInt("request_count", 0);
	}

	public void resetRequestCount() {
		sp.edit().putInt("request_count", 0).commit();
	}

	public void incrementRequestCount() {
		// The count falls back to 0 when the key is absent, so the first call stores 1.
		sp.edit().putInt("request_count", getRequestCount() + 1).commit();
	}

	public String getDeviceId() {
		// ANDROID_ID can come back null; callers always get a string, which is empty in that case.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public String getImei() {
		String imei = null;
		try {
			// Reading the telephony device id needs a permission; without it the SecurityException
			// is printed and an empty string is returned.
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return imei == null ? "" : imei;
	}

	public boolean isNotifyFirst() {
		// This class has no setter for notify_first, so it reads true until some other writer
		// stores the key.
		return sp.getBoolean("notify_first", true);
	}

	public String getScreenMt() {
		return sp.getString("screen_mt", "");
	}

	public void setScreenMt(String mt) {
		sp.edit().putString("screen_mt", mt).commit();
	}

	public String getScreenAi() {
		return sp.getString("screen_ai", "");
	}

	public void setScreenAi(String ai) {
		sp.edit().putString("screen_ai", ai).commit();
	}

	public String getSlideMt() {
		return sp.getString("slide_mt", "");
	}

	public void setSlideMt(String mt) {
		sp.edit().putString("slide_mt", mt).commit();
	}

	public String getSlideAi() {
		return sp.getString("slide_ai", "");
	}

	public void setSlideAi(String ai) {
		sp.edit().putString("slide_ai", ai).commit();
	}

	public String getSlideTitle() {
		return sp.getString("slide_title", "");
	}

	public void setSlideTitle(String title) {
		sp.edit().putString("slide_title", title).commit();
	}

	public String getSlideIcon() {
		return sp.getString("slide_icon", "");
	}

	public void setSlideIcon(String icon) {
		sp.edit().putString("slide_icon", icon).commit();
	}

	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public int getFailCount() {
		// Returns 0 when the key is absent; this class never writes fail_count.
		return sp.getInt("fail_count", 0);
	}
}
