/*
 * Applies background results on AppCenterView's handler thread: message 0 fills or refreshes the
 * grid from a list of items, 1 starts the refresh spinner, 2 reloads the list and stops the
 * spinner, and 3 stops the spinner and shows a toast.
 */
package com.lantatix.filemanager.floatwindow;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;

class AppCenterHandler extends Handler {
	final AppCenterView view;

	AppCenterHandler(AppCenterView appCenterView) {
		this.view = appCenterView;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 0:

			// On the first result the adapter is created and attached to the grid; later results
			// replace its items in place and notify the grid to redraw.
			if (this.view.adapter == null) {

				this.view.adapter = new AppGridAdapter(this.view);
				this.view.adapter.items.addAll((ArrayList) msg.obj);

				this.view.gridView.setAdapter(this.view.adapter);
				
			} else {

				this.view.adapter.items.clear();
				this.view.adapter.items.addAll((ArrayList) msg.obj);
				this.view.adapter.notifyDataSetChanged();
			}

			break;
		case 1:

			this.view.showLoading();

			break;
		case 2:

			this.view.getAppList();

			this.view.hideLoading();

			Toast.makeText(this.view.context, "更新成功！", Toast.LENGTH_SHORT).show();
			break;
		case 3:

			this.view.hideLoading();

			Toast.makeText(this.view.context, "没有新的了~", Toast.LENGTH_SHORT).show();
			break;		

		}

	}
}
