/*
 * Pager built as a vertical LinearLayout around a ViewPager, with optional title and index
 * overlays and a delete-confirmation overlay. The adapter cycles a small list of page views by
 * position modulo 3 and asks the Callback to fill each one just before attaching it. Scroll and
 * selection events go to the same Callback. Overlays are placed by hand in onLayout, and the
 * delete overlay's confirm choice calls back into the activity's file layout.
 */
package com.lantatix.filemanager;

import android.content.Context;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import hz.dodo.Logger;

import java.util.List;

public class DViewPager extends LinearLayout implements ViewPager.OnPageChangeListener{
	
	private int fw, fh;//屏幕宽高
	RectF rectf;
	private int tth;
	VImgBottom vimgbottom;
	VImgTop vimgtop;
	VDelHint vdelhint;
	MainActivity main;
	Callback callback;
	boolean isShowImgTitle;
	ViewPager viewPager;
	DAdapter adapter;
	
	protected DViewPager(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Argument order is height fh before width fw; count is the page count reported to ViewPager
	 * and is independent of how many views ltvs holds.
	 */
	public DViewPager(Context ctx, Callback callback, List<View> ltvs, int count, int fh, int fw, MainActivity at, boolean isShow) {
		super(ctx);
		setOrientation(VERTICAL);
		setDrawingCacheEnabled(true);
		this.main = at;
		this.callback = callback;
		this.isShowImgTitle = isShow;
		viewPager = new ViewPager(ctx);
		adapter = new DAdapter(ltvs, count);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		addView(viewPager);
		this.fw = fw;
		this.fh = fh;
		
		rectf = new RectF();
		
		// Overlay band height scaled from screen height, multiplied before dividing to keep
		// precision: fh 1845 gives 150, fh 1280 gives 104.
		tth = fh*150/1845;
		vimgtop = new VImgTop(at, fw, fh);
		vimgbottom = new VImgBottom(at, fw, fh);
		vimgbottom.setListSize(count);
		
		if(isShowImgTitle)
			addTopAndBottom();
	}
	
	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Super stacks the overlays below the pager as vertical children; these calls then move
		// the title to the top band, the index bar to the bottom band and the hint over the whole
		// frame.
		super.onLayout(changed, l, t, r, b);
			if(vimgtop != null)
				vimgtop.layout(0, 0, fw, tth);
			if(vimgbottom != null)
				vimgbottom.layout(0, fh - tth, fw, fh);
			if(vdelhint != null)
				vdelhint.layout(0, 0, fw, fh);
	}



	public void setIsShowTitle(){
		isShowImgTitle = !isShowImgTitle;
		if(isShowImgTitle){
			addTopAndBottom();
		}else{
			removeTopAndBottom();
		}
	}



	public void setTitleAndIndex(String path, int index) {
		vimgbottom.setNowIndex(index);
		vimgtop.setTitle(path);
	}



	public void addTopAndBottom() {
		// Removing first keeps a repeat call from adding a view that already has this parent,
		// which addView rejects.
		removeTopAndBottom();
		addView(vimgtop);
		addView(vimgbottom);
	}


	public void removeTopAndBottom() {
		if(vimgtop != null)
			removeView(vimgtop);
		if(vimgbottom != null)
			removeView(vimgbottom);
	}

	

	public void moveTo(int pos, String path) {
		viewPager.setCurrentItem(pos, true);
	}
	
	public void addV(View v){
		adapter.addV(v);
	}
	
	public void remV(View v){
		adapter.remV(v);
	}
	
	public void setCount(int count){
		adapter.setCount(count);
	}

	public class DAdapter extends PagerAdapter {
		
		private List<View> ltv;
		private int count;
		
		public DAdapter(List<View> ltv, int count){
			this.ltv = ltv;
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}
		
		public void setCount(int count){
			this.count = count;
		}
		
		public void addV(View v){
			ltv.add(v);
			notifyDataSetChanged();
		}
		public void remV(View v){
			ltv.remove(v);
			notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			//TODO记得移除垃圾
			
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages reuse three views, so ltv must hold at least three; position 4 uses view 1. A
			// view still attached from an earlier page is detached first, because destroyItem
			// leaves pages in place.
			View v = ltv.get(position%3);
			if(v.getParent() != null)
			container.removeView(ltv.get(position%3));
			// Called without a null check, unlike the scroll listeners, so a Callback is required
			// before the first page is built.
			callback.setView(position);
			container.addView(v);
			return v;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void finishUpdate(View container) {
			super.finishUpdate(container);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged from addV or remV rebuild all pages;
			// setCount alone does not notify.
			return POSITION_NONE;
		}
		
	}



	public interface Callback{
		public void setView(int position);
		public void onScrolling(int position, float offset, int offsetPixels);
		public void onSelected(int position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Logger.i("state:"+state);
	}
	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		if(callback != null)
			callback.onScrolling(position, offset, offsetPixels);
	}
	
	@Override
	public void onPageSelected(int position) {
		if(callback != null)
			callback.onSelected(position);
	}



	public void destroy() {
		destroyDrawingCache();
		removeAllViews();
	}
	

	public class FixedSpeedScroller extends Scroller{
		private int mDuration = 1500;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context,  Interpolator interpolator) {
			super(context, interpolator);
		}

		/**
		 * Every scroll runs for mDuration milliseconds, 1500 unless changed with setmDuration,
		 * whatever duration the caller passes.
		 */
		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
			Logger.i("startX:"+startX+", dx:"+dx);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
			Logger.i("startX:"+startX+", dx:"+dx);
		}
		
		public void setmDuration(int time){
			mDuration = time;
		}
		
		public int getmDuration(){
			return mDuration;
		}
		
	}



	public void addDelHint() {
		try {
			removeDelHint();
			vdelhint = new VDelHint(main, fw, fh, new VDelHint.Callback() {
				@Override
				public void on_touch(int type, int count) {
					switch (type) {
					// Type 5 calls delImg on the activity's file layout; type 4 and any other
					// value only close the hint.
					case 4:
						break;
					case 5:
						main.fileLayout.delImg();
						break;
					default:
						break;
					}
					removeDelHint();
				}
			}, "确认删除？");
			addView(vdelhint);
		} catch (Exception e) {
			Logger.e("dviewpager addDelHint "+e.toString());
		}
	}
	public void removeDelHint() {
		// Detaches the overlay but keeps the reference, so onLayout still lays it out; the next
		// addDelHint replaces it.
		if(vdelhint != null)
			removeView(vdelhint);
	}
}
