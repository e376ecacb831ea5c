/*
 * Builds the list for the app panel off the main thread. It reads recent apps and drops those
 * already in the cached "slide" recommendation list. It then tops them up from installed apps or
 * trims them to two, and puts them in front of the recommendations. Finally it rebuilds the view's
 * package-to-position map and posts the list to the view's handler as message 0.
 */
package com.lantatix.filemanager.floatwindow;

import android.database.Cursor;

import com.lantatix.filemanager.cache.CacheDatabase;
import com.lantatix.filemanager.cache.RecommendItem;
import com.lantatix.filemanager.cache.RecommendList;
import com.lantatix.filemanager.image.ImageUtils;

import java.util.ArrayList;

class AppListLoader implements Runnable {
	final AppListView list;
	
	AppListLoader( AppListView view) {
		this.list = view;
	}

	// Puts up to two local apps that are not already recommended in front of the recommended list.
	@Override
	public void run() {
		ArrayList rec = ImageUtils.getRecentApps(list.context);
		ImageUtils.debugLog("rec---size: "+rec.size());
		RecommendList recommendList = new RecommendList();
		// The third column of the first "slide" row holds the recommendation JSON. With no cursor
		// or no row, the recommended list stays empty and no local app is filtered out.
		Cursor cursor = CacheDatabase.getInstance(list.context).queryCache(
				"slide");
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				String string = cursor.getString(2);
				recommendList.loadFromJsonString(string);
			}
			cursor.close();
		}
		
		int size = rec.size();

		// Indexes are collected first and removed from the end backwards, so earlier removals do
		// not shift positions still to be removed. For example, indexes 1 and 3 are removed as 3,
		// then 1. intValue() selects removal by position rather than by object.
		ArrayList removeIndex = new ArrayList();
		if (recommendList.items.size() > 0 && rec.size() > 0) {
			for (int i = 0; i < size; i++) {
				if (recommendList.packageIndex.containsKey(((RecommendItem)rec.get(i)).pkg)) {
					removeIndex.add(i);
				}
			}
		}

		for (int i = removeIndex.size() - 1; i >= 0; i--) {
			rec.remove(((Integer) removeIndex.get(i)).intValue());
		}
		
		// With fewer than two left, installed apps that are not already recommended fill the gap
		// in list order. This stops at two apps or when the installed list runs out.
		if(rec.size()<2){
			ArrayList list = ImageUtils.getInstalledAppItems(this.list.context);
			ImageUtils.debugLog("list---size: "+list.size());
			removeIndex.clear();
			if (recommendList.items.size() > 0 && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (recommendList.packageIndex.containsKey(((RecommendItem)list.get(i)).pkg)) {
						removeIndex.add(i);
					}
				}
			}
			
			for (int i = removeIndex.size() - 1; i >= 0; i--) {
				list.remove(((Integer) removeIndex.get(i)).intValue());
			}
			int listSize = list.size();
			for(int i=0;i<listSize&&rec.size()<2;i++){
				rec.add(list.get(i));
			}
		}else if(rec.size()>2){
			// With more than two, this removes indexes size-1 down to 2 and keeps the first two.
			// For example, a size of 5 removes indexes 4, 3 and 2.
			for(int i=rec.size()-2;i>0;i--){
				rec.remove(i+1);
			}
		}
		int size2=rec.size();
		// Each insert at position 0 pushes the earlier ones down, so the local apps end up ahead
		// of the recommendations in reverse order. For example, rec [A, B] gives [B, A, ...].
		for(int i=0;i<size2;i++){
			recommendList.items.add(0,rec.get(i));
		}
		// refreshOnPackageChange checks this map, which is rebuilt here on the worker thread.
		this.list.positions.clear();
		int len = recommendList.items.size();
		for(int i=0;i<len;i++){
			this.list.positions.put(((RecommendItem) recommendList.items.get(i)).pkg, i);
		}
		this.list.handler.obtainMessage(0, recommendList.items).sendToTarget();
	}

}
