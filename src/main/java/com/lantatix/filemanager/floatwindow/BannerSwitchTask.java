/*
 * Timer task that runs on the timer thread and forwards each tick to BannerView's handler as 1002,
 * so the image changes on the handler's thread.
 */
package com.lantatix.filemanager.floatwindow;

import java.util.TimerTask;

class BannerSwitchTask extends TimerTask {

		final BannerView banner;
		
		BannerSwitchTask( BannerView view) {
			this.banner = view;
		}

		@Override
		public void run() {
			banner.handler.sendEmptyMessage(1002);
		}
	}
