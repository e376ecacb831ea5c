/*
 * Applies results from the worker threads to an AppListView on the thread that owns this handler.
 * AppListLoader posts the finished item list, and AppListRefresher posts the start and outcome of
 * a refresh, which drive the button spin and a short toast.
 */
package com.lantatix.filemanager.floatwindow;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;

class AppListHandler extends Handler {

	final AppListView list;
	
	AppListHandler(AppListView view) {
		this.list = view;
	}

	// 0: new items, 1: refresh started, 2: refresh succeeded, 3: nothing new
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			// The first delivery creates the adapter and attaches it to the ListView. Later
			// deliveries only replace its items and notify, so the same adapter stays attached.
			if (list.adapter == null) {
				list.adapter = new CompactAppAdapter(list);
				list.adapter.items.clear();
				list.adapter.items.addAll((ArrayList) msg.obj);
				list.appList.setAdapter(list.adapter);
			} else {
				list.adapter.items.clear();
				list.adapter.items.addAll((ArrayList) msg.obj);
				list.adapter.notifyDataSetChanged();
			}
			break;
		case 1:
			list.startSpin();
			break;
		case 2:
			// A successful refresh reloads the list from the cache, and that load sends message 0
			// back here.
			list.getAppList();
			list.stopSpin();
			Toast.makeText(list.context, "更新成功！", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			list.stopSpin();
			Toast.makeText(list.context, "没有新的了~", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
