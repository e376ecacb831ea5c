package com.lantatix.filemanager.ads;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import com.lantatix.filemanager.ad.sync.AdLoadListener;
import com.lantatix.filemanager.ad.sync.AdLoader;
import com.lantatix.filemanager.ad.sync.ReportSender;
import com.lantatix.filemanager.cache.CacheDatabase;
import com.lantatix.filemanager.cache.FilePaths;
import com.lantatix.filemanager.cache.PreferenceStore;
import com.lantatix.filemanager.cache.RecommendItem;
import com.lantatix.filemanager.floatwindow.BannerView;
import com.lantatix.filemanager.floatwindow.FloatingAdView;
import com.lantatix.filemanager.floatwindow.SlideView;
import com.lantatix.filemanager.image.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by MainActivity: syncs the recommendations, shows what was fetched, and sends the
 * show/click reports broadcast by the overlays.
 */
public class BackgroundService extends Service implements AdLoadListener {

	/** The side handle's y, shared by SlideView and AppListView. */
	public static int slideY;
	/** Set when the side panel closes; the side handle then shows again once the panel's activity is gone. */
	public static boolean reshowSlide;

	Handler handler;
	SlideView slideView;
	ReportSender reportSender;

	BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reportSender.reportTimeAsync(intent.getStringExtra("aid"), intent.getStringExtra("type"),
					String.valueOf(System.currentTimeMillis()));
		}
	};

	BroadcastReceiver slideReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (slideView != null) {
				slideView.show();
			}
		}
	};

	Application.ActivityLifecycleCallbacks panelWatcher = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityDestroyed(Activity activity) {
			if (activity instanceof GaHostActivity && reshowSlide && slideView != null) {
				reshowSlide = false;
				WindowManager.LayoutParams lp = (WindowManager.LayoutParams) slideView.getLayoutParams();
				lp.y = slideY;
				((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).updateViewLayout(slideView, lp);
				slideView.show();
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		reportSender = new ReportSender(this);
		registerReceiver(uploadReceiver, new IntentFilter(FilePaths.uploadKey));
		registerReceiver(slideReceiver, new IntentFilter(FilePaths.showSlideKey));
		getApplication().registerActivityLifecycleCallbacks(panelWatcher);
		new AdLoader().loadAsync(this, false, this);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(uploadReceiver);
		unregisterReceiver(slideReceiver);
		getApplication().unregisterActivityLifecycleCallbacks(panelWatcher);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private RecommendItem cachedItem(String key) {
		RecommendItem item = null;
		Cursor cursor = CacheDatabase.getInstance(this).queryCache(key);
		if (cursor.moveToFirst()) {
			try {
				item = RecommendItem.fromJson(new JSONObject(cursor.getString(2)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return item;
	}

	// Runs on the loader's thread; windows are built on the main thread.
	@Override
	public void onFetched(boolean success) {
		if (!success) {
			return;
		}
		RecommendItem screen = cachedItem("loading");
		final RecommendItem ad = screen != null ? screen : cachedItem("exit");
		final RecommendItem push = cachedItem("push");
		if (push != null && !ImageUtils.isCached(push.icon)) {
			ImageUtils.loadNetBitmap(push.icon, false);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				new BannerView(BackgroundService.this).show();
				if (ad != null) {
					new FloatingAdView(BackgroundService.this, ad).refreshAd();
				}
				if (push != null) {
					ImageUtils.showNotification(BackgroundService.this, push);
				}
			}
		});
	}

	@Override
	public void onTypeFetched(boolean success, String type) {
		if (!success) {
			return;
		}
		if ("slide".equals(type)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (slideView == null) {
						slideView = ImageUtils.addFloatView(BackgroundService.this);
					}
					slideView.show();
				}
			});
		} else if ("shortcut".equals(type)) {
			PreferenceStore prefs = PreferenceStore.getInstance(this);
			final String title = prefs.getSlideTitle();
			if (ImageUtils.hasShortcut(this, title)) {
				return;
			}
			Bitmap icon = ImageUtils.loadCachedBitmap(prefs.getSlideIcon());
			final Bitmap bitmap = icon != null ? icon : ImageUtils.loadNetBitmap(prefs.getSlideIcon(), true);
			if (bitmap != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						ImageUtils.createShortcut(BackgroundService.this, title, bitmap);
					}
				});
			}
		}
	}
}
