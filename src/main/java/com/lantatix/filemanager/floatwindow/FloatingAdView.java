/*
 * Shows one RecommendItem as an orange overlay window added through WindowManager, holding a
 * centre-cropped banner and a 30dp close button at the top right. The window is added hidden when
 * the object is built. refreshAd starts loading the banner, and showScreen, called right away and
 * again from AdImageCallback when the image arrives, makes the window visible, schedules message
 * 21 to hide it and broadcasts a show event. AdDismissHandler handles message 21 by recycling
 * adImage and hiding the container. Clicking the banner opens its action URL and broadcasts a
 * click event.
 */
package com.lantatix.filemanager.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lantatix.filemanager.ads.WebPageActivity;
import com.lantatix.filemanager.cache.FilePaths;
import com.lantatix.filemanager.cache.PreferenceStore;
import com.lantatix.filemanager.cache.RecommendItem;
import com.lantatix.filemanager.image.ImageUtils;

public class FloatingAdView implements View.OnClickListener 
{ 
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView adImageView;
    private ImageView closeButton;

    /**
     * Package-visible because AdDismissHandler hides it directly.
     */
    RelativeLayout container;
    private Context context;
    private RecommendItem ad;
    private boolean isExit;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the delayed
     * message 21 is handled there.
     */
    Handler handler = new AdDismissHandler(this);
    /**
     * Shared with AdImageCallback and AdDismissHandler; a null or recycled bitmap means no image,
     * and showScreen then hides the window.
     */
    Bitmap adImage;

    public FloatingAdView(Context context, RecommendItem ad)
    {
        // Only the application context is kept; starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK, which onClick adds.
        this.context = context.getApplicationContext();
        this.ad = ad;
        // Calling equals on the literal makes a null key give false instead of throwing.
        this.isExit = "exit".equals(this.ad.key);
        initWindow();
    }

    private void initWindow() {
    	
    	// The width comes from a stored preference, not from measuring the display here.
    	int screenWidth = PreferenceStore.getInstance(context).getScreenWidth();
        container = new RelativeLayout(context);
        container.setBackgroundColor(Color.parseColor("#ff9933"));

        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        adImageView = new ImageView(context);
        adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        adImageView.setOnClickListener(this);

        closeButton = new ImageView(context);
        closeButton.setOnClickListener(this);

        closeButton.setImageBitmap(ImageUtils.loadAssetBitmap(context, "close.png"));
        container.addView(adImageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ImageUtils.dpToPx(context, 30), ImageUtils.dpToPx(context, 30));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // These margins are raw pixels, unlike the 30dp button size.
        rlp.setMargins(0, 8, 8, 0);
        container.addView(closeButton, rlp);

        windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Not focusable, so key input stays with the app underneath. Not touch modal, so touches
        // outside the window pass through to it. No layout limits lets the window extend past the
        // screen edges, and watch outside touch delivers ACTION_OUTSIDE events.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | 
        		            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        
        layoutParams.gravity = Gravity.CENTER;
        // TYPE_PHONE is a system overlay type, so adding this window needs the overlay permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        layoutParams.format = PixelFormat.RGBA_8888;

        // For example, with a 1080px screen width and a density of 3, 120dp is 360px, so the width
        // is 720 and the height 700.
        layoutParams.width = screenWidth-ImageUtils.dpToPx(context, 120);
        layoutParams.height = layoutParams.width-20;

        // The window is added hidden; only showScreen makes it visible.
        container.setVisibility(View.GONE);
        windowManager.addView(container, layoutParams);
    }

    private void loadAd()
    {
        if (ad != null)
        {
            // If loadBitmapAsync returns a bitmap at once, showScreen displays it now. Otherwise
            // showScreen hides the window, and AdImageCallback calls it again when the image
            // arrives. An empty banner does nothing.
            if (!TextUtils.isEmpty(ad.banner))
            {
                ImageUtils.debugLog("screen img show now.......");
                adImage = ImageUtils.loadBitmapAsync(ad.banner, handler,
						new AdImageCallback(this));

				showScreen();
            }
        } else {
			if ((this.adImage != null) && (!this.adImage.isRecycled())) {
				this.adImage.recycle();
				this.adImage = null;
			}
			if (this.container.getVisibility() == View.VISIBLE) {
				this.container.setVisibility(View.GONE);
			}
		}

    }
    
    final void showScreen() {
		if ((this.adImage != null) && (!this.adImage.isRecycled())) {
			this.adImageView.setImageBitmap(this.adImage);

			// message 21 hides the ad once its display time is over
			if (this.ad.delay > 1000) {
				// Only delays over 1000 ms schedule auto-hide; for example, a delay of 5000 hides
				// the ad five seconds after it is shown. Shorter delays leave it up until it is
				// closed or clicked.
				this.handler.sendEmptyMessageDelayed(21, this.ad.delay);
			}

			this.container.setVisibility(View.VISIBLE);

			// Reports the impression as a broadcast with action FilePaths.uploadKey, carrying the
			// ad id and type "show".
			Intent intent = new Intent(FilePaths.uploadKey);
			intent.putExtra("aid", this.ad.id);
			intent.putExtra("type", "show");
			this.context.sendBroadcast(intent);
		} else {
			ImageUtils.debugLog("can not load screen img-->" + this.ad.banner);
			// Clearing the image view means a recycled bitmap is never drawn.
			this.adImageView.setImageBitmap(null);

			if (this.container.getVisibility() == View.VISIBLE)
				this.container.setVisibility(View.GONE);
		}
	}

    public void scheduleDismiss()
    {
        // Sends message 21 with no delay, so the ad is hidden and its bitmap recycled on the next
        // pass of the handler.
        this.handler.sendEmptyMessage(21);
    }

    public void refreshAd()
    {
        loadAd();
    }

    @Override
    public void onClick(View view)
    {
        if (view == adImageView)
        {
            if ((ad != null) && (!TextUtils.isEmpty(ad.action))) {
				Intent intent = new Intent(this.context,
						WebPageActivity.class);

				intent.putExtra("url", this.ad.action);

				ImageUtils.debugLog("isExit--->" + this.isExit);
				// Required because the context here is the application context, not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				this.context.startActivity(intent);

				// The overlay is hidden after the tap, and the click broadcast also carries isExit
				// so the receiver can tell exit ads apart.
				if (this.container.getVisibility() == View.VISIBLE) {
					this.container.setVisibility(View.GONE);
				}
				Intent uploadIntent = new Intent(FilePaths.uploadKey);
				uploadIntent.putExtra("aid", this.ad.id);
				uploadIntent.putExtra("type", "click");
				uploadIntent.putExtra("isExit", this.isExit);
				this.context.sendBroadcast(uploadIntent);
			}
        } else if (view == closeButton) {
            // The close button only hides the window; the bitmap stays, and any pending message 21
            // still runs later and recycles it.
            if (this.container.getVisibility() == View.VISIBLE)
                this.container.setVisibility(View.GONE);
        }
    }
}
