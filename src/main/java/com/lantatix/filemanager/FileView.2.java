package com.lantatix.filemanager;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;

import hz.dodo.DSView;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import java.util.List;

/**
 * 文件管理界面的view
 */
@SuppressLint("DefaultLocale")
public class FileView extends DSView implements Handler.Callback, DialogView.FileCallback,
		EditView.OnCustomClickListener, FileOperates.FileListener {
	private MainActivity main;
	public String title;
	private List<String> list;
	private List<String> selectedList;
	private int dx;
	private int fw;
	private int fh;
	private float density;
	/* 子列表元素的height */
	private float unith;
	private float margin;
	/* 图片item的高度，一行四个图片 */
	private float imgunith;
	private float tabh;
	private float bottomh;
	private float dy;
	private Paint paint;
	private String currentFilePath; // 当前路径
	private boolean showSelected;
	private int curDirCount; // 当前目录文件夹的数量
	private int curFileCount; // 当前目录文件的数量
	private ImgMng imgMng;
	private Bitmap loadingBmp1;
	private Bitmap loadingBmp2;
	private Bitmap backBmp;
	private Bitmap pullBmp;
	private Bitmap searchBmp;
	private Bitmap refreshBmp;
	private Bitmap allselBmp;
	private Bitmap sortBmp;
	private Bitmap moreBmp;
	private Bitmap moveBmp;
	private Bitmap copyBmp;
	private Bitmap pasteBmp;
	private Bitmap delBmp;
	private Bitmap cancelBmp;
	private Bitmap changebm;
	private int tdi;
	/**
	 * A value of -1 means no dialog is drawn.
	 */
	private int dialogType;
	private int paste; // 是否粘贴用于控制状态
	private boolean longpressed; // 是否现在长按，如果，不显示dialog
	private boolean isStraight;
	private Matrix rotateMatrix;
	private boolean loading;

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(DR.color_body_bg); // 背景
		try {
			if (loading) { // 正在加载
				canvas.drawBitmap(loadingBmp1,
						(fw - loadingBmp1.getWidth()) / 2, topy + (fh - loadingBmp1.getHeight()) / 2, null);

				if (rotateMatrix == null) {
					canvas.drawBitmap(loadingBmp2, (fw - loadingBmp2.getWidth()) / 2, topy
							+ (fh - loadingBmp2.getHeight()) / 2, null);
				} else {
					canvas.drawBitmap(loadingBmp2, rotateMatrix, null);
				}
			} else if (list != null && list.size() > 0) { // 列表不为空
				paint.setTextSize(PaintUtil.fontS_3);
				if (this.title.startsWith("/")) {
					// Path titles leave room for the 50*density count bar under the tab, so the
					// list starts lower than in other views.
					dy = tabh + 50 * density;
				} else {
					dy = tabh;
				}

				dx = 0;
				for (int i = 0; i < list.size(); i++) {
					// 显示在屏幕内
					if (title.equals("相册")) {
						if (i % 4 == 0)
							dy += imgunith;
						// dy is the bottom edge of the current row. Rows ending above the tab are
						// skipped, and so are rows whose top lies below the view. For example,
						// with fh=800 and imgunith=200, a row ending at topy+1000 or lower is
						// skipped.
						if (dy - topy < tabh || dy - topy >= fh + imgunith)
							continue;
						drawDcimItem(canvas, i, dx);
						dx++;
						if (dx > 3)
							dx = 0;
					} else {
						dy += unith;
						// Same visibility rule as the album rows, but with one item per row of
						// height unith.
						if (dy - topy < tabh || dy - topy >= fh + unith)
							continue;
						drawItem(canvas, i);
					}
				}
			}
			// 文件夹与文件数量栏
			if (title.startsWith("/")) {
				paint.setColor(DR.color_gray);
				rectf.set(0, topy + tabh, fw, topy + tabh + 50 * density);
				canvas.drawRect(rectf, paint);
				paint.setColor(DR.color_text_ms_black);
				paint.setTextSize(PaintUtil.fontS_4);
				// The count bar is right-aligned one piece at a time. Each piece is drawn at fw -
				// margin minus the width of itself plus everything to its right, so the counts can
				// be coloured red. For example, "共有文件夹3个，文件12个" is laid out starting from the last
				// "个".
				canvas.drawText("文件管理", margin, rectf.top + rectf.height() / 2 + PaintUtil.fontHH_4, paint);
				canvas.drawText("个", fw - margin - paint.measureText("个"), rectf.top + rectf.height() / 2
						+ PaintUtil.fontHH_4, paint);
				paint.setColor(DR.color_v_red);
				canvas.drawText(String.valueOf(curFileCount), fw - margin
						- paint.measureText(curFileCount + "个"), rectf.top + rectf.height() / 2 + PaintUtil.fontHH_4, paint);
				paint.setColor(DR.color_text_ms_black);
				canvas.drawText("个，文件", fw - margin - paint.measureText(Util.concatStr("个，文件", String.valueOf(curFileCount), "个")),
						rectf.top + rectf.height() / 2 + PaintUtil.fontHH_4, paint);
				paint.setColor(DR.color_v_red);
				canvas.drawText(String.valueOf(curDirCount), fw - margin
						- paint.measureText(Util.concatStr(String.valueOf(curDirCount), "个，文件", String.valueOf(curFileCount), "个")),
						rectf.top + rectf.height() / 2 + PaintUtil.fontHH_4, paint);
				paint.setColor(DR.color_text_ms_black);
				canvas.drawText(
						"共有文件夹",
						fw
								- margin
								- paint.measureText(Util.concatStr("共有文件夹", String.valueOf(curDirCount), "个，文件", String.valueOf(curFileCount), "个")),
						rectf.top + rectf.height() / 2 + PaintUtil.fontHH_4, paint);
			}
			// The following bars are drawn after the list so they cover any rows that scroll under
			// them.
			draw_scroller(canvas, paint);
			// 画顶部标签
			rectf.set(0, topy, fw, topy + tabh);
			paint.setColor(DR.color_v_bg_gray);
			canvas.drawRect(rectf, paint);
			// At either storage root in this mode, a short title is drawn centred with the
			// changebm icon in place of the back icon.
			if (isStraight && (currentFilePath.equals(main.sdPath) || currentFilePath.equals(main.internalPath))) {
				paint.setColor(DR.color_v_red);
				paint.setTextSize(PaintUtil.fontS_1);
				String titleStr = title;
				// The prefix must be the whole path or be followed by "/". This keeps a sibling
				// folder whose name merely starts with the same text from being renamed to "SD卡"
				// or "手机存储".
				if (title.equals(main.sdPath) || title.startsWith(main.sdPath + "/"))
					titleStr = "SD卡" + title.substring(main.sdPath.length());
				else if (title.equals(main.internalPath) || title.startsWith(main.internalPath + "/"))
					titleStr = "手机存储" + title.substring(main.internalPath.length());
				float maxWidth = fw * 2 / 3;
				// breakText returns how many leading chars fit in two thirds of the width.
				int bc = paint.breakText(titleStr, true, maxWidth, null);
				if (bc < titleStr.length()) {
					// 名字过长
					String s;
					// A long title keeps its first segment, then "…", then the last (bc - head
					// length) chars, so the total length stays at bc. For example, with bc=20,
					// "SD卡/a/…/x" becomes "SD卡…" plus its final 17 chars. A title that starts with
					// "/" has an empty head and shows only "…" and the tail.
					if (titleStr.contains("/"))
						s = titleStr.substring(0, titleStr.indexOf("/"));
					else
						s = titleStr;

					canvas.drawText(s
							+ "…"
							+ titleStr.substring(titleStr.length() - (bc - s.length())), margin * 2 + backBmp.getWidth(),
							topy + tabh / 2 + PaintUtil.fontHH_1, paint);
				} else {
					// tdi 0 picks the listtocy_d bitmap and any other value picks listtocy.
					if (tdi == 0)
						changebm = imgMng.getBmId(R.drawable.listtocy_d);
					else
						changebm = imgMng.getBmId(R.drawable.listtocy);
					canvas.drawBitmap(changebm, (fw / 8 - changebm.getWidth()) / 2, topy
							+ (tabh - changebm.getHeight()) / 2, null);
					canvas.drawText(titleStr, (fw - paint.measureText(titleStr)) / 2, topy + tabh / 2
							+ PaintUtil.fontHH_1, paint);
				}
			} else {
				canvas.drawBitmap(backBmp, (fw / 8 - backBmp.getWidth()) / 2, topy
						+ (tabh - backBmp.getHeight()) / 2, null);
				paint.setColor(DR.color_v_red);
				paint.setTextSize(PaintUtil.fontS_1);
				int bc;
				float maxWidth;
				String titleStr = title;
				if (title.equals(main.sdPath) || title.startsWith(main.sdPath + "/"))
					titleStr = "SD卡" + title.substring(main.sdPath.length());
				else if (title.equals(main.internalPath) || title.startsWith(main.internalPath + "/"))
					titleStr = "手机存储" + title.substring(main.internalPath.length());
				// Path titles are left-aligned after the back icon. Other titles are centred when
				// they fit.
				if (title.startsWith("/")) { // 文件路径靠左
					maxWidth = fw * 2 / 3;
					bc = paint.breakText(titleStr, true, maxWidth, null);
					if (bc < titleStr.length()) {
						// 名字过长
						String s;
						if (titleStr.contains("/"))
							s = titleStr.substring(0, titleStr.indexOf("/"));
						else
							s = titleStr;

						canvas.drawText(s
								+ "…"
								+ titleStr.substring(titleStr.length() - (bc - s.length())),
								margin * 2 + backBmp.getWidth(), topy + tabh / 2
										+ PaintUtil.fontHH_1, paint);
					} else {
						canvas.drawText(titleStr, margin * 2 + backBmp.getWidth(), topy + tabh / 2
								+ PaintUtil.fontHH_1, paint);
					}
				} else {
					maxWidth = fw * 2 / 3;
					bc = paint.breakText(titleStr, true, maxWidth, null);
					if (bc < titleStr.length()) {
						// 名字过长
						String s;
						if (titleStr.contains("/"))
							s = titleStr.substring(0, titleStr.indexOf("/"));
						else
							s = titleStr;
						canvas.drawText(s
								+ "…"
								+ titleStr.substring(titleStr.length() - (bc - s.length())),
								margin * 2 + backBmp.getWidth(), topy + tabh / 2
										+ PaintUtil.fontHH_1, paint);
					} else {
						canvas.drawText(titleStr, (fw - paint.measureText(titleStr))
								/ 2, topy + tabh / 2
								+ PaintUtil.fontHH_1, paint);
					}
				}
			}
			// The pull icon appears only for path titles below the storage roots.
			if (title.startsWith("/") && !currentFilePath.equals(main.sdPath) && !currentFilePath.equals(main.internalPath))
				canvas.drawBitmap(pullBmp, fw - margin - pullBmp.getWidth(), topy + (tabh - pullBmp.getHeight()) / 2, null);
			// 画顶部标签线
			paint.setColor(DR.color_line_gray);
			// The line sits at tabh - 1 so it stays inside the tab rect.
			canvas.drawLine(0, topy + tabh - 1, fw, topy + tabh - 1, paint);

			// 底部标签
			paint.setColor(DR.color_v_bg_gray);
			canvas.drawRect(0, topy + fh - bottomh, fw, topy + fh, paint);
			paint.setTextSize(PaintUtil.fontS_4);
			// 底部标签线
			paint.setColor(DR.color_line_gray);
			canvas.drawLine(0, topy + fh - bottomh, fw, topy + fh - bottomh, paint);

			// Path views get five bottom buttons in fw/5 columns, and other views get four in
			// fw/4. The icons are centred 2/3 of bottomh above the bottom edge, and the labels 1/4
			// of bottomh above it. Integer division truncates the columns, for example fw=1080
			// gives 216.
			if (title.startsWith("/")) {
				canvas.drawBitmap(searchBmp, (fw / 5 - searchBmp.getWidth()) / 2, topy + fh - bottomh * 2 / 3
						- searchBmp.getHeight() / 2, null);
				// The button whose number equals tdi is drawn in red. Each bar uses its own
				// numbers: 2–6 here, 7–9 and 21 in selection mode, 10–11 in paste mode.
				if (tdi == 2)
					paint.setColor(DR.color_v_red);
				else
					paint.setColor(DR.color_text_ms_black);
				canvas.drawText("搜索", (fw / 5 - paint.measureText("搜索")) / 2, topy + fh - bottomh / 4
						+ PaintUtil.fontHH_4, paint);
				canvas.drawBitmap(refreshBmp, fw / 5 + (fw / 5 - refreshBmp.getWidth()) / 2, topy + fh
						- bottomh * 2 / 3 - refreshBmp.getHeight() / 2, null);
				if (tdi == 3)
					paint.setColor(DR.color_v_red);
				else
					paint.setColor(DR.color_text_ms_black);
				canvas.drawText("刷新", fw / 5 + (fw / 5 - paint.measureText("刷新")) / 2, topy + fh - bottomh
						/ 4 + PaintUtil.fontHH_4, paint);
				canvas.drawBitmap(allselBmp,
						fw * 2 / 5 + (fw / 5 - allselBmp.getWidth()) / 2,
						topy + fh - bottomh * 2 / 3 - allselBmp.getHeight() / 2, null);
				if (tdi == 4)
					paint.setColor(DR.color_v_red);
				else
					paint.setColor(DR.color_text_ms_black);
				canvas.drawText("全选", fw * 2 / 5 + (fw / 5 - paint.measureText("全选")) / 2, topy + fh
						- bottomh / 4 + PaintUtil.fontHH_4, paint);
				canvas.drawBitmap(sortBmp, fw * 3 / 5 + (fw / 5 - sortBmp.getWidth()) / 2, topy + fh
						- bottomh * 2 / 3 - sortBmp.getHeight() / 2, null);
				if (tdi == 5)
					paint.setColor(DR.color_v_red);
				else
					paint.setColor(DR.color_text_ms_black);
				canvas.drawText("排序", fw * 3 / 5 + (fw / 5 - paint.measureText("排序")) / 2, topy + fh
						- bottomh / 4 + PaintUtil.fontHH_4, paint);
				canvas.drawBitmap(moreBmp, fw * 4 / 5 + (fw / 5 - moreBmp.getWidth()) / 2, topy + fh
						- bottomh * 2 / 3 - moreBmp.getHeight() / 2, null);
				if (tdi == 6)
					paint.setColor(DR.color_v_red);
				else
					paint.setColor(DR.color_text_ms_black);
				canvas.drawText("更多", fw * 4 / 5 + (fw / 5 - paint.measureText("更多")) / 2, topy + fh
						- bottomh / 4 + PaintUtil.fontHH_4, paint);
			} else {
				canvas.drawBitmap(searchBmp, (fw / 4 - searchBmp.getWidth()) / 2, topy + fh - bottomh * 2 / 3
						- searchBmp.getHeight() / 2, null);
				if (tdi == 2)
					paint.setColor(DR.color_v_red);
				else
					paint.setColor(DR.color_text_ms_black);
				canvas.drawText("搜索", (fw / 4 - paint.measureText("搜索")) / 2, topy + fh - bottomh / 4
						+ PaintUtil.fontHH_4, paint);
				canvas.drawBitmap(refreshBmp, fw / 4 + (fw / 4 - refreshBmp.getWidth()) / 2, topy + fh
						- bottomh * 2 / 3 - refreshBmp.getHeight() / 2, null);
				if (tdi == 3)
					paint.setColor(DR.color_v_red);
				else
					paint.setColor(DR.color_text_ms_black);
				canvas.drawText("刷新", fw / 4 + (fw / 4 - paint.measureText("刷新")) / 2, topy + fh
						- bottomh / 4 + PaintUtil.fontHH_4, paint);
				canvas.drawBitmap(allselBmp, fw / 2 + (fw / 4 - allselBmp.getWidth()) / 2, topy + fh
						- bottomh * 2 / 3 - allselBmp.getHeight() / 2, null);
				if (tdi == 4)
					paint.setColor(DR.color_v_red);
				else
					paint.setColor(DR.color_text_ms_black);
				canvas.drawText("全选", fw / 2 + (fw / 4 - paint.measureText("全选")) / 2, topy + fh
						- bottomh / 4 + PaintUtil.fontHH_4, paint);
				canvas.drawBitmap(sortBmp, fw * 3 / 4 + (fw / 4 - sortBmp.getWidth()) / 2, topy + fh
						- bottomh * 2 / 3 - sortBmp.getHeight() / 2, null);
				if (tdi == 5)
					paint.setColor(DR.color_v_red);
				else
					paint.setColor(DR.color_text_ms_black);
				canvas.drawText("排序", fw * 3 / 4 + (fw / 4 - paint.measureText("排序")) / 2, topy + fh
						- bottomh / 4 + PaintUtil.fontHH_4, paint);
			}

			// Selection mode paints over the top tab and bottom bar drawn above, replacing them
			// with cancel, selected count and delete/copy/cut/more.
			if (showSelected) {
				paint.setColor(DR.color_v_bg_gray);
				canvas.drawRect(0, topy, fw, topy + tabh, paint);
				paint.setColor(DR.color_text_ms_black);
				paint.setTextSize(PaintUtil.fontS_3);
				canvas.drawText("取消", margin, topy + tabh / 2 + PaintUtil.fontHH_3, paint);
				String tmp = Util.concatStr("已选择", String.valueOf(selectedList.size()), "个");
				canvas.drawText(tmp, fw - margin - paint.measureText(tmp), topy + tabh / 2 + PaintUtil.fontHH_3, paint);
				paint.setColor(DR.color_line_gray);
				canvas.drawLine(0, topy + tabh - 1, fw, topy + tabh - 1, paint);
				paint.setColor(DR.color_v_bg_gray);
				canvas.drawRect(0, topy + fh - bottomh, fw, topy + fh, paint);
				paint.setTextSize(PaintUtil.fontS_4);
				canvas.drawBitmap(delBmp, (fw / 4 - delBmp.getWidth()) / 2, topy + fh - bottomh * 2 / 3
						- delBmp.getHeight() / 2, null);
				if (tdi == 7)
					paint.setColor(DR.color_v_red);
				else
					paint.setColor(DR.color_text_ms_black);
				canvas.drawText("删除", (fw / 4 - paint.measureText("删除")) / 2, topy + fh - bottomh / 4
						+ PaintUtil.fontHH_4, paint);
				canvas.drawBitmap(copyBmp, fw / 4 + (fw / 4 - delBmp.getWidth()) / 2, topy + fh
						- bottomh * 2 / 3 - delBmp.getHeight() / 2, null);
				if (tdi == 8)
					paint.setColor(DR.color_v_red);
				else
					paint.setColor(DR.color_text_ms_black);
				canvas.drawText("复制", fw / 4 + (fw / 4 - paint.measureText("复制")) / 2, topy + fh
						- bottomh / 4 + PaintUtil.fontHH_4, paint);
				canvas.drawBitmap(moveBmp, fw / 2 + (fw / 4 - delBmp.getWidth()) / 2, topy + fh
						- bottomh * 2 / 3 - delBmp.getHeight() / 2, null);
				if (tdi == 9)
					paint.setColor(DR.color_v_red);
				else
					paint.setColor(DR.color_text_ms_black);
				canvas.drawText("剪切", fw / 2 + (fw / 4 - paint.measureText("剪切")) / 2, topy + fh
						- bottomh / 4 + PaintUtil.fontHH_4, paint);
				canvas.drawBitmap(moreBmp, fw * 3 / 4 + (fw / 4 - delBmp.getWidth()) / 2, topy + fh
						- bottomh * 2 / 3 - delBmp.getHeight() / 2, null);
				if (tdi == 21)
					paint.setColor(DR.color_v_red);
				else
					paint.setColor(DR.color_text_ms_black);
				canvas.drawText("更多", fw * 3 / 4 + (fw / 4 - paint.measureText("更多")) / 2, topy + fh
						- bottomh / 4 + PaintUtil.fontHH_4, paint);
			}

			// Only one of these final layers is drawn. A pending paste (paste != -1) wins over the
			// long-press and editing dim, and the dialog shows only when none of them apply. The
			// paste bar is drawn after the selection bar, so it hides it.
			if (paste != -1) {
				// 底部标签
				paint.setColor(Color.WHITE);
				canvas.drawRect(0, topy + fh - bottomh, fw, topy + fh, paint);
				paint.setTextSize(PaintUtil.fontS_4);
				canvas.drawBitmap(pasteBmp, (fw / 2 - pasteBmp.getWidth()) / 2, topy + fh - bottomh * 2 / 3
						- pasteBmp.getHeight() / 2, null);
				if (tdi == 10)
					paint.setColor(DR.color_v_red);
				else
					paint.setColor(DR.color_text_ms_black);
				canvas.drawText("粘贴", (fw / 2 - paint.measureText("粘贴")) / 2, topy + fh - bottomh / 4
						+ PaintUtil.fontHH_4, paint);
				canvas.drawBitmap(cancelBmp, fw / 2 + (fw / 2 - cancelBmp.getWidth()) / 2, topy + fh
						- bottomh * 2 / 3 - cancelBmp.getHeight() / 2, null);
				if (tdi == 11)
					paint.setColor(DR.color_v_red);
				else
					paint.setColor(DR.color_text_ms_black);
				canvas.drawText("取消", fw / 2 + (fw / 2 - paint.measureText("取消")) / 2, topy + fh
						- bottomh / 4 + PaintUtil.fontHH_4, paint);
			} else if (longpressed) {
				// The long-press and editing states dim the whole view with a translucent layer
				// instead of showing a dialog.
				rectf.set(0, topy, fw, topy + fh);
				paint.setColor(DR.color_transparent_black40);
				canvas.drawRect(rectf, paint);
			} else if (main.fileLayout.editing) {
				rectf.set(0, topy, fw, topy + fh);
				paint.setColor(DR.color_transparent_black40);
				canvas.drawRect(rectf, paint);
			} else if (dialogType != -1) {
				drawDialog(canvas);
			}
		} catch (Exception e) {
			// Any error while drawing ends this frame early and is logged, rather than propagating
			// out of onDraw.
			e.printStackTrace();
			Logger.e("fileview ondraw error=" + e.toString());
		}
	}
}
