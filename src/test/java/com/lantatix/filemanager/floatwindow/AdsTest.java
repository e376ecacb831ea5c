/*
 * Runs the app's recommended-apps features against a local AdServer. startApp builds MainActivity,
 * creates the BackgroundService it asked to start, and waits for the launcher shortcut broadcast
 * that marks the first sync as done. The tests then read the cache and preferences, find overlay
 * windows through the window manager shadow, build the activities carried by recorded intents, and
 * check the reports the server collected. The server is created before the app so its proxy
 * properties route every request to it. window, reported and waitFor only scan or poll and change
 * no state.
 */
package com.lantatix.filemanager.floatwindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lantatix.filemanager.MainActivity;
import com.lantatix.filemanager.ad.sync.AdLoadListener;
import com.lantatix.filemanager.ad.sync.AdLoader;
import com.lantatix.filemanager.ads.BackgroundService;
import com.lantatix.filemanager.ads.GaHostActivity;
import com.lantatix.filemanager.ads.WebPageActivity;
import com.lantatix.filemanager.cache.CacheDatabase;
import com.lantatix.filemanager.cache.PreferenceStore;
import com.lantatix.filemanager.cache.RecommendItem;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import example.StartExample;
import stubs.AdServer;

/** Jobs 26-30: the recommended-apps part, started from MainActivity against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Created per test in startApp, before the app, because its constructor sets
	 * http.proxyHost/Port.
	 */
	AdServer server;
	Application app;

	@Before
	public void startApp() throws Exception {
		server = new AdServer();
		StartExample.prepareDevice();
		Robolectric.buildActivity(MainActivity.class).setup();
		app = RuntimeEnvironment.getApplication();
		// MainActivity only asks for the service. Robolectric records the intent, and the test
		// creates the service from it.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(BackgroundService.class, service).create();
		// The shortcut broadcast is taken as the sign that the service's first sync has finished.
		waitFor(() -> shortcutBroadcast() != null);
	}

	@After
	public void stop() {
		server.stop();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 200 rounds of 25 ms, about 5 s. idleMainLooper runs the tasks already due without
		// moving the clock.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	Intent shortcutBroadcast() {
		// Returns the first recorded launcher INSTALL_SHORTCUT broadcast, or null before there is
		// one.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) return i;
		return null;
	}

	View window(Class<?> type, boolean screenAd) {
		// Scans every view added through the window manager. A view counts as the screen ad only
		// when its background is a ColorDrawable of 0xffff9933, so any other background matches
		// screenAd = false. The first match wins, and null means none yet.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
			if (type.isInstance(v) && (v.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) v.getBackground()).getColor() == 0xffff9933) == screenAd) return v;
		return null;
	}

	boolean reported(String key, String value, String key2, String value2) {
		// The server's handler threads add to reports, and iterating a synchronized list needs its
		// lock held by hand. A report lacking a key gives null, which never equals value, so it
		// doesn't match.
		synchronized (server.reports) {
			for (Map<String, String> r : server.reports)
				if (value.equals(r.get(key)) && value2.equals(r.get(key2))) return true;
		}
		return false;
	}

	@Test
	public void syncFillsCache() {
		CacheDatabase db = CacheDatabase.getInstance(app);
		// Each cache key must be present after the sync that startApp waited for.
		for (String key : new String[] { "float", "loading", "push", "slide", "shortcut" })
			assertTrue(key, db.contains(key));
		PreferenceStore prefs = PreferenceStore.getInstance(app);
		// 11 and 22 reappear as album_id in the click reports from the slide panel and the app
		// centre below.
		assertEquals("11", prefs.getSlideAi());
		assertEquals("22", prefs.getScreenAi());
		assertEquals("精品应用", prefs.getSlideTitle());
		assertEquals("精品应用", shortcutBroadcast().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void bannerInterstitialAndPushShowServedItems() throws Exception {
		// One show report per served item, 101, 201 and 301, before any window is inspected.
		waitFor(() -> reported("type", "show", "aid", "101") && reported("type", "show", "aid", "201")
				&& reported("type", "show", "aid", "301"));
		RelativeLayout banner = (RelativeLayout) window(RelativeLayout.class, false);
		RelativeLayout screen = (RelativeLayout) window(RelativeLayout.class, true);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertNotNull(((ImageView) banner.getChildAt(0)).getDrawable());
		assertEquals(View.VISIBLE, screen.getVisibility());
		assertNotNull(((ImageView) screen.getChildAt(0)).getDrawable());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1000 carries the push item.
		assertEquals("清理大师", shadowOf(nm).getNotification(1000).extras.getString("android.title"));

		banner.performClick(); // job 30: a banner click opens the page and reports the click
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://ads.example/page/101.html", page.getStringExtra("url"));
		waitFor(() -> reported("type", "click", "aid", "101"));

		// The push's PendingIntent is not fired; its saved intent is used to build WebPageActivity
		// directly.
		Intent push = shadowOf(shadowOf(nm).getNotification(1000).contentIntent).getSavedIntent();
		WebPageActivity web = Robolectric.buildActivity(WebPageActivity.class, push).setup().get();
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://ads.example/page/301.html", shadowOf(view).getLastLoadedUrl());
		// Opening the page removes the push notification.
		assertNull(shadowOf(nm).getNotification(1000));
		waitFor(() -> reported("type", "click", "aid", "301"));
	}

	Boolean sync() throws Exception {
		// A one-slot array lets the anonymous listener store the result.
		Boolean[] fetched = new Boolean[1];
		CountDownLatch done = new CountDownLatch(1);
		new AdLoader().loadAsync(app, true, new AdLoadListener() {
			public void onFetched(boolean success) {
				fetched[0] = success;
				done.countDown();
			}

			public void onTypeFetched(boolean success, String type) {
			}
		});
		// Waits at most 2 s. If onFetched never arrives, fetched[0] stays null, which the test
		// reads as no fetch attempted.
		done.await(2, TimeUnit.SECONDS);
		return fetched[0];
	}

	@Test
	public void failedSyncIsNotRetriedTheSameDay() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// The port saved above is never null here, because startApp's AdServer set it. Port 1
		// makes the proxy connection fail.
		System.setProperty("http.proxyPort", "1"); // the ad server can't be reached
		assertFalse(sync());
		// The working port is restored before the second call, so only the app's own rule can keep
		// it from fetching.
		System.setProperty("http.proxyPort", port);
		assertNull(sync()); // not tried again within a day
	}

	// A slow drag that ends at rest, so the list scrolls by dy and does not fling.
	static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// Ten moves of dy/10 every 20 ms, then the release 800 ms after the last move at the same
		// point. dy = -400 takes y from 200 to -200.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 200, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 40, 200 + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 40, 200 + dy, 0));
	}

	@Test
	public void sideHandleOpensPanelWithSlideItems() throws Exception {
		PackageInfo clock = new PackageInfo(); // an installed app whose icon is no bitmap
		clock.packageName = "com.example.clock";
		clock.applicationInfo = new ApplicationInfo();
		clock.applicationInfo.packageName = clock.packageName;
		clock.applicationInfo.nonLocalizedLabel = "时钟";
		// The clock app is installed with a plain ColorDrawable icon. Item 0 still gets a bitmap,
		// so the panel must turn non-bitmap icons into one.
		shadowOf(app.getPackageManager()).installPackage(clock);
		shadowOf(app.getPackageManager()).setApplicationIcon(clock.packageName, new ColorDrawable(0xff3366cc));
		SlideView handle = (SlideView) window(SlideView.class, false);
		assertEquals(View.VISIBLE, handle.getVisibility());
		long t = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// A tap hides the handle and starts GaHostActivity with ga_type 1.
		assertEquals(View.GONE, handle.getVisibility());
		Intent host = shadowOf(app).getNextStartedActivity();
		assertEquals(1, host.getIntExtra("ga_type", -1));
		// Robolectric doesn't launch a started activity, so the test builds it from the recorded
		// intent.
		GaHostActivity act = Robolectric.buildActivity(GaHostActivity.class, host).setup().get();
		AppListView panel = (AppListView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		// The adapter appears asynchronously.
		waitFor(() -> panel.adapter != null);
		int n = panel.adapter.getCount();
		assertEquals(8, n); // two local apps, then the six slide items
		assertEquals("时钟", ((RecommendItem) panel.adapter.getItem(0)).extra);
		assertNotNull(((RecommendItem) panel.adapter.getItem(0)).bitmap);
		assertEquals("视频播放器", ((RecommendItem) panel.adapter.getItem(n - 1)).title);
		assertEquals("音乐播放器", ((RecommendItem) panel.adapter.getItem(n - 2)).title);

		// scrolled to the end and back before the icons arrive: each late icon goes to its own item only
		drag(panel.appList, -400);
		// The drag of -400 reaches the last row, n - 1, and the drag back brings row 0 into view
		// again.
		assertEquals(n - 1, panel.appList.getLastVisiblePosition());
		drag(panel.appList, 400);
		assertEquals(0, panel.appList.getFirstVisiblePosition());
		waitFor(() -> {
			// Items from index 2 on are the slide items, whose icons arrive late.
			for (int i = 2; i < n; i++)
				if (((RecommendItem) panel.adapter.getItem(i)).bitmap == null) return false;
			return true;
		});
		// Rows 0 and 1 are recycled views by now and must show their own items' bitmaps, not one
		// fetched for a row scrolled past.
		for (int i = 0; i < 2; i++) {
			ImageView icon = ((ViewHolder) panel.appList.getChildAt(i).getTag()).icon;
			assertSame(((RecommendItem) panel.adapter.getItem(i)).bitmap, ((BitmapDrawable) icon.getDrawable()).getBitmap());
		}

		// Clicks the last item, with position and id n - 1 and no view.
		panel.appList.performItemClick(null, n - 1, n - 1);
		Intent page = shadowOf(act).getNextStartedActivity();
		assertEquals("http://ads.example/page/402.html", page.getStringExtra("url"));
		// Opening the page finishes the panel's host.
		assertTrue(act.isFinishing());
		ShadowLooper.idleMainLooper(); // the closed panel shows the handle again
		assertEquals(View.VISIBLE, handle.getVisibility());
		// The click report pairs the slide album 11 with item 402.
		waitFor(() -> reported("album_id", "11", "app_id", "402"));
	}

	@Test
	public void panelHandleShowsSideHandleAgain() throws Exception {
		SlideView handle = (SlideView) window(SlideView.class, false);
		long t = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Builds the host from the recorded intent and taps child 1 of the panel root, the handle
		// inside the panel, which must finish the host.
		ActivityController<GaHostActivity> host = Robolectric.buildActivity(GaHostActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		((ViewGroup) ((ViewGroup) host.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		assertTrue(host.get().isFinishing());
		// Drives the host through destroy, after which the side handle must be back.
		host.pause().stop().destroy();
		assertEquals(View.VISIBLE, handle.getVisibility());
		// The handle returns at BackgroundService.slideY.
		assertEquals(BackgroundService.slideY, ((WindowManager.LayoutParams) handle.getLayoutParams()).y);
		int windows = 0;
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
			if (v instanceof SlideView) windows++;
		// Exactly one SlideView window must exist: closing the panel reused the handle rather than
		// adding another.
		assertEquals(1, windows);
	}

	@Test
	public void emptySlideAlbumShowsNoSideHandle() throws Exception {
		View first = window(SlideView.class, false);
		// Replaces the slide album with an empty data array. AdServer answers from items on every
		// request, so the next sync sees the change.
		server.items.put("slide", new JSONObject().put("album_id", "12").put("modify_time", "1500000000")
				.put("data", new JSONArray()));
		// Creating the service again runs a new sync and adds a new handle window.
		Robolectric.buildService(BackgroundService.class, new Intent(app, BackgroundService.class)).create(); // started again
		View[] handle = new View[1];
		waitFor(() -> {
			// Any SlideView other than the first is the one the new service added.
			for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
				if (v instanceof SlideView && v != first) handle[0] = v;
			return handle[0] != null;
		});
		// An empty album leaves the new handle GONE.
		assertEquals(View.GONE, handle[0].getVisibility());
	}

	@Test
	public void shortcutOpensAppCentreWithShortcutItems() throws Exception {
		// The shortcut's launch intent is taken from the broadcast, and GaHostActivity is built
		// from it.
		Intent open = shortcutBroadcast().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		GaHostActivity act = Robolectric.buildActivity(GaHostActivity.class, open).setup().get();
		AppCenterView centre = (AppCenterView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> centre.adapter != null);
		int n = centre.adapter.getCount();
		// The last two entries are the shortcut album's items.
		assertEquals("天气预报", ((RecommendItem) centre.adapter.getItem(n - 2)).title);
		assertEquals("记事本", ((RecommendItem) centre.adapter.getItem(n - 1)).title);

		// Clicking item n - 2 opens page 501 and reports it with album 22.
		centre.gridView.performItemClick(null, n - 2, n - 2);
		assertEquals("http://ads.example/page/501.html", shadowOf(act).getNextStartedActivity().getStringExtra("url"));
		waitFor(() -> reported("album_id", "22", "app_id", "501"));
	}
}
