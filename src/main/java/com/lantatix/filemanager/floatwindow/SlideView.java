/*
 * Side handle in its own window that can be dragged vertically or tapped to open the host
 * activity. Touches pass through SlideTouchListener to a GestureDetector using
 * SlideGestureListener, which sets dragY and posts 4097; SlideHandler then calls updatePosition.
 * setWinLayoutParams must supply the params used to add the view before any drag, since
 * updatePosition writes into them. The handle stays hidden unless the cache holds a "slide" entry.
 */
package com.lantatix.filemanager.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantatix.filemanager.ads.BackgroundService;
import com.lantatix.filemanager.cache.CacheDatabase;
import com.lantatix.filemanager.cache.PreferenceStore;
import com.lantatix.filemanager.image.ImageUtils;

/**
 * Draggable side handle in its own window. Its vertical position is shared through
 * BackgroundService.slideY.
 */
public class SlideView extends LinearLayout {

	
	private WindowManager.LayoutParams windowParams;
	private WindowManager windowManager;
	private CacheDatabase dbHelper;
	boolean dragging;
	float dragY;
	/**
	 * Status bar height, subtracted from raw touch y to turn screen coordinates into a window y.
	 */
	int touchOffset;
	/**
	 * Screen height minus 200 px; a tap clamps the shared position below this.
	 */
	int maxY;
	Context context;
	GestureDetector gestureDetector;

	public SlideView(Context context) {
		super(context);
		this.context = context;
		this.dbHelper = CacheDatabase.getInstance(this.context);
		this.windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// gestureListener and touchListener are field initializers, which run before this
		// constructor body, so they are already set here.
		gestureDetector = new GestureDetector(context,gestureListener);
		this.touchOffset = ImageUtils.getStatusBarHeight(this.context);
		maxY = PreferenceStore.getInstance(this.context).getScreenHeight()-200;
		this.setOnTouchListener(touchListener);
		ImageView slideHandle = new ImageView(context);
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.leftMargin = -ImageUtils.dpToPx(context, 2);
		slideHandle.setLayoutParams(lp);
		slideHandle.setImageBitmap(ImageUtils.loadAssetBitmap(context,
				"slide.png"));
		this.addView(slideHandle);
		// Without a cached "slide" entry the handle starts hidden; show checks the cache again.
		if(!dbHelper.contains("slide")){
			this.setVisibility(View.GONE);
		}
	}
	
	Handler handler = new SlideHandler(this);
	
	// Moves the window to the dragged position and remembers it.
	final void updatePosition(){
		// dragY is truncated to an int and also stored in BackgroundService.slideY, where
		// AppListView and later taps read it.
		windowParams.y = (int)dragY;
		ImageUtils.debugLog("移动。。。。。Y："+windowParams.y);
		windowManager.updateViewLayout(this, windowParams);
		BackgroundService.slideY = windowParams.y;
	}
	

	public void show() {
		if(this.getVisibility()!=View.VISIBLE){
			// Reaches the cache check only while the handle is not visible, so repeated calls on a
			// visible handle do nothing.
			if(dbHelper==null){
				dbHelper = CacheDatabase.getInstance(context);
			}
			if(dbHelper.contains("slide")){
				this.setVisibility(View.VISIBLE);
			}
		}
	}
	
	OnTouchListener touchListener = new SlideTouchListener(this);
	
	GestureDetector.OnGestureListener gestureListener = new SlideGestureListener(this);
	

	@Override
	protected void onAttachedToWindow() {
		ImageUtils.logMessage("Slide!!!!!------>onAttachedToWindow.......");
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		ImageUtils.logMessage("Slide------>onDetachedFromWindow.......");
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		ImageUtils.logMessage("Slide!!!!!------>onWindowVisibilityChanged......."+visibility);
		super.onWindowVisibilityChanged(visibility);
	}

	public void setWinLayoutParams(WindowManager.LayoutParams layoutParams) {
		this.windowParams = layoutParams;
	}
}
