/*
 * Draws a settings screen with a hidden-files switch and two navigation rows (feedback and about),
 * and handles its touches and the Back key. onDraw lays the rows out from topy using tabh, tith
 * and unith, and the touch handlers hit-test against the same offsets, so a layout change must be
 * made in both places. The switch state lives in showDot, is mirrored in the default shared
 * preferences under "show_dot", and is pushed to MainActivity through updateFileView. dotx is the
 * knob offset: touchMove drags it, touchUp snaps it, and handler messages animate it in
 * handleMessage.
 */
package com.lantatix.filemanager;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import hz.dodo.DSView;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;

/**
 * 功能描述：设置界面
 */

public class SettingView extends DSView implements Handler.Callback{
	private Bitmap 
	onoffBmp,
	offBmp,
	onBmp,
	backBmp;
	
	private MainActivity main;
	private ImgMng imgMng;
	/**
	 * Knob offset from the left edge of the switch track: 0 means off, and the on-bitmap width
	 * minus the knob width means on.
	 */
	private float dotx;
	private int fw,fh;
	private SharedPreferences sp;
	private Handler handler;
	/**
	 * switched marks a sideways drag on the switch row during the current gesture, so touchUp
	 * snaps the knob instead of treating the release as a tap.
	 */
	private boolean showDot,switched;
	private float dy;
	private int unith;
	private float margin;
	private float tith;
	private float tabh;
	/**
	 * Item under the finger: -2 is the Back button, 0 the switch row, 1 feedback, 2 about and -1
	 * none; rows 1 and 2 are drawn highlighted while it matches.
	 */
	private int tdi=-1;

	private Paint paint;
	
	
	public SettingView(MainActivity context,int fw,int fh) {
		super(context, fw, fh);
		this.main=context;
		this.fw=fw;
		this.fh=fh;
		tabh=main.tabh;
		// Heights scale from a 1845-pixel reference. With fh 1230 a row is
		// (int)(180*1230/1845f)=120 and a header strip is 90*1230/1845=60; the margin uses integer
		// division, so fw 1080 gives 45.
		unith=(int)(180*fh/1845f);
		margin=fw/24;
		tth=(int) tabh;
		tith=90*fh/1845;
		totalh=fh;
		// The handler is bound to this callback, so animation messages land in handleMessage on
		// the thread that built the view.
		handler=new Handler(this);
		paint=PaintUtil.paint;
		sp=PreferenceManager.getDefaultSharedPreferences(main);
		showDot=sp.getBoolean("show_dot", false);
		imgMng=ImgMng.getInstance(main);
		backBmp=imgMng.getBmId(R.drawable.back_n);
		offBmp=imgMng.getBmId(R.drawable.off);
		onBmp=imgMng.getBmId(R.drawable.on);
		onoffBmp=imgMng.getBmId(R.drawable.onoff);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(DR.color_body_bg);
		try {
		paint.setTextSize(PaintUtil.fontS_3);
		// dy walks down the page from the bottom of the title bar through a header strip (tith)
		// and then a row (unith), so each row's text and icon are centred at dy-unith/2.
		dy=topy+tabh;
		paint.setColor(DR.clr_little_tit_bg);
		canvas.drawRect(0, dy, fw, dy+tith, paint);
		paint.setColor(DR.clr_line);
		canvas.drawLine(0, dy, fw, dy, paint);
		dy+=tith;
		canvas.drawLine(0, dy, fw, dy, paint);
		dy+=unith;
		
		paint.setColor(DR.clr_item_one);
		canvas.drawText("显示隐藏文件", margin, dy-unith/2+PaintUtil.fontHH_2, paint);
		if(showDot){
		// Both track bitmaps are positioned with onBmp's width, so on and off occupy the same
		// spot.
		canvas.drawBitmap(onBmp,fw-margin-onBmp.getWidth(),dy-unith/2-onBmp.getHeight()/2,null);	
		}else{
		canvas.drawBitmap(offBmp,fw-margin-onBmp.getWidth(),dy-unith/2-onBmp.getHeight()/2,null);
		}
		
		// The knob sits on the track's left edge shifted by dotx, so dragging or animating dotx
		// slides it between the off and on ends.
		rectf.left=fw-margin-onBmp.getWidth()+dotx;
		rectf.right=rectf.left+onoffBmp.getWidth();
		rectf.top=dy-unith/2-onoffBmp.getHeight()/2;
		rectf.bottom=rectf.top+onoffBmp.getHeight();
		canvas.drawBitmap(onoffBmp,null,rectf,null);
		
		
		
		// A second header strip separates the switch from the feedback and about rows.
		paint.setColor(DR.clr_little_tit_bg);
		canvas.drawRect(0, dy, fw, dy+tith, paint);
		paint.setColor(DR.clr_line);
		canvas.drawLine(0, dy, fw, dy, paint);
		dy+=tith;
		canvas.drawLine(0, dy, fw, dy, paint);
		dy+=unith;
		Bitmap bmp;
		// tdi 1 means the finger is down on the feedback row, so that row is filled and its arrow
		// is swapped for the pressed bitmap.
		if(tdi==1){
			paint.setColor(DR.color_list_touched);
			rectf.set(0, dy-unith, fw, dy);
			canvas.drawRect(rectf, paint);
			bmp=imgMng.getBmId(R.drawable.otw_s);
			canvas.drawBitmap(bmp,fw-margin-bmp.getWidth(),dy-unith/2-bmp.getHeight()/2,paint);				
		}else{
			bmp=imgMng.getBmId(R.drawable.otw_n);
			canvas.drawBitmap(bmp,fw-margin-bmp.getWidth(),dy-unith/2-bmp.getHeight()/2,paint);
		}
		
		paint.setColor(DR.clr_item_one);
		canvas.drawText("问题反馈", margin, dy-unith/2+PaintUtil.fontHH_2, paint);
		paint.setColor(DR.clr_line);
		canvas.drawLine(margin, dy-2, fw-margin, dy-2, paint);
		dy+=unith;


		if(tdi==2){
			paint.setColor(DR.color_list_touched);
			rectf.set(0, dy-unith, fw, dy);
			canvas.drawRect(rectf, paint);
			bmp=imgMng.getBmId(R.drawable.otw_s);
			canvas.drawBitmap(bmp,fw-margin-bmp.getWidth(),dy-unith/2-bmp.getHeight()/2,paint);				
		}else{
			bmp=imgMng.getBmId(R.drawable.otw_n);
			canvas.drawBitmap(bmp,fw-margin-bmp.getWidth(),dy-unith/2-bmp.getHeight()/2,paint);
		}
		paint.setColor(DR.clr_item_one);
		canvas.drawText("关于", margin, dy-unith/2+PaintUtil.fontHH_3, paint);
		paint.setColor(DR.clr_line);
		canvas.drawLine(0, dy-2, fw, dy-2, paint);

		// The title bar is drawn last at topy, so it covers any row content that has moved beneath
		// it.
		rectf.set(0, topy, fw, topy+tabh); 
		paint.setColor(DR.color_gray);
		canvas.drawRect(rectf, paint);
		paint.setTextSize(PaintUtil.fontS_1);
		paint.setColor(DR.color_black);
		canvas.drawText("设置", (fw-paint.measureText("设置"))/2, topy+tabh/2f+PaintUtil.fontHH_1, paint);
		// The back icon is centred within the leftmost eighth of the width.
		canvas.drawBitmap(backBmp, (fw/8-backBmp.getWidth())/2, topy+(tabh-backBmp.getHeight())/2f, null);
		
		paint.setColor(DR.clr_line);
		canvas.drawLine(0, topy+tabh, fw, topy+tabh, paint);
		} catch (Exception e) {
			Logger.e("settingview_ondraw", e.toString());
		}
	}

	/**
	 * Hit rectangles keyed by tdi as {left, top, right, bottom}; touchMove uses them to drop the
	 * pressed state once the finger leaves.
	 */
	private SparseArray<float[]> array=new SparseArray<float[]>();
	private void touchDown(){
		// Bands follow the onDraw layout with topy at zero: with tabh 150, tith 60 and unith 120,
		// the switch row spans 210 to 330 and feedback spans 390 to 510.
		if(tdy<tabh){//点击顶部
			if(tdx<fw/6){//点击后退
				tdi=-2;
				backBmp=imgMng.getBmId(R.drawable.back_s);
				array.put(tdi,new float[]{0,0,fw/6,tabh});
			}
		}else if(tdy<tabh+tith+unith&&tdy>tabh+tith){
			tdi=0;
			if(array==null){
				array=new SparseArray<float[]>();
			}else{
				array.clear();
			}
			array.put(tdi,new float[]{0,tabh+tith,fw,tabh+tith+unith});
		}else if(tdy<tabh+tith*2+unith*2&&tdy>tabh+tith*2+unith){
			tdi=1;
			if(array==null){
				array=new SparseArray<float[]>();
			}else{
				array.clear();
			}
			array.put(tdi,new float[]{0,tabh+tith*2+unith,fw,tabh+tith*2+unith*2});
		}else if(tdy<tabh+tith*2+unith*3&&tdy>tabh+tith*2+unith*2){
			tdi=2;
			if(array==null){
				array=new SparseArray<float[]>();
			}else{
				array.clear();
			}
			array.put(tdi,new float[]{0,tabh+tith*2+unith*2,fw,tabh+tith*2+unith*3});
		}
	}
	
	private void touchMove(){
		// A pressed item is released as soon as the move leaves its rectangle; the Back icon also
		// reverts to normal.
		if(tdi>=0||tdi==-2){
			if(array!=null){
				float[] value=array.get(tdi);
				if(tmx>value[2]||tmx < value[0]||tmy > value[3]|| tmy < value[1]){
					tdi=-1;
					backBmp=imgMng.getBmId(R.drawable.back_n);
				}
			}
		}
		int w = offBmp.getWidth();
		// A drag counts only if both the down point and the current point lie in the switch row
		// and the finger has moved sideways by more than HZDodo.sill.
		if(tdy+topy>tabh+tith&&tdy+topy<tabh+tith+unith&&tmy+topy>tabh+tith&&tmy+topy<tabh+tith+unith
				&&Math.abs(tmx-tdx)>HZDodo.sill){
			switched=true;
			// The knob follows the finger, clamped to the track. With fw 1080, margin 45, track
			// 100 and knob 40, the track starts at 935, so tmx 960 gives dotx 25 and any tmx past
			// 995 gives 60.
			if(tmx<fw-margin-w){
				dotx=0;
			}else if(tmx>fw-margin-onoffBmp.getWidth()){
				dotx=w-onoffBmp.getWidth();
			}else{
				dotx=tmx-(fw-margin-w);
			}
		}
	}
	
	private void touchUp(){
		tdi=-1;
		backBmp=imgMng.getBmId(R.drawable.back_n);
		if(switched){
			// A drag snaps to the nearer end: with max 60, a dotx of 31 becomes 60 (on) and 30
			// becomes 0. Preferences and the file view change only if the state actually flipped.
			int max=onBmp.getWidth()-onoffBmp.getWidth();
			if(dotx>max/2){
				dotx=max;
			}else{
				dotx=0;
			}
			if(dotx==max&&!showDot){
				showDot=true;
				sp.edit().putBoolean("show_dot", showDot).commit();
				main.updateFileView(showDot);
			}else if(dotx==0&&showDot){
				showDot=false;
				sp.edit().putBoolean("show_dot", showDot).commit();
				main.updateFileView(showDot);
			}
			switched=false;
			return;
		}
		// A gesture that moved but was not a switch drag does nothing further.
		if(bmoved) return;
		
		if(tuy<tabh){
			if(tux<fw/6){
				main.change2MainView();
			}
		}else if(tuy+topy>tabh+tith&&tuy+topy<tabh+unith+tith){
			if(showDot){
				showDot=false;
				handler.sendEmptyMessage(1);
			}else{
				showDot=true;
				handler.sendEmptyMessage(0);			
			}
			sp.edit().putBoolean("show_dot", showDot).commit();
			main.updateFileView(showDot);
		}else if(tuy+topy>tabh+unith+tith*2&&tuy+topy<tabh+unith*2+tith*2){
			main.change2VFeedBack();
		}else if(tuy+topy>tabh+unith*2+tith*2&&tuy+topy<tabh+unith*3+tith*2){
			main.change2AboutView();
		}
	}
	
	/**
	 * Every event is consumed and followed by a redraw, so the highlight and the knob track the
	 * finger.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.touch_event(event);
		try {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				super.touch_event(event);
				touchDown();
				break;
			case MotionEvent.ACTION_MOVE:
				touchMove();
				break;
			case MotionEvent.ACTION_UP:
				touchUp();
				break;
			}
		} catch (Exception e) {
			Logger.e("settingview_ontouch", e.toString());
		}
		postInvalidate();
		return true;
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				main.change2MainView();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	public void update() {
		super.update(0);
		if(showDot){
			dotx = onBmp.getWidth()-onoffBmp.getWidth();
		}else{
			dotx = 0;
		}
		// The knob is placed to match the stored preference, which may have changed while this
		// view was hidden.
		showDot=sp.getBoolean("show_dot", false);
		if(showDot){
			dotx = onBmp.getWidth()-onoffBmp.getWidth();
		}else{
			dotx = 0;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Each step moves the knob a fifth of the track. With max 60, plus is 12; moving right
		// from 0, it overshoots past max and stops after the eighth step, once 96 exceeds 84, then
		// snaps to 60.
		float max=onBmp.getWidth()-onoffBmp.getWidth();
		float plus=max/5;
		int what=msg.what;
		// Each message queues another with the same what, so the animation repeats until its end
		// test removes the pending one.
		handler.sendEmptyMessage(what);
		switch(what){
		case 0:
			dotx+=plus;
			if(dotx>max+plus*2){
				dotx=max;
				showDot=true;
				handler.removeMessages(0);
			}
			postInvalidate();
			break;
		case 1:
			dotx-=plus;
			if(dotx<-plus*2){
				dotx=0;
				showDot=false;
				handler.removeMessages(1);
			}
			postInvalidate();
			break;
		}
		return false;
	}
}
