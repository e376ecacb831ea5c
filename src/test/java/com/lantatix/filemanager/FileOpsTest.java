package com.lantatix.filemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import example.StartExample;

/** Jobs 9-17: long-press menu, copy/move/paste, delete, rename, new, details, share, multi-select, search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FileOpsTest {
	MainActivity act;
	FileLayout fl;
	FileView fv;
	File dir;
	int fw, fh;
	float d, tabh, bottomh, btnh;

	@Test
	public void longPressMenuOpenWith() throws Exception {
		open("a.txt", "p.png", "sub/");
		longPress(1);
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
		assertEquals("复制|剪切|重命名|删除|详情|", drawn(fl.getChildAt(1)));
	}

	File open(String... names) throws Exception {
		StartExample.prepareDevice();
		dir = new File(Environment.getExternalStorageDirectory(), "ops");
		for (String n : names)
			mk(n);
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		fl = act.fileLayout;
		fv = fl.fileView;
		fw = act.getResources().getDisplayMetrics().widthPixels;
		fh = act.getResources().getDisplayMetrics().heightPixels;
		d = act.density;
		tabh = act.tabh;
		bottomh = fh * 180 / 1845;
		btnh = fh * 140 / 1845;
		act.change2FileView(dir.getAbsolutePath());
		final String first = names[names.length - 1].split("/")[0];
		waitFor(() -> drawn(fv).contains(first));
		return dir;
	}

	File mk(String n) throws Exception {
		File f = new File(dir, n);
		if (n.endsWith("/"))
			f.mkdirs();
		else {
			f.getParentFile().mkdirs();
			FileWriter w = new FileWriter(f);
			w.write(n);
			w.close();
		}
		return f;
	}

	float row(int i) {
		return tabh + 50 * d + 123 * d * (i + 0.5f);
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		fl.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(100);
	}

	void longPress(int i) {
		touch(MotionEvent.ACTION_DOWN, fw / 3, row(i));
		idle(1100);
		touch(MotionEvent.ACTION_UP, fw / 3, row(i));
		idle(100);
	}

	void tapMenu(int i) {
		tap(fw / 2, fl.getChildAt(1).getTop() + 100 * d * (i + 0.5f));
	}

	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(20);
			idle(50);
		}
		assertTrue(done.call());
		idle(50);
	}

	String drawn(View v) {
		final StringBuilder sb = new StringBuilder();
		v.draw(new Canvas(Bitmap.createBitmap(fw, fh, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String s, float x, float y, Paint p) {
				sb.append(s).append('|');
			}
		});
		return sb.toString();
	}
}
