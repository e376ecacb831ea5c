/*
 * Robolectric tests that drive the file list with taps at computed screen points and with key
 * events. They then check the listed names, drawn texts, stored preferences, started intents and
 * broadcasts. Each test calls StartExample.prepareDevice, creates files with mk, starts the
 * activity and reaches a folder through tapPhoneRow and tapRow. The helpers turn fractions of fw
 * and fh into tap points. A change to the list's row heights, bottom bar or menu geometry must be
 * mirrored in btnh, bottom, tapRow, tapBar, tapMenu and sortBy.
 */
package com.lantatix.filemanager;

import static com.lantatix.filemanager.HomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import example.StartExample;

/** Jobs 3, 6, 7, 18, 19, 20: the file list (FileView) reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	static float btnh() {
		// fh is cast to int first, so both helpers use integer division before widening: with fh
		// 1920, btnh is 145 and bottom is 187.
		return (int) fh * 140 / 1845;
	}

	static float bottom() {
		return (int) fh * 180 / 1845;
	}

	static void tapRow(String name) throws Exception {
		// Rows are located by their index in names(), so the list must be unscrolled. The tap
		// lands mid-row in rows 123 * d high, which start 50 * d below tabh.
		int i = names().indexOf(name);
		assertTrue(name, i >= 0);
		tap(fw / 3, tabh + 50 * d + 123 * d * (i + 0.5f));
	}

	/** Bottom bar of a folder list: 0 搜索, 1 刷新, 2 全选, 3 排序, 4 更多. */
	static void tapBar(int i) {
		// The bar is five equal cells, and the tap hits the centre of cell i, halfway up the
		// bottom() strip; i 3 lands at 7/10 of fw.
		tap(fw / 10 + i * fw / 5, fh - bottom() / 2);
	}

	/** Row k of the 更多 menu of n rows, which sits on the bottom bar. */
	static void tapMenu(int k, int n) {
		// Rows stack upward from the bar with the last row lowest: n 3 and k 0 tap 2.5 btnh above
		// the bar.
		tap(fw * 3 / 4, fh - bottom() - (n - k - 0.5f) * btnh());
	}

	static String path(String p) {
		return new File(Environment.getExternalStorageDirectory(), p).getAbsolutePath();
	}

	@Test
	public void browseRoot() throws Exception {
		StartExample.prepareDevice();
		mk("Music/a.mp3");
		mk("Music/b.mp3");
		mk("docs/");
		mk("note.txt");
		start();
		tapPhoneRow();
		assertSame(act.fileLayout, shown());
		assertEquals(act.internalPath, fv.title);
		// The expected order puts folders before files and ignores case, so docs comes before
		// Music; each folder text carries its child count.
		assertEquals(Arrays.asList("docs", "Music", "note.txt"), names());
		List<String> t = texts(fv);
		assertTrue(t.toString(), t.containsAll(Arrays.asList("手机存储", "docs(0)", "Music(2)", "note.txt",
				"共有文件夹", "2", "个，文件", "1", "搜索", "刷新", "全选", "排序", "更多")));
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(shown() instanceof MainView);
	}

	@Test
	public void enterUpAndAncestors() throws Exception {
		StartExample.prepareDevice();
		mk("a/b/c/f.txt");
		start();
		tapPhoneRow();
		tapRow("a");
		tapRow("b");
		tapRow("c");
		assertEquals(path("a/b/c"), fv.title);
		assertEquals(Arrays.asList("f.txt"), names());
		tap(fw * 9 / 10, tabh / 2); // title ▼: the ancestors
		assertTrue(texts(fv).containsAll(Arrays.asList("手机存储", "手机存储/a", "手机存储/a/b")));
		// 1.5 btnh below tabh is the middle of the second ancestor row, 手机存储/a, which leads to
		// folder a.
		tap(fw / 2, tabh + btnh() * 1.5f);
		assertEquals(path("a"), fv.title);
		assertEquals(Arrays.asList("b"), names());
		tapRow("b");
		tap(fw / 16, tabh / 2); // top-left: up
		assertEquals(path("a"), fv.title);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(act.internalPath, fv.title);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(shown() instanceof MainView);
	}

	@Test
	public void openNonImageFile() throws Exception {
		StartExample.prepareDevice();
		File f = mk("note.txt");
		start();
		tapPhoneRow();
		tapRow("note.txt");
		// A file that isn't an image is handed to another activity through ACTION_VIEW, with a
		// type that matches its extension.
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(Uri.fromFile(f), it.getData());
		assertEquals("text/plain", it.getType());
	}

	static List<String> sortFolder() throws Exception {
		// The three files give different orders by name (a, b, c), by extension (mp3, txt, zip)
		// and by time (zip, mp3, txt), so each sort is told apart.
		long t0 = 1600000000000L;
		mk("s/a.zip").setLastModified(t0);
		mk("s/c.mp3").setLastModified(t0 + 1000000);
		mk("s/b.txt").setLastModified(t0 + 2000000);
		start();
		tapPhoneRow();
		tapRow("s");
		return names();
	}

	static void sortBy(int k) {
		tapBar(3);
		// The four sort rows are centred on fh / 2, so row k's centre is (k - 1.5) btnh from the
		// middle; k 1 matches the 类型 tap below.
		tap(fw / 2, fh / 2 + (k - 1.5f) * btnh());
	}

	@Test
	public void refreshAndSort() throws Exception {
		StartExample.prepareDevice();
		assertEquals(Arrays.asList("a.zip", "b.txt", "c.mp3"), sortFolder());
		tapBar(3);
		assertTrue(texts(fv).containsAll(Arrays.asList("名称", "类型", "按时间正序", "按时间倒序")));
		tap(fw / 2, fh / 2 - btnh() / 2); // 类型
		assertEquals(Arrays.asList("c.mp3", "b.txt", "a.zip"), names());
		// The default of 0 differs from the expected 1, so the value must really have been stored.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(act).getInt("file_sort", 0));
		sortBy(2);
		assertEquals(Arrays.asList("a.zip", "c.mp3", "b.txt"), names());
		sortBy(3);
		assertEquals(Arrays.asList("b.txt", "c.mp3", "a.zip"), names());
		sortBy(0);
		assertEquals(Arrays.asList("a.zip", "b.txt", "c.mp3"), names());
		// The default of 3 differs from the expected 0, which proves the name sort was written
		// back.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(act).getInt("file_sort", 3));
		mk("s/0.txt");
		tapBar(1); // 刷新
		// 0.txt appears only after the refresh, because it was created after the folder was read.
		assertEquals(Arrays.asList("0.txt", "a.zip", "b.txt", "c.mp3"), names());
		for (String n : new String[] { "0.txt", "b.txt", "c.mp3" }) // the same time: they keep their order
			new File(path("s/" + n)).setLastModified(1600000000000L);
		new File(path("s/a.zip")).setLastModified(631152000000L); // 1990: older than the others
		tapBar(1);
		// With name sort in force, changing the times leaves the order alone.
		assertEquals(Arrays.asList("0.txt", "a.zip", "b.txt", "c.mp3"), names());
		sortBy(2);
		// Ties stay in name order in both directions, so the descending sort is not a plain
		// reversal of the ascending one.
		assertEquals(Arrays.asList("a.zip", "0.txt", "b.txt", "c.mp3"), names());
		sortBy(3);
		assertEquals(Arrays.asList("0.txt", "b.txt", "c.mp3", "a.zip"), names());
	}

	@Test
	public void folderLeftOrGoneWhileLoading() throws Exception {
		StartExample.prepareDevice();
		mk("gone/");
		start();
		File big = mk("big/"); // made after the start, which has the media provider index the storage
		// 2000 files make reading big slow enough that the back key and the refresh arrive while
		// it is still being read.
		for (int i = 0; i < 2000; i++)
			new File(big, "f" + i + ".txt").createNewFile();
		tapPhoneRow();
		assertEquals(Arrays.asList("big", "gone"), names());
		tapRow("big");
		key(KeyEvent.KEYCODE_BACK); // back at the root while big is still read
		Thread.sleep(500);
		// Half a second later the root is still listed: the late result for big must not replace
		// the list once it has been left.
		assertEquals(Arrays.asList("big", "gone"), names());
		tapRow("big");
		tapBar(1); // 刷新 while big is still read
		assertEquals(2000, names().size());
		// The flag is cleared first, so any invalidate seen after the pause can only come from an
		// animation still running.
		shadowOf(fv).clearWasInvalidated();
		Thread.sleep(300);
		idle();
		assertFalse(shadowOf(fv).wasInvalidated()); // the loading animation has stopped
		key(KeyEvent.KEYCODE_BACK);
		new File(path("gone")).delete(); // removed while its parent is shown
		tapRow("gone");
		// Opening a folder that no longer exists gives an empty list and must not leave loading
		// stuck at true.
		assertEquals(Arrays.asList(), names());
		assertFalse((Boolean) field(fv, "loading"));
		// The timer is taken before destroy. Scheduling on a cancelled java.util.Timer throws
		// IllegalStateException, which shows the activity cancelled it.
		Timer timer = (Timer) field(fv, "timer");
		ctl.pause().stop().destroy();
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the loading timer outlives the activity");
		} catch (IllegalStateException e) {
		}
	}

	@Test
	public void sortKeptAsFileSort() throws Exception {
		StartExample.prepareDevice();
		sortFolder();
		sortBy(3);
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(act).getInt("file_sort", 0));
		// A fresh start has to read the time-descending order back from file_sort to list the
		// files that way.
		act.finish();
		start();
		tapPhoneRow();
		tapRow("s");
		assertEquals(Arrays.asList("b.txt", "c.mp3", "a.zip"), names());
	}

	@Test
	public void moreMenuAndMenuKey() throws Exception {
		StartExample.prepareDevice();
		mk("m/x.txt");
		start();
		tapPhoneRow();
		tapRow("m");
		tapBar(4);
		List<String> t = texts(fv);
		assertTrue(t.containsAll(Arrays.asList("新建文件", "新建文件夹", "退出")));
		// A subfolder's menu has three rows without 显示隐藏文件; hiddenRowAtStraightRoot sees the
		// four-row version at the root.
		assertFalse(t.contains("显示隐藏文件"));
		// Row 1, 新建文件夹, opens an edit box as fileLayout's second child.
		tapMenu(1, 3);
		assertTrue(act.fileLayout.editing);
		assertTrue(texts(act.fileLayout.getChildAt(1)).contains("新建文件夹"));
		key(KeyEvent.KEYCODE_N); // typed on a hardware keyboard
		key(KeyEvent.KEYCODE_D);
		// The typed keys must land in the box's EditText, so the box holds focus as soon as it
		// opens.
		assertEquals("nd", ((EditText) ((EditView) act.fileLayout.getChildAt(1)).getChildAt(0)).getText().toString());
		key(KeyEvent.KEYCODE_BACK); // closes the edit box
		assertFalse(act.fileLayout.editing);
		assertEquals(path("m"), fv.title);
		// The menu key opens the same three-row menu that tapBar(4) opened.
		key(KeyEvent.KEYCODE_MENU);
		tapMenu(0, 3);
		assertTrue(texts(act.fileLayout.getChildAt(1)).contains("新建文件"));
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_MENU);
		tapMenu(2, 3);
		// Row 2, 退出, finishes the activity.
		assertTrue(act.isFinishing());
	}

	/** An apk whose icon is a drawable XML (a shape), so loadIcon gives no BitmapDrawable; built by aapt as the build does. */
	static File apk(File f) throws Exception {
		// Needs aapt and the framework resources apk at that path on the test machine; the exit
		// code check fails the test if packaging fails.
		File src = Files.createTempDirectory("apk").toFile();
		new File(src, "res/drawable").mkdirs();
		String ns = "xmlns:android=\"http://schemas.android.com/apk/res/android\"";
		Files.write(new File(src, "AndroidManifest.xml").toPath(),
				("<manifest " + ns + " package=\"t.icon\"><application android:icon=\"@drawable/icon\" /></manifest>").getBytes());
		Files.write(new File(src, "res/drawable/icon.xml").toPath(), ("<shape " + ns + "><solid android:color=\"#f00\" /></shape>").getBytes());
		assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", src + "/AndroidManifest.xml", "-S", src + "/res", "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", f.getPath()).inheritIO().start().waitFor());
		return f;
	}

	/** The bitmaps a view draws at their own size. */
	static List<Bitmap> bitmaps(View v) {
		List<Bitmap> out = new ArrayList<>();
		// Draws the view into an fw x fh bitmap whose Canvas records each bitmap given to the
		// four-argument drawBitmap instead of drawing it; other drawBitmap overloads are not
		// recorded.
		v.draw(new Canvas(Bitmap.createBitmap((int) fw, (int) fh, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap b, float x, float y, Paint p) {
				out.add(b);
			}
		});
		return out;
	}

	@Test
	public void thumbnailsOfMixedTypes() throws Exception {
		StartExample.prepareDevice();
		apk(mk("t/a.apk"));
		mk("t/p.png"); // 32 x 24
		mk("t/v.mp4");
		start();
		tapPhoneRow();
		tapRow("t");
		assertEquals(Arrays.asList("a.apk", "p.png", "v.mp4"), names());
		// The list asks for an apk icon (not a bitmap: decoding it throws), an image and a video frame, in that order:
		// the image still gets its own thumbnail.
		// Drawn every 200 ms: each draw queues the missing thumbnails again, and the loader starts 100 ms after that.
		boolean shown = false;
		// Up to 25 rounds of 200 ms, about 5 s in all, ending as soon as a 32 x 24 bitmap is
		// drawn.
		for (int i = 0; i < 25 && !shown; i++) {
			Thread.sleep(200);
			idle();
			for (Bitmap b : bitmaps(fv))
				shown |= b.getWidth() == 32 && b.getHeight() == 24;
		}
		assertTrue(shown);
	}

	@Test
	public void hiddenRowAtStraightRoot() throws Exception {
		StartExample.prepareDevice();
		mk(".hid");
		mk("vis.txt");
		// With show_category false the activity starts straight in the root listing, where dot
		// files are hidden by default.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("show_category", false).commit();
		start();
		assertEquals(act.internalPath, fv.title);
		assertEquals(Arrays.asList("vis.txt"), names());
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(texts(fv).containsAll(Arrays.asList("显示隐藏文件", "新建文件", "新建文件夹", "退出")));
		// Row 0 of the four-row root menu toggles show_dot, after which the menu offers 不显示隐藏文件
		// instead.
		tapMenu(0, 4);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(act).getBoolean("show_dot", false));
		assertTrue(names().containsAll(Arrays.asList(".hid", "vis.txt")));
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(texts(fv).contains("不显示隐藏文件"));
	}

	@Test
	public void mediaChanges() throws Exception {
		StartExample.prepareDevice();
		File a = mk("Music/a.mp3");
		start();
		// The list reached by tapCell(0) is checked again at the end, after one file is created
		// and another deleted, to see that it follows both changes.
		tapCell(0);
		assertEquals(Arrays.asList("a.mp3"), names());
		key(KeyEvent.KEYCODE_BACK);
		tapPhoneRow();
		tapRow("Music");
		key(KeyEvent.KEYCODE_MENU);
		tapMenu(0, 3); // 新建文件 b.mp3
		EditView ev = (EditView) act.fileLayout.getChildAt(1);
		EditText et = null;
		for (int i = 0; i < ev.getChildCount(); i++)
			if (ev.getChildAt(i) instanceof EditText)
				et = (EditText) ev.getChildAt(i);
		et.setText("b.mp3");
		// Pressing done creates the file, and the app broadcasts a scan request for exactly that
		// file's URI.
		et.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals("文件创建成功", ShadowToast.getTextOfLatestToast());
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(new File(path("Music/b.mp3"))), scan.getData());
		assertEquals(Arrays.asList("a.mp3", "b.mp3"), names());
		tap(fw * 11 / 12, tabh + 50 * d + 123 * d * 0.5f); // select a.mp3, delete, confirm
		// Delete is at fw / 8 on the bottom strip. The confirm button is three quarters of fw
		// across, half a button above the lower edge of a dialog 560/1845 of fh tall that is
		// centred vertically.
		tap(fw / 8, fh - bottom() / 2);
		tap(fw * 3 / 4, fh / 2 + (int) fh * 560 / 1845 / 2 - btnh() / 2);
		for (int i = 0; i < 50 && names().contains("a.mp3"); i++)
			;
		assertFalse(a.exists());
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_BACK);
		// Two backs lead home, and the same cell now lists only b.mp3.
		tapCell(0);
		assertEquals(Arrays.asList("b.mp3"), names());
	}

	@Test
	public void mountChange() throws Exception {
		StartExample.prepareDevice();
		mk("m/x.txt");
		start();
		tapPhoneRow();
		tapRow("m");
		assertEquals(Arrays.asList("x.txt"), names());
		mk("m/y.txt");
		File root = Environment.getExternalStorageDirectory();
		// The root gets 2,000,000 blocks with 200,000 free and available, so 90% is used, the
		// figure checked on the home screen.
		ShadowStatFs.registerStats(root, 2000000, 200000, 200000);
		// The mount broadcast alone must reload the open folder, so y.txt appears without a
		// refresh tap.
		act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(root)));
		idle();
		assertEquals(Arrays.asList("x.txt", "y.txt"), names());
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(texts(shown()).contains("90%"));
	}

	@Test
	@Config(shadows = WithSd.class)
	public void sdCardRemoved() {
		StartExample.prepareDevice();
		sdCard();
		start();
		assertTrue(texts(shown()).contains("SD卡存储"));
		File sd = WithSd.sd;
		// The file is kept for the broadcast's URI, and WithSd.sd is set to null before the
		// removal is sent.
		WithSd.sd = null;
		// The flag is cleared so that the invalidation checked next can only come from handling
		// the removal broadcast.
		shadowOf(shown()).clearWasInvalidated();
		act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(sd)));
		idle();
		assertTrue(shadowOf(shown()).wasInvalidated()); // the home screen is drawn again
		List<String> t = texts(shown());
		assertTrue(t.contains("手机存储"));
		assertFalse(t.contains("SD卡存储"));
	}
}
