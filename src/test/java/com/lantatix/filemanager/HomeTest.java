/*
 * Tests the home screen, MainView, by starting MainActivity on a prepared or empty device, tapping
 * at computed coordinates and reading drawn text, toasts, preferences and FileView's private list.
 * A second storage comes from the WithSd shadow plus registered StatFs figures, so tests that want
 * it need both the shadow in @Config and sdCard() before start(). The activity and screen metrics
 * live in static fields that start() fills and every helper reads. The mode icon writes the
 * show_category preference, which a second start() in the same test picks up.
 */
package com.lantatix.filemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import example.StartExample;

/** Jobs 1, 2, 4, 5: the home screen (MainView). Helpers here are shared with BrowseTest. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	static ActivityController<MainActivity> ctl;
	static MainActivity act;
	static FileView fv;
	/**
	 * Set in start(); unitht is the height of one category grid row, unithb the height of one
	 * storage row, and middleh the offset between the third grid row and the storage rows.
	 */
	static float fw, fh, tabh, unitht, unithb, middleh, d;

	/** The device with a second (SD) storage: ContextImpl reports a second app files dir on it (null: removed). */
	@Implements(className = "android.app.ContextImpl")
	public static class WithSd extends ShadowContextImpl {
		static File sd;

		@Implementation
		protected File[] getExternalFilesDirs(String type) {
			// The first entry is the platform's own dir; the second is placed under sd.
			return new File[] { super.getExternalFilesDirs(type)[0], sd == null ? null : new File(sd, "Android/data/x/files") };
		}
	}

	static void sdCard() {
		WithSd.sd = ShadowEnvironment.addExternalDir("sd");
		// 1000 blocks with 250 free and 250 available: 75% used, and with 4096-byte blocks 2.9MB
		// used and 1000.0KB free, as storageOverview expects.
		ShadowStatFs.registerStats(WithSd.sd, 1000, 250, 250);
	}

	static MainActivity start() {
		// setup() drives the activity through create, start and resume.
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		act = ctl.get();
		fv = act.fileLayout.fileView;
		fw = act.getResources().getDisplayMetrics().widthPixels;
		fh = act.getResources().getDisplayMetrics().heightPixels;
		d = act.density;
		tabh = act.tabh;
		// The (int) cast binds to fw before the division, so unitht and middleh come from integer
		// arithmetic.
		unitht = (int) fw / 3;
		unithb = fh * 270 / 1920f;
		middleh = (int) fh * 40 / 1920;
		idle();
		return act;
	}

	static File mk(String path) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		// Parent folders are made first; images are written as real 32x24 encoded files so they
		// can be decoded, and other names become empty files.
		if (path.endsWith("/"))
			f.mkdirs();
		else if (path.endsWith(".png") || path.endsWith(".jpg"))
			ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), path.endsWith(".png") ? "png" : "jpg", f);
		else
			f.createNewFile();
		return f;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The screen is drawn before each tap, as a user sees it (the views lay out hit areas in onDraw). */
	static void tap(float x, float y) {
		texts(shown());
		long t = SystemClock.uptimeMillis();
		// Sent through the activity, with the up 50 ms after the down.
		act.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		act.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** A key press in the window's order: the focused view's pre-IME hook first, then the activity. */
	static void key(int code) {
		View dv = act.getWindow().getDecorView();
		for (int a : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent e = new KeyEvent(a, code);
			// The activity sees the key only if the pre-IME pass did not consume it.
			if (!dv.dispatchKeyEventPreIme(e))
				dv.dispatchKeyEvent(e);
		}
		idle();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Waits for FileView's load thread, then gives the names in the shown list. */
	static List<String> names() throws Exception {
		// Up to 500 rounds of a 20 ms sleep plus looper time, about 10 s, for the load to finish.
		for (int i = 0; i < 500 && (Boolean) field(fv, "loading"); i++) {
			Thread.sleep(20);
			idle();
		}
		Thread.sleep(30);
		idle();
		List<String> out = new ArrayList<>();
		// FileView's list holds path strings; only their last segments are returned.
		for (Object p : (List<?>) field(fv, "list"))
			out.add(new File((String) p).getName());
		return out;
	}

	static View shown() {
		// The content view's first child is the screen currently shown.
		return ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The texts a view draws on screen. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		v.draw(new Canvas(Bitmap.createBitmap((int) fw, (int) fh, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String s, float x, float y, Paint p) {
				out.add(s);
			}
		});
		return out;
	}

	static void tapCell(int i) {
		// A three-column grid: i % 3 picks the column and i / 3 the row, so i = 5 is column 2 of
		// row 1.
		tap(fw / 6 + i % 3 * fw / 3, tabh + unitht * (i / 3 + 0.5f));
	}

	static void tapPhoneRow() {
		// Centre of the first storage row, below three grid rows and middleh.
		tap(fw / 2, tabh + unitht * 3 + middleh + unithb / 2);
	}

	static boolean showCategory() {
		// Defaults to true when the preference was never written.
		return PreferenceManager.getDefaultSharedPreferences(act).getBoolean("show_category", true);
	}

	@Test
	@Config(shadows = WithSd.class)
	public void storageOverview() {
		StartExample.prepareDevice();
		sdCard();
		start();
		List<String> t = texts(shown());
		assertTrue(t.toString(), t.containsAll(Arrays.asList("手机存储", "40%", "已用 ", "3.1GB", "可用 ", "4.6GB",
				"SD卡存储", "75%", "2.9MB", "1000.0KB")));
		tap(fw / 2, tabh + unitht * 3 + middleh + unithb * 1.5f); // SD row
		// The second storage row opens the SD path.
		assertEquals(act.sdPath, fv.title);
	}

	@Test
	@Config(shadows = WithSd.class)
	public void sdCardAlone() {
		sdCard(); // no phone storage: the SD row is drawn in the first storage slot
		start();
		assertTrue(texts(shown()).contains("SD卡存储"));
		// The same spot tapPhoneRow() uses.
		tap(fw / 2, tabh + unitht * 3 + middleh + unithb / 2);
		assertEquals(act.sdPath, fv.title);
	}

	@Test
	public void noStorage() {
		// Neither prepareDevice nor an SD card, so no storage row is drawn.
		start();
		List<String> t = texts(shown());
		assertTrue(t.toString(), t.containsAll(Arrays.asList("未检测到SD卡", "请插入SD卡后重启")));
		assertFalse(t.contains("手机存储"));
	}

	@Test
	public void categoryLists() throws Exception {
		StartExample.prepareDevice();
		for (String p : new String[] { "Music/a.mp3", "Movies/v.mp4", "Pictures/p.png", "Download/x.apk",
				"Download/z.zip", "Documents/d.txt", "DCIM/Camera/c1.jpg", "DCIM/Camera/c2.jpg", "Download/n.bin" })
			mk(p);
		start();
		// 图片 counts both camera shots and the png, 相册 only the two in DCIM/Camera, and n.bin is
		// counted nowhere.
		assertTrue(texts(shown()).containsAll(Arrays.asList("音乐(1)", "视频(1)", "图片(3)", "安装包(1)", "压缩包(1)", "文档(1)", "相册(2)")));
		String[] cats = { "音乐", "视频", "图片", "安装包", "压缩包", "文档" };
		String[][] want = { { "a.mp3" }, { "v.mp4" }, { "c1.jpg", "c2.jpg", "p.png" }, { "x.apk" }, { "z.zip" }, { "d.txt" } };
		for (int i = 0; i < 6; i++) {
			tapCell(i);
			assertEquals(cats[i], fv.title);
			assertEquals(Arrays.asList(want[i]), names());
			assertTrue(texts(fv).contains(cats[i]));
			// Back from a category list returns to MainView each time.
			key(KeyEvent.KEYCODE_BACK);
			assertTrue(shown() instanceof MainView);
		}
		tapCell(6);
		assertEquals("相册", fv.title);
		assertEquals(Arrays.asList("c1.jpg", "c2.jpg"), names());
		tap(fw * 3 / 8, tabh + fh / 5 / 3); // second thumbnail of the 4-column grid
		FileLayout fl = act.fileLayout;
		assertTrue(fl.dvp.isShown());
		// tempList is indexed by the pager's current page.
		assertEquals("c2.jpg", new File(fl.tempList.get(fl.dvp.viewPager.getCurrentItem())).getName());
	}

	@Test
	public void emptyCategoryToasts() throws Exception {
		StartExample.prepareDevice();
		mk("Documents/d.txt");
		start();
		tapCell(0);
		assertEquals("没有可浏览的音乐", ShadowToast.getTextOfLatestToast());
		// The same spot as tapCell(6), the 相册 cell.
		tap(fw / 6, tabh + unitht * 2.5f);
		assertEquals("没有可浏览的照片", ShadowToast.getTextOfLatestToast());
		assertTrue(shown() instanceof MainView);
		tapCell(5);
		assertEquals("文档", fv.title);
	}

	@Test
	public void categoryDropsVanishedFiles() throws Exception {
		StartExample.prepareDevice();
		mk("Music/a.mp3");
		File b = mk("Music/b.mp3");
		start();
		assertTrue(texts(shown()).contains("音乐(2)"));
		b.delete(); // gone from disk, still in the media store
		tapCell(0);
		// The category list keeps only files that still exist, and the count on the home screen
		// follows.
		assertEquals(Arrays.asList("a.mp3"), names());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(texts(shown()).contains("音乐(1)"));
	}

	@Test
	@Config(shadows = WithSd.class)
	public void switchModeTwoStorages() {
		StartExample.prepareDevice();
		sdCard();
		start();
		// The mode icon at the top left toggles show_category; false is 基本模式.
		tap(fw / 16, tabh / 2);
		assertEquals("基本模式", ShadowToast.getTextOfLatestToast());
		assertFalse(showCategory());
		assertTrue(shown() instanceof MainView);
		List<String> t = texts(shown());
		assertTrue(t.toString(), t.containsAll(Arrays.asList("SD卡", "已用： 2.9MB", "手机内存", "已用： 3.1GB", "可用： 4.6GB")));
		assertFalse(t.contains("音乐(0)"));
		// In basic mode storages are 123*d rows below tabh, with the SD card first.
		tap(fw / 2, tabh + 123 * d * 1.5f); // second row: phone
		assertEquals(act.internalPath, fv.title);
		key(KeyEvent.KEYCODE_BACK);
		tap(fw / 2, tabh + 123 * d / 2); // first row: SD
		assertEquals(act.sdPath, fv.title);
		key(KeyEvent.KEYCODE_BACK);
		tap(fw / 16, tabh / 2);
		assertEquals("经典模式", ShadowToast.getTextOfLatestToast());
		assertTrue(showCategory());
		assertTrue(texts(shown()).contains("音乐(0)"));
	}

	@Test
	public void switchModeOneStorage() {
		StartExample.prepareDevice();
		start();
		tap(fw / 16, tabh / 2);
		assertEquals("基本模式", ShadowToast.getTextOfLatestToast());
		// With one storage, basic mode opens its root directly, and back from there finishes the
		// activity.
		assertSame(act.fileLayout, shown());
		assertEquals(act.internalPath, fv.title);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(act.isFinishing());

		// show_category stays false, so the new activity opens the root again.
		start(); // started again in basic mode: the root opens straight
		assertSame(act.fileLayout, shown());
		assertEquals(act.internalPath, fv.title);
		tap(fw / 16, tabh / 2); // the mode icon at the straight root
		assertEquals("经典模式", ShadowToast.getTextOfLatestToast());
		assertTrue(showCategory());
		assertTrue(texts(shown()).contains("音乐(0)"));
	}

	@Test
	public void settingsGear() {
		StartExample.prepareDevice();
		start();
		// The gear at the top right; back from settings returns home without finishing.
		tap(fw * 15 / 16, tabh / 2);
		assertTrue(shown() instanceof SettingView);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(shown() instanceof MainView);
		assertFalse(act.isFinishing());
	}
}
