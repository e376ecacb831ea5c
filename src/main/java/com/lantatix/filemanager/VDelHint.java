package com.lantatix.filemanager;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import hz.dodo.PaintUtil;

/**
 * 全屏确认提示：底部右半“确认”回调5，其余任意点击回调4（取消）
 */
public class VDelHint extends View {
	public interface Callback {
		void on_touch(int type, int count);
	}

	private Callback callback;
	private String msg;
	private int fw;
	private float btnh, rd;
	private RectF box, rectf;
	// 按下的按钮：4取消，5确认
	private int tdi;

	public VDelHint(MainActivity main, int fw, int fh, Callback callback, String msg) {
		super(main);
		this.fw = fw;
		this.callback = callback;
		this.msg = msg;
		btnh = fh * 140 / 1845;
		rd = 10 * main.density;
		float dw = fw * 4 / 5f, dh = fh * 420 / 1845;
		box = new RectF((fw - dw) / 2, (fh - dh) / 2, (fw + dw) / 2, (fh + dh) / 2);
		rectf = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(DR.color_transparent_black40);
		Paint paint = PaintUtil.paint;
		paint.setColor(DR.color_body_bg);
		canvas.drawRoundRect(box, rd, rd, paint);
		if (tdi != 0) {
			paint.setColor(DR.color_list_touched);
			rectf.set(tdi == 5 ? fw / 2 : box.left, box.bottom - btnh, tdi == 5 ? box.right : fw / 2, box.bottom);
			canvas.drawRect(rectf, paint);
		}
		paint.setTextSize(PaintUtil.fontS_2);
		paint.setColor(DR.clr_item_one);
		canvas.drawText(msg, (fw - paint.measureText(msg)) / 2, (box.top + box.bottom - btnh) / 2 + PaintUtil.fontHH_2, paint);
		paint.setColor(DR.color_v_red);
		canvas.drawText("取消", box.left + (fw / 2 - box.left - paint.measureText("取消")) / 2, box.bottom - btnh / 2 + PaintUtil.fontHH_2, paint);
		paint.setFakeBoldText(true);
		canvas.drawText("确认", fw / 2 + (box.right - fw / 2 - paint.measureText("确认")) / 2, box.bottom - btnh / 2 + PaintUtil.fontHH_2, paint);
		paint.setFakeBoldText(false);
		paint.setColor(DR.clr_line);
		canvas.drawLine(box.left, box.bottom - btnh, box.right, box.bottom - btnh, paint);
		canvas.drawLine(fw / 2, box.bottom - btnh, fw / 2, box.bottom, paint);
	}

	private int zone(float x, float y) {
		if (y > box.bottom - btnh && y < box.bottom && x > box.left && x < box.right)
			return x > fw / 2 ? 5 : 4;
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tdi = zone(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			tdi = 0;
			callback.on_touch(zone(event.getX(), event.getY()) == 5 ? 5 : 4, 0);
			break;
		}
		postInvalidate();
		return true;
	}
}
