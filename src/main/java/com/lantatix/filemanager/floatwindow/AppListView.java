/*
 * Side panel listing local and recommended apps, with a slide handle and a refresh button. The
 * constructor builds the views and starts AppListLoader, whose items come back through
 * AppListHandler to create or update the adapter. The refresh button runs AppListRefresher, whose
 * messages spin and stop the button and, on success, reload the list. Tapping outside the panel,
 * on the handle or on an item finishes the hosting Activity and sets
 * BackgroundService.reshowSlide. Because of the casts, the context must be an Activity.
 */
package com.lantatix.filemanager.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lantatix.filemanager.ads.BackgroundService;
import com.lantatix.filemanager.ads.WebPageActivity;
import com.lantatix.filemanager.cache.FilePaths;
import com.lantatix.filemanager.cache.PreferenceStore;
import com.lantatix.filemanager.cache.RecommendItem;
import com.lantatix.filemanager.image.ImageUtils;
import com.lantatix.filemanager.ad.sync.ReportSender;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppListView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Reports recommended items that are opened in the web page.
	 */
	ReportSender recorder;
	Context context;

	ListView appList;
	/**
	 * Maps package name to row index; each AppListLoader run rebuilds it.
	 */
	HashMap positions = new HashMap();
	/**
	 * The handler binds to the looper of the constructing thread. The view must therefore be built
	 * on a thread with a looper for the loader's messages to reach the UI.
	 */
	Handler handler = new AppListHandler(this);
	private ImageView slideHandle;
	private Button refreshButton;
	/**
	 * Null until the first load arrives; onItemClick and refreshOnPackageChange both depend on it.
	 */
	CompactAppAdapter adapter;
	private RotateAnimation spinAnimation;
	private int panelWidth;

	public AppListView(Context context) {
		super(context);
		this.context = context;
		// Panel width of 80 dp, converted to pixels.
		this.panelWidth = ImageUtils.dpToPx(context, 80);
		recorder = new ReportSender(this.context);
		initViews();
		getAppList();
	}

	private void initViews() {
		this.setBackgroundColor(Color.TRANSPARENT);
		// Clicks on the transparent root, outside the panel and the handle, arrive in onClick as v
		// == this and close the panel.
		this.setOnClickListener(this);
		LinearLayout linearlayout = new LinearLayout(context);

		linearlayout.setOrientation(LinearLayout.VERTICAL);
		linearlayout.setLayoutParams(new LinearLayout.LayoutParams(panelWidth,
				LayoutParams.MATCH_PARENT));
		linearlayout.setBackgroundColor(Color.WHITE);
		this.addView(linearlayout);

		slideHandle = new ImageView(context);
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		PreferenceStore ps = PreferenceStore.getInstance(context);
		// The handle's top margin follows the shared slide position. A value of zero or less falls
		// back to half the screen height.
		int slideMargin = BackgroundService.slideY;
		ImageUtils.logMessage("get slideMargin----->" + slideMargin);
		if (slideMargin <= 0) {
			lp.topMargin = ps.getScreenHeight() / 2;
		} else {
			lp.topMargin = slideMargin;
		}
		// A negative left margin pulls the handle 2 dp to the left.
		lp.leftMargin = -ImageUtils.dpToPx(context, 2);
		slideHandle.setLayoutParams(lp);
		slideHandle.setImageBitmap(ImageUtils.loadAssetBitmap(context,
				"slide.png"));
		slideHandle.setOnClickListener(this);
		this.addView(slideHandle);

		appList = new ListView(context);
		appList.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
		appList.setDividerHeight(0);
		appList.setVerticalScrollBarEnabled(false);
		appList.setOnItemClickListener(this);
		linearlayout.addView(appList);

		ImageView line = new ImageView(context);
		line.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ImageUtils.dpToPx(context, 1)));
		line.setBackgroundColor(Color.GREEN);
		linearlayout.addView(line);

		LinearLayout refreshBar = new LinearLayout(context);
		refreshBar.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ImageUtils.dpToPx(context, 50)));
		refreshBar.setBackgroundColor(Color.parseColor("#80000000"));
		refreshBar.setOrientation(LinearLayout.VERTICAL);
		refreshBar.setGravity(android.view.Gravity.CENTER);

		refreshButton = new Button(context);
		refreshButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		refreshButton.setBackgroundResource(android.R.drawable.ic_popup_sync);
		refreshButton.setOnClickListener(this);
		refreshBar.addView(refreshButton);
		linearlayout.addView(refreshBar);
	}

	/**
	 * The animation is built once and reused. The button stays disabled while spinning, so a
	 * second refresh cannot start until stopSpin.
	 */
	final void startSpin() {
		if (spinAnimation == null) {
			// Makes a full turn around the button's centre every second, repeating without end.
			spinAnimation = new RotateAnimation(0, 359,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			spinAnimation.setDuration(1000);
			spinAnimation.setRepeatCount(Animation.INFINITE);
			spinAnimation.setInterpolator(new LinearInterpolator());
		}
		refreshButton.startAnimation(spinAnimation);
		refreshButton.setEnabled(false);
	}

	final void stopSpin() {
		if (spinAnimation != null) {
			refreshButton.clearAnimation();
		}
		refreshButton.setEnabled(true);
	}

	/**
	 * Broadcasts showSlideKey, finishes the hosting Activity and sets reshowSlide for
	 * BackgroundService to read.
	 */
	private void closeOnOutside() {
		ImageUtils.debugLog("点击外部。。。。");
		context.sendBroadcast(new Intent(FilePaths.showSlideKey));
		((Activity) context).finish();
		BackgroundService.reshowSlide = true;
	}

	/**
	 * Each call uses a fresh single-thread executor, shut down right after submitting so its
	 * thread ends when the loader finishes. Overlapping calls can therefore run loaders in
	 * parallel.
	 */
	final void getAppList() {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new AppListLoader(this));
		executor.shutdown();
	}

	

	private void getNewDataFromNet() {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new AppListRefresher(this));
		executor.shutdown();
	}

	/**
	 * Reloads only when a list is loaded and the changed package is in it; replacing is not used.
	 */
	public void refreshOnPackageChange(String pkg, boolean replacing) {
		if (adapter != null) {
			if (positions.containsKey(pkg)) {
				getAppList();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The three click sources are told apart by identity.
		if (v == this) {
			closeOnOutside();
		} else if (v == refreshButton) {
			ImageUtils.debugLog("刷新。。。。");
			getNewDataFromNet();
		} else if (v == slideHandle) {
			((Activity) context).finish();
			BackgroundService.reshowSlide = true;
		}
	}

	// Launches installed or enabled apps, otherwise opens the item's page and reports it.
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Installed packages and items marked enabled are launched through their launch intent.
		// Failures, such as a null intent for a package with no launch activity, are caught and
		// printed. Other items open WebPageActivity with the item's action and report the item id
		// with the getSlideAi value.
		RecommendItem item = (RecommendItem) adapter.getItem(position);
		boolean installed = ImageUtils.isPackageInstalled(context, item.pkg);
		if (installed) {
			ImageUtils.debugLog("localApp-->" + item.pkg);
			PackageManager pm = context.getPackageManager();
			try {
				Intent intent = pm.getLaunchIntentForPackage(item.pkg);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if(item.enabled){
				ImageUtils.debugLog("localApp-->" + item.pkg);
				PackageManager pm = context.getPackageManager();
				try {
					Intent intent = pm.getLaunchIntentForPackage(item.pkg);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Intent intent = new Intent(context, WebPageActivity.class);
				intent.putExtra("url", item.action);
				intent.putExtra("download_close", true);
				context.startActivity(intent);
				recorder.reportAlbumAsync(PreferenceStore.getInstance(context)
						.getSlideAi(), item.id);
			}
		}

		// Every path closes the panel after the launch attempt.
		closeOnOutside();
	}
}
