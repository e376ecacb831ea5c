/*
 * Walks the image viewer opened from one folder list. Three images are written to pics and the
 * first row is opened; then the pager is swiped, share and delete are tapped on the bottom bar and
 * BACK is pressed. After each step the pager's current path is checked against
 * FileLayout.tempList. Touches go to the FileLayout itself, so its own dispatch routes them to the
 * viewer, its bars or the delete hint. fw, fh and tth belong to this class and are set before the
 * first tap.
 */
package com.lantatix.filemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import example.StartExample;

/** Job 8: image viewer opened from a folder list: swipe, share, delete through the hint, BACK. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	MainActivity act;
	FileLayout fl;
	int fw, fh, tth;

	@Test
	public void viewSwipeShareDeleteBack() throws Exception {
		StartExample.prepareDevice();
		File dir = new File(Environment.getExternalStorageDirectory(), "pics");
		dir.mkdirs();
		// a, b and c are listed in that order, so row 0 opens a and the next page is b.
		File a = img(dir, "a.png", "png"), b = img(dir, "b.jpg", "jpg"), c = img(dir, "c.png", "png");
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		fl = act.fileLayout;
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		fw = dm.widthPixels;
		fh = dm.heightPixels;
		tth = fh * 150 / 1845;
		act.change2FileView(dir.getAbsolutePath());
		openRow(0);
		assertEquals(a.getAbsolutePath(), current());
		assertFalse(fl.dvp.vimgbottom.isShown());
		tap(fw / 2, fh / 2); // a tap on the page shows the bars
		assertTrue(fl.dvp.vimgtop.isShown() && fl.dvp.vimgbottom.isShown());

		// Eight moves of 0.1·fw every 20 ms take x from 0.9·fw to 0.1·fw (for fw = 720, 648 down
		// to 72): a leftward swipe to the next page.
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, fw * 0.9f);
		for (int i = 1; i <= 8; i++)
			touch(MotionEvent.ACTION_MOVE, t + i * 20, fw * (0.9f - i * 0.1f));
		touch(MotionEvent.ACTION_UP, t + 180, fw * 0.1f);
		idle();
		assertEquals(b.getAbsolutePath(), current());

		// fh - tth/2 is the middle of a bottom strip tth high; fw/12 and 11·fw/12 are near its
		// left and right ends.
		tap(fw / 12, fh - tth / 2); // share
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, it.getAction());
		assertEquals(Uri.fromFile(b), it.getParcelableExtra(Intent.EXTRA_STREAM));

		tap(fw * 11 / 12, fh - tth / 2); // delete -> hint; BACK closes only the hint
		assertTrue(fl.dvp.vdelhint.isShown());
		back();
		assertFalse(fl.dvp.vdelhint.isShown());
		assertTrue(fl.dvp.isShown() && b.exists());

		confirmDelete();
		gone(b);
		// After b is deleted, the pager moves on to c.
		assertEquals(c.getAbsolutePath(), current());
		back();
		assertFalse(fl.dvp.isShown());

		openRow(0); // a, c remain; deleting both closes the viewer after the last
		confirmDelete();
		gone(a);
		// With a gone, c is the only page, and deleting it leaves no page and closes the viewer.
		assertEquals(c.getAbsolutePath(), current());
		confirmDelete();
		gone(c);
		assertFalse(fl.dvp.isShown());
		assertTrue(fl.fileView.isShown());
	}

	File img(File dir, String name, String fmt) throws Exception {
		File f = new File(dir, name);
		// A blank 64x48 RGB image in the given format, which is enough for the viewer to decode.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), fmt, f);
		return f;
	}

	String current() {
		// Maps the pager index to a path through FileLayout.tempList.
		return fl.tempList.get(fl.dvp.viewPager.getCurrentItem());
	}

	void openRow(int row) throws Exception {
		// Remembers the current viewer so the wait accepts only a newly opened one, not an earlier
		// instance.
		final View old = fl.dvp;
		// Row centre: tabh + 50·density + 123·density·(row + 0.5). With density 1 and row 0 this
		// is tabh + 111.5.
		float y = act.tabh + 50 * act.density + 123 * act.density * (row + 0.5f);
		long t = SystemClock.uptimeMillis();
		// the list loads on a thread; tap the row until the viewer opens
		waitFor(() -> {
			fl.fileView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fw / 3, y, 0));
			fl.fileView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, fw / 3, y, 0));
			idle();
			return fl.dvp != old && fl.dvp.isShown();
		});
	}

	void confirmDelete() {
		tap(fw * 11 / 12, fh - tth / 2);
		// (fh + dh)/2 is the lower edge of a dh-high box centred vertically, and the tap lands
		// half a button height above it in the right half. For fh = 1845: dh = 420, btnh = 140, y
		// = 1132 - 70 = 1062.
		int dh = fh * 420 / 1845, btnh = fh * 140 / 1845;
		tap(fw * 3 / 4, (fh + dh) / 2 - btnh / 2);
	}

	void gone(File f) throws Exception {
		// the delete thread clears savedList when it ends
		waitFor(() -> !f.exists() && fl.fileView.savedList.isEmpty());
	}

	void back() {
		// Goes through the activity's key dispatch, so the activity decides what BACK closes: the
		// hint before the viewer.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	void touch(int action, long time, float x) {
		// Every swipe point lies at mid-height; only x changes.
		fl.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, fh / 2, 0));
	}

	void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		fl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		fl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 100 rounds of 30 ms, about 3 s of real time.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(30);
			idle();
		}
		assertTrue(done.call());
	}
}
