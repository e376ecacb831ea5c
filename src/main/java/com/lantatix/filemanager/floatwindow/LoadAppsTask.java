/*
 * Builds the app-center list off the main thread, with up to five local apps ahead of the server
 * items cached under "shortcut". Recent apps whose package is in the server list's package index
 * are dropped. The rest are then padded from installed apps, filtered the same way, or trimmed to
 * five. The combined list is posted to the view's handler as message 0.
 */
package com.lantatix.filemanager.floatwindow;

import android.database.Cursor;

import com.lantatix.filemanager.cache.CacheDatabase;
import com.lantatix.filemanager.cache.RecommendItem;
import com.lantatix.filemanager.cache.RecommendList;
import com.lantatix.filemanager.image.ImageUtils;

import java.util.ArrayList;

class LoadAppsTask implements Runnable {
	final AppCenterView view;

	LoadAppsTask(AppCenterView appCenterView) {
		this.view = appCenterView;
	}

	@Override
	public void run() {

		ArrayList rec = ImageUtils.getRecentApps(view.context);
		ImageUtils.debugLog("rec---size: " + rec.size());
		RecommendList serverList = new RecommendList();
		Cursor cursor = CacheDatabase.getInstance(view.context)
				.queryCache("shortcut");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first row is read; column 2 holds the JSON for the cached server list.
				String jsonString = cursor.getString(2);
				
				serverList.loadFromJsonString(jsonString);
				
				
			}
			cursor.close();
		}

		
		int size = rec.size();
		//固定
		ArrayList removeList = new ArrayList();
		if (serverList.items.size() > 0&&rec.size()>0) {
			// Matching indices are collected here and removed afterwards in reverse, so earlier
			// removals do not shift later indices: removing 1 and then 3 front to back would
			// delete the wrong second element.
			for (int i = 0; i < size; i++) {

				if (serverList.packageIndex.containsKey(((RecommendItem) rec
						.get(i)).pkg)) {
					removeList.add(i);
				}

			}
		}
		for(int i=removeList.size()-1;i>=0;i--){
			// intValue picks the remove-by-index overload; passing the Integer itself would call
			// remove(Object) instead.
			rec.remove(((Integer) removeList.get(i)).intValue());
		}
		
		
		
		
		
		if (rec.size() < 5) {
			//固定-->结束

			ArrayList list = ImageUtils.getInstalledAppItems(view.context);
			ImageUtils.debugLog("list---size: " + list.size());
			
			
			removeList.clear();
			
			
			if (serverList.items.size() > 0&&list.size()>0) {
				for (int i = 0; i < list.size(); i++) {

					if (serverList.packageIndex.containsKey(((RecommendItem) list
							.get(i)).pkg)) {
						removeList.add(i);
					}

				}
			}
			
			
			
			for(int i=removeList.size()-1;i>=0;i--){
				list.remove(((Integer) removeList.get(i)).intValue());
			}
			
			
			
			int count = list.size();

			// 遍历取出手机上应用信息
			for (int j = 0; j < count&&rec.size()<5; j++) {

				
				rec.add(list.get(j));

			}

			
			
			
		
			
		} else if (rec.size() > 5) {
			
			// For example, with 8 apps, index 5 is removed 3 times, leaving the first five.
			int index= rec.size()-5;
			
			for(int i=0;i<index;i++){
				ImageUtils.debugLog("益处----》"+(5+i));
				
				rec.remove(5);
			}
			
			
		}
		
		
		//将固定的部分放入
		size = rec.size();
		for (int i = 0; i < size; i++) {
			
			// Inserting each app at index 0 reverses their order: recent apps A, B, C end up as C,
			// B, A ahead of the server items.
			serverList.items.add(0, rec.get(i));
			
		  }

		// The server list object itself is sent; the handler copies its contents into the adapter.
		view.handler.obtainMessage(0, serverList.items).sendToTarget();
		

	}

}
