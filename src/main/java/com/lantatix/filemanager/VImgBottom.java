package com.lantatix.filemanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import hz.dodo.ImgMng;
import hz.dodo.PaintUtil;

/**
 * 大图浏览的底栏：分享、当前位置、删除
 */
public class VImgBottom extends View {
	private MainActivity main;
	private int fw, tth, size, index;
	// 按下的按钮：0分享，1删除，-1无
	private int tdi = -1;

	public VImgBottom(MainActivity main, int fw, int fh) {
		super(main);
		this.main = main;
		this.fw = fw;
		tth = fh * 150 / 1845;
	}

	public void setListSize(int size) {
		this.size = size;
		postInvalidate();
	}

	public void setNowIndex(int index) {
		this.index = index;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(DR.clr_bg_black_50);
		ImgMng im = ImgMng.getInstance(main);
		Bitmap bmp = im.getBmId(tdi == 0 ? R.drawable.img_share_d : R.drawable.img_share_u);
		canvas.drawBitmap(bmp, (fw / 6 - bmp.getWidth()) / 2, (tth - bmp.getHeight()) / 2f, null);
		bmp = im.getBmId(tdi == 1 ? R.drawable.del_s : R.drawable.del_n);
		canvas.drawBitmap(bmp, fw - (fw / 6 + bmp.getWidth()) / 2, (tth - bmp.getHeight()) / 2f, null);
		Paint paint = PaintUtil.paint;
		paint.setTextSize(PaintUtil.fontS_3);
		paint.setColor(DR.color_white);
		String s = index + "/" + size;
		canvas.drawText(s, (fw - paint.measureText(s)) / 2, tth / 2f + PaintUtil.fontHH_3, paint);
	}

	private int zone(float x) {
		return x < fw / 6 ? 0 : x > fw * 5 / 6 ? 1 : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tdi = zone(event.getX());
			break;
		case MotionEvent.ACTION_UP:
			if (tdi != -1 && tdi == zone(event.getX())) {
				if (tdi == 0)
					main.fileLayout.lp_share();
				else
					main.fileLayout.dvp.addDelHint();
			}
			tdi = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			tdi = -1;
			break;
		}
		postInvalidate();
		return true;
	}
}
