/*
 * Drives MainActivity under Robolectric through its settings, About and feedback views and its
 * category grid by sending raw touches at computed screen points. It then checks shared
 * preferences, dialogs, toasts and the bodies a local LogServer receives. Each test must call
 * start() first, because it fills the static fw, fh and tth that every tap coordinate is built
 * from; UpdateTest imports these same statics and the tap, shown and waitFor helpers. Background
 * work runs on real threads, so waitFor sleeps and idles the main looper until its condition
 * holds.
 */
package com.lantatix.filemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import example.StartExample;
import stubs.LogServer;

/** Jobs 21, 22, 24, 25: hidden files switch, About, feedback, category visits. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Screen width, screen height, and tth, which is 150/1845 of the height (fh = 1845 gives 150).
	 * They are static and every start() overwrites them.
	 */
	static int fw, fh, tth;
	/**
	 * Only tests that need the log server create it, so it stays null otherwise; that is why
	 * stop() checks it.
	 */
	LogServer log;

	@After
	public void stop() {
		if (log != null)
			log.stop();
	}

	@Test
	public void hiddenFilesSwitch() throws Exception {
		MainActivity a = start();
		File dir = new File(Environment.getExternalStorageDirectory(), "d");
		new File(dir, ".hid").mkdirs();
		new File(dir, "vis").mkdirs();
		// The listing size and the switch alternate. For n = 1 only vis is listed with show_dot
		// off, and the tap turns it on. For n = 2, .hid is listed too and the tap turns it off.
		// The last n = 1 turns it on again for the drag below.
		for (int n : new int[] { 1, 2, 1 }) {
			a.change2FileView(dir.getPath());
			// The listing loads off the main thread, so this waits until fileMap holds the folder
			// before reading list.
			waitFor(() -> ((Map<?, ?>) ReflectionHelpers.getField(a.fileLayout.fileView, "fileMap")).containsKey(dir.getPath()));
			assertEquals(n, ((List<?>) ReflectionHelpers.getField(a.fileLayout.fileView, "list")).size());
			a.change2SettingView();
			// Mid-width, at y = tabh + 90·fh/1845 plus half of a 180·fh/1845-high row; for fh =
			// 1845 that is tabh + 180.
			tap(shown(a), fw / 2, a.tabh + 90 * fh / 1845 + (int) (180 * fh / 1845f) / 2);
			assertEquals(n == 1, PreferenceManager.getDefaultSharedPreferences(a).getBoolean("show_dot", false));
		}
		// dragging the switch off along the lower part of its row
		View s = shown(a);
		// Three quarters of the way down the same row. The press starts fw/24 + 1 from the right
		// edge (fw = 720 gives 689) and slides to mid-width.
		float y = a.tabh + 90 * fh / 1845 + (int) (180 * fh / 1845f) * 3 / 4;
		long t = SystemClock.uptimeMillis();
		s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fw - fw / 24 - 1, y, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, fw / 2, y, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, fw / 2, y, 0));
		// Runs the handlers the touches posted before the preference is read.
		idle();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("show_dot", true));
	}

	@Test
	public void aboutShowsVersionAndFeatures() throws Exception {
		MainActivity a = start();
		a.change2AboutView();
		View v = shown(a);
		// versionName is a field of the About view, read by reflection.
		assertEquals("文件管理器 V1.0_1(99)", ReflectionHelpers.getField(v, "versionName"));
		// For fh = 1845 this taps y = 150 + 540 + 270 = 960, which is 180 below the point
		// UpdateTest.check taps.
		tap(v, fw / 2, tth + fh * 540 / 1845 + fh * 270 / 1845);
		String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(msg.contains(DR.function_str_1) && msg.contains(DR.function_str_6));
		// A tap at the left end of the top strip returns to the settings view.
		tap(v, fw / 10, tth / 2);
		assertTrue(shown(a) instanceof SettingView);
	}

	@Test
	public void feedbackSendsToLogServer() throws Exception {
		// Created before start() because its constructor points http.proxyHost/Port at itself, so
		// the app's posts reach it.
		log = new LogServer();
		MainActivity a = start();
		a.change2VFeedBack();
		ViewGroup v = (ViewGroup) shown(a);
		// Sending with an empty box gives a toast and posts nothing.
		tap(v, fw * 9 / 10, tth / 2);
		assertEquals("请填写您的宝贵意见", ShadowToast.getTextOfLatestToast());
		((EditText) v.getChildAt(0)).setText("很好用 & 省心=100%");
		// The text set above contains &, = and %, which checks that the content is URL-encoded in
		// the form body.
		tap(v, fw * 9 / 10, tth / 2);
		waitFor(() -> "发送成功,感谢您提出的宝贵意见".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("type=0&action=feedback&content=" + URLEncoder.encode("很好用 & 省心=100%", "UTF-8") + "&tel=&channel=99", log.posts.get(0));
		tap(v, fw * 9 / 10, tth / 2); // within 5 s
		assertEquals("正在发送中..请不要疯狂点击", ShadowToast.getTextOfLatestToast());
		// The refused tap added no second post.
		assertEquals(1, log.posts.size());
	}

	@Test
	public void feedbackWithoutNetwork() throws Exception {
		MainActivity a = start();
		// The active network is cleared before the view opens. The box is still empty here, so the
		// asserted toast shows that the network check comes before the empty-text check.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.change2VFeedBack();
		tap(shown(a), fw * 9 / 10, tth / 2);
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoryVisitReachesLogServer() throws Exception {
		log = new LogServer();
		MainActivity a = start();
		// (fw/6, tabh + fw/6) is the point this test expects to hit the music category.
		tap(shown(a), fw / 6, a.tabh + fw / 6);
		assertEquals("没有可浏览的音乐", ShadowToast.getTextOfLatestToast());
		// The visit is logged even though the category has nothing to show.
		waitFor(() -> log.posts.contains("type=1&action=category_音乐&channel=99"));
	}

	static MainActivity start() {
		// prepareDevice runs before the activity is built. The mounted state makes Environment
		// report external storage as usable.
		StartExample.prepareDevice();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		fw = a.getResources().getDisplayMetrics().widthPixels;
		fh = a.getResources().getDisplayMetrics().heightPixels;
		tth = fh * 150 / 1845;
		return a;
	}

	static View shown(MainActivity a) {
		// The content root's first child is whichever view the last change2… call put there.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up 50 ms apart at one point; idle() then runs what the view posted.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static void idle() {
		// Advances the paused main looper's clock by 100 ms and runs every task due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 150 rounds, each a 30 ms real sleep plus 100 ms of looper time, so about 4.5 s
		// of real time. The final assertTrue checks once more, so a condition met on the last
		// round still passes.
		for (int i = 0; i < 150 && !done.call(); i++) {
			Thread.sleep(30);
			idle();
		}
		assertTrue(done.call());
	}
}
