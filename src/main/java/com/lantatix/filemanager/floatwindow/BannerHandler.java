/*
 * Runs banner updates on the thread that owns this handler. BannerLoadThread delivers items or a
 * hide request, and BannerSwitchTask ticks drive the rotation. The views and index it touches
 * belong to BannerView.
 */
package com.lantatix.filemanager.floatwindow;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lantatix.filemanager.image.ImageUtils;

import java.util.ArrayList;

class BannerHandler extends Handler {

	final BannerView banner;

	BannerHandler(BannerView view) {
		this.banner = view;
	}

	// 1001: items loaded, 1002: next banner, 1003: hide, 1004: show
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1001) {
			banner.items.clear();
			banner.index = 0;
			banner.items.addAll((ArrayList) msg.obj);
			banner.showAd();
		} else if (msg.what == 1002) {
			// Rotation applies only with more than one item, since showAd already drew a single
			// item. index is checked before use and wraps from size to 0, so with 3 items it runs
			// 0, 1, 2, then 0. It advances only when the image is cached, so an uncached banner is
			// retried on the next tick.
			if (banner.items.size() > 1) {
				if (banner.index == banner.items.size()) {
					banner.index = 0;
				}

				banner.current = banner.items.get(banner.index);
				if(ImageUtils.isCached(banner.current.banner)){
					banner.bannerImage.setImageBitmap(ImageUtils
							.loadCachedBitmap(banner.current.banner));
					banner.index++;
				}
			}
		} else if (msg.what == 1003) {
			banner.bannerLayout.setVisibility(View.GONE);
		}else if(msg.what==1004){
			banner.bannerLayout.setVisibility(View.VISIBLE);
		}
	}
}
