/*
 * Builds a white vertical panel with a title row, a refresh button, a green divider and a
 * five-column grid of recommended apps. The constructor loads the list at once through
 * LoadAppsTask on a one-shot background executor. The refresh button runs RefreshAppsTask instead.
 * Both tasks report back through the handler, whose messages drive the spinner and fill the
 * adapter. Tapping an item launches the app when it is installed or flagged enabled; otherwise it
 * opens the item's action URL in WebPageActivity and reports the item.
 */
package com.lantatix.filemanager.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantatix.filemanager.ads.WebPageActivity;
import com.lantatix.filemanager.cache.PreferenceStore;
import com.lantatix.filemanager.cache.RecommendItem;
import com.lantatix.filemanager.image.ImageUtils;
import com.lantatix.filemanager.ad.sync.ReportSender;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppCenterView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener
{
	GridView gridView;
	private Button refreshButton;
	Context context;
	AppGridAdapter adapter;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view, so
	 * messages posted by the background tasks are handled on that thread.
	 */
	Handler handler  = new AppCenterHandler(this);
	private RotateAnimation spinAnimation;
	ReportSender statsRecorder;

	public AppCenterView(Context context)
	{
		super(context);
		this.context = context;
		initView();
		this.statsRecorder = new ReportSender(this.context);
		// Runs after initView because handling message 0 attaches the adapter to gridView, which
		// must already exist.
		getAppList();
	}

	final void showLoading()
	{
		// The animation is built once and reused. It turns the button a full circle around its own
		// centre each second, repeating until hideLoading clears it.
		if (spinAnimation == null)
		{
			spinAnimation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			spinAnimation.setDuration(1000L);
			spinAnimation.setRepeatCount(Animation.INFINITE);
			spinAnimation.setInterpolator(new LinearInterpolator());
		}
		refreshButton.startAnimation(spinAnimation);
		// Disabling the button keeps a second refresh from starting while one is still running.
		refreshButton.setEnabled(false);
	}

	final void hideLoading()
	{
		if (spinAnimation != null)
			refreshButton.clearAnimation();
		refreshButton.setEnabled(true);
	}

	final void getAppList()
	{
		// Each call creates a fresh single-thread executor. shutdown lets the queued task finish
		// and the thread end, so no executor is kept between calls.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new LoadAppsTask(this));
		executor.shutdown();
	}

	private void getNewDataFromNet()
	{
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new RefreshAppsTask(this));
		executor.shutdown();
	}

	public void initView()
	{
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.WHITE);
		LinearLayout lt = new LinearLayout(context);
		// A weight of 1 lets the title take the spare row width, which pushes the refresh button
		// to the right edge.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);

		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setTextColor(Color.GREEN);
		textView.setTextSize(22);

		textView.setText("APP精品应用");

		this.refreshButton = new Button(context);
		this.refreshButton.setLayoutParams(new LinearLayout.LayoutParams(ImageUtils.dpToPx(context, 40), ImageUtils.dpToPx(context, 40)));

		this.refreshButton.setBackgroundResource(android.R.drawable.ic_popup_sync);
		this.refreshButton.setOnClickListener(this);

		lt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		lt.setGravity(Gravity.CENTER_VERTICAL);
		int p = ImageUtils.dpToPx(context, 5);
		lt.setPadding(p, 0, p, 0);
		lt.addView(textView);
		lt.addView(refreshButton);

		this.addView(lt);

		ImageView lineImageView = new ImageView(context);
		lineImageView.setBackgroundColor(Color.GREEN);
		
		lineImageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,ImageUtils.dpToPx(this.context, 2)));
		this.addView(lineImageView);
		
		gridView = new GridView(context);

		gridView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		gridView.setOnItemClickListener(this);
        gridView.setNumColumns(5);
        gridView.setScrollingCacheEnabled(true);
        gridView.setHorizontalScrollBarEnabled(false);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setVerticalFadingEdgeEnabled(true);

		this.addView(gridView, new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		
	}

	@Override
	public void onClick(View v) {
		if (v == refreshButton) {

			ImageUtils.debugLog("click------");
			getNewDataFromNet();
		}
	}


	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {

		// Item clicks can only come from a grid that has an adapter, and the adapter is only set
		// by message 0, so adapter is non-null here.
		RecommendItem item = (RecommendItem) adapter.getItem(pos);
		// Installed packages are launched through their launch intent. Any exception from starting
		// that intent is caught and printed, so a tap on an app that cannot be launched does
		// nothing.
		if (ImageUtils.isPackageInstalled(context, item.pkg)) {
			ImageUtils.debugLog("localApp-->" + item.pkg);
			PackageManager packageManager = context.getPackageManager();

			Intent intent;
			try {
				intent = packageManager.getLaunchIntentForPackage(item.pkg);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Items flagged enabled are launched by package in the same way, even when the
			// installed check returned false.
			if (item.enabled) {
				ImageUtils.debugLog("localApp-->" + item.pkg);
				PackageManager packageManager = context.getPackageManager();
				Intent intent;
				try {
					intent = packageManager.getLaunchIntentForPackage(item.pkg);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Remote items open their action URL with the download_close extra set. The tap is
				// then reported in the background with the stored screenAi value and the item id.
				Intent intent = new Intent(context, WebPageActivity.class);
				
				intent.putExtra("url", item.action);
				intent.putExtra("download_close", true);
				context.startActivity(intent);
				this.statsRecorder.reportAlbumAsync(PreferenceStore
						.getInstance(this.context).getScreenAi(), item.id);
			}

		}

	}
	
}
