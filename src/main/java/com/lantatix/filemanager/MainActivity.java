package com.lantatix.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.lantatix.filemanager.ads.BackgroundService;
import com.lantatix.filemanager.setting.VAbout;
import com.lantatix.filemanager.setting.VFeedback;

import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.PostLog;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity implements VAbout.Callback,
		VFeedback.Callback, PostLog.Callback {
	public static class StorageInfo {
		public long total, free;
	}

	public StorageInfo sdInfo, internalInfo;
	public String sdPath, internalPath;
	public FileLayout fileLayout;
	public float density, tabh;
	public int musicCount, videoCount, imageCount, appCount, zipCount, docCount, dcimCount;
	public PostLog postLog;
	private MainView mainView;
	private SettingView settingView;
	private VAbout vAbout;
	private VFeedback vFeedback;
	private View current;
	private final String[] sorts = { MediaStore.MediaColumns.DISPLAY_NAME,
			MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_MODIFIED,
			MediaStore.MediaColumns.DATE_MODIFIED + " DESC" };
	private final String[] docs = { "txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf" };

	private BroadcastReceiver mountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			readStorage();
			mainView.postInvalidate();
			if (current == fileLayout) {
				fileLayout.fileView.mounted();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int fw = dm.widthPixels, fh = dm.heightPixels;
		density = fw / 720f;
		tabh = fh * 150 / 1845;
		PaintUtil.getInstance(getWindowManager());
		postLog = new PostLog(this, this);
		readStorage();
		musicCount = count(DR.TO_MUSIC);
		videoCount = count(DR.TO_VIDEO);
		imageCount = count(DR.TO_IMAGE);
		appCount = count(DR.TO_APP);
		zipCount = count(DR.TO_ZIP);
		docCount = count(DR.TO_DOC);
		dcimCount = count(DR.TO_DCIM);
		mainView = new MainView(this, fw, fh);
		fileLayout = new FileLayout(this, fw, fh);
		settingView = new SettingView(this, fw, fh);
		vAbout = new VAbout(this, fw, fh, getString(R.string.app_name), "www.app.example",
				R.drawable.back_s, R.drawable.back_n, R.drawable.refresh, this);
		vFeedback = new VFeedback(this, fw, fh, R.drawable.back_n, R.drawable.back_s,
				R.drawable.send_n, R.drawable.send_s, this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addDataScheme("file");
		registerReceiver(mountReceiver, filter);
		startService(new Intent(this, BackgroundService.class));
		boolean sd = sdInfo != null && sdInfo.total > 0, in = internalInfo != null && internalInfo.total > 0;
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_category", true) && sd != in) {
			change2FileView(sd ? sdPath : internalPath, true);
		} else {
			change2MainView();
		}
	}

	private void readStorage() {
		internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		internalInfo = info(internalPath);
		File[] dirs = getExternalFilesDirs(null);
		sdInfo = null;
		if (dirs.length > 1 && dirs[1] != null) {
			String p = dirs[1].getAbsolutePath();
			sdPath = p.substring(0, p.indexOf("/Android/data"));
			sdInfo = info(sdPath);
		}
	}

	private StorageInfo info(String path) {
		try {
			StatFs sf = new StatFs(path);
			StorageInfo si = new StorageInfo();
			si.total = sf.getBlockCountLong() * sf.getBlockSizeLong();
			si.free = sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
			return si;
		} catch (Exception e) {
			Logger.e("storage " + e.toString());
			return null;
		}
	}

	private int count(int type) {
		Cursor c = query(type, DR.FILE_SORT_NAME);
		if (c == null)
			return 0;
		int n = c.getCount();
		c.close();
		return n;
	}

	public Cursor query(int type, int sortIndex) {
		Uri uri = MediaStore.Files.getContentUri("external");
		String sel = MediaStore.MediaColumns.DATA + " LIKE ?";
		String[] args;
		if (type == DR.TO_MUSIC) {
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			sel = null;
			args = null;
		} else if (type == DR.TO_VIDEO) {
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			sel = null;
			args = null;
		} else if (type == DR.TO_IMAGE) {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			sel = null;
			args = null;
		} else if (type == DR.TO_DCIM) {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			args = new String[] { "%/DCIM/%" };
		} else if (type == DR.TO_APP) {
			args = new String[] { "%.apk" };
		} else if (type == DR.TO_ZIP) {
			sel += " OR " + sel;
			args = new String[] { "%.zip", "%.rar" };
		} else {
			args = new String[docs.length];
			for (int i = 0; i < docs.length; i++) {
				args[i] = "%." + docs[i];
				if (i > 0)
					sel += " OR " + MediaStore.MediaColumns.DATA + " LIKE ?";
			}
		}
		try {
			return getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					sel, args, sorts[sortIndex]);
		} catch (Exception e) {
			Logger.e("query " + e.toString());
			return null;
		}
	}

	private void show(View v) {
		current = v;
		setContentView(v);
	}

	public void change2MainView() {
		show(mainView);
		mainView.update();
	}

	public void change2FileView(String path) {
		change2FileView(path, false);
	}

	public void change2FileView(String path, boolean isStraight) {
		show(fileLayout);
		fileLayout.update(path, isStraight);
	}

	public void change2SettingView() {
		show(settingView);
		settingView.update();
	}

	public void change2AboutView() {
		show(vAbout);
		vAbout.setFocus();
	}

	public void change2VFeedBack() {
		show(vFeedback);
		vFeedback.setFocus(true);
	}

	public void addEditView(EditView.OnCustomClickListener listener, int type, String key) {
		fileLayout.addEditView(listener, type, key);
	}

	public void removeEditView() {
		fileLayout.removeEditView();
	}

	public void addLPDialog(DialogView.FileCallback callback, String path, boolean showDes) {
		fileLayout.addDialogView(callback, path, showDes);
	}

	public void removeLPDialog() {
		fileLayout.removeDialogView();
	}

	public void viewFile(String path) {
		String ext = FileIcon.getExt(path);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
		open(path, type == null ? "*/*" : type);
	}

	private void open(String path, String type) {
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.fromFile(new File(path)), type);
			startActivity(it);
		} catch (Exception e) {
			Logger.e("open " + e.toString());
		}
	}

	public void viewDialog(final String path) {
		final String[] types = { "text/*", "audio/*", "video/*", "image/*" };
		new AlertDialog.Builder(this).setTitle("打开方式")
				.setItems(new String[] { "文本", "音频", "视频", "图片" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						open(path, types[which]);
					}
				}).show();
	}

	public void refreshMedia(String path, int op) {
		try {
			if (op == 0) {
				getContentResolver().delete(MediaStore.Files.getContentUri("external"),
						MediaStore.MediaColumns.DATA + "=?", new String[] { path });
			} else {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
			}
		} catch (Exception e) {
			Logger.e("refreshMedia " + e.toString());
		}
		String ext = FileIcon.getExt(path);
		int res = FileIcon.getImageResId(ext), type = DR.TO_DOC;
		if (res == R.drawable.ext_music) {
			type = DR.TO_MUSIC;
		} else if (res == R.drawable.ext_media) {
			type = DR.TO_VIDEO;
		} else if (FileIcon.isImage(ext)) {
			type = DR.TO_IMAGE;
		} else if (FileIcon.isApk(ext)) {
			type = DR.TO_APP;
		} else if (res == R.drawable.ext_zip) {
			type = DR.TO_ZIP;
		}
		fileLayout.fileView.refreshMedia(type, path, op);
	}

	public void updateFileView(boolean showHidden) {
		fileLayout.fileView.postView(showHidden);
	}

	public String[] getDesArray(String str, Paint paint, float width, boolean b) {
		ArrayList<String> lines = new ArrayList<String>();
		int start = 0;
		while (start < str.length()) {
			int n = paint.breakText(str, start, str.length(), true, width, null);
			n = Math.max(n, 1);
			lines.add(str.substring(start, start + n));
			start += n;
		}
		if (lines.isEmpty())
			lines.add(str);
		return lines.toArray(new String[lines.size()]);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (current == fileLayout) {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				fileLayout.fileView.showMoreDialog();
				return true;
			}
			if (fileLayout.fileView.onKeyDown(keyCode, event))
				return true;
		} else if (current == vFeedback && keyCode == KeyEvent.KEYCODE_BACK && vFeedback.back()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClickBack() {
		change2SettingView();
	}

	@Override
	public void onClickItem() {
		new AlertDialog.Builder(this).setTitle("功能介绍").setMessage(DR.function_str_1 + "\n"
				+ DR.function_str_2 + "\n" + DR.function_str_3 + "\n" + DR.function_str_4 + "\n"
				+ DR.function_str_5 + "\n" + DR.function_str_6).show();
	}

	@Override
	public void onPostResult(String tag, boolean ok) {
		if ("feedback".equals(tag)) {
			if (ok)
				vFeedback.sendSuccess();
			else
				vFeedback.sendFail();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mountReceiver);
		fileLayout.destroy();
		vAbout.destroy();
		super.onDestroy();
	}
}
