/*
 * Checks the app's update flow. check() opens the About view, taps the update row and starts the
 * LaunchService the app asked for; each test then waits for the toast, UpdateDialog, notification
 * or finishing activity that follows. It reuses SettingsTest's static start, tap, shown and
 * waitFor, so start() must run before check(). Each test assigns server first, because stop()
 * calls it unconditionally.
 */
package com.lantatix.filemanager;

import static com.lantatix.filemanager.SettingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hz.dodo.LaunchService;
import hz.dodo.UpdateDialog;
import stubs.UpdateServer;

/** Job 23: 检查更新 against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	UpdateServer server;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void currentVersion() throws Exception {
		server = new UpdateServer(1, null);
		MainActivity a = start();
		check(a);
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newerIsDownloadedAndRefusedWhenNotSignedLikeTheApp() throws Exception {
		// the build's unsigned resource package is a real APK of this app, not signed like it
		server = new UpdateServer(2, Files.readAllBytes(Paths.get("target/resources.ap_")));
		MainActivity a = start();
		// check returns the service instance, so the test can see it stop itself after the
		// download.
		LaunchService svc = check(a);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		// texts joins the dialog's texts with |, so the title comes first and the version line
		// second.
		assertTrue(texts(d.getWindow().getDecorView()).startsWith("升级提示|新版本:2.0"));
		click(d.getWindow().getDecorView(), "立即升级");
		waitFor(() -> shadowOf(svc).isStoppedBySelf());
		// Notification 1 is the download notification. Its RemoteViews are inflated with apply so
		// their texts can be read in order.
		Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertTrue(texts(n.contentView.apply(a, null)).endsWith("下载失败|文件管理器新版|100%|"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "dodo/apk/filemanager_1.apk").exists());
		// assertSame shows that no newer dialog replaced the update dialog.
		assertSame(d, ShadowDialog.getLatestDialog()); // no 安装提示
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void cancellingForcedUpdateClosesApp() throws Exception {
		server = new UpdateServer(2, null);
		// With isforce set, declining must finish the activity.
		server.isforce = 1;
		MainActivity a = start();
		check(a);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "以后再说");
		waitFor(() -> a.isFinishing());
	}

	@Test
	public void unreachableServerFails() throws Exception {
		server = new UpdateServer(1, null);
		// The server is stopped before the check is made, and @After stops it a second time.
		server.stop();
		check(start());
		waitFor(() -> "检测失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** taps 检查更新; the system then starts the service the app asked for */
	static LaunchService check(MainActivity a) {
		a.change2AboutView();
		// For fh = 1845 this taps y = 150 + 540 + 90 = 780.
		tap(shown(a), fw / 2, tth + fh * 540 / 1845 + fh * 90 / 1845);
		Intent it = null;
		// Robolectric records started services but does not run them. The last recorded
		// LaunchService intent is kept, and it stays null if the app started none.
		for (Intent i : shadowOf(a.getApplication()).getAllStartedServices())
			if (i.getComponent().getClassName().equals(LaunchService.class.getName()))
				it = i;
		// Builds the service with that intent and delivers onStartCommand with flags 0 and start
		// id 1.
		return Robolectric.buildService(LaunchService.class, it).create().startCommand(0, 1).get();
	}

	static String texts(View v) {
		// A TextView, Button included, yields its text plus | and its children are not visited.
		// Any other non-group view yields an empty string, and a group concatenates its children
		// depth-first.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static boolean click(View v, String text) {
		// The first matching TextView in depth-first order decides the result. If its performClick
		// returns false, false goes up and the search continues with the next sibling.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (click(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}
}
