/*
 * Runs on a background thread: posts 1 to start the spinner, asks AdLoader to load type "1", then
 * posts 2 on success to reload the list, or 3 otherwise.
 */
package com.lantatix.filemanager.floatwindow;

import com.lantatix.filemanager.ad.sync.AdLoader;

class RefreshAppsTask implements Runnable {
	final AppCenterView view;

	RefreshAppsTask(AppCenterView appCenterView) {
		this.view = appCenterView;
	}

	@Override
	public void run() {

		view.handler.sendEmptyMessage(1);

		boolean ok = (new AdLoader()).loadType(view.context, "1");

		if (ok) {
			view.handler.sendEmptyMessage(2);
		} else {
			view.handler.sendEmptyMessage(3);
			
		}

	}

}
