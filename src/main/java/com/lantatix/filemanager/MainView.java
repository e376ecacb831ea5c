/*
 * Draws the file manager's home screen directly on a Canvas and turns touches on it into
 * navigation calls on MainActivity. onDraw reads storage totals and per-category counts from the
 * activity. It then lays out either a category grid with storage bars or a two-row storage list,
 * chosen by showCategory. onTouchEvent has touchDown store a numeric target code in tdi and that
 * target's rectangle in array. A later move cancels the press, and touchUp acts on the release
 * point only if the gesture never counted as moved. update reloads showCategory from the default
 * SharedPreferences, which touchUp rewrites whenever the mode is toggled.
 */
package com.lantatix.filemanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.TstUtil;

public class MainView extends View {
	private Paint paint;
	private int fw, fh;
	private MainActivity main;

	private boolean showCategory;
	private RectF rectf;
	/**
	 * Layout sizes in pixels, all derived once from the screen size in the constructor; unitht is
	 * used as both width and height of a square grid cell, and unithb as the height of a storage
	 * row.
	 */
	private float unitht, unithb, margin, btmh, tabh, middleh, mth,
			itemh, sdw, rd;
	private int iconMarginTxt, w30;
	private Bitmap setBmp, barBmp, sdBmp, phoneBmp, dcim;
	private Bitmap image_n, image_s, app_n, app_s, zip_n, zip_s, doc_n, doc_s,
			triangle_n, triangle_s, music_n, music_s, video_n, video_s;
	private ImgMng imgMng;
	private float iconw, iconh;
	private Bitmap switchBmp, changebm;
	private GradientDrawable gd, sdGd;
	private float[] radii, leftRadii;

	public MainView(MainActivity context, int w, int h) {
		super(context);
		this.main = context;
		paint = PaintUtil.paint;
		rectf = new RectF();

		fw = w;
		fh = h;
		// Integer division happens before the float assignment, so fw = 1000 gives 333, not
		// 333.33; fw = 1080 gives 360.
		unitht = fw / 3;// 总计统计块的宽度
		// Scaled from a 1920-pixel reference height: fh = 1920 gives 270, fh = 1280 gives 180.
		unithb = fh * 270 / 1920.0f;// SD统计块的高度
		margin = fw / 24;
		// All-int arithmetic truncates: fh = 1920 gives 268800 / 1845 = 145.69, stored as 145.
		iconMarginTxt = fh * 140 / 1845;// 分类图标与上面文字的间距
		tabh = main.tabh;
		mth = fh * 50 / 1230.0f;
		// Width of the blue strip on each storage row's left and of the triangle column on its
		// right: fw = 1080 gives 30, fw = 720 gives 20.
		w30 = fw * 30 / 1080;
		// Gap between the grid and the storage rows, truncated as int: fh = 1280 gives 51200 /
		// 1920 = 26.
		middleh = fh * 40 / 1920;
		// Height left after the title bar, two storage rows, two grid rows and the gap; list-mode
		// touchDown treats the band of this height at the bottom as the switch button area. With
		// fw = 1080 and fh = 1920 it is 620 - tabh.
		btmh = fh - unithb * 2 - unitht * 2 - tabh - middleh;
		// List-mode row height scales with screen density rather than screen size: density 3 gives
		// 369.
		itemh = 123 * main.density;
		// Left column of each storage row that holds the icon: fw = 720 gives 220, fw = 1080 gives
		// 330.
		sdw = fw * 220 / 720.0f;
		// Corner radius, int-divided: fw = 1080 gives 12.
		rd = fw / 90;

		imgMng = ImgMng.getInstance(main);
		setBmp = imgMng.getBmId(R.drawable.setting_n);
		barBmp = imgMng.getBmId(R.drawable.bar);
		sdBmp = imgMng.getBmId(R.drawable.sdcard);
		phoneBmp = imgMng.getBmId(R.drawable.phone);
		triangle_n = imgMng.getBmId(R.drawable.triangle_n);
		triangle_s = imgMng.getBmId(R.drawable.triangle_s);
		music_n = imgMng.getBmId(R.drawable.music_n);
		music_s = imgMng.getBmId(R.drawable.music_n);
		video_n = imgMng.getBmId(R.drawable.video_n);
		video_s = imgMng.getBmId(R.drawable.video_n);
		image_n = imgMng.getBmId(R.drawable.image_n);
		image_s = imgMng.getBmId(R.drawable.image_n);
		app_n = imgMng.getBmId(R.drawable.app_n);
		app_s = imgMng.getBmId(R.drawable.app_n);
		zip_n = imgMng.getBmId(R.drawable.zip_n);
		zip_s = imgMng.getBmId(R.drawable.zip_n);
		doc_n = imgMng.getBmId(R.drawable.doc_n);
		doc_s = imgMng.getBmId(R.drawable.doc_n);
		dcim = imgMng.getBmId(R.drawable.dcim);
		// Every category icon is centred in its cell using the size of doc_s, so the grid stays
		// aligned only while all category bitmaps share that size.
		iconw = doc_s.getWidth();
		iconh = doc_s.getHeight();

		gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
				DR.color_v_red, DR.color_middle_red, DR.color_v_red });
		gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// GradientDrawable corner radii come as x/y pairs for the top-left, top-right,
		// bottom-right and bottom-left corners, so eight equal values round all four corners.
		radii = new float[] { rd, rd, rd, rd, rd, rd, rd, rd };
		// leftRadii rounds only the two left corners.
		leftRadii = new float[] { rd, rd, 0, 0, 0, 0, rd, rd };

		// Two equal stops make a solid blue fill; this drawable is the used part of each storage
		// bar and its bounds and radii are reset before every draw.
		sdGd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
				DR.color_blue, DR.color_blue });
		sdGd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// -1 means no target is pressed; onDraw highlights whichever cell or row has the code
		// stored in tdi.
		tdi = -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(DR.color_body_bg);
		try {
			// Title bar: grey band across the full width with the title centred horizontally and a
			// separator line along its bottom pixel row.
			rectf.set(0, 0, fw, tabh);
			paint.setColor(DR.color_v_bg_gray);
			canvas.drawRect(rectf, paint);
			paint.setColor(DR.color_text_ms_black);
			paint.setTextSize(PaintUtil.fontS_1);
			canvas.drawText("文件管理器", (fw - paint.measureText("文件管理器")) / 2,
					tabh / 2 + PaintUtil.fontHH_1, paint);
			paint.setColor(DR.color_line_gray);
			canvas.drawLine(0, tabh - 1, fw, tabh - 1, paint);

			// Settings icon centred in the rightmost eighth of the bar: with fw = 1080 that slot
			// starts at x = 945 and is 135 wide.
			canvas.drawBitmap(setBmp, fw / 8 * 7 + (fw / 8 - setBmp.getWidth())
					/ 2, (tabh - setBmp.getHeight()) / 2, null);
			// The body is drawn only when at least one of the two storages reports a positive
			// total; otherwise the else branch shows a centred message.
			if ((main.sdInfo != null && main.sdInfo.total > 0 || main.internalInfo != null
					&& main.internalInfo.total > 0)) {
				paint.setColor(Color.WHITE);
				rectf.set(0, tabh, fw, tabh + unitht * 2);
				canvas.drawRect(rectf, paint);
				rectf.set(0, tabh + unitht * 2, fw, fh);
				canvas.drawRect(rectf, paint);
				// dy is a running bottom edge: each row first adds its own height to dy, then
				// draws relative to dy minus that height.
				dy = tabh;
				if (showCategory) {
					// The mode-toggle icon uses its pressed variant while code 9, the left
					// title-bar target, is held.
					if (tdi == 9)
						changebm = imgMng.getBmId(R.drawable.cytolist_d);
					else
						changebm = imgMng.getBmId(R.drawable.cytolist);
					// Grid codes follow row-major order: 0 to 2 on the first row, 3 to 5 on the
					// second, and 11 for the left cell of the third row, matching the codes
					// touchDown computes.
					dy += unitht;
					if (tdi == 0) {
						rectf.set(0, dy - unitht, fw / 3, dy);
						paint.setColor(DR.color_category_item_down);
						canvas.drawRect(rectf, paint);
					}
					// Icon centred horizontally in its third of the width and vertically in the
					// unitht-tall cell.
					canvas.drawBitmap(music_s, (fw / 3 - iconw) / 2,
							dy - unitht + (unitht - iconh) / 2, null);
					paint.setColor(DR.color_category_item_txt);
					paint.setTextSize(PaintUtil.fontS_4);
					// Label centred in the same third, with its baseline iconMarginTxt below the
					// cell's vertical centre plus the half-height offset for this font size.
					canvas.drawText(
							"音乐(" + main.musicCount + ")",
							(fw / 3 - paint.measureText("音乐(" + main.musicCount
									+ ")")) / 2, dy - unitht / 2 + iconMarginTxt
									+ PaintUtil.fontHH_4, paint);
					// Grey line on the cell's last pixel column and last pixel row; the next cell
					// draws a color_a8 line on its own first column, giving a two-tone divider.
					paint.setColor(DR.color_v_bg_gray);
					canvas.drawLine(fw / 3 - 1, dy - unitht, fw / 3 - 1, dy,
							paint);
					canvas.drawLine(0, dy - 1, fw / 3 - 1, dy - 1, paint);
					if (tdi == 1) {
						rectf.set(fw / 3, dy - unitht, fw * 2 / 3, dy);
						paint.setColor(DR.color_category_item_down);
						canvas.drawRect(rectf, paint);
					}
					canvas.drawBitmap(video_s, fw / 3 + (fw / 3 - iconw) / 2,
							dy - unitht + (unitht - iconh) / 2, null);
					paint.setColor(DR.color_category_item_txt);
					paint.setTextSize(PaintUtil.fontS_4);
					canvas.drawText(
							"视频(" + main.videoCount + ")",
							fw
									/ 3
									+ (fw / 3 - paint.measureText("视频("
											+ main.videoCount + ")")) / 2, dy
									- unitht / 2 + iconMarginTxt
									+ PaintUtil.fontHH_4, paint);
					paint.setColor(DR.color_a8);

					canvas.drawLine(fw / 3, dy - unitht, fw / 3, dy, paint);
					paint.setColor(DR.color_v_bg_gray);
					canvas.drawLine(fw * 2 / 3 - 1, dy - unitht, fw * 2 / 3 - 1,
							dy, paint);
					canvas.drawLine(fw / 3, dy - 1, fw * 2 / 3, dy - 1, paint);
					if (tdi == 2) {
						rectf.set(fw * 2 / 3, dy - unitht, fw, dy);
						paint.setColor(DR.color_category_item_down);
						canvas.drawRect(rectf, paint);
					}

					canvas.drawBitmap(image_s, fw * 2 / 3
							+ (fw / 3 - iconw) / 2, dy - unitht
							+ (unitht - iconh) / 2, null);
					paint.setColor(DR.color_category_item_txt);
					paint.setTextSize(PaintUtil.fontS_4);
					canvas.drawText(
							"图片(" + main.imageCount + ")",
							fw
									* 2
									/ 3
									+ (fw / 3 - paint.measureText("图片("
											+ main.imageCount + ")")) / 2, dy
									- unitht / 2 + iconMarginTxt
									+ PaintUtil.fontHH_4, paint);
					paint.setColor(DR.color_a8);
					canvas.drawLine(fw * 2 / 3, dy - unitht, fw * 2 / 3, dy,
							paint);
					paint.setColor(DR.color_v_bg_gray);
					canvas.drawLine(fw * 2 / 3, dy - 1, fw, dy - 1, paint);

					paint.setColor(DR.color_a8);

					// Full-width line on the boundary between grid rows.
					canvas.drawLine(0, dy, fw, dy, paint);
					dy += unitht;
					if (tdi == 3) {
						rectf.set(0, dy - unitht, fw / 3, dy);
						paint.setColor(DR.color_category_item_down);
						canvas.drawRect(rectf, paint);
					}
					canvas.drawBitmap(app_s, (fw / 3 - iconw) / 2, dy - unitht
							+ (unitht - iconh) / 2, null);
					paint.setColor(DR.color_category_item_txt);
					paint.setTextSize(PaintUtil.fontS_4);
					canvas.drawText(
							"安装包(" + main.appCount + ")",
							(fw / 3 - paint.measureText("安装包(" + main.appCount
									+ ")")) / 2, dy - unitht / 2 + iconMarginTxt
									+ PaintUtil.fontHH_4, paint);

					paint.setColor(DR.color_v_bg_gray);
					canvas.drawLine(fw / 3 - 1, dy - unitht, fw / 3 - 1, dy,
							paint);
					canvas.drawLine(0, dy - 1, fw / 3 - 1, dy - 1, paint);

					if (tdi == 4) {
						rectf.set(fw / 3, dy - unitht, fw * 2 / 3, dy);
						paint.setColor(DR.color_category_item_down);
						canvas.drawRect(rectf, paint);
					}
					canvas.drawBitmap(zip_s,
							fw / 3 + (fw / 3 - iconw) / 2,
							dy - unitht + (unitht - iconh) / 2, null);
					paint.setColor(DR.color_category_item_txt);
					paint.setTextSize(PaintUtil.fontS_4);
					canvas.drawText(
							"压缩包(" + main.zipCount + ")",
							fw
									/ 3
									+ (fw / 3 - paint.measureText("压缩包("
											+ main.zipCount + ")")) / 2, dy
									- unitht / 2 + iconMarginTxt
									+ PaintUtil.fontHH_4, paint);

					paint.setColor(DR.color_a8);
					canvas.drawLine(fw / 3, dy - unitht, fw / 3, dy, paint);
					paint.setColor(DR.color_v_bg_gray);
					canvas.drawLine(fw * 2 / 3 - 1, dy - unitht, fw * 2 / 3 - 1,
							dy, paint);
					canvas.drawLine(fw / 3, dy - 1, fw * 2 / 3, dy - 1, paint);

					if (tdi == 5) {
						rectf.set(fw * 2 / 3, dy - unitht, fw, dy);
						paint.setColor(DR.color_category_item_down);
						canvas.drawRect(rectf, paint);
					}
					canvas.drawBitmap(doc_s, fw * 2 / 3 + (fw / 3 - iconw) / 2,
							dy - unitht + (unitht - iconh) / 2, null);
					paint.setColor(DR.color_category_item_txt);
					paint.setTextSize(PaintUtil.fontS_4);
					canvas.drawText(
							"文档(" + main.docCount + ")",
							fw
									* 2
									/ 3
									+ (fw / 3 - paint.measureText("文档("
											+ main.docCount + ")")) / 2, dy
									- unitht / 2 + iconMarginTxt
									+ PaintUtil.fontHH_4, paint);

					paint.setColor(DR.color_a8);
					canvas.drawLine(fw * 2 / 3, dy - unitht, fw * 2 / 3, dy,
							paint);
					paint.setColor(DR.color_v_bg_gray);
					canvas.drawLine(fw * 2 / 3, dy - 1, fw, dy - 1, paint);

					paint.setColor(DR.color_a8);

					canvas.drawLine(0, dy, fw, dy, paint);
					dy += unitht;
					// In the third row only the left cell has an icon and label (code 11); the
					// middle and right cells receive only their border lines.
					if (tdi == 11) {
						rectf.set(0, dy - unitht, fw / 3, dy);
						paint.setColor(DR.color_category_item_down);
						canvas.drawRect(rectf, paint);
					}
					canvas.drawBitmap(dcim, (fw / 3 - iconw) / 2, dy - unitht
							+ (unitht - iconh) / 2, null);
					paint.setColor(DR.color_category_item_txt);
					paint.setTextSize(PaintUtil.fontS_4);
					canvas.drawText(
							"相册(" + main.dcimCount + ")",
							(fw / 3 - paint.measureText("相册(" + main.dcimCount
									+ ")")) / 2, dy - unitht / 2 + iconMarginTxt
									+ PaintUtil.fontHH_4, paint);

					paint.setColor(DR.color_v_bg_gray);
					canvas.drawLine(fw / 3 - 1, dy - unitht, fw / 3 - 1, dy,
							paint);
					canvas.drawLine(0, dy - 1, fw / 3 - 1, dy - 1, paint);
					paint.setColor(DR.color_a8);

					canvas.drawLine(fw / 3, dy - unitht, fw / 3, dy, paint);
					paint.setColor(DR.color_v_bg_gray);
					canvas.drawLine(fw * 2 / 3 - 1, dy - unitht, fw * 2 / 3 - 1,
							dy, paint);
					canvas.drawLine(fw / 3, dy - 1, fw * 2 / 3, dy - 1, paint);

					paint.setColor(DR.color_a8);
					canvas.drawLine(fw * 2 / 3, dy - unitht, fw * 2 / 3, dy,
							paint);
					paint.setColor(DR.color_v_bg_gray);
					canvas.drawLine(fw * 2 / 3, dy - 1, fw, dy - 1, paint);

					paint.setColor(DR.color_a8);
					canvas.drawLine(0, dy, fw, dy, paint);

					// Paints everything below the grid in the page background before the storage
					// rows are drawn over it.
					paint.setColor(DR.color_main_bg);
					canvas.drawRect(0, dy, fw, fh, paint);
					dy += middleh;
					// The phone row comes before the SD row, so when there is no phone storage the
					// SD row moves up into its slot; sdTop repeats this rule for hit testing.
					if (main.internalInfo != null && main.internalInfo.total > 0) {
						dy += unithb;
						paint.setColor(DR.color_blue);

						// Solid blue strip, w30 wide, on the row's left edge.
						canvas.drawRect(0, dy - unithb, w30, dy, paint);

						if (tdi == 7) {
							// The triangle sits in the last w30 column; its y of dy - (unithb +
							// margin) / 2 centres an object margin tall in the row.
							canvas.drawBitmap(triangle_s, fw - w30, dy - (unithb + margin)
									/ 2, paint);
							paint.setColor(DR.color_sd_down_bg);
							rectf.set(w30, dy - unithb, fw - w30, dy);
							canvas.drawRect(rectf, paint);
						} else {
							canvas.drawBitmap(triangle_n, fw - w30, dy - (unithb + margin)
									/ 2, paint);
							paint.setColor(DR.color_sd_bg);
							rectf.set(w30, dy - unithb, fw - w30, dy);
							canvas.drawRect(rectf, paint);
						}

						// Icon centred in the sdw-wide column that starts at x = margin; the
						// vertical offset uses sdBmp's height even though phoneBmp is drawn.
						canvas.drawBitmap(phoneBmp, margin + (sdw - iconw) / 2, dy
								- (unithb + sdBmp.getHeight()) / 2, paint);
						// ratio is the used fraction: total 64 GB with 16 GB free gives 48 / 64 =
						// 0.75, shown as 75% and as a bar fill of three quarters.
						final float ratio;
						if (main.internalInfo.total == 0)
							ratio = 0;
						else
							ratio = (float) (main.internalInfo.total - main.internalInfo.free)
									/ main.internalInfo.total;
						paint.setColor(DR.color_text_ms_black);
						paint.setTextSize(PaintUtil.fontS_3);
						canvas.drawText("手机存储", margin + sdw, dy - unithb * 2
								/ 3.0f + PaintUtil.fontHH_3, paint);
						paint.setColor(DR.color_v_red2);
						// Below 1% the int cast would print 0%, so one decimal is shown instead:
						// ratio 0.004 gives "0.4%". String.format uses the default locale, so the
						// decimal separator follows it.
						if ((int) (100 * ratio) > 0) {
							canvas.drawText(
									new StringBuilder().append(
											(int) (100 * ratio)).append("%")
											.toString(), margin
											+ sdw
											+ paint.measureText("手机存储 "),
									dy - unithb * 2 / 3.0f
											+ PaintUtil.fontHH_3, paint);
						} else {
							canvas.drawText(
									new StringBuilder().append(
											String.format("%.1f", 100 * ratio))
											.append("%").toString(), margin
											+ sdw
											+ paint.measureText("手机存储 "),
									dy - unithb * 2 / 3.0f
											+ PaintUtil.fontHH_3, paint);
						}

						// Bar track from margin + sdw to fw - 2 * margin, centred vertically at dy
						// - unithb / 3; the int casts snap its top and bottom to whole pixels.
						rectf.set(margin + sdw, (int) (dy - unithb / 3.0f
								- barBmp.getHeight() / 2), fw - margin * 2,
								(int) (dy - unithb / 3.0f + barBmp.getHeight() / 2));
						canvas.drawBitmap(barBmp, null, rectf, null);

						// The canvas state is saved and restored around the drawable draw so any
						// state it changes does not leak into later drawing.
						canvas.save();
						// Fill width is track width times ratio, inset one pixel at top and
						// bottom: a 600-pixel track at ratio 0.75 fills 450 pixels.
						sdGd.setBounds((int) rectf.left, (int) rectf.top + 1,
								(int) (rectf.left + rectf.width() * ratio),
								(int) rectf.bottom - 1);
						// Only a full bar rounds its right end. Partial fills use leftRadii so the fill
						// keeps a square right end inside the track.
						if (ratio == 1)
							sdGd.setCornerRadii(radii);
						else
							sdGd.setCornerRadii(leftRadii);
						sdGd.draw(canvas);
						canvas.restore();

						paint.setTextSize(PaintUtil.fontS_4);
						paint.setColor(DR.color_text_ms_black);
						// The free amount is right-aligned to the track's right end; the prefix is
						// placed by measuring the combined string so the two pieces meet exactly.
						String tmp = Util.convertStorage(main.internalInfo.free);
						String tmpStr = "可用 " + tmp;
						canvas.drawText(tmp, rectf.right -  paint.measureText(tmp), dy
								- unithb / 6 + PaintUtil.fontHH_4, paint);
						canvas.drawText("可用 ", rectf.right
								- paint.measureText(tmpStr), dy - unithb / 6
								+ PaintUtil.fontHH_4, paint);
						// A blue square, margin on a side, sits just left of the free label; rectf
						// is reused for it, and its left edge becomes the anchor for the used
						// label.
						paint.setColor(DR.color_blue);
						rectf.set(rectf.right
								- paint.measureText(tmpStr) - margin, dy
								- unithb / 6 - margin / 2f + 1, rectf.right
								- paint.measureText(tmpStr), dy - unithb / 6
								+ margin / 2f + 1);
						canvas.drawRect(rectf, paint);
						paint.setColor(DR.color_text_ms_black);
						// Used space is total minus free, right-aligned one margin left of the
						// blue square.
						tmp = Util.convertStorage(main.internalInfo.total
								- main.internalInfo.free);
						canvas.drawText(tmp, rectf.left - margin
								- paint.measureText(tmp), dy - unithb / 6
								+ PaintUtil.fontHH_4, paint);
						tmpStr = "已用 " + tmp;
						canvas.drawText("已用 ", rectf.left - margin
								- paint.measureText(tmpStr), dy - unithb / 6
								+ PaintUtil.fontHH_4, paint);
						// The second square, in the pressed-row colour, sits left of the used
						// label; its coordinates are int-cast to whole pixels.
						paint.setColor(DR.color_sd_down_bg);
						rectf.set((int) (rectf.left - margin
								- paint.measureText(tmpStr) - margin),
								(int) (dy - unithb / 6 - margin / 2f + 1),
								(int) (rectf.left - margin - paint
										.measureText(tmpStr)), (int) (dy - unithb
										/ 6 + margin / 2f + 1));
						canvas.drawRect(rectf, paint);

					}

					// The SD row repeats the phone row's layout with code 6 and adds a grey line
					// along its top edge.
					if (main.sdInfo != null && main.sdInfo.total > 0) {
						dy += unithb;
						paint.setColor(DR.color_blue);
						canvas.drawRect(0, dy - unithb, w30, dy, paint);

						if (tdi == 6) {
							canvas.drawBitmap(triangle_s, fw - w30, dy - (unithb + margin)
									/ 2, paint);
							paint.setColor(DR.color_sd_down_bg);
							rectf.set(w30, dy - unithb, fw - w30, dy);
							canvas.drawRect(rectf, paint);
						} else {
							canvas.drawBitmap(triangle_n, fw - w30, dy - (unithb + margin)
									/ 2, paint);
							paint.setColor(DR.color_sd_bg);
							rectf.set(w30, dy - unithb, fw - w30, dy);
							canvas.drawRect(rectf, paint);
						}

						paint.setColor(DR.color_line_gray);
						canvas.drawLine(0, dy - unithb, fw - w30, dy - unithb, paint);

						canvas.drawBitmap(sdBmp, margin + (sdw - iconw) / 2, dy
								- (unithb + sdBmp.getHeight()) / 2, paint);
						final float ratio;
						// Same used-fraction rule as the phone row, using the SD totals.
						if (main.sdInfo.total == 0)
							ratio = 0;
						else
							ratio = (float) (main.sdInfo.total - main.sdInfo.free)
									/ main.sdInfo.total;
						paint.setColor(DR.color_text_ms_black);
						paint.setTextSize(PaintUtil.fontS_3);
						canvas.drawText("SD卡存储", margin + sdw, dy - unithb * 2
								/ 3.0f + PaintUtil.fontHH_3, paint);
						paint.setColor(DR.color_v_red2);
						if ((int) (100 * ratio) > 0) {
							canvas.drawText(
									new StringBuilder().append(
											(int) (100 * ratio)).append("%")
											.toString(), margin
											+ sdw
											+ paint.measureText("SD卡存储 "),
									dy - unithb * 2 / 3.0f
											+ PaintUtil.fontHH_3, paint);
						} else {
							canvas.drawText(
									new StringBuilder().append(
											String.format("%.1f", 100 * ratio))
											.append("%").toString(), margin
											+ sdw
											+ paint.measureText("SD卡存储 "),
									dy - unithb * 2 / 3.0f
											+ PaintUtil.fontHH_3, paint);
						}

						rectf.set(margin + sdw, (int) (dy - unithb / 3.0f
								- barBmp.getHeight() / 2), fw - margin * 2,
								(int) (dy - unithb / 3.0f + barBmp.getHeight() / 2));
						canvas.drawBitmap(barBmp, null, rectf, null);

						canvas.save();
						sdGd.setBounds((int) rectf.left, (int) rectf.top + 1,
								(int) (rectf.left + rectf.width() * ratio),
								(int) rectf.bottom - 1);
						if (ratio == 1)
							sdGd.setCornerRadii(radii);
						else
							sdGd.setCornerRadii(leftRadii);
						sdGd.draw(canvas);
						canvas.restore();

						paint.setTextSize(PaintUtil.fontS_4);
						paint.setColor(DR.color_text_ms_black);

						String tmp = Util.convertStorage(main.sdInfo.free);
						canvas.drawText(tmp, rectf.right
								- paint.measureText(tmp), dy - unithb / 6
								+ PaintUtil.fontHH_4, paint);
						String tmpStr = "可用 " + tmp;
						canvas.drawText("可用 ", rectf.right
								- paint.measureText(tmpStr), dy - unithb / 6
								+ PaintUtil.fontHH_4, paint);
						paint.setColor(DR.color_blue);
						rectf.set(rectf.right
								- paint.measureText(tmpStr) - margin, dy
								- unithb / 6 - margin / 2f + 1, rectf.right
								- paint.measureText(tmpStr), dy - unithb / 6
								+ margin / 2f + 1);
						canvas.drawRect(rectf, paint);

						paint.setColor(DR.color_text_ms_black);
						tmp = Util.convertStorage(main.sdInfo.total
								- main.sdInfo.free);
						canvas.drawText(tmp, rectf.left - margin
								- paint.measureText(tmp), dy - unithb / 6
								+ PaintUtil.fontHH_4, paint);
						tmpStr = "已用 " + tmp;
						canvas.drawText("已用 ", rectf.left - margin
								- paint.measureText(tmpStr), dy - unithb / 6
								+ PaintUtil.fontHH_4, paint);
						paint.setColor(DR.color_sd_down_bg);
						rectf.set((int) (rectf.left - margin
								- paint.measureText(tmpStr) - margin),
								(int) (dy - unithb / 6 - margin / 2f + 1),
								(int) (rectf.left - margin - paint
										.measureText(tmpStr)), (int) (dy - unithb
										/ 6 + margin / 2f + 1));
						canvas.drawRect(rectf, paint);

					}
				} else {
					// List mode: one itemh-tall row per available storage, SD first and then
					// phone, each closed by a two-tone bottom line.
					changebm = imgMng.getBmId(R.drawable.listtocy);
					if (main.sdInfo != null && main.sdInfo.total > 0) {
						dy += itemh;
						// clr_line on the second-to-last pixel row, then white on the last, giving
						// an embossed separator.
						paint.setColor(DR.clr_line);
						canvas.drawLine(0, dy - 2, fw, dy - 2, paint);
						paint.setColor(Color.WHITE);
						canvas.drawLine(0, dy - 1, fw, dy - 1, paint);

						if (tdi == 6) {
							paint.setColor(DR.clr_set_item_down);
							rectf.set(0, dy - itemh, fw, dy);
							canvas.drawRect(rectf, paint);
						}
						// The row is still drawn when this bitmap is missing; only the icon is
						// skipped.
						Bitmap bmp = imgMng.getBmId(R.drawable.sdcardimg);
						if (bmp != null)
							canvas.drawBitmap(bmp, margin, dy
									- (itemh + bmp.getHeight()) / 2f, null);
						paint.setColor(DR.color_text_ms_black);
						paint.setTextSize(PaintUtil.fontS_3);
						// Text column starts at 2 * margin + fw * 52 / 720: fw = 720 with margin
						// 30 gives x = 112.
						canvas.drawText("SD卡", margin * 2 + fw * 52 / 720.0f,
								dy - itemh * 2 / 3f + PaintUtil.fontHH_3, paint);
						paint.setColor(DR.color_v_red);
						paint.setTextSize(PaintUtil.fontS_4);
						String tmp = "已用： "
								+ Util.convertStorage(main.sdInfo.total
										- main.sdInfo.free);
						canvas.drawText(tmp, margin * 2 + fw * 52 / 720.0f, dy
								- itemh / 6 + PaintUtil.fontHH_4, paint);
						// The free amount goes to the right of the used text, offset by the
						// measured width of that text plus a short literal suffix that acts as a
						// gap.
						canvas.drawText(
								"可用： " + Util.convertStorage(main.sdInfo.free),
								margin * 2 + fw * 52 / 720.0f
										+ paint.measureText(tmp + "//t"), dy
										- itemh / 6 + PaintUtil.fontHH_4, paint);
					}
					// The phone row follows the SD row, or takes the first slot when no SD row was
					// drawn.
					if (main.internalInfo != null && main.internalInfo.total > 0) {
						dy += itemh;
						paint.setColor(DR.clr_line);
						canvas.drawLine(0, dy - 2, fw, dy - 2, paint);
						paint.setColor(Color.WHITE);
						canvas.drawLine(0, dy - 1, fw, dy - 1, paint);

						if (tdi == 7) {
							paint.setColor(DR.clr_set_item_down);
							rectf.set(0, dy - itemh, fw, dy);
							canvas.drawRect(rectf, paint);
						}
						Bitmap bmp = imgMng.getBmId(R.drawable.phonecardimg);
						if (bmp != null)
							canvas.drawBitmap(bmp, margin, dy
									- (itemh + bmp.getHeight()) / 2f, null);
						paint.setColor(DR.color_text_ms_black);
						paint.setTextSize(PaintUtil.fontS_3);
						canvas.drawText("手机内存", margin * 2 + fw * 52 / 720.0f,
								dy - itemh * 2 / 3f + PaintUtil.fontHH_3, paint);
						paint.setColor(DR.color_v_red);
						paint.setTextSize(PaintUtil.fontS_4);
						String tmp = "已用： "
								+ Util.convertStorage(main.internalInfo.total
										- main.internalInfo.free);
						canvas.drawText(tmp, margin * 2 + fw * 52 / 720.0f, dy
								- itemh / 6 + PaintUtil.fontHH_4, paint);
						canvas.drawText(
								"可用： " + Util.convertStorage(main.internalInfo.free),
								margin * 2 + fw * 52 / 720.0f
										+ paint.measureText(tmp + "//t"), dy
										- itemh / 6 + PaintUtil.fontHH_4, paint);
					}
				}
				// The mode-toggle icon is centred in the leftmost eighth of the title bar after
				// the body, whichever mode was drawn.
				canvas.drawBitmap(changebm, (fw / 8 - changebm.getWidth()) / 2,
						(tabh - changebm.getHeight()) / 2, paint);

			} else {
				// Shown when neither storage has a positive total: a large line at mid-height and
				// a smaller line two font sizes below it.
				paint.setTextSize(PaintUtil.fontS_1);
				paint.setColor(DR.color_a8);
				canvas.drawText("未检测到SD卡",
						(fw - paint.measureText("未检测到SD卡")) / 2.0f, fh / 2,
						paint);
				paint.setTextSize(PaintUtil.fontS_2);
				canvas.drawText("请插入SD卡后重启",
						(fw - paint.measureText("请插入SD卡后重启")) / 2.0f,
						fh / 2 + PaintUtil.fontS_2 * 2, paint);
			}
		} catch (Exception e) {
			// Any exception ends this frame's drawing where it happened; it is logged and the
			// partly drawn frame is kept.
			e.printStackTrace();
			Logger.e("mainview error=" + e.toString());
		}
	}

	/**
	 * Gesture state: tdx/tdy is the down point, tux/tuy the up point, tlx/tly the last move point,
	 * and mx/my the summed movement on each axis; dy belongs to onDraw's layout.
	 */
	private float tdx, tdy, tmx, tmy, tux, tuy, tlx = 0, tly = 0, mx = 0,
			my = 0, dy;
	private boolean moved = false;
	private int tdi;
	/**
	 * Holds the rectangle {left, top, right, bottom} for the current press only, keyed by its tdi
	 * code; touchDown clears it on each new press.
	 */
	private SparseArray<float[]> array;
	/**
	 * Created on the first tap on an empty category and reused afterwards.
	 */
	private TstUtil tstUtil;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			switch (event.getAction()) {
			// Each new press resets the moved flag and the movement sums so that the previous
			// gesture cannot cancel this one.
			case MotionEvent.ACTION_DOWN:
				tdx = event.getX();
				tdy = event.getY();
				moved = false;
				tlx = tdx;
				tly = tdy;
				mx = 0;
				my = 0;
				touchDown();
				break;
			case MotionEvent.ACTION_MOVE:
				tmx = event.getX();
				tmy = event.getY();
				// Absolute steps are summed, so jitter adds up: 5 pixels right and then 5 left
				// gives mx = 10 even though the finger ended where it started.
				mx += Math.abs(tmx - tlx);
				my += Math.abs(tmy - tly);
				// With a target pressed, leaving its rectangle clears the highlight, restores the
				// normal icons and marks the gesture moved, so touchUp ignores the release; with
				// no target, only the summed distance passing HZDodo.sill marks it moved.
				if (tdi >= 0) {
					float[] f = array.get(tdi);
					if (f != null) {
						if (tmx > f[2] || tmx < f[0] || tmy > f[3]
								|| tmy < f[1]) {
							tdi = -1;
							switchBmp = imgMng
									.getBmId(R.drawable.switch_category);
							setBmp = imgMng.getBmId(R.drawable.setting_n);
							moved = true;
						}
					}
				} else {
					if (mx > HZDodo.sill || my > HZDodo.sill)
						moved = true;
				}
				// Stores this point so the next move adds only the new step.
				tlx = tmx;
				tly = tmy;
				break;
			case MotionEvent.ACTION_UP:
				tux = event.getX();
				tuy = event.getY();
				touchUp();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("mainview ontouch eeror=" + e.toString());
		}
		// Redraws after every event so the highlight always follows tdi and the icon fields.
		postInvalidate();
		// Returning true claims the gesture; without it the view would not receive the later MOVE
		// and UP events.
		return true;
	}

	/**
	 * The SD row's top in category mode: onDraw puts it below the phone row, or in its place when
	 * there is no phone storage.
	 */
	private float sdTop() {
		// Grid of three rows, then the gap, then the phone row when present: with tabh 150, unitht
		// 360, middleh 40 and unithb 270 this is 1540, or 1270 without phone storage.
		return tabh + unitht * 3 + middleh
				+ (main.internalInfo != null && main.internalInfo.total > 0 ? unithb : 0);
	}

	/**
	 * Maps the down point to a target code in tdi and records that target's rectangle for the
	 * cancel test in onTouchEvent; a point outside every region leaves tdi unchanged.
	 */
	private void touchDown() {
		if (array == null)
			array = new SparseArray<float[]>();
		else
			array.clear();
		if (showCategory) {
			float sdy = sdTop();
			// Title-bar targets: 8 for settings and 9 for the mode toggle; their stored rectangles
			// are a sixth of the width wide, wider than the eighth that starts the press, so small
			// drift does not cancel it.
			if (tdy < tabh) {
				if (tdx > fw * 7 / 8) {
					setBmp = imgMng.getBmId(R.drawable.setting_s);
					tdi = 8;
					array.put(tdi, new float[] { fw * 5 / 6, 0, fw, tabh });
				} else if (tdx < fw / 8) {
					tdi = 9;
					array.put(tdi, new float[] { 0, 0, fw / 6, tabh });
				}
			} else if (tdy < tabh + unitht * 2) {
				// Row 0 or 1 times three plus the column: tdy = tabh + 400 with unitht 360 is row
				// 1, and a touch in the middle third gives code 4.
				tdi = (int) ((tdy - tabh) / unitht);
				if (tdx < fw / 3) {
					tdi = tdi * 3;
				} else if (tdx < fw * 2 / 3) {
					tdi = tdi * 3 + 1;
				} else
					tdi = tdi * 3 + 2;
				// Rebuilds the cell rectangle from the code: code 4 gives column 1 and row 1, so
				// with fw = 1080 the rectangle is 360 to 720 across and tabh + unitht to tabh + 2
				// * unitht down.
				array.put(tdi, new float[] { tdi % 3 * fw / 3,
						tabh + tdi / 3 * unitht, (tdi % 3 + 1) * fw / 3,
						tabh + (tdi / 3 + 1) * unitht });
			} else if (tdy < tabh + unitht * 3) {
				// On the third row only the left cell is a target, code 11, matching the only cell
				// onDraw fills there.
				if (tdx < fw / 3) {
					tdi = 11;
					array.put(tdi, new float[] { 0, tabh + unitht * 2, fw / 3,
							tabh + unitht * 3 });
				}
			} else if (tdy < sdy) {
				// Below the grid and the middleh gap, the phone row is code 7 and the SD row
				// that follows it is code 6.
				tdi = 7;
				array.put(tdi, new float[] { 0, tabh + unitht * 3 + middleh,
						fw, tabh + unitht * 3 + middleh + unithb });
			} else if (tdy < sdy + unithb) {
				tdi = 6;
				array.put(tdi, new float[] { 0, sdy, fw, sdy + unithb });
			}
		} else {
			// In list mode the settings and toggle targets both start on sixths of the width.
			if (tdy < tabh) {
				if (tdx > fw * 5 / 6) {
					tdi = 8;
					setBmp = imgMng.getBmId(R.drawable.setting_s);
					array.put(tdi, new float[] { fw * 5 / 6, 0, fw, tabh });
				} else if (tdx < fw / 6) {
					tdi = 9;
					array.put(tdi, new float[] { 0, 0, fw / 6, tabh });
				}
			} else if (tdy > fh - btmh) {
				// Code 10 is the switch button centred horizontally in the bottom btmh band; its
				// pressed bitmap is swapped in after the rectangle is taken from the normal one.
				if (tdx > (fw - switchBmp.getWidth()) / 2
						&& tdx < (fw + switchBmp.getWidth()) / 2) {
					tdi = 10;
					array.put(tdi, new float[] {
							(fw - switchBmp.getWidth()) / 2, fh - btmh,
							(fw + switchBmp.getWidth()) / 2, fh });
					switchBmp = imgMng.getBmId(R.drawable.switch_category_s);
				}
			} else if (tdy < tabh + itemh) {
				// The first list row is code 6 and the second is code 7, the codes onDraw uses to
				// highlight the SD and phone rows.
				tdi = 6;
				array.put(tdi, new float[] { 0, tabh, fw, tabh + itemh });
			} else if (tdy < tabh + itemh * 2) {
				tdi = 7;
				array.put(tdi, new float[] { 0, tabh + itemh, fw,
						tabh + itemh * 2 });
			}
		}
	}

	/**
	 * Clears the highlight and restores the normal icons first, then, unless the gesture moved,
	 * hit-tests the release point again on its own instead of trusting tdi.
	 */
	private void touchUp() {
		tdi = -1;
		switchBmp = imgMng.getBmId(R.drawable.switch_category);
		setBmp = imgMng.getBmId(R.drawable.setting_n);
		if (!moved) {
			if (showCategory) {
				float sdy = sdTop();
				if (tuy < tabh) {
					// Settings opens when the release is in the rightmost sixth of the title bar.
					if (tux > fw * 5 / 6) {
						main.change2SettingView();
					} else if (tux < fw / 8) {
						// Leaving category mode saves the choice; when exactly one storage is
						// present, that storage's file view opens at once, and with both present
						// the list stays on screen.
						showCategory = false;
						PreferenceManager.getDefaultSharedPreferences(main)
								.edit().putBoolean("show_category", false)
								.commit();
						Toast.makeText(main, "基本模式", Toast.LENGTH_SHORT).show();
						if (main.sdInfo != null
								&& main.sdInfo.total > 0
								&& (main.internalInfo == null || main.internalInfo.total <= 0)) {
							main.change2FileView(main.sdPath, true);
						} else if ((main.sdInfo == null || main.sdInfo.total <= 0)
								&& main.internalInfo != null
								&& main.internalInfo.total > 0) {
							main.change2FileView(main.internalPath, true);
						}
					}
				} else if (tuy < tabh + unitht * 2) {
					// Same cell arithmetic as touchDown; the range check admits only the six cells
					// of the first two rows.
					int ti = (int) ((tuy - tabh) / unitht);
					if (tux < fw / 3) {
						ti *= 3;
					} else if (tux < fw * 2 / 3) {
						ti = ti * 3 + 1;
					} else
						ti = ti * 3 + 2;
					if (ti >= 0 && ti <= 5) {
						switch (ti) {
						case 0:
							// An empty category shows a short notice instead of opening; the log
							// entry is posted in both cases.
							if (main.musicCount <= 0) {
								if (tstUtil == null)
									tstUtil = new TstUtil(main, 0);
								tstUtil.showTst("没有可浏览的音乐");
							} else {
								main.change2FileView("音乐");
							}
							main.postLog.post(1, "action=category_音乐&channel="
									+ DR.CHANNEL, "");
							break;
						case 1:
							if (main.videoCount <= 0) {
								if (tstUtil == null)
									tstUtil = new TstUtil(main, 0);
								tstUtil.showTst("没有可浏览的视频");
							} else {
								main.change2FileView("视频");
							}
							main.postLog.post(1, "action=category_视频&channel="
									+ DR.CHANNEL, "");
							break;
						case 2:
							if (main.imageCount <= 0) {
								if (tstUtil == null)
									tstUtil = new TstUtil(main, 0);
								tstUtil.showTst("没有可浏览的图片");
							} else
								main.change2FileView("图片");
							main.postLog.post(1, "action=category_图片&channel="
									+ DR.CHANNEL, "");
							break;
						case 3:
							if (main.appCount <= 0) {
								if (tstUtil == null)
									tstUtil = new TstUtil(main, 0);
								tstUtil.showTst("没有可浏览的安装包");
							} else
								main.change2FileView("安装包");
							main.postLog.post(1, "action=category_安装包&channel="
									+ DR.CHANNEL, "");
							break;
						case 4:
							if (main.zipCount <= 0) {
								if (tstUtil == null)
									tstUtil = new TstUtil(main, 0);
								tstUtil.showTst("没有可浏览的压缩包");
							} else
								main.change2FileView("压缩包");
							main.postLog.post(1, "action=category_压缩包&channel="
									+ DR.CHANNEL, "");
							break;
						case 5:
							if (main.docCount <= 0) {
								if (tstUtil == null)
									tstUtil = new TstUtil(main, 0);
								tstUtil.showTst("没有可浏览的文档");
							} else
								main.change2FileView("文档");
							main.postLog.post(1, "action=category_文档&channel="
									+ DR.CHANNEL, "");
							break;
						default:
							break;
						}
					}
				} else if (tuy < tabh + unitht * 3) {
					// Only the left cell of the third row responds, opening the album category or
					// showing a notice when it has no items.
					if (tux < fw / 3) {
						if (main.dcimCount <= 0) {
							if (tstUtil == null)
								tstUtil = new TstUtil(main, 0);
							tstUtil.showTst("没有可浏览的照片");
						} else
							main.change2FileView("相册");
					}
				} else if (tuy < sdy) {
					// Releases between the grid and sdTop, the gap included, open phone storage
					// when it has a positive total.
					if (main.internalInfo != null && main.internalInfo.total > 0) {
						main.change2FileView(main.internalPath);
						main.postLog.post(1, "action=category_"
								+ main.internalPath + "&channel=" + DR.CHANNEL,
								"");
					}
				} else if (tuy < sdy + unithb) {
					// The SD row occupies unithb below sdTop.
					if (main.sdInfo != null && main.sdInfo.total > 0) {
						if (main.sdInfo != null && main.sdInfo.total > 0) {
							main.change2FileView(main.sdPath);
							main.postLog.post(1, "action=category_"
									+ main.sdPath + "&channel=" + DR.CHANNEL,
									"");
						}
					}
				}
			} else {
				// In list mode the toggle switches back to category mode and saves it, without
				// opening any file view.
				if (tuy < tabh) {
					if (tux > fw * 5 / 6) {
						main.change2SettingView();
					} else if (tux < fw / 8) {
						showCategory = true;
						PreferenceManager.getDefaultSharedPreferences(main)
								.edit().putBoolean("show_category", true)
								.commit();
						Toast.makeText(main, "经典模式", Toast.LENGTH_SHORT).show();
					}
				} else if (tuy < tabh + itemh) {
					// The first row opens SD storage when present and phone storage otherwise, the
					// same order onDraw uses when it fills the first slot.
					if (main.sdInfo != null && main.sdInfo.total > 0
							|| main.internalInfo != null
							&& main.internalInfo.total > 0) {
						if (main.sdInfo != null && main.sdInfo.total > 0) {
							main.change2FileView(main.sdPath);
							main.postLog.post(1, "action=category_"
									+ main.sdPath + "&channel=" + DR.CHANNEL,
									"");
						} else {
							main.change2FileView(main.internalPath);
							main.postLog.post(1, "action=category_"
									+ main.internalPath + "&channel="
									+ DR.CHANNEL, "");
						}
					}
				} else if (tuy < tabh + itemh * 2) {
					// The second row is reached only when both storages are listed, and it opens
					// phone storage.
					if (main.internalInfo != null && main.internalInfo.total > 0) {
						main.change2FileView(main.internalPath);
						main.postLog.post(1, "action=category_"
								+ main.internalPath + "&channel=" + DR.CHANNEL,
								"");
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 return super.onKeyDown(keyCode, event);
	}

	/**
	 * Makes the view focusable and gives it focus so key events reach it, reloads the saved mode
	 * (category mode when nothing is saved), then redraws.
	 */
	public void update() {
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		showCategory = PreferenceManager.getDefaultSharedPreferences(main)
				.getBoolean("show_category", true);
		postInvalidate();
	}
}
