package com.lantatix.filemanager.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lantatix.filemanager.floatwindow.AppCenterView;
import com.lantatix.filemanager.floatwindow.AppListView;

/**
 * Hosts the app centre (ga_type 0, the desktop shortcut) or the side panel (ga_type 1, the side
 * handle).
 */
public class GaHostActivity extends Activity {

	AppListView listView;

	BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			listView.refreshOnPackageChange(intent.getData().getSchemeSpecificPart(),
					intent.getBooleanExtra(Intent.EXTRA_REPLACING, false));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("ga_type", 0) == 1) {
			listView = new AppListView(this);
			setContentView(listView);
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			registerReceiver(packageReceiver, filter);
		} else {
			setContentView(new AppCenterView(this));
		}
	}

	@Override
	protected void onDestroy() {
		if (listView != null) {
			unregisterReceiver(packageReceiver);
		}
		super.onDestroy();
	}
}
