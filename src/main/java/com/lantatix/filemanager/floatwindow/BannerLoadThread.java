/*
 * Loads the banner data in the background. It reads the cached "float" recommendation list,
 * downloads any banner image not yet cached, and posts the items to BannerView's handler as 1001.
 * If the stored fail count exceeds the first item's limitView, it posts 1003 to hide the banner
 * and stops. With no cursor or no row, nothing is posted.
 */
package com.lantatix.filemanager.floatwindow;

import android.database.Cursor;

import com.lantatix.filemanager.cache.CacheDatabase;
import com.lantatix.filemanager.cache.PreferenceStore;
import com.lantatix.filemanager.cache.RecommendItem;
import com.lantatix.filemanager.cache.RecommendList;
import com.lantatix.filemanager.image.ImageUtils;

class BannerLoadThread extends Thread {
	

	final BannerView banner;

	BannerLoadThread(BannerView view) {
		banner = view;
	}

	@Override
	public void run() {
		Cursor cursor = CacheDatabase.getInstance(banner.context).queryCache(
				"float");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				RecommendList list = new RecommendList();
				String string = cursor.getString(2);
				list.loadFromJsonString(string);
				int size = list.items.size();

				for (int i = 0; i < size; i++) {
					// The fail count is re-read on every pass but always compared with the first
					// item's limit, so the check can stop the load before any image downloads.
					int failCount=PreferenceStore.getInstance(banner.context).getFailCount();
					// past the view limit the banner is hidden instead of shown
					if(failCount>((RecommendItem) list.items.get(0)).limitView){
						banner.handler.sendEmptyMessage(1003);
						cursor.close();
						return;
					}
					if (!ImageUtils.isCached(((RecommendItem) list.items.get(i)).banner)) {
						// Downloads run one at a time on this thread before the list is posted.
						ImageUtils.loadNetBitmap(((RecommendItem) list.items.get(i)).banner,false);
					}
				}
				banner.handler.obtainMessage(1001,list.items).sendToTarget();
			}
			cursor.close();
		}
		
	}
}
