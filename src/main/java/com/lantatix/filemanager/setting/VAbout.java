/*
 * A full-screen custom View that draws an "about" page: a title bar with a back icon, a logo and
 * version line, an update-check row, a row handing off to a callback, a contact list and footer
 * text, all positioned as fractions of a 1845-unit reference height. Touches are tracked from down
 * to up and turned into one action: back, a new UpdateVersion, Callback.onClickItem, or opening a
 * web link. A BroadcastReceiver registered in the constructor spins the refresh icon on a Timer
 * while a check runs and shows toasts. The owner must call destroy() to cancel the timer and
 * unregister the receiver.
 */
package com.lantatix.filemanager.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lantatix.filemanager.DR;
import com.lantatix.filemanager.MainActivity;
import com.lantatix.filemanager.R;

import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.SystemUtil;
import hz.dodo.TstUtil;
import hz.dodo.UpdateVersion;

import java.util.Timer;
import java.util.TimerTask;

public class VAbout extends View {
	// title
	int tth;
	Bitmap back;
	int unith;
	/**
	 * Drag threshold in pixels: once the summed movement on either axis exceeds it, the release is
	 * treated as a drag and triggers nothing.
	 */
	float sill = 30;

	Paint paint = PaintUtil.paint;
	/**
	 * Pressed row: 1 is back, 2 is update check, 3 is the item row, and -1 is none; onDraw reads
	 * it to pick highlight and icon states.
	 */
	int selIndex = -1;
	/**
	 * Touch positions: down (td), move (tm), last seen (tl) and up (tu), plus movement summed over
	 * the gesture (moved).
	 */
	float tdx, tdy, tux, tuy, tmx, tmy, tlx, tly, movedx, movedy;
	MainActivity at;
	Callback cb;
	Intent intent;
	ImgMng im;
	/**
	 * Drawable ids for the back icon; back_s is drawn while selIndex is 1 and back_n otherwise.
	 */
	int back_s, back_n;
	TstUtil toast;
	Rect rect;
	RectF rectf;
	int margin;
	int padding;
	// about
	final int clr_line = Color.rgb(200, 200, 200);
	final int clr_tit_bg = Color.rgb(247, 247, 247);
	final int clr_down_bg_ee = Color.rgb(238, 238, 238);
	final int clr_text_33 = Color.rgb(51, 51, 51);
	final int clr_text_A8 = Color.rgb(168, 168, 168);
	final int clr_text_app_made = Color.rgb(40, 167, 225);
	final int clr_text_www = Color.rgb(0, 153, 255);
	/**
	 * Vertical bands below the title bar: logo area (a2), two rows (a3), contact area (a4) and the
	 * remainder (a5); sunith and sunith2 are line steps within the contact list and footer.
	 */
	int parth_a2;
	int parth_a3;
	int sunith;
	int parth_a4;
	int parth_a5;
	int sunith2;
	Bitmap logo;
	Bitmap refresh;
	Timer timer;
	TimerTask task;
	Matrix rotateMatrix;
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Broadcasts for other packages are ignored; if the pkgname extra is absent,
				// getStringExtra returns null and the resulting exception is logged by the catch
				// below.
				if (intent.getStringExtra("pkgname").equals(
						at.getPackageName())) {
					String action = intent.getAction();
					if ("com.lantatix.show".equals(action)) {
						startAnimate();
					} else if ("com.lantatix.dismiss".equals(action)) {
						// Both extras default to true when absent, so a bare dismiss stops the
						// spin and shows no toast.
						if (intent.getBooleanExtra("isDismiss", true)) {
							stopAnimate();
						}
						if (!intent.getBooleanExtra("isAuto", true)
								&& intent.getStringExtra("info") != null) {
							// The toast helper is created lazily on the first message and then
							// reused.
							if (toast == null) {
								toast = new TstUtil(at, 0);
							}
							toast.showTst(intent.getStringExtra("info"));
						}
					} else if ("up_info".equals(action)) {
						int type = intent.getIntExtra("type", -2);
						if (type == 4) {
							// type 4 tears down the whole activity; a later destroy() then
							// unregisters a second time, which its own catch absorbs.
							at.unregisterReceiver(receiver);
							at.finish();
						}
					}
				}
			} catch (Exception e) {
				Logger.e("about onReceive " + e.toString());
			}
		}
	};
	Handler handler;
	String versionName;
	private VAbout(Context context) {
		super(context);
	}
	public VAbout(MainActivity ma, int width, int height, String appname,
			String pname, int back_s, int back_n, int refreshId, Callback callback) {
		super(ma);
		im = ImgMng.getInstance(ma);
		if (paint == null) {
			WindowManager wm = (WindowManager) ma
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			PaintUtil.getInstance(wm);
			paint = PaintUtil.paint;
		}
		rect = new Rect();
		rectf = new RectF();
		this.fh = height;
		this.fw = width;
		this.at = ma;
		this.cb = callback;
		this.back_s = back_s;
		this.back_n = back_n;
		this.managername = pname;

		// Sizes scale with fh from the 1845 reference; with fh = 1845, tth = 150, unith = 180,
		// parth_a2 = 540, parth_a4 = 460, and parth_a5 = 1845 - 150 - 540 - 360 - 460 = 335.
		tth = fh * 150 / 1845;

		unith = fh * 180 / 1845;
		parth_a2 = fh * 540 / 1845;
		parth_a3 = unith * 2;
		sunith = fh * 72 / 1845;
		parth_a4 = fh * 460 / 1845;
		parth_a5 = fh - tth - parth_a2 - parth_a3 - parth_a4;
		sunith2 = fh * 58 / 1845;
		logo = im.getBmId(R.drawable.qeek_logo);
		refresh = im.getBmId(refreshId);
		try {
			// Builds "appname Vname_code(channel)"; if the version lookup throws, the plain app
			// name is shown instead.
			versionName = new StringBuilder(String.valueOf(appname))
					.append(" V")
					.append(SystemUtil
							.getVName(ma, ma.getPackageName()))
					.append("_")
					.append(SystemUtil.getVCode(ma, ma.getPackageName()))
					.append("(").append(DR.CHANNEL).append(")").toString();
		} catch (Exception e) {
			versionName = appname;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lantatix.show");
		filter.addAction("com.lantatix.dismiss");
		filter.addAction("up_info");
		// Stays registered for the view's lifetime; the owner must call destroy() to unregister
		// it.
		at.registerReceiver(receiver, filter);

	}

	/**
	 * Scratch fields shared by drawing; dy is the running y cursor and is reset at the start of
	 * each onDraw.
	 */
	int fw, fh, i, ii, dy;
	String managername, tempStr;
	final String[] contents = new String[] { "联系邮箱:  service@mail.example",
			"QQ 客 服:  100000001", "QQ 群 组:  100000002", "微信公众号:  exampleapp",
			"官网地址:  www.app.example" };

	/**
	 * Restarts the spin: the old task is cancelled and the Timer is kept, then the matrix is reset
	 * to the icon's resting position, so each start begins unrotated.
	 */
	private void startAnimate() {
		try {
			stopAnimate();
			if (timer == null) {
				timer = new Timer();
			}
			if (rotateMatrix == null) {
				rotateMatrix = new Matrix();
			}
			synchronized (rotateMatrix) {
				rotateMatrix.setTranslate(fw * 23 / 24 - refresh.getWidth(), tth
						+ parth_a2 + unith / 2 - refresh.getHeight() / 2);
			}
			// spin the refresh icon around its centre while checking for updates
			task = new TimerTask() {

				@Override
				public void run() {
					synchronized (rotateMatrix) {
						// Each tick turns the icon by 30 degrees about its centre; with a 100 ms
						// period that is 12 ticks, or 1.2 s, per full turn.
						rotateMatrix.postRotate(30, fw * 23 / 24
								- refresh.getWidth() / 2, tth + parth_a2 + unith
								/ 2);
					}
					// The task runs on the Timer thread, so it must use postInvalidate rather than
					// invalidate.
					postInvalidate();
				}
			};
			timer.schedule(task, 0, 100);
		} catch (Exception e) {
			Logger.e("about startAnimate " + e.toString());
		}

	}

	/**
	 * Only the task is cancelled; the Timer and the matrix remain, so later draws keep using the
	 * matrix and the icon stays at its last angle.
	 */
	private void stopAnimate() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			canvas.setDrawFilter(PaintUtil.pfd);
			canvas.drawColor(-328966);
			// dy is a field, and the page code adds to it, so it must start from 0 on every frame.
			dy = 0;
			drawAboutPage(canvas);
			// The title bar is drawn last so it paints over anything in the top tth pixels.
			drawTitleBar(canvas);
		} catch (Exception e) {
			Logger.e("about onDraw " + e.toString());
		}
	}

	private void drawAboutPage(Canvas canvas) {
		try {
			paint.setColor(clr_line);
			dy += tth + parth_a2;
			canvas.drawLine(0, dy, fw, dy, paint);
			dy += unith;
			canvas.drawLine(0, dy, fw, dy, paint);
			dy += unith;
			canvas.drawLine(0, dy, fw, dy, paint);
			// This divider, at 1510 of 1845, is the lower edge of the web-link tap zone that
			// onTouchEvent tests.
			dy = fh * 1510 / 1845;
			canvas.drawLine(0, dy, fw, dy, paint);

			paint.setColor(clr_text_app_made);
			paint.setTextSize(PaintUtil.fontS_4);
			canvas.drawText(versionName, fw / 2 - paint.measureText(versionName)
					/ 2, fh * 560 / 1845 + PaintUtil.fontHH_4, paint);
			canvas.drawBitmap(logo, fw / 2 - logo.getWidth() / 2, fh * 420
					/ 1845 - logo.getHeight() / 2, paint);

			dy = tth + parth_a2;
			if (selIndex == 2) {
				paint.setColor(clr_down_bg_ee);
				rect.set(0, dy, fw, dy + unith + 1);
				canvas.drawRect(rect, paint);
			}
			paint.setColor(clr_text_33);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("检查更新", fw / 24, dy + unith / 2 + PaintUtil.fontHH_3,
					paint);
			// After the first startAnimate, the icon is always drawn through the shared matrix.
			// The lock keeps the Timer thread from changing it in mid-draw.
			if (rotateMatrix != null) {
				synchronized (rotateMatrix) {
					canvas.drawBitmap(refresh, rotateMatrix, null);
				}
			} else {
				canvas.drawBitmap(refresh, fw * 23 / 24 - refresh.getWidth(),
						dy + unith / 2 - refresh.getHeight() / 2, paint);
			}
			dy += unith;
			paint.setColor(clr_line);
			if (selIndex == 3) {
				paint.setColor(clr_down_bg_ee);
				rect.set(0, dy, fw, dy + unith + 1);
				canvas.drawRect(rect, paint);
				// The row arrow switches to its pressed bitmap while the row is held.
				enter = im.getBmId(R.drawable.otw_s);
			} else {
				enter = im.getBmId(R.drawable.otw_n);
			}
			paint.setColor(clr_text_33);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("功能介绍", fw / 24, dy + unith / 2 + PaintUtil.fontHH_3,
					paint);
			canvas.drawBitmap(enter, fw * 23 / 24 - enter.getWidth(), dy
					+ unith / 2 - enter.getHeight() / 2, paint);
			dy = fh * 1100 / 1845;
			paint.setColor(clr_text_33);
			paint.setTextSize(PaintUtil.fontS_3);
			canvas.drawText("联系我们", fw / 24, dy + PaintUtil.fontHH_3, paint);
			dy += fh * 86 / 1845;
			i = 0;
			paint.setTextSize(PaintUtil.fontS_4);
			paint.setColor(clr_text_A8);
			// Five contact lines, each sunith apart; only the last one (i == 4) takes the link
			// colour.
			while (i < 5) {
				if (i == 4) {
					paint.setColor(clr_text_www);
				} else {
					paint.setColor(clr_text_A8);
				}
				canvas.drawText(contents[i], fw / 24, dy + PaintUtil.fontHH_4,
						paint);
				dy += sunith;
				i++;
			}
			dy = fh * 1670 / 1845;
			paint.setTextSize(PaintUtil.fontS_5);
			paint.setColor(clr_text_app_made);
			canvas.drawText("Sample开发团队",
					fw / 2 - paint.measureText("Sample开发团队") / 2, dy
							+ PaintUtil.fontHH_5, paint);
			dy += sunith2;
			canvas.drawText(managername, fw / 2 - paint.measureText(managername)
					/ 2, dy + PaintUtil.fontHH_5, paint);
			dy += sunith2;
			tempStr = "示例科技有限公司";
			paint.setColor(clr_text_A8);
			canvas.drawText(tempStr, fw / 2 - paint.measureText(tempStr) / 2, dy
					+ PaintUtil.fontHH_5, paint);
		} catch (Exception e) {
			Logger.e("about drawAboutPage " + e.toString());
		}

	}

	Bitmap enter;

	private void drawTitleBar(Canvas canvas) {
		try {
			paint.setColor(clr_tit_bg);
			canvas.drawRect(0, 0, fw, tth, paint);
			paint.setColor(clr_line);
			canvas.drawLine(0, tth, fw, tth, paint);
			paint.setColor(clr_text_33);
			paint.setTextSize(PaintUtil.fontS_1);
			canvas.drawText("关于", fw / 2 - paint.measureText("关于") / 2, tth / 2
					+ PaintUtil.fontHH_1, paint);
			if (selIndex == 1) {
				back = im.getBmId(back_s);
			} else {
				back = im.getBmId(back_n);
			}
			// The back icon is centred in the left eighth of the width and vertically in the title
			// bar, inside the fw / 5 tap zone.
			canvas.drawBitmap(back, (fw / 8 - back.getWidth()) / 2, (tth - back
					.getHeight()) * 0.5f, paint);
		} catch (Exception e) {
			Logger.e("vabout drawTitleBar:" + e.toString());
		}
	}

	/**
	 * Down picks a row to highlight, move clears it if the finger leaves that row's band, and up
	 * runs the action under the release point unless the gesture was a drag. Every event ends in
	 * invalidate and returns true, so the view receives the whole gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tdx = event.getX();
				tdy = event.getY();
				tlx = tdx;
				tly = tdy;
				movedx = 0;
				movedy = 0;
				// Row bounds are strict: with fh = 1845, the update row is 690 < y < 870 and the
				// item row is 870 < y < 1050, so a touch exactly on a divider selects nothing.
				if (tdy < tth) {
					if (tdx < fw / 5) {
						selIndex = 1;
					}
				} else if (tdy > tth + parth_a2
						&& tdy < tth + parth_a2 + unith) {
					selIndex = 2;
				} else if (tdy > tth + parth_a2 + unith
						&& tdy < tth + parth_a2 + unith * 2) {
					selIndex = 3;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				tmx = event.getX();
				tmy = event.getY();
				movedx += Math.abs(tmx - tlx);
				movedy += Math.abs(tmy - tly);
				tlx = tmx;
				tly = tmy;
				// The band is chosen by the down position, not the current one, so moving from one
				// row into another only clears the highlight.
				if (tdy < tth) {
					if (tmy > tth) {
						selIndex = -1;
					}
				} else if (tdy > tth + parth_a2
						&& tdy < tth + parth_a2 + unith) {
					if (tmy < tth + parth_a2 || tmy > tth + parth_a2 + unith) {
						selIndex = -1;
					}
				} else if (tdy > tth + parth_a2 + unith
						&& tdy < tth + parth_a2 + unith * 2) {
					if (tmy < tth + parth_a2 + unith
							|| tmy > tth + parth_a2 + unith * 2) {
						selIndex = -1;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				selIndex = -1;
				tux = event.getX();
				tuy = event.getY();
				// selIndex was reset above, so the redraw on this early return clears any
				// highlight.
				if (movedx > sill || movedy > sill) {
					invalidate();
					return true;
				}
				// Up acts on the release point alone. A press that starts in one row and ends in
				// another, within the drag threshold, triggers the row where it ends.
				if (tuy < tth) {
					if (tux < fw / 5) {
						cb.onClickBack();
					}
				} else if (tuy > tth + parth_a2
						&& tuy < tth + parth_a2 + unith) {
					try {
						new UpdateVersion(at, DR.CHANNEL, false, fw, fh,
								R.drawable.ic_launcher, R.id.pb,
								R.layout.progress_view, R.id.tv_name, R.id.tv_size, R.id.tv_precent,
								R.style.NormalDialogStyle);
					} catch (Exception e) {
						Logger.e("vabout UpdateVersion:" + e.toString());
					}
				} else if (tuy > tth + parth_a2 + unith
						&& tuy < tth + parth_a2 + unith * 2) {
					cb.onClickItem();
				} else if (tuy > fh - parth_a5 - parth_a4 / 4
						&& tuy < fh - parth_a5) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse("http://www.app.example"));
					at.startActivity(intent);
				}
				break;
			}
		} catch (Exception e) {
			Logger.e("vabout onTouchEvent:" + e.toString());
		}
		invalidate();
		return true;
	}

	/**
	 * Cancelling the Timer discards any spin task; the catch also absorbs unregistering a receiver
	 * that is already gone.
	 */
	public void destroy() {
		try {
			if (timer != null)
				timer.cancel();
			at.unregisterReceiver(receiver);
		} catch (Exception e) {
			Logger.e("vabout destory:" + e.toString());
		}
	}

	/**
	 * Back returns to the settings view and consumes the key; all other keys go to the default
	 * View handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.i("AboutView key back");
			at.change2SettingView();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * The view must hold focus for onKeyDown to receive the back key.
	 */
	public void setFocus() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	/**
	 * Implemented by the owner. onClickBack fires on a back-icon tap, but the hardware back key
	 * goes to change2SettingView instead; onClickItem fires for the second row.
	 */
	public interface Callback {
		public void onClickBack();

		public void onClickItem();
	}
}
