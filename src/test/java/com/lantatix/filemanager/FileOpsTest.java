/*
 * Drives the file manager's operations end to end under Robolectric. Each test seeds a folder
 * under external storage, starts MainActivity and opens that folder in FileView, then acts only
 * through synthetic touches and key events on FileLayout. Results are read back from the file
 * system, from toasts and dialogs recorded by Robolectric's shadows, and from the strings a view
 * hands to Canvas.drawText, which drawn() collects. Copying, deleting, sizing and searching finish
 * off the main thread, so checks after them go through waitFor(), which sleeps real time and
 * advances the main looper until a condition holds. open() must come first in every test, because
 * it sets the activity, the views and the screen metrics that every coordinate helper uses.
 */
package com.lantatix.filemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import example.StartExample;
import hz.dodo.ImgMng;

/**
 * Jobs 9-17: long-press menu, copy/move/paste, delete, rename, new, details, share, multi-select, search.
 * A 720 px screen at density 1: the dialogs are sized for a 720-wide design scaled by main.density.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class FileOpsTest {
	MainActivity act;
	FileLayout fl;
	FileView fv;
	/**
	 * The seeded folder, ops under the external storage directory; every name given to open() is
	 * created relative to it.
	 */
	File dir;
	/**
	 * Screen size in pixels from the display metrics; every tap position is computed from these.
	 */
	int fw, fh;
	/**
	 * d and tabh are read from the activity; bottomh and btnh are derived from fh in open() and
	 * aim taps at the bottom bar and at the menu rows stacked above it.
	 */
	float d, tabh, bottomh, btnh;

	@Test
	public void longPressMenuOpenWith() throws Exception {
		// The list draws the folder sub at row 0 and a.txt at row 1, so longPress(1) targets the
		// file.
		open("a.txt", "sub/");
		longPress(1);
		// The menu is FileLayout's second child, and its drawn labels list the entries in order;
		// only a file gets 打开方式 as entry 0.
		assertEquals("打开方式|复制|剪切|重命名|删除|详情|", drawn(fl.getChildAt(1)));
		tapMenu(0);
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("打开方式", shadowOf(ad).getTitle());
		shadowOf(ad).clickOnItem(0);
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("text/*", it.getType());
		assertEquals(Uri.fromFile(new File(dir, "a.txt")), it.getData());
		longPress(0);
		// A folder's menu lacks 打开方式, so every later index shifts by one: 删除 is tapMenu(3) on a
		// folder but tapMenu(4) on a file.
		assertEquals("复制|剪切|重命名|删除|详情|", drawn(fl.getChildAt(1)));
	}

	@Test
	public void copyMovePaste() throws Exception {
		open("a.txt", "sub/b.txt");
		longPress(1);
		tapMenu(1); // 复制
		assertTrue(drawn(fv).contains("粘贴|取消|"));
		tap(fw / 4, fh - bottomh / 2); // 粘贴 into the same folder: name clash
		// The copy runs in the background and counts as finished when a_1.txt exists and the
		// bottom bar no longer draws 粘贴. The clash is resolved with a _1 suffix, not by
		// overwriting.
		waitFor(() -> new File(dir, "a_1.txt").exists() && !drawn(fv).contains("粘贴|"));
		assertEquals("正在复制……", progress());
		// mk() writes each file's relative name as its content, so a copy holds the source's name.
		assertEquals("a.txt", read(new File(dir, "a_1.txt")));
		tap(fw / 3, row(0)); // into sub
		waitFor(() -> drawn(fv).contains("b.txt"));
		longPress(0);
		tapMenu(2); // 剪切
		tap(fw / 16, tabh / 2); // up
		waitFor(() -> drawn(fv).contains("a_1.txt"));
		tap(fw / 4, fh - bottomh / 2);
		// Pasting after 剪切 moves the file, so the source under sub must be gone.
		waitFor(() -> new File(dir, "b.txt").exists());
		assertFalse(new File(dir, "sub/b.txt").exists());
		assertEquals("正在剪切……", progress());
	}

	@Test
	public void deleteFolderRecursively() throws Exception {
		open("a.txt", "sub/x/y.txt", "sub/z.txt");
		longPress(0);
		tapMenu(3); // 删除 (a folder has no 打开方式)
		assertTrue(drawn(fv).contains("提示|确认删除？|取消|确认|"));
		// fw*3/4 hits 确认 and fw/4 hits 取消 on the confirmation.
		tapDelete(fw * 3 / 4);
		// sub holds a nested folder x, so sub vanishes only if the whole tree is deleted.
		waitFor(() -> !new File(dir, "sub").exists());
		assertTrue(new File(dir, "a.txt").exists());
		assertFalse(drawn(fv).contains("sub"));
	}

	@Test
	public void deleteCancelledIsForgottenAndFailureIsShown() throws Exception {
		open("a.txt", "b.txt", "lock/c.txt");
		longPress(1);
		tapMenu(4);
		tapDelete(fw / 4); // 取消
		// The rows are lock, a.txt, b.txt. Only b.txt may go after this confirmation, which shows
		// the cancelled request for a.txt was not kept.
		longPress(2);
		tapMenu(4);
		tapDelete(fw * 3 / 4);
		waitFor(() -> !new File(dir, "b.txt").exists());
		assertTrue(new File(dir, "a.txt").exists());
		File c = new File(dir, "lock/c.txt");
		// The finally block restores write access even when an assertion fails.
		lock(c, true);
		try {
			tap(fw / 3, row(0));
			waitFor(() -> drawn(fv).contains("c.txt"));
			longPress(0);
			tapMenu(4);
			tapDelete(fw * 3 / 4);
			// A failed delete is reported as a toast of the file's absolute path followed by
			// 无权限删除！, and the file stays.
			waitFor(() -> (c.getAbsolutePath() + "无权限删除！").equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(c.exists());
		} finally {
			lock(c, false);
		}
	}

	@Test
	public void backClosesMenuAndDropsDelete() throws Exception {
		open("a.txt", "b.txt", "c.txt");
		longPress(0);
		back(); // the menu goes, the list stays
		// Only the list, FileLayout's first child, remains.
		assertEquals(1, fl.getChildCount());
		assertEquals(dir.getAbsolutePath(), fv.title);
		longPress(0);
		tapMenu(4); // 删除 a.txt
		back();
		assertFalse(drawn(fv).contains("确认删除？"));
		// As in multiSelect, 11/12 of the width is the row's checkbox; with a selection, the first
		// eighth of the bottom bar is 删除.
		tap(fw * 11 / 12, row(0)); // a.txt selected, 删除, then MENU closes the confirmation
		tap(fw / 8, fh - bottomh / 2);
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle(100);
		assertFalse(drawn(fv).contains("确认删除？"));
		longPress(2);
		tapMenu(4);
		tapDelete(fw * 3 / 4);
		waitFor(() -> !new File(dir, "c.txt").exists());
		// a.txt outlived both dismissed confirmations, so neither left a pending delete behind.
		assertTrue(new File(dir, "a.txt").exists());
		longPress(1);
		tapMenu(1); // 复制 b.txt
		tap(fw * 9 / 10, tabh / 2); // the ancestor list
		back(); // closes it, the copy still waits
		assertTrue(drawn(fv).contains("粘贴|取消|"));
	}

	@Test
	public void deleteTapRightOfDialogCancels() throws Exception {
		open("a.txt");
		longPress(0);
		tapMenu(4);
		// right is fw/2 + 305*d; with fw = 720 and d = 1 it is 665, so the tap lands at x = 692.5,
		// between it and the screen edge.
		float right = fw / 2 + 610 * d / 2;
		tapDelete((right + fw) / 2);
		// The real sleep gives a background delete, had one started, time to run before the file
		// is checked.
		Thread.sleep(300);
		idle(100);
		assertTrue(new File(dir, "a.txt").exists());
		assertFalse(drawn(fv).contains("确认删除？"));
	}

	@Test
	public void renameViaEditView() throws Exception {
		open("a.txt");
		longPress(0);
		tapMenu(3);
		// On a file, tapMenu(3) is 重命名, and the box opens prefilled with the current name.
		assertEquals("a.txt", edit().getText().toString());
		edit().setText("c.txt");
		View ev = fl.getChildAt(1); // the blank right-hand area between the lower third and 取消|确定 closes the box
		// y is the midpoint between two thirds of the view's height and its height less 88*d,
		// measured from its top.
		tap(ev.getLeft() + ev.getWidth() * 3 / 4, ev.getTop() + (ev.getHeight() * 2 / 3 + ev.getHeight() - 88 * d) / 2);
		assertEquals(1, fl.getChildCount());
		assertTrue(new File(dir, "a.txt").exists());
		// Closing the box this way drops the typed name, so nothing is renamed.
		assertFalse(new File(dir, "c.txt").exists());
		longPress(0);
		tapMenu(3);
		typeOk("c.txt");
		assertEquals("重命名成功", ShadowToast.getTextOfLatestToast());
		// Content a.txt proves the file was moved, not created anew.
		assertEquals("a.txt", read(new File(dir, "c.txt")));
		assertFalse(new File(dir, "a.txt").exists());
		assertTrue(drawn(fv).contains("c.txt"));
	}

	@Test
	public void renameClashSameNameAndEmpty() throws Exception {
		open("a.txt", "b.txt");
		longPress(0);
		tapMenu(3);
		typeOk("b.txt");
		// A clash shows both toasts and leaves the existing target's content untouched.
		assertTrue(ShadowToast.showedToast("文件已经存在") && ShadowToast.showedToast("重命名失败"));
		assertEquals("b.txt", read(new File(dir, "b.txt")));
		// Cleared so that showedToast below sees only toasts from the next attempt.
		ShadowToast.reset();
		longPress(0);
		tapMenu(3);
		// Renaming to the same name fails without the 文件已经存在 toast.
		typeOk("a.txt");
		assertEquals("重命名失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowToast.showedToast("文件已经存在"));
		longPress(0);
		tapMenu(3);
		// An empty name is refused before anything on disk changes.
		typeOk("");
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(dir, "a.txt").exists());
	}

	@Test
	public void newFileAndFolder() throws Exception {
		open("a.txt");
		tap(fw * 9 / 10, fh - bottomh / 2); // 更多
		assertTrue(drawn(fv).contains("新建文件|新建文件夹|退出|"));
		// menuRow(3, 0) is the first of the three entries the 更多 menu draws.
		tap(fw * 3 / 4, menuRow(3, 0));
		assertTrue(drawn(fl.getChildAt(1)).contains("新建文件|需添加文件扩展名"));
		typeOk("n.txt");
		assertEquals("文件创建成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(dir, "n.txt").isFile());
		tap(fw * 9 / 10, fh - bottomh / 2);
		tap(fw * 3 / 4, menuRow(3, 1));
		typeOk("nd");
		assertEquals("文件夹创建成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(dir, "nd").isDirectory());
		// A folder row draws its entry count after its name, so the new empty folder shows as
		// nd(0).
		waitFor(() -> drawn(fv).contains("nd(0)") && drawn(fv).contains("n.txt"));
	}

	@Test
	public void newFileThatExistsFails() throws Exception {
		open("a.txt");
		tap(fw * 9 / 10, fh - bottomh / 2);
		tap(fw * 3 / 4, menuRow(3, 0));
		typeOk("a.txt");
		assertTrue(ShadowToast.showedToast("文件已经存在") && ShadowToast.showedToast("文件创建失败"));
		assertEquals("a.txt", read(new File(dir, "a.txt")));
	}

	@Test
	public void detailsOfFileAndFolder() throws Exception {
		open("sub/x.txt", "sub/y/z.txt", "v.mkv");
		Calendar cal = Calendar.getInstance();
		// Calendar months start at 0, so this is January 2; seconds keep their current value, and
		// the details show minutes only.
		cal.set(2020, 0, 2, 15, 30);
		new File(dir, "v.mkv").setLastModified(cal.getTimeInMillis());
		longPress(1);
		tapMenu(5); // 详情
		View dv = fl.getChildAt(1);
		// v.mkv holds its own name, 5 bytes. descripts and icon are private, so they are read by
		// reflection.
		assertArrayEquals(new String[] { "v.mkv", "位置：" + dir, "大小：5.0B(5字节)", "时间：2020-01-02 15:30",
				"可读：是", "可写：是", "隐藏：否" }, (String[]) ReflectionHelpers.getField(dv, "descripts"));
		ImgMng im = ImgMng.getInstance(act);
		// Compared by identity with the object ImgMng returns for ext_media.
		assertSame(im.getBmId(R.drawable.ext_media), ReflectionHelpers.getField(dv, "icon"));
		tap(fw / 2, fh / 2); // a tap closes the details
		assertEquals(1, fl.getChildCount());
		longPress(0);
		tapMenu(4);
		// On a folder, tapMenu(4) is 详情, and its size is summed over the tree: sub/x.txt holds 9
		// bytes and sub/y/z.txt 11, so 20. The sum is filled in later, hence waitFor.
		waitFor(() -> "大小：20.0B(20字节)".equals(((String[]) ReflectionHelpers.getField(fl.getChildAt(1), "descripts"))[2]));
		assertSame(im.getBmId(R.drawable.ext_folder), ReflectionHelpers.getField(fl.getChildAt(1), "icon"));
	}

	@Test
	public void shareImage() throws Exception {
		open("p.png");
		longPress(0);
		assertTrue(drawn(fl.getChildAt(1)).endsWith("详情|分享|"));
		// An image's menu adds 分享 at index 6; it sends ACTION_SEND with the file as EXTRA_STREAM
		// and closes the menu.
		tapMenu(6);
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, it.getAction());
		assertEquals("image/jpeg", it.getType());
		assertEquals(Uri.fromFile(new File(dir, "p.png")), it.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(1, fl.getChildCount());
	}

	@Test
	public void multiSelect() throws Exception {
		open("a.txt", "b.txt", "sub/");
		tap(fw * 11 / 12, row(1)); // checkbox of a.txt
		assertTrue(drawn(fv).contains("已选择1个"));
		tap(fw * 7 / 8, fh - bottomh / 2); // 更多
		assertTrue(drawn(fv).contains("打开方式|全选|重命名|详情|取消|"));
		// menuRow(5, 1) is the second of the five entries this menu draws.
		tap(fw * 3 / 4, menuRow(5, 1)); // 全选
		assertTrue(drawn(fv).contains("已选择3个"));
		tap(fw * 11 / 12, row(0)); // unselect sub
		tap(fw * 3 / 8, fh - bottomh / 2); // 复制
		// While a copy is pending, tapping sub's name at row 0 still opens it.
		tap(fw / 3, row(0));
		// loading is FileView's private flag for its load thread.
		waitFor(() -> fv.title.endsWith("sub") && !(Boolean) ReflectionHelpers.getField(fv, "loading"));
		tap(fw / 4, fh - bottomh / 2); // 粘贴
		waitFor(() -> new File(dir, "sub/a.txt").exists() && new File(dir, "sub/b.txt").exists());
		// With nothing selected in sub, the middle of the bottom bar is 全选.
		tap(fw / 2, fh - bottomh / 2); // 全选
		assertTrue(drawn(fv).contains("已选择2个"));
		tap(fw * 5 / 8, fh - bottomh / 2); // 剪切
		tap(fw / 16, tabh / 2);
		waitFor(() -> drawn(fv).contains("b.txt"));
		tap(fw / 4, fh - bottomh / 2);
		// The cut clashes with the originals in the parent, so both arrive with _1 suffixes and
		// sub ends empty.
		waitFor(() -> new File(dir, "a_1.txt").exists() && new File(dir, "b_1.txt").exists());
		assertEquals(0, new File(dir, "sub").list().length);
		waitFor(() -> drawn(fv).contains("b_1.txt"));
		tap(fw / 2, fh - bottomh / 2);
		tap(fw / 8, fh - bottomh / 2); // 删除
		tapDelete(fw * 3 / 4);
		// All entries, including the now empty sub, are selected and deleted, leaving dir empty.
		waitFor(() -> dir.list().length == 0);
	}

	@Test
	public void searchFolderAndCategory() throws Exception {
		open("deep/x/KeyNote.txt", "key.doc", "other.txt");
		tap(fw / 10, fh - bottomh / 2); // 搜索
		assertTrue(drawn(fl.getChildAt(1)).contains("搜索|"));
		// Both KeyNote.txt, two folders down and in another case, and key.doc must match key.
		typeOk("key");
		waitFor(() -> "搜索结果".equals(fv.title));
		assertTrue(progress().startsWith("正在搜索……"));
		String s = drawn(fv);
		assertTrue(s.contains("KeyNote.txt") && s.contains("key.doc") && !s.contains("other.txt"));
		tap(fw / 16, tabh / 2); // back to the folder
		assertEquals(dir.getAbsolutePath(), fv.title);
		// Repeats the search from the 文档 category list instead of a folder.
		act.change2FileView("文档");
		waitFor(() -> drawn(fv).contains("other.txt"));
		tap(fw / 8, fh - bottomh / 2);
		typeOk("key");
		waitFor(() -> "搜索结果".equals(fv.title));
		s = drawn(fv);
		assertTrue(s.contains("key.doc") && !s.contains("other.txt"));
	}

	@Test
	public void searchNoMatchAndEmpty() throws Exception {
		open("a.txt");
		tap(fw / 10, fh - bottomh / 2);
		typeOk("zzz");
		// With no match, a toast is shown and the title stays on the folder.
		waitFor(() -> "没有找到匹配的文件".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(dir.getAbsolutePath(), fv.title);
		tap(fw / 10, fh - bottomh / 2);
		typeOk("");
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
	}

	void open(String... names) throws Exception {
		StartExample.prepareDevice();
		dir = new File(Environment.getExternalStorageDirectory(), "ops");
		for (String n : names)
			mk(n);
		// setup() drives the activity through create, start and resume.
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		fl = act.fileLayout;
		fv = fl.fileView;
		fw = act.getResources().getDisplayMetrics().widthPixels;
		fh = act.getResources().getDisplayMetrics().heightPixels;
		d = act.density;
		tabh = act.tabh;
		// Integer division on fh: with fh = 1280, bottomh = 230400 / 1845 = 124 and btnh = 179200
		// / 1845 = 97.
		bottomh = fh * 180 / 1845;
		btnh = fh * 140 / 1845;
		act.change2FileView(dir.getAbsolutePath());
		// The first segment of the last name is a top-level entry, so it must be drawn once
		// loading ends: for sub/b.txt, sub.
		final String first = names[names.length - 1].split("/")[0];
		waitFor(() -> drawn(fv).contains(first));
	}

	void mk(String n) throws Exception {
		// A trailing slash makes a folder; any other name becomes a file, with its parent folders
		// made first.
		File f = new File(dir, n);
		if (n.endsWith("/"))
			f.mkdirs();
		else {
			f.getParentFile().mkdirs();
			FileWriter w = new FileWriter(f);
			w.write(n);
			w.close();
		}
	}

	/**
	 * Centre y of list row i: tabh + 50*d, then 123*d per row; at d = 1, row(0) is tabh + 111.5.
	 */
	float row(int i) {
		return tabh + 50 * d + 123 * d * (i + 0.5f);
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Sent to FileLayout, not the activity, with down and event time both now.
		fl.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	void tap(float x, float y) {
		drawn(fv); // seen before tapped: FileView sets its dialog rects while drawing
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(100);
	}

	void longPress(int i) {
		touch(MotionEvent.ACTION_DOWN, fw / 3, row(i));
		idle(1100); // held past FileView's 180 ms press runnable and its 800 ms long-press message
		touch(MotionEvent.ACTION_UP, fw / 3, row(i));
		idle(100);
	}

	float menuRow(int rows, int i) {
		// Centre of entry i in a menu of rows entries stacked just above the bottom bar; with fh =
		// 1280, menuRow(3, 0) = 1280 - 124 - 291 + 48.5 = 913.5.
		return fh - bottomh - rows * btnh + btnh * (i + 0.5f);
	}

	void tapDelete(float x) {
		// With fh = 1280: 640 + 388 / 2 - 48.5 = 785.5, the row of 取消 and 确认.
		tap(x, fh / 2 + (fh * 560 / 1845) / 2 - btnh / 2);
	}

	CustomEditText edit() {
		// The text field is the EditView's first child.
		return (CustomEditText) ((EditView) fl.getChildAt(1)).getChildAt(0);
	}

	void typeOk(String text) {
		View ev = fl.getChildAt(1);
		edit().setText(text);
		// Lands on 确定: x is three quarters of fw*610/720 past the box's left, 457 at fw = 720; y
		// is fw*377/720 - 20 below its top.
		tap(ev.getLeft() + fw * 610 / 720 * 3 / 4, ev.getTop() + fw * 377 / 720 - 20);
	}

	String progress() {
		// Throws ClassCastException if the latest dialog is not a ProgressDialog.
		return shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	String read(File f) throws Exception {
		// Decoded with the platform default charset; mk() wrote the content the same way.
		return new String(Files.readAllBytes(f.toPath()));
	}

	void lock(File f, boolean on) throws Exception {
		f.getParentFile().setWritable(!on); // enough for a plain user; root needs the immutable flag
		try {
			// If chattr can't be started, the IOException is ignored and only the parent's write
			// bit has changed.
			new ProcessBuilder("chattr", on ? "+i" : "-i", f.getPath()).start().waitFor();
		} catch (IOException e) {
		}
	}

	void tapMenu(int i) {
		// Menu entries are 100*d tall from the menu view's top, so entry i is centred at (i + 0.5)
		// * 100*d.
		tap(fw / 2, fl.getChildAt(1).getTop() + 100 * d * (i + 0.5f));
	}

	void back() {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(100);
	}

	void idle(long ms) {
		// Advances the main looper's clock by ms and runs what falls due; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void waitFor(Callable<Boolean> done) throws Exception {
		// At most 100 rounds of a 20 ms real sleep plus 50 ms of looper time, so about 2 s of real
		// time for background threads.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(20);
			idle(50);
		}
		// Fails the test if the condition never held; the extra idle then runs UI messages the
		// finished work posted.
		assertTrue(done.call());
		idle(50);
	}

	String drawn(View v) {
		final StringBuilder sb = new StringBuilder();
		// Draws onto a throwaway full-screen bitmap, recording each string in drawing order
		// followed by '|'.
		v.draw(new Canvas(Bitmap.createBitmap(fw, fh, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String s, float x, float y, Paint p) {
				sb.append(s).append('|');
			}
		});
		return sb.toString();
	}
}
