package com.lantatix.filemanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import hz.dodo.HZDodo;
import hz.dodo.PaintUtil;

/**
 * 大图浏览的单页，图片经ThumbImg加载，等比缩放居中显示
 */
public class VImg extends View {
	private MainActivity main;
	private int w, h;
	private ThumbImg.Callback callback;
	private String path;
	private RectF rectf;
	private float tdx, tdy, scale;

	public VImg(MainActivity main, int w, int h, ThumbImg.Callback callback) {
		super(main);
		this.main = main;
		this.w = w;
		this.h = h;
		this.callback = callback;
		rectf = new RectF();
	}

	public void setPath(String path) {
		this.path = path;
		postInvalidate();
	}

	/* 图片加载完成后由非UI线程调用 */
	public void reDraw() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(DR.color_black);
		Bitmap bmp = ThumbImg.getInstance(main).getBmpByPath(callback, path, w, h, ThumbImg.BMP_IMG, false);
		if (bmp == null || bmp.isRecycled())
			return;
		scale = Math.min(w * 1f / bmp.getWidth(), h * 1f / bmp.getHeight());
		rectf.set((w - bmp.getWidth() * scale) / 2, (h - bmp.getHeight() * scale) / 2, (w + bmp.getWidth() * scale) / 2, (h + bmp.getHeight() * scale) / 2);
		canvas.drawBitmap(bmp, null, rectf, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tdx = event.getX();
			tdy = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// 单击切换标题栏和底栏的显示，滑动翻页不算单击
			if (Math.abs(event.getX() - tdx) < HZDodo.sill && Math.abs(event.getY() - tdy) < HZDodo.sill)
				main.fileLayout.dvp.setIsShowTitle();
			break;
		}
		return true;
	}
}
