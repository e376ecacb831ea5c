/*
 * Runs one ad refresh cycle on a worker thread, gated by a daily throttle kept in PreferenceStore.
 * It gives up if the last fetch failed less than a day ago, and it resets the off-Wi-Fi request
 * counter once a full day has passed. It then asks the owning AdLoader for the main data. Unless
 * preloading, it also loads the slide album ("0") before downloading uncached images and the
 * shortcut album ("1") after, reporting each result to the optional listener.
 */
package com.lantatix.filemanager.ad.sync;

import android.content.Context;
import android.text.format.DateUtils;

import com.lantatix.filemanager.cache.PreferenceStore;
import com.lantatix.filemanager.image.ImageUtils;
import com.lantatix.filemanager.ad.net.HttpClient;

class AdFetchTask implements Runnable {
	/**
	 * When true, only the main data is fetched; both album loads and their onTypeFetched callbacks
	 * are skipped.
	 */
	final boolean preload;
	final AdLoadListener listener;
	final AdLoader owner;
	final Context context;

	AdFetchTask(AdLoader owner, Context context, boolean load,
			AdLoadListener listener) {
		this.owner = owner;
		this.preload = load;
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void run() {
		// Example: a failure flagged two hours ago gives an elapsed time under DAY_IN_MILLIS with
		// isLoadRequested true, so run returns without any network call.
		if (System.currentTimeMillis()
				- PreferenceStore.getInstance(context).getLastReloadTime() < DateUtils.DAY_IN_MILLIS
				&& PreferenceStore.getInstance(context).isLoadRequested()) {
			// 上次请求失败且距今不足一天，不再请求
			return;
		}

		// Counts from markLastReloadTime, which every attempt refreshes, so the counter only
		// restarts after a full day with no attempts.
		if (System.currentTimeMillis()
				- PreferenceStore.getInstance(context).getLastReloadTime() >= DateUtils.DAY_IN_MILLIS) {// 请求已经超过限制的时间
																							// 重置请求次数
			PreferenceStore.getInstance(context).resetRequestCount();
		}

		boolean savetoDb = false;
		// 如果是在wifi环境下才开始加载数据
		// 在非wifi环境下只有请求次数不超过两次的情况下才请求数据
		if (HttpClient.isWifiConnected(context)
				|| PreferenceStore.getInstance(context).getRequestCount() <= 2) {
			savetoDb = owner.fetchData(context, preload);
			if (!savetoDb) {
				// 获取数据失败 就明天在尝试
				PreferenceStore.getInstance(context).setLoadRequested(true);
			} else {
				PreferenceStore.getInstance(context).setLoadRequested(false);
			}

			// Stamped on every attempt, success or failure; both throttle checks above measure
			// from this time.
			PreferenceStore.getInstance(context).markLastReloadTime();

			if (listener != null) {
				listener.onFetched(savetoDb);
			}

			boolean refreshed ;
			if (!preload) {
				refreshed = owner.loadType(context, "0");
				if (listener != null) {
					listener.onTypeFetched(refreshed, "slide");
				}
			}

			// imageUrls is the loader's shared list filled while parsing; nothing here clears it,
			// so earlier URLs are revisited and skipped by isCached, and the shortcut icon queued
			// by the later type-"1" load waits for the next run's loop.
			int length = owner.imageUrls.size();
			// 下载尚未缓存的图片
			for (int i = 0; i < length; i++) {
				String path = owner.imageUrls.get(i);

				if (!ImageUtils.isCached(path)) {
					ImageUtils.loadNetBitmap(path, false);
				}
			}

			if (!preload) {
				refreshed = owner.loadType(context, "1");
				if (listener != null) {
					listener.onTypeFetched(refreshed, "shortcut");
				}
			}
		}
	}
}
