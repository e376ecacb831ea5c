/*
 * Runs on a worker thread. It tells the view a refresh started, asks AdLoader to load type "0",
 * and then posts success (2, which reloads the list) or nothing new (3).
 */
package com.lantatix.filemanager.floatwindow;

import com.lantatix.filemanager.ad.sync.AdLoader;

class AppListRefresher implements Runnable {

		final AppListView list;
		
		AppListRefresher(AppListView view) {
			this.list = view;
		}

		@Override
		public void run() {
			list.handler.sendEmptyMessage(1);
			AdLoader loader = new AdLoader();
			boolean isSuccess = loader.loadType(list.context, "0");
			if (isSuccess) {
				list.handler.sendEmptyMessage(2);
			} else {
				list.handler.sendEmptyMessage(3);
			}
		}
	}
