package com.lantatix.filemanager.image;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.lantatix.filemanager.ads.GaHostActivity;
import com.lantatix.filemanager.ads.WebPageActivity;
import com.lantatix.filemanager.cache.FilePaths;
import com.lantatix.filemanager.cache.PreferenceStore;
import com.lantatix.filemanager.cache.RecommendItem;
import com.lantatix.filemanager.floatwindow.SlideView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageUtils {

	public static int getIconResId() {
		int resourceId = -1;

		try {
			@SuppressWarnings("rawtypes")
			Class r = Class.forName("com.android.internal.R$id");
			Field field_icon = r.getField("icon");
			field_icon.setAccessible(true);

			resourceId = field_icon.getInt(null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return resourceId;
	}

	public static int dpToPx(Context context, float dp) {
		// 将dp转换为与之相等的px
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int px = (int) (dp * metrics.density + 0.5f);
		return px;
	}

	public static Bitmap addBadge(Context context, Bitmap ico) {
		// 获取长、宽

		int bm_size = (int) context.getResources().getDimension(
				android.R.dimen.app_icon_size);
		Bitmap bitmap = Bitmap.createBitmap(bm_size, bm_size,
				Bitmap.Config.ARGB_8888);
		// 创建画布
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);

		Rect src = new Rect(0, 0, ico.getWidth(), ico.getHeight());
		Rect dst = new Rect(0, 0, bm_size, bm_size);
		canvas.drawBitmap(ico, src, dst, paint);
		int len = 0;

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		p.setColor(Color.RED);
		p.setTextSize(20);
		p.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		len = bm_size - 18;
		canvas.drawText(String.valueOf(11), (float) len, 25, p);
		return bitmap;
	}

	public static Bitmap loadAssetBitmap(Context context, String name) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = context.getAssets().open(name);
			ImageUtils.debugLog("is-------" + is);
			if (is != null)
				bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		ImageUtils.debugLog("bitmap-------" + bitmap);
		return bitmap;
	}

	/**
	 * 先尝试从缓存中获取图片。 如果缓存中没有该图片，则新开一个线程，从网络中下载。
	 */
	public static Bitmap loadBitmapAsync(String url, Handler handler,
			ImageListener imageListener) {

		Bitmap bitmap = loadCachedBitmap(url);
		if (bitmap != null) {
			return bitmap;
		}

		ExecutorService service = Executors.newSingleThreadExecutor();
		service.execute(new DownloadTask(url, imageListener, handler));
		service.shutdown();
		return null;
	}

	public static Bitmap loadNetBitmap(String url, boolean returnBitmap) {
		ImageUtils.debugLog("load net img-->" + url);
		Bitmap bitmap = null;

		bitmap = downloadBitmap(returnBitmap, url);

		if (bitmap != null)
			return bitmap;
		return null;
	}

	public static Bitmap downloadBitmap(boolean returnBitmap, String url) {
		HttpURLConnection connection = null;
		URL mURL = null;
		PushbackInputStream pushBackInputStream = null;
		InputStream in = null;
		BufferedOutputStream bos = null;
		File file = null;

		try {
			mURL = new URL(url);
			connection = (HttpURLConnection) mURL.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.connect();

			connection.getResponseCode();

			in = connection.getInputStream();
			pushBackInputStream = new PushbackInputStream(
					new BufferedInputStream(in, 256));
			// 读取数据
			String cacheDir = FilePaths.IMAGE_DIR;
			File cacheFile = new File(cacheDir);
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
			String fileName = cacheName(url);

			String filePath = FilePaths.IMAGE_DIR + fileName;
			file = new File(filePath);
			if (!file.exists())
				file.createNewFile();
			bos = new BufferedOutputStream(new FileOutputStream(file), 256);
			byte[] writeBuffer = new byte[128];
			int len = 0;
			while ((len = pushBackInputStream.read(writeBuffer)) != -1) {
				bos.write(writeBuffer, 0, len);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null)
				file.delete();
			return null;
		} finally {
			try {
				if (pushBackInputStream != null) {
					pushBackInputStream.close();
				}
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Bitmap bitmap = null;
		if (file != null && returnBitmap) {
			try {
				InputStream is = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public static String addZero(int n) {
		if (n < 10) {
			return "0" + n;
		} else {
			return "" + n;
		}
	}

	public static String buildSignature(String aid, String w, String h,
			String sign) {
		String temp = "";
		try {
			Calendar calendar = Calendar.getInstance();
			StringBuilder dateBuilder = new StringBuilder();
			dateBuilder.append(calendar.get(Calendar.YEAR))
					.append(addZero(calendar.get(Calendar.MONTH) + 1))
					.append(addZero(calendar.get(Calendar.DAY_OF_MONTH)))
					.append(addZero(calendar.get(Calendar.HOUR_OF_DAY)));

			ImageUtils.debugLog(aid + "&" + w + "&" + h + "&"
					+ dateBuilder.toString() + "&" + sign);

			temp = md5(aid + "&" + w + "&" + h + "&"
					+ dateBuilder.toString() + "&" + sign);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			temp = "";
		} catch (Exception e) {

		}
		return temp;
	}

	public static String buildSignedParams(String g_id, String im, String w,
			String h, String sign) {
		String temp = "";
		try {
			Calendar calendar = Calendar.getInstance();
			StringBuilder dateBuilder = new StringBuilder();
			dateBuilder.append(calendar.get(Calendar.YEAR))
					.append(addZero(calendar.get(Calendar.MONTH) + 1))
					.append(addZero(calendar.get(Calendar.DAY_OF_MONTH)))
					.append(addZero(calendar.get(Calendar.HOUR_OF_DAY)));

			temp = md5(im + "&" + w + "&" + h + "&" + g_id + "&"
					+ dateBuilder.toString() + "&" + sign);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			temp = "";
		} catch (Exception e) {

		}
		return temp;
	}

	public static String buildSignedQuery(String g_id, String aid, String w,
			String h, String im, String sign) {
		String temp = "";
		try {
			Calendar calendar = Calendar.getInstance();
			StringBuilder dateBuilder = new StringBuilder();
			dateBuilder.append(calendar.get(Calendar.YEAR))
					.append(addZero(calendar.get(Calendar.MONTH) + 1))
					.append(addZero(calendar.get(Calendar.DAY_OF_MONTH)))
					.append(addZero(calendar.get(Calendar.HOUR_OF_DAY)));

			temp = md5(aid + "&" + w + "&" + g_id + "&" + h + "&" + im + "&"
					+ dateBuilder.toString() + "&" + sign);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			temp = "";
		} catch (Exception e) {

		}
		return temp;
	}

	public static void cancelNotification(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1000);
	}

	public static void showNotification(final Context context,
			final RecommendItem item) {
		Notification notification = new Notification(
				android.R.drawable.ic_dialog_email, null,
				System.currentTimeMillis());
		Intent intent = new Intent(context, WebPageActivity.class);
		intent.putExtra("url", item.action);
		intent.putExtra("fromNotification", true);
		intent.putExtra("aid", item.id);

		notification.contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap bitmap = ImageUtils.loadCachedBitmap(item.icon);
		notification.setLatestEventInfo(context, item.title, item.desc,
				notification.contentIntent);

		int imgId = ImageUtils.getIconResId();
		ImageUtils.debugLog("set img pre-->" + imgId + "," + bitmap
				+ "," + notification.contentView);
		ImageUtils.debugLog("set img-->" + imgId + "," + bitmap);
		notification.contentView.setImageViewBitmap(imgId, bitmap);
		if (item.mustClick == 1) {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		} else {
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(1000, notification);

		// 广播展示事件
		Intent processIntent = new Intent(FilePaths.uploadKey);
		processIntent.putExtra("aid", item.id);
		processIntent.putExtra("type", "show");
		context.sendBroadcast(processIntent);
	}

	public static ArrayList getInstalledAppItems(Context context) {
		// get a list of installed apps.
		List<PackageInfo> packs = context.getPackageManager()
				.getInstalledPackages(0);

		ArrayList items = new ArrayList();
		try {
			for (int i = 0; i < packs.size(); i++) {
				if (items.size() > 8) {
					return items;
				}
				PackageInfo p = packs.get(i);
				RecommendItem item = new RecommendItem();
				item.enabled = true;
				item.pkg = p.packageName;
				item.extra = p.applicationInfo
						.loadLabel(context.getPackageManager()).toString();
				item.bitmap = iconBitmap(context, p.applicationInfo
						.loadIcon(context.getPackageManager()));
				if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) { // 判断是否为外部应用
					items.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	// An app icon that is no BitmapDrawable (an adaptive or vector icon) is drawn into a bitmap.
	static Bitmap iconBitmap(Context context, Drawable icon) {
		if (icon instanceof BitmapDrawable)
			return ((BitmapDrawable) icon).getBitmap();
		int size = (int) context.getResources().getDimension(
				android.R.dimen.app_icon_size);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, size, size);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static void createShortcut(Context context, String title,
			Bitmap icon) {
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		// set intent extra for this shortcut.
		// get an open intent for this shortcut.
		Intent openIntent = new Intent(context, GaHostActivity.class);
		openIntent.setAction(Intent.ACTION_MAIN);
		openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		openIntent
				.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		openIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		openIntent.putExtra("ga_type", 0);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, openIntent);

		intent.putExtra("duplicate", false);

		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, addBadge(context, icon));
		// send out the add intent.
		context.sendBroadcast(intent);
	}

	public static void startBackgroundTask(boolean isHost) {
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.execute(new BackgroundTask(isHost));
		service.shutdown();
	}

	public static ArrayList getRecentApps(Context context) {
		ArrayList items = new ArrayList();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager packageManager = context.getPackageManager();
		int recommendIndex = 0;
		try {
			for (Iterator iterator = activityManager
					.getRecentTasks(25, 0).iterator(); iterator.hasNext();) {
				ActivityManager.RecentTaskInfo task = (ActivityManager.RecentTaskInfo) iterator
						.next();
				RecommendItem item = new RecommendItem();
				item.enabled = true;
				ResolveInfo info = packageManager.resolveActivity(
						task.baseIntent, 0);
				if (info != null) {
					int flag = info.activityInfo.applicationInfo.flags;
					if (!((flag & ApplicationInfo.FLAG_SYSTEM) > 0)// 非系统应用
							&& !info.activityInfo.packageName
									.equals(context
											.getPackageName())) {
						if (recommendIndex > 5)
							return items;// 最多返回6项
						item.pkg = info.activityInfo.packageName;
						item.extra = info.loadLabel(packageManager)
								.toString();
						item.bitmap = iconBitmap(context, info
								.loadIcon(packageManager));
						items.add(item);
						recommendIndex++;
					} else {
						continue;
					}
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	public static boolean isPackageInstalled(Context context,
			String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ImageUtils.debugLog("pkh---->" + packageName + ", " + packageInfo);
		if (packageInfo == null)
			return false;
		else
			return true;
	}

	public static void traceLog(String message) {
	}

	public static void debugLog(String message) {
	}

	public static void logMessage(String message) {
	}

	public static boolean hasShortcut(Context context, String title) {
		boolean result = false;
		ImageUtils.debugLog("model----->" + Build.MODEL);
		if (Build.MODEL.contains("HTC")) {
			result = hasHtcShortcut(context, title);
		} else {
			final String AUTHORITY = findAuthorityForPermission(context,
					"com.android.launcher.permission.READ_SETTINGS");
			final String CONTENT_URI = "content://" + AUTHORITY
					+ "/favorites?notify=true";
			ContentResolver ce = context.getContentResolver();

			Cursor c = ce.query(Uri.parse(CONTENT_URI), new String[] { "title",
					"iconResource" }, "title=? AND intent LIKE ? ",
					new String[] { title, "%" + context.getPackageName() + "%" },
					null);
			if (c != null && c.moveToFirst()) {
				c.close();
				result = true;
			} else {
				if (c != null) {
					c.close();
				}
			}

		}
		return result;
	}

	public static boolean hasHtcShortcut(Context context, String title) {
		final String CONTENT_URI = "content://com.htc.launcher.settings/favorites?notify=true";
		Uri uri = Uri.parse(CONTENT_URI);
		ContentResolver mContentResolver = context.getContentResolver();
		Cursor c = mContentResolver.query(uri, new String[] { "title",
				"iconResource" }, "title=? AND intent LIKE ? ", new String[] {
				title, "%" + context.getPackageName() + "%" }, null);
		if (c != null && (c.getCount() > 0)) {
			return true;
		}
		return false;
	}

	public static SlideView addFloatView(Context context) {
		SlideView floatView = new SlideView(context.getApplicationContext());
		WindowManager windowManager = (WindowManager) context
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		WindowManager.LayoutParams param = new WindowManager.LayoutParams();
		param.type = WindowManager.LayoutParams.TYPE_PHONE;
		param.format = PixelFormat.RGBA_8888;
		param.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		param.gravity = Gravity.LEFT | Gravity.TOP;
		param.x = 0;
		param.y = PreferenceStore.getInstance(context).getScreenHeight() / 2;
		param.width = WindowManager.LayoutParams.WRAP_CONTENT;
		param.height = WindowManager.LayoutParams.WRAP_CONTENT;
		floatView.setWinLayoutParams(param);
		windowManager.addView(floatView, param);
		return floatView;
	}

	public static String findAuthorityForPermission(Context context,
			String permission) {

		if (permission == null) {
			return null;
		}
		List<PackageInfo> packageInfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packageInfos != null) {
			for (PackageInfo pInfo : packageInfos) {
				ProviderInfo[] providers = pInfo.providers;
				if (providers != null) {
					for (ProviderInfo providerInfo : providers) {
						if (permission.equals(providerInfo.readPermission))
							return providerInfo.authority;
						if (permission.equals(providerInfo.writePermission))
							return providerInfo.authority;
					}
				}
			}
		}
		return null;
	}

	public static String md5(String value) throws NoSuchAlgorithmException {
		if (value == null) {
			return null;
		}
		byte[] str = value.getBytes();
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.reset();
		md.update(str);
		byte[] bs = md.digest();
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < bs.length; i++) {
			stringBuffer.append(String.format("%02X", bs[i]));
		}
		return stringBuffer.toString();
	}

	public static int getStatusBarHeight(Context context) {
		int height = 38;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			height = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return height;
	}

	/**
	 * The cache file's name for an image URL: its last path part, without the query, decoded.
	 * Downloads are saved under it and lookups read it back.
	 */
	static String cacheName(String url) {
		String newUrl = url;
		if (url.contains("?")) {
			newUrl = url.substring(0, url.indexOf("?"));
		}

		String name = URLDecoder.decode(newUrl);
		return name.substring(name.lastIndexOf("/") + 1);
	}

	/**
	 * 从缓存目录读取图片，没有缓存时返回null。
	 */
	public static Bitmap loadCachedBitmap(String url) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(url)) {
			String name = cacheName(url);
			ImageUtils.debugLog("name-->" + name);

			String cacheDir = FilePaths.IMAGE_DIR;
			File cacheFile = new File(cacheDir);
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
			ImageUtils.debugLog("file--->" + FilePaths.IMAGE_DIR
					+ name);
			File imgFile = new File(FilePaths.IMAGE_DIR
					+ name);
			if (imgFile.exists()) {
				try {
					InputStream fis = new FileInputStream(imgFile);
					bitmap = BitmapFactory.decodeStream(fis);
					fis.close();
				} catch (FileNotFoundException e) {
					ImageUtils.debugLog("filenotfound-->" + e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					ImageUtils.debugLog("Exception-->" + e.getMessage());
					e.printStackTrace();
				}
			}
			ImageUtils.debugLog("notify--bitmap->" + bitmap);
		}
		return bitmap;
	}

	public static boolean isCached(String url) {
		boolean cached = false;
		if (!TextUtils.isEmpty(url)) {
			String name = cacheName(url);
			String cacheDir = FilePaths.IMAGE_DIR;
			File cacheFile = new File(cacheDir);
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
			File imgFile = new File(FilePaths.IMAGE_DIR
					+ name);
			if (imgFile.exists()) {
				cached = true;
			} else {
				cached = false;
			}
		}
		return cached;
	}

	public static String getPhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = "";
		if (TextUtils.isEmpty(telephonyManager.getLine1Number())) {
		} else {
			phoneNumber = telephonyManager.getLine1Number();
		}
		return phoneNumber;
	}
}
