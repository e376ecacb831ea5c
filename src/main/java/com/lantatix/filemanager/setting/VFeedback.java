/*
 * Builds a feedback screen drawn directly on a canvas. It has a title bar with back and send
 * bitmaps, a multi-line suggestion field capped at 400 characters with a live counter, and a
 * contact field capped at 20. Both fields are prefilled from two hidden files under the SD card
 * root. Their text watchers keep contentStr and telStr current, and the send path reads those
 * fields. Focus changes reach handleMessage as Handler messages, and a tap on the title bar calls
 * the back callback or postFeedbackInfo. The public sendSuccess and sendFail stop the ten-second
 * timeout task that a send arms.
 */
package com.lantatix.filemanager.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatix.filemanager.DR;
import com.lantatix.filemanager.MainActivity;

import hz.dodo.DEdit;
import hz.dodo.FileUtil;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.NetStatus;
import hz.dodo.PaintUtil;
import hz.dodo.SDCard;
import hz.dodo.TstUtil;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class VFeedback extends RelativeLayout implements Handler.Callback {

	final int clr_line = Color.rgb(200, 200, 200);
	final int clr_body_bg = Color.rgb(255, 255, 255);
	final int clr_tit_bg = Color.rgb(247, 247, 247);
	final int clr_text_32 = Color.rgb(50, 50, 50);
	final String path_dodo = "/dodo/";
	MainActivity at;
	Intent intent;
	int fh, fw;
	Paint paint;
	Rect rect;
	TstUtil toast;
	/**
	 * tth is the title-bar height taken from the activity's tabh, parth_2 is the content-area
	 * height and parth_3 is the contact-row height. sill is the travel in pixels beyond which a
	 * release is not treated as a tap.
	 */
	int tth, parth_2, parth_3, sill;
	// btn
	Bitmap back, send;
	int back_u, back_d, send_u, send_d;
	// motion
	float tdx, tdy, tmx, tmy, tux, tuy, movedx, movedy, tlx, tly;
	int selIndex;// 1 back pressed, 2 send pressed, -1 none
	ImgMng im;
	RectF rectf;
	String contentStr, telStr, contentPath, telPath;
	FileUtil fu;
	DEdit contentEdit, telEdit;
	int msg_delay_ten_second = 1;
	Handler handler;
	/**
	 * Set by setFocus(true). back() only consumes the back action while this is set, and both back
	 * paths clear it.
	 */
	boolean added;
	Callback cb;
	Timer timer;
	TimerTask tt;
	/**
	 * Character count shown by onDraw. It is seeded from the prefilled text here and kept by
	 * contentWatcher afterwards.
	 */
	int textLength;

	public interface Callback {
		public void onClickBack();
	}

	private VFeedback(Context context) {
		super(context);
	}

	public VFeedback(MainActivity at, int fw, int fh, int back_u, int back_d,
			int send_u, int send_d, Callback cb) {
		super(at);
		setWillNotDraw(false);
		try {
			this.setDrawingCacheEnabled(true);
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
			this.requestFocus();
			this.at = at;
			this.fh = fh;
			this.fw = fw;
			this.back_u = back_u;
			this.back_d = back_d;
			this.send_d = send_d;
			this.send_u = send_u;
			this.cb = cb;
			timer = new Timer();
			im = ImgMng.getInstance(at);
			paint = PaintUtil.paint;
			rect = new Rect();
			rectf = new RectF();
			fu = new FileUtil();
			toast = new TstUtil(at, Toast.LENGTH_SHORT);
			tth = (int) (at.tabh);
			// Heights scale with fh against a 1200 base. With fh 1200, the content area is 380
			// tall and the contact row is 92.
			parth_2 = fh * 380 / 1200;
			parth_3=fh*92/1200;
			sill = 30;
			handler = new Handler(this);
			contentPath = SDCard.getSDCardRootPath(at) + path_dodo
					+ ".feed_back_content";
			telPath = SDCard.getSDCardRootPath(at) + path_dodo
					+ ".feed_back_tel";
			// Earlier text is read back from these files to prefill the fields. Only a non-blank
			// value is used, it is trimmed, and the counter starts from its trimmed length.
			contentStr = fu.read(contentPath);
			telStr = fu.read(telPath);
			contentEdit = new DEdit(at, null, 1, fw, fh);
			contentEdit.setBackgroundColor(0);
			contentEdit
					.setHint("请输入您宝贵的建议、意见，或是您发现的产品缺陷，我们将为您不断改进。");
			if (contentStr != null && !"".equals(contentStr.trim())) {
				contentEdit.setText(contentStr.trim());
				textLength = contentStr.trim().length();
			}
			contentEdit.setSingleLine(false);
			contentEdit.setGravity(Gravity.LEFT | Gravity.TOP);
			contentEdit.addTextChangedListener(contentWatcher);
			contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					400) });
			contentEdit
					.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// Focus changes are posted as message 0 instead of being handled here,
							// so the hint swap and keyboard display run later in handleMessage.
							Message msg = handler.obtainMessage();
							msg.what = 0;
							msg.obj = hasFocus;
							handler.sendMessage(msg);
						}
					});
			contentEdit
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// Any editor action, such as the enter key, only hides the keyboard
							// and reports the action as consumed.
							contentEdit.dismissInput();
							return true;
						}
					});
			addView(contentEdit);

			telEdit = new DEdit(at, null, 1, fw, fh);
			telEdit.setBackgroundColor(0);
			telEdit.setHint("请输入您的联系方式，如QQ或邮箱等。");
			if (telStr != null && !"".equals(telStr.trim())) {
				telEdit.setText(telStr.trim());
			}
			telEdit.setGravity(Gravity.CENTER_VERTICAL);
			telEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					20) });
			telEdit.addTextChangedListener(telWatcher);
			telEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					Message msg = handler.obtainMessage();
					// Message 1 marks the contact field, so handleMessage can tell it apart from
					// the content field's 0.
					msg.what = 1;
					msg.obj = hasFocus;
					handler.sendMessage(msg);
				}
			});
			telEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					telEdit.dismissInput();
					return true;
				}
			});
			addView(telEdit,new RelativeLayout.LayoutParams(fw, parth_3));
		} catch (Exception e) {
			Logger.e("VFeedback VFeedback " + e.toString());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(clr_body_bg);
		try {
			paint.setColor(clr_line);
			// These two separators bound the contact row, and onLayout places telEdit between
			// them.
			canvas.drawLine(0, tth+parth_2, fw, tth+parth_2, paint);
			canvas.drawLine(0, tth+parth_2+parth_3, fw, tth+parth_2+parth_3, paint);
			paint.setColor(clr_line);
			paint.setTextSize(PaintUtil.fontS_5);
			// The 400 here matches the LengthFilter on contentEdit. textLength is updated on every
			// edit by contentWatcher.
			canvas.drawText(textLength+"/400", fw *5/ 6,tth+parth_2-tth/3+PaintUtil.fontHH_5,
					paint);
			// The title bar is painted last, so its background covers anything drawn in the top
			// tth pixels.
			drawTitleBar(canvas);
		} catch (Exception e) {
			Logger.e("VFeedback onDraw " + e.toString());
		}
	}

	private void drawTitleBar(Canvas canvas) {
		try {
			paint.setColor(clr_line);
			canvas.drawLine(0, tth, fw, tth, paint);
			paint.setColor(clr_tit_bg);
			canvas.drawRect(0, 0, fw, tth, paint);
			paint.setColor(clr_text_32);
			paint.setTextSize(PaintUtil.fontS_1);
			canvas.drawText("问题反馈", fw / 2 - paint.measureText("问题反馈")
					/ 2f, tth / 2 + PaintUtil.fontHH_1, paint);
			// Each button switches to its pressed bitmap only while selIndex marks it, so a press
			// set by onTouchEvent shows after the next invalidate.
			back = im.getBmId(back_u);
			if (selIndex == 1)
				back = im.getBmId(back_d);
			canvas.drawBitmap(back, (fw / 8 - back.getWidth()) / 2, tth / 2
					- back.getHeight() / 2, paint);
			send = im.getBmId(send_u);
			if (selIndex == 2)
				send = im.getBmId(send_d);
			// The send icon is centred fw*82/1440 from the right edge. With fw 1440, its centre is
			// at x 1358.
			canvas.drawBitmap(send, fw - fw * 82 / 1440 - send.getWidth() / 2,
					tth / 2 - send.getHeight() / 2, paint);
		} catch (Exception e) {
			Logger.e("vfeedback drawTitleBar " + e.toString());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		try {
			// The content field ends two thirds of a title-bar height above the separator. This
			// leaves a strip where onDraw places the character counter.
			contentEdit.layout(0, tth, fw, tth + parth_2 - tth * 2 / 3);
			telEdit.layout(0, tth+parth_2, fw, tth+parth_2+parth_3);
		} catch (Exception e) {
			Logger.e("VFeedback onLayout " + e.toString());
		}
	}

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
				// Only a press inside the title bar selects a button, and it also hides the
				// keyboard of whichever field has focus. The hit zones are the outer fifths of the
				// width: with fw 1080, x below 216 is back and x above 864 is send.
				if (tdy < tth) {
					if (contentEdit.isFocused()) {
						contentEdit.dismissInput();
					} else if (telEdit.isFocused()) {
						telEdit.dismissInput();
					}
					if (tdx < fw / 5) {
						selIndex = 1;
					} else if (tdx > fw * 4 / 5) {
						selIndex = 2;
					}
					break;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				tmx = event.getX();
				tmy = event.getY();
				// Travel is summed as path length on each axis rather than net displacement, so a
				// back-and-forth wiggle still counts toward sill.
				movedx += Math.abs(tmx - tlx);
				movedy += Math.abs(tmy - tly);
				tlx = tmx;
				tly = tmy;
				if (tdy < tth) {
					// Dragging out of the title bar, or out of the pressed button's fifth, clears
					// the pressed look.
					if (tmy > tth) {
						selIndex = -1;
						break;
					}
					if (tdx < fw / 5) {
						if (tmx > fw / 5)
							selIndex = -1;
					} else if (tdx > fw * 4 / 5) {
						if (tmx < fw * 4 / 5)
							selIndex = -1;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				selIndex = -1;
				tux = event.getX();
				tuy = event.getY();
				// A release after more than 30 pixels of travel on either axis counts as a drag
				// and triggers nothing.
				if (movedx > sill || movedy > sill) {
					invalidate();
					return true;
				}
				if (tuy < tth) {
					if (tux < fw / 5) {
						// Clearing added here makes a later back() return false instead of
						// switching views.
						added = false;
						cb.onClickBack();
					} else if (tux > fw * 4 / 5) {
						// Sending needs a network connection and non-blank content. contentStr is
						// the value kept by contentWatcher.
						if (!NetStatus.getNetStatus(at)) {
							toast.showTst("请检查网络");
							break;
						}
						if (contentStr == null
								|| "".equals(contentStr.trim())) {
							toast.showTst("请填写您的宝贵意见");
							return true;
						}
						postFeedbackInfo();
					}
				}
				break;
			}
		} catch (Exception e) {
			Logger.e("vfeedback onTouchEvent " + e.toString());
		}
		invalidate();
		return true;
	}
	
	/**
	 * lastClickTime starts at 0, so the first send always passes the five-second check.
	 */
	long lastClickTime, nowClickTime;

	private void postFeedbackInfo() {
		try {
			nowClickTime = System.currentTimeMillis();
			// A send within 5000 ms of the last accepted one is refused with a toast. For example,
			// a tap 3 seconds later is dropped and one 6 seconds later is sent.
			if (nowClickTime - lastClickTime > 5 * 1000) {
				startTT();
				lastClickTime = nowClickTime;
				toast.showTst("正在发送");
				// Content and contact are URL-encoded as UTF-8 into a form-style string. A null
				// contact becomes an empty tel value.
				at.postLog.post(0, "action=feedback&content=" + URLEncoder.encode(contentStr, "UTF-8")
						+ "&tel=" + (telStr == null ? "" : URLEncoder.encode(telStr, "UTF-8")) + "&channel=" + DR.CHANNEL,
						"feedback");
			} else {
				toast.showTst("正在发送中..请不要疯狂点击");
			}
		} catch (Exception e) {
			Logger.e("vfeedback postFeedbackInfo " + e.toString());
		}

	}
	
	private void startTT() {
		try {
			// Any pending task is cancelled first, so repeated sends leave only one timeout armed
			// on the shared Timer.
			cancelTT();
			tt = new TimerTask(){
				@Override
				public void run() {
					toast.showTst("网络连接超时,请稍后再试");
				}
			};
			timer.schedule(tt, 1000 * 10);
		} catch (Exception e) {
			Logger.e("startTT_" + e.toString());
		}
	}
	
	private void cancelTT(){
		// Nulling tt makes later calls do nothing until startTT arms a new task.
		if (tt != null) {
			tt.cancel();
			tt = null;
		}
	}

	public void sendSuccess() {
		cancelTT();
		toast.showTst("发送成功,感谢您提出的宝贵意见");
	}

	public void sendFail() {
		cancelTT();
		toast.showTst("发送失败,请稍后再试");
	}

	/**
	 * Gaining focus marks the view as added so that back() will handle the back action. Losing
	 * focus only drops focusability and leaves added unchanged.
	 */
	public void setFocus(boolean focus) {
		if (focus) {
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
			this.requestFocus();
			added = true;
		} else {
			this.setFocusable(false);
			this.setFocusableInTouchMode(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always returns to the setting view and consumes the event, whether or not
		// added is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.i("VFeedback key back");
			added = false;
			at.change2SettingView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reports whether the back action was handled here. It switches to the setting view and
	 * returns true only while added is set.
	 */
	public boolean back() {
		if (added) {
			added = false;
			at.change2SettingView();
			return true;
		} else {
			return false;
		}
	}

	TextWatcher contentWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit refreshes the kept text and the count, and postInvalidate redraws the
			// counter.
			contentStr = s.toString();
			textLength=s.length();
			postInvalidate();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	TextWatcher telWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only the kept text changes, because the contact field has no counter to redraw.
			telStr = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0:
				if (msg.obj instanceof Boolean) { // 输入框焦点变化
					// Gaining focus blanks the hint and opens the keyboard. Losing focus restores
					// the same hint text the constructor set.
					if ((Boolean) msg.obj) {
						contentEdit.setHint("");
						contentEdit.showInput();
					} else {
						contentEdit
								.setHint("请输入您宝贵的建议、意见，或是您发现的产品缺陷，我们将为您不断改进。");
					}
				}
				break;
			case 1:
				if (msg.obj instanceof Boolean) {
					if ((Boolean) msg.obj) {
						telEdit.setHint("");
						telEdit.showInput();
					} else {
						telEdit.setHint("请输入您的联系方式，如QQ或邮箱等。");
					}
				}
				break;
			}
		} catch (Exception exc) {
			Logger.e("onFocusChange() " + exc.toString());
		}
		// Every message is reported as handled. Unknown what values and non-Boolean objects are
		// ignored.
		return true;
	}
}
