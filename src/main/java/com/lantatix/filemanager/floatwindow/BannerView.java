/*
 * Floating banner window placed at the top of the screen through WindowManager. The constructor
 * adds the layout hidden, and show starts BannerLoadThread, whose result reaches showAd through
 * BannerHandler. A single item is drawn at once with a show broadcast, while several items start a
 * timer that rotates them. Tapping the banner opens its action page and broadcasts a click; the
 * close button hides the banner and stops the timer.
 */
package com.lantatix.filemanager.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.lantatix.filemanager.ads.WebPageActivity;
import com.lantatix.filemanager.cache.FilePaths;
import com.lantatix.filemanager.cache.PreferenceStore;
import com.lantatix.filemanager.cache.RecommendItem;
import com.lantatix.filemanager.image.ImageUtils;

import java.util.ArrayList;
import java.util.Timer;

public class BannerView implements View.OnClickListener {

	private PreferenceStore settings;

	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	RelativeLayout bannerLayout;
	ImageView bannerImage;
	private ImageView closeButton;
	RecommendItem current;

	/**
	 * Written by BannerHandler on its thread.
	 */
	ArrayList<RecommendItem> items = new ArrayList<RecommendItem>();
	/**
	 * Next item to draw during rotation; reset to 0 on each load.
	 */
	int index = 0;

	Context context;
	private Timer timer;
	private boolean autoPlay = true;

	Handler handler = new BannerHandler(this);
	
	public BannerView(Context context) {
		this.context = context;
		settings = PreferenceStore.getInstance(this.context);
		initViews();
	}

	// Builds the banner overlay and adds it, hidden, to the window manager.
	private void initViews() {
		int width = settings.getScreenWidth();
		bannerLayout = new RelativeLayout(this.context.getApplicationContext());
		ImageUtils.debugLog("banner height--->"+ImageUtils.dpToPx(context, 220));
		AbsListView.LayoutParams bannerParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		bannerLayout.setLayoutParams(bannerParams);
		bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		bannerLayout.setBackgroundColor(Color.TRANSPARENT);
		bannerLayout.setOnClickListener(this);

		closeButton = new ImageView(context);
		closeButton.setOnClickListener(this);
		closeButton.setImageBitmap(ImageUtils.loadAssetBitmap(context,
				"close.png"));
		RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams(
				ImageUtils.dpToPx(context, 30), ImageUtils.dpToPx(context, 30));
		lpButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// These margins are raw pixels, not dp.
		lpButton.setMargins(0, 8, 8, 0);

		bannerImage = new ImageView(this.context.getApplicationContext());
		AbsListView.LayoutParams imageParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT
						);
		bannerImage.setLayoutParams(imageParams);
		bannerImage.setScaleType(ScaleType.CENTER_CROP);

		bannerLayout.addView(bannerImage);
		bannerLayout.addView(closeButton, lpButton);

		windowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		windowParams = new WindowManager.LayoutParams();
		// The window takes no focus and lets touches outside it reach the windows behind.
		windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowParams.gravity = Gravity.TOP;
		// TYPE_PHONE places the window above app windows, which requires the app to hold the
		// overlay permission.
		windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		windowParams.format = PixelFormat.RGBA_8888;
		windowParams.width = width;
		// Full screen width and 70 dp tall; the 220 dp value logged above is not used for layout.
		windowParams.height = ImageUtils.dpToPx(this.context, 70);
		bannerLayout.setVisibility(View.GONE);
		windowManager.addView(bannerLayout, windowParams);
	}

	final void showAd() {
		int size = items.size();
		if (size<=0) {
			bannerLayout.setVisibility(View.GONE);
		} else {
			bannerLayout.setVisibility(View.VISIBLE);
			if (size > 1) {
				// several banners rotate every four seconds
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer(true);
				timer.schedule(new BannerSwitchTask(this), 0, 4000);
			} else {
				// The image is drawn and the show broadcast sent only when the single banner is
				// cached; otherwise nothing appears.
				current = items.get(0);
				if(ImageUtils.isCached(current.banner)){
					bannerImage.setImageBitmap(ImageUtils.loadCachedBitmap(current.banner));
					Intent intent=new Intent(FilePaths.uploadKey);
					intent.putExtra("aid", current.id);
					intent.putExtra("type", "show");
					context.sendBroadcast(intent);
				}
			}
		}
	}

	private void startLoad() {
		new BannerLoadThread(this).start();
	}

	public void show() {
		startLoad();
	}

	public void hide() {
		bannerLayout.setVisibility(View.GONE);
		if(timer!=null){
			timer.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			hide();
		} else if (current != null && (!TextUtils.isEmpty(current.action))) {
			Intent intent = new Intent(context, WebPageActivity.class);
			intent.putExtra("url", current.action);
			intent.putExtra("fromFV", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			Intent uploadIntent=new Intent(FilePaths.uploadKey);
			uploadIntent.putExtra("aid", current.id);
			uploadIntent.putExtra("type", "click");
			context.sendBroadcast(uploadIntent);
		}
	}

}
