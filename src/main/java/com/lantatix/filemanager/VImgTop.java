package com.lantatix.filemanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import hz.dodo.ImgMng;
import hz.dodo.PaintUtil;

/**
 * 大图浏览的标题栏：返回与文件名
 */
public class VImgTop extends View {
	private MainActivity main;
	private int fw, tth;
	private String title = "";
	private boolean backDown;

	public VImgTop(MainActivity main, int fw, int fh) {
		super(main);
		this.main = main;
		this.fw = fw;
		// 与DViewPager中栏高一致
		tth = fh * 150 / 1845;
	}

	/* 参数为完整路径，只显示文件名 */
	public void setTitle(String path) {
		title = path.substring(path.lastIndexOf("/") + 1);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(DR.clr_bg_black_50);
		Bitmap bmp = ImgMng.getInstance(main).getBmId(backDown ? R.drawable.back_s : R.drawable.back_n);
		canvas.drawBitmap(bmp, (fw / 8 - bmp.getWidth()) / 2, (tth - bmp.getHeight()) / 2f, null);
		Paint paint = PaintUtil.paint;
		paint.setTextSize(PaintUtil.fontS_2);
		paint.setColor(DR.color_white);
		canvas.drawText(title, Math.max(fw / 8, (fw - paint.measureText(title)) / 2), tth / 2f + PaintUtil.fontHH_2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			backDown = event.getX() < fw / 6;
			break;
		case MotionEvent.ACTION_UP:
			// 点击返回关闭大图浏览
			if (backDown && event.getX() < fw / 6)
				main.fileLayout.removeVDPView();
			backDown = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			backDown = false;
			break;
		}
		postInvalidate();
		return true;
	}
}
