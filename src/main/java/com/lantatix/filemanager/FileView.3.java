package com.lantatix.filemanager;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;

import hz.dodo.DSView;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import java.util.HashMap;
import java.util.List;

@SuppressLint("DefaultLocale")
public class FileView extends DSView implements Handler.Callback, DialogView.FileCallback,
		EditView.OnCustomClickListener, FileOperates.FileListener {
	private List<String> list;
	private HashMap<String, String[]> map;
	private List<String> parents;
	private List<String> selectedList;
	private Bitmap dirBmp;
	private float margin, dy, unith, imgunith;
	private int fw, dcimw, iconw, dcimmargin;
	private Bitmap select_n, select_s;
	private ThumbImg thumbImg;
	private ImgMng imgMng;
	ThumbImg.Callback callback;
	private int paste;
	private Paint paint;
	private int tdi;
	Rect rect;

	private void drawDcimItem(Canvas canvas, int di, int dx) {
		try {
			// 点击背景
			if (tdi
					- 25
					- (parents == null ? 1 : parents.size()) == di)
				paint.setColor(DR.color_transparent_black40);
			else
				paint.setColor(-1);
			String path = list.get(di);
			String[] f = map.get(path);
			if (f != null) {
				Bitmap bmp = null;
				if (FileIcon.isImage(f[1]))
					bmp = thumbImg.getBmpByPath(callback, path, dcimw,
							(int) imgunith - dcimmargin, 0, bmoved);
				if (null == bmp) {
					bmp = imgMng.getBmId(FileIcon.getImageResId("dcim"));
					canvas.drawBitmap(bmp, fw * dx / 4 + dcimmargin,
							dy - imgunith + (imgunith - bmp.getHeight())
									/ 2, paint);
				} else {
					// -16777216 is opaque black (0xFF000000). It fills the cell behind the cropped
					// thumbnail.
					paint.setColor(-16777216);
					canvas.drawRect((dcimmargin + dcimw) * dx,
							dy - imgunith + dcimmargin, (dcimmargin + dcimw)
									* dx + dcimw, dy, paint);
					rectf.set((dcimmargin + dcimw) * dx, dy
							- imgunith + dcimmargin, (dcimmargin + dcimw) * dx
							+ dcimw, dy);
					// Center-crop: the source rect is a cell-sized window from the middle of the
					// thumbnail, drawn without scaling. For example, a 200x150 bitmap in a 100x80
					// cell gives a source of (50,35)-(150,115).
					rect.set(
							(int) (bmp.getWidth() - rectf.width()) / 2,
							(int) (bmp.getHeight() - rectf.height()) / 2,
							(int) ((bmp.getWidth() - rectf.width()) / 2 + rectf
									.width()),
							(int) ((bmp.getHeight() - rectf.height()) / 2 + rectf
									.height()));
					canvas.drawBitmap(bmp, rect, rectf, paint);
				}
				// 绘制复选框
				if (paste == -1)
					if (selectedList != null
							&& selectedList.contains(list.get(di)))
						canvas.drawBitmap(select_s,
								fw * dx / 4 + dcimw + dcimmargin
										- select_s.getWidth() - margin / 4,
								dy - margin / 2 - select_s.getHeight(), null);
					else
						canvas.drawBitmap(select_n,
								fw * dx / 4 + dcimw + dcimmargin
										- select_n.getWidth() - margin / 4,
								dy - margin / 2 - select_s.getHeight(), null);
			}
		} catch (Exception e) {
			Logger.e("fileview drawdcimItem " + e.toString());
		}
	}

	private void drawItem(Canvas canvas, int di) {
		// dy is the bottom edge of this row, which spans dy - unith to dy. The touched-row test
		// must match the one in drawDcimItem.
		try {
			// 点击背景
			if (tdi
					- 25
					- (parents == null ? 1 : parents.size()) == di) {
				rectf.set(0, dy - unith, fw, dy);
				paint.setColor(DR.color_list_touched);
				canvas.drawRect(rectf, paint);
			}
			String path = list.get(di);
			String[] f = map.get(path);
			if (f != null) {
				Bitmap bmp;
				rectf.set(margin, dy - (unith + iconw) / 2, iconw + margin,
						dy - (unith - iconw) / 2);
				// A value of "1" in f[3] marks a directory; every other value is drawn as a file.
				if ("1".equals(f[3])) {// 绘制文件夹
					canvas.drawBitmap(dirBmp, null, rectf, null);
					// 绘制名称
					paint.setColor(DR.color_text_ms_black);
					paint.setTextSize(PaintUtil.fontS_3);
					// The width budget leaves room for the icon, the checkbox column, the margins
					// and the parenthesized f[4] suffix, so that suffix is never cut off.
					int bc = paint.breakText(f[0], true, fw - rectf.width()
							 * 2 - margin * 4
							- paint.measureText(Util.concatStr("(", f[4], ")")),
							null);
					canvas.drawText(
							Util.concatStr(f[0].substring(0, bc), "(", f[4], ")"),
							rectf.right + margin, dy - unith / 2,
							paint);
					// 绘制下方时间
					paint.setColor(DR.color_line_gray);
					paint.setTextSize(PaintUtil.fontS_4);
					canvas.drawText(f[6], rectf.right + margin, dy - unith / 4
							+ PaintUtil.fontHH_4, paint);
				} else {// 绘制文件
					if (FileIcon.isImage(f[1])) {
						bmp = thumbImg.getBmpByPath(callback, path, iconw,
								iconw, 0, bmoved);
					} else if (FileIcon.isApk(f[1])) {
						bmp = thumbImg.getBmpByPath(callback, path, iconw,
								iconw, 2, bmoved);
						// APKs without an extracted icon fall back to the generic app icon before
						// the file-type icon.
						if (bmp == null)
							bmp = imgMng.getBmId(R.drawable.appicon);
					} else if (FileIcon.isVideo(f[1])) {
						bmp = thumbImg.getBmpByPath(callback, path, iconw,
								iconw, 1, bmoved);
					} else {
						bmp = null;
					}
					// This covers types without thumbnails and thumbnails that getBmpByPath has
					// not returned yet.
					if (bmp == null)
						bmp = imgMng.getBmId(FileIcon.getImageResId(f[1]));
					canvas.drawBitmap(bmp, margin + (iconw - bmp.getWidth()) / 2,
							dy - (unith + bmp.getHeight()) / 2, null);
					// 绘制名称
					paint.setColor(DR.color_text_ms_black);
					paint.setTextSize(PaintUtil.fontS_3);
					// Only the base name is truncated, so the extension stays visible. A dot at
					// index 0 counts as no extension, and the whole name is truncated.
					int index = f[0].lastIndexOf(".");
					if (index != -1 && index != 0) {
						int bc = paint.breakText(f[0].substring(0, index), true,
								fw - rectf.width() * 2 - margin * 4
										- paint.measureText(f[0].substring(index)),
								null);
						canvas.drawText(
								Util.concatStr(f[0].substring(0, bc),
										f[0].substring(index)), rectf.right + margin,
								dy - unith / 2, paint);
					} else {
						int bc = paint.breakText(f[0], true,
								fw - rectf.width() * 2 - margin * 4, null);
						canvas.drawText(f[0].substring(0, bc), rectf.right + margin,
								dy - unith / 2, paint);
					}
					// 绘制下方时间size
					paint.setColor(DR.color_line_gray);
					paint.setTextSize(PaintUtil.fontS_4);
					canvas.drawText(Util.concatStr(f[6], " ", f[7]), rectf.right
							+ margin, dy - unith / 4
							+ PaintUtil.fontHH_4, paint);
				}
				// Checkboxes are drawn only when paste is -1.
				if (paste == -1)
					if (selectedList != null
							&& selectedList.contains(list.get(di)))
						canvas.drawBitmap(select_s, fw - margin
								- select_s.getWidth(),
								dy - unith / 2 - select_s.getHeight() / 2, null);
					else
						canvas.drawBitmap(select_n, fw - margin
								- select_n.getWidth(),
								dy - unith / 2 - select_n.getHeight() / 2, null);
				// The dark line followed by the white line forms the row separator.
				paint.setColor(DR.clr_line);// 绘制双线
				canvas.drawLine(0, dy - 2, fw, dy - 2, paint);
				paint.setColor(-1);
				canvas.drawLine(0, dy - 1, fw, dy - 1, paint);
			}
		} catch (Exception e) {
			// A failing row is logged and skipped, so the rest of the list still draws.
			Logger.e("fileview drawItem " + e.toString());
		}
	}
}
