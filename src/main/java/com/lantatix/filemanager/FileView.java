/*
 * Draws and drives a scrolling file browser: a list of entries or a four-column album grid, a
 * title bar, a bottom button bar, and hand-drawn dialogs for delete confirmation, parent paths,
 * sorting and a context menu. onTouchEvent delays touchDown by SHORT_PRESS ms so a scroll can
 * cancel it. touchDown stores the hit id in tdi and its bounds in array, touchMove drops the hit
 * when the finger leaves those bounds, and touchUp acts on it. Folder and category listings load
 * on worker threads into fileMap and map. pInval then posts a re-sort, a scroll-range update and a
 * redraw to the handler thread.
 */
package com.lantatix.filemanager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import hz.dodo.DSView;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.TstUtil;
import java.io.File;
import java.io.FileFilter;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides being a view, the class is its own Handler.Callback for the progress-text, long-press
 * and scroll-poll messages. It is also the listener the constructor hands to FileOperates, so that
 * object's error and add/remove reports come back to this instance. The same instance is passed to
 * main.addLPDialog and main.addEditView, which is how the overridden lp_ methods and ok can be
 * reached.
 */
@SuppressLint("DefaultLocale")
public class FileView extends DSView implements Handler.Callback, DialogView.FileCallback,
		EditView.OnCustomClickListener, FileOperates.FileListener{
	/**
	 * Compares names in Chinese-locale order. cmpName and cmpType use it only when both names
	 * start with a Chinese character or both start with something else, so mixed pairs never reach
	 * it.
	 */
	final Collator collator = Collator.getInstance(Locale.CHINA);
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * LONG_PRESS is both the message code and its delay: touchDown sends it 800 ms after a row
	 * hit, and touchMove or touchUp removes it if the finger leaves or lifts first. SHORT_PRESS is
	 * the 180 ms delay before the queued runnable runs touchDown. VIEW_MOVING is the code of the
	 * 100 ms scroll poll.
	 */
	private static final int LONG_PRESS = 800, SHORT_PRESS = 180, VIEW_MOVING = 1;
	private static final String SECURE_FILE = ".android_secure";
	/**
	 * SHOW_PROGRESS messages come from searchFile on the search thread and carry the text for the
	 * progress dialog, so the dialog text is only changed on the handler's thread.
	 */
	private static final int SHOW_PROGRESS = 0, moduleSize = 25;
	
	/**
	 * Paths queued for the next delete, copy or move. The selection bar and the lp_copy, lp_move
	 * and lp_delete callbacks append to it; doDelete, doMoveFile, doCopyFile and the cancel paths
	 * clear it. It stays null until the first append.
	 */
	public List<String> savedList;
	/**
	 * Text shown in the title bar, and the key used when caching the shown list. A title starting
	 * with "/" is a real folder path and turns on the 50dp count strip, the five-button bar and
	 * path truncation. Other titles are category names or the "搜索结果" search titles.
	 */
	public String title;
	/**
	 * The folder or category opened last. While searched is true it stays fixed, and search
	 * sub-folders are addressed as this path plus the part of the title after "搜索结果".
	 */
	private String currentFilePath;
	/**
	 * list is what gets drawn and hit-tested. parents holds the ancestor paths for dialog 1,
	 * searchList collects search hits, and selectedList holds the checked paths while showSelected
	 * is on.
	 */
	private List<String> list, parents, searchList, selectedList;
	/**
	 * All four comparators order paths by looking them up in map, so every path in list needs a
	 * map entry before sortList runs. sortIndex 0 to 3 picks name, type, oldest-first or
	 * newest-first.
	 */
	private Comparator<String> cmpName, cmpType, cmpDateSeq, cmpDateRev;
	/**
	 * Caches whole lists under a folder path, a category name or a search title. Removing a key is
	 * how refresh, mount and media changes force updateFileList to reload from disk or from the
	 * media library.
	 */
	private HashMap<String, List<String>> fileMap;
	/**
	 * Holds the eight-field info array built by getFileInfo for every path that has been listed,
	 * keyed by absolute path.
	 */
	private HashMap<String, String[]> map;
	/**
	 * Remembers the scroll offset per folder path. It is saved before a sub-folder opens and
	 * restored by updateFileList.
	 */
	private HashMap<String, Integer> fileYMap;
	/**
	 * dy is the bottom edge of the row or dialog entry being drawn and is advanced before each
	 * one. tabh and bottomh are the title and bottom bar heights, unith one list row, dialogBtnh
	 * one dialog entry, dw and dh the delete dialog size, and rd the corner radius.
	 */
	private float dy, tabh, bottomh, unith, margin, dialogBtnh, dw, dh, rd;
	/**
	 * curr is the category index 0 to 6 while a category loads or is shown, and -1 for folders.
	 * The background loaders check it, so a load that finishes after navigation does not fill the
	 * wrong list.
	 */
	private int curr = -1, lastY, sortIndex, fw, fh, dx;
	/**
	 * tdi is the id of the element under the finger, or -1; ids up to 25 name bar buttons and
	 * dialog entries. A list row gets 25 + index + parents.size() (or + 1 when parents is null).
	 * parents is only ever filled with at least one path, so row ids start at 26 and never clash
	 * with the others. dialogType is -1, or 0 delete, 1 parent paths, 4 sort, 5 menu. paste is -1,
	 * 0 for a pending copy or 1 for a pending move.
	 */
	private int curDirCount, curFileCount, dcimmargin, dcimw, downAlbumRow, upAlbumRow, iconw, dialogType, paste, tdi;
	/**
	 * longpressed is set while the long-press dialog is up. touchDowned tells ACTION_UP that the
	 * delayed runnable already ran touchDown. touched makes the lift after a long press do nothing
	 * else. canCopy is cleared by errorMsg on a full disk to stop copy and move loops. searched is
	 * true while a search result is shown.
	 */
	private boolean longpressed, showHidden, touchDowned, touched, showSelected, isStraight, loading, canCopy, searched;
	private ProgressDialog progressDialog;
	/**
	 * Bound to the thread that constructs the view, with this class as its callback. Worker
	 * threads post progress, toasts and pInval work through it.
	 */
	private Handler handler;
	private SharedPreferences sp;
	ThumbImg.Callback callback;
	private ThumbImg thumbImg;
	/**
	 * The timer and task drive the loading spinner. The timer lives until destroy; the task is
	 * replaced on each startLoading and cancelled by stopLoading.
	 */
	private TimerTask task;
	private Timer timer;
	/**
	 * Toast helper, created on first use by each path that shows a message.
	 */
	@SuppressWarnings("unused")
	private TstUtil tstUtil;

	/**
	 * rect is reused as the source rectangle when album thumbnails are cropped. rotateMatrix turns
	 * the spinner bitmap, and changebm holds the title icon chosen for each frame.
	 */
	Rect rect;
	private Matrix rotateMatrix;
	private Bitmap changebm;

	/**
	 * imgunith is one album row: a fifth of the view height, truncated by integer division.
	 * density scales every dp size.
	 */
	private float imgunith, imgunitw, density;
	private Paint paint;
	/**
	 * Bounds of the dialog drawn last. Only drawDialog sets them, and touchDown and touchUp
	 * hit-test against them, so a dialog must have been drawn once before touches on it are read.
	 */
	private RectF dialogRF;
	/**
	 * Hit bounds per tdi as {left, top, right, bottom} in view coordinates (topy subtracted),
	 * compared with the raw move position in touchMove. It is cleared on every touchDown and
	 * receives at most one put there, so it holds one entry at most.
	 */
	private SparseArray<float[]> array;
	/**
	 * Icons for rows and bars. The bar icons are swapped between their "_n" and "_s" drawables to
	 * show the pressed state, and touchMove and touchUp put the "_n" ones back.
	 */
	private Bitmap loadingBmp1, loadingBmp2, dirBmp, select_s, select_n, 
	backBmp, pullBmp, dot_s, dot_n, searchBmp, refreshBmp, allselBmp,
	sortBmp, moreBmp, copyBmp, moveBmp, pasteBmp, delBmp, cancelBmp;
	/**
	 * Each shape rounds only the corners it names, so the first, last, left or right entry of a
	 * rounded dialog can be highlighted without square corners showing past the dialog's edge.
	 */
	private ShapeDrawable sdTop, sdBottom, sdLeft, sdRight;
	private ImgMng imgMng;
	private MainActivity main;
	
	/**
	 * Posted SHORT_PRESS ms after ACTION_DOWN. If it runs before ACTION_UP, it does the hit test
	 * and sets touchDowned, so the lift goes straight to touchUp. A scroll or an early lift
	 * removes it, and onTouchEvent then calls touchDown itself.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			touchDowned = true;
			touchDown();
			postInvalidate();
		}
	};
	
	/**
	 * Derives every size from the view size and main.density, loads the bitmaps, builds the four
	 * comparators and reads the saved sort order and hidden-file flag. It also registers this view
	 * as the FileOperates listener.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public FileView(MainActivity ctx, int vw, int vh, ThumbImg.Callback callback) {
		super(ctx, vw, vh);
		setWillNotDraw(false);
		main = ctx;
		fw = vw;
		fh = vh;
		density = main.density;
		tabh = main.tabh;
		// The arithmetic is done in integers before the float store. With fh = 1280, 1280 * 180 /
		// 1845 gives 124 rather than 124.9; dialogBtnh and dh below truncate the same way.
		bottomh = fh*180/1845;
		unith = 123*density;
		margin = 30*density;
		dialogBtnh = fh*140/1845;
		// tth is the fixed area above the rows in path views: the title bar plus the 50dp count
		// strip. pInval resets it for each title.
		tth = (int) (tabh + 50*density);
		dw = 610*density;
		dh = fh*560/1845;
		// The album grid has four columns and three gaps. For fw = 1080 the gap is 6 and each
		// column is (1080 - 18) / 4 = 265 pixels wide.
		dcimmargin = fw*6/1080;
		dcimw = (fw-dcimmargin*3)/4;
		this.callback = callback;
		rect = new Rect();
		// fh / 5 and fw / 2 are integer divisions, so a 1845-pixel-high view gives album rows of
		// 369.
		imgunith = fh/5;
		imgunitw = fw/2;
		paint = PaintUtil.paint;
		dialogRF = new RectF();
		handler = new Handler(this);
		thumbImg = ThumbImg.getInstance(main);
		imgMng = ImgMng.getInstance(main);
		loadingBmp1 = imgMng.getBmId(R.drawable.loading_1);
		loadingBmp2 = imgMng.getBmId(R.drawable.loading_2);
		dirBmp = imgMng.getBmId(R.drawable.ext_folder);
		select_n = imgMng.getBmId(R.drawable.select_n);
		select_s = imgMng.getBmId(R.drawable.select_s);
		backBmp = imgMng.getBmId(R.drawable.back_n);
		pullBmp = imgMng.getBmId(R.drawable.arrowdown_n);
		dot_n = imgMng.getBmId(R.drawable.dot_n);
		dot_s = imgMng.getBmId(R.drawable.dot_s);
		searchBmp = imgMng.getBmId(R.drawable.search_n);
		refreshBmp = imgMng.getBmId(R.drawable.refresh_n);
		allselBmp = imgMng.getBmId(R.drawable.allselect_n);
		sortBmp = imgMng.getBmId(R.drawable.sort_n);
		moreBmp = imgMng.getBmId(R.drawable.more_n);
		copyBmp = imgMng.getBmId(R.drawable.copy_n);
		moveBmp = imgMng.getBmId(R.drawable.move_n);
		pasteBmp = imgMng.getBmId(R.drawable.paste_n);
		delBmp = imgMng.getBmId(R.drawable.del_n);
		cancelBmp = imgMng.getBmId(R.drawable.cancel_n);

		// -1 in all three means no dialog, no pending paste and nothing under the finger.
		dialogType = -1;
		paste = -1;
		tdi = -1;
		//圆角
		rd = 16* density;
		// RoundRectShape takes x/y radius pairs for the top-left, top-right, bottom-right and
		// bottom-left corners. sdTop rounds the first two and sdBottom the last two. sdLeft rounds
		// only bottom-left and sdRight only bottom-right, matching the two buttons of the delete
		// dialog.
		sdTop = new ShapeDrawable(new RoundRectShape(new float[] { rd, rd, rd, rd, 0, 0, 0, 0 }, null,
				null));
		sdBottom = new ShapeDrawable(new RoundRectShape(new float[] { 0, 0, 0, 0, rd, rd, rd, rd },
				null, null));
		sdLeft = new ShapeDrawable(new RoundRectShape(new float[] { 0, 0, 0, 0, 0, 0, rd, rd }, null, null));
		sdRight = new ShapeDrawable(new RoundRectShape(new float[] { 0, 0, 0, 0, rd, rd, 0, 0 }, null, null));

		// Folders (field 3 "1") sort before files. Within the same kind, a name whose first
		// character is not Chinese by Util.isChinese comes before one whose first character is,
		// and two names of the same script compare with the collator. Example: folder "b" precedes
		// file "a.txt", and "apple" precedes a name starting with a Chinese character.
		cmpName = new Comparator<String>() {// 自定义的排序逻辑
			public int compare(String lpath, String rpath) {
				// A path without a map entry gives null here and the comparison throws; sortList
				// catches that and prints it.
				String[] lfile = map.get(lpath), rfile = map.get(rpath);
				if (lfile[3].equals(rfile[3])) {//有相同的类型的大小写混合
					boolean ch1 = Util.isChinese(lfile[0].charAt(0));
					if (ch1 == Util.isChinese(rfile[0].charAt(0))) {
						return collator.compare(lfile[0], rfile[0]);
					}else{
						return (!ch1 ? -1 : 1);
					}
				} else  {//有文件夹
					return ("1".equals(lfile[3]) ? -1 : 1);
				} 
			}
		};

		// 首先是文件夹，然后是文件。文件中，同类型放一块，挨着排序
		cmpType = new Comparator<String>() {
			// Folders come first, ordered as in cmpName. Files are grouped by extension ignoring
			// case, then ordered by name ignoring case without the collator. Example: "b.doc"
			// precedes "a.txt" because "doc" < "txt", while "A.txt" and "a.TXT" compare equal.
			public int compare(String lpath, String rpath) {
				String[] lfile = map.get(lpath), rfile = map.get(rpath);
					if ("1".equals(lfile[3])) {
						if("1".equals(rfile[3])){
							boolean ch1 =Util.isChinese(lfile[0].charAt(0));
							return (ch1 == Util.isChinese(rfile[0].charAt(0)) ?
									collator.compare(lfile[0], rfile[0]) : !ch1 ? -1 : 1);
						}else{
							return -1;
						}
					} else {
						if ("1".equals(rfile[3])) {
							return 1;
						} else {//ext
							if (lfile[1].equalsIgnoreCase(rfile[1])) {//后面的ext
								return lfile[0].compareToIgnoreCase(rfile[0]);
							} else {
								return lfile[1].compareToIgnoreCase(rfile[1]);
							}
						}
					}
			}
		};
		
		cmpDateSeq = new Comparator<String>() {// 根据时间从早到晚
			public int compare(String lpath, String rpath) {
				String[] lfile = map.get(lpath), rfile = map.get(rpath);
				// Field 5 holds the modified time in milliseconds, compared as a number.
				return Long.valueOf(lfile[5]).compareTo(Long.valueOf(rfile[5]));
			}
		};

		cmpDateRev = new Comparator<String>() {// 从晚到早
			public int compare(String lpath, String rpath) {
				String[] lfile = map.get(lpath), rfile = map.get(rpath);
				// Same as cmpDateSeq with the operands swapped, so the newest file comes first.
				return Long.valueOf(rfile[5]).compareTo(Long.valueOf(lfile[5]));
			}
		};
		
		// These settings are read once. "file_sort" is written back by the sort dialog, and
		// showHidden changes after construction only through postView.
		sp = PreferenceManager.getDefaultSharedPreferences(main);
		sortIndex = sp.getInt("file_sort", 0);
		showHidden = sp.getBoolean("show_dot", false);
		map = new HashMap<String, String[]>();
		fileMap = new HashMap<String, List<String>>();
		fileYMap = new HashMap<String, Integer>();
		// Every row uses the folder icon's width as its square icon box, so file thumbnails are
		// requested at this size.
		iconw = dirBmp.getWidth();
		// FileOperates is a shared instance. Setting the listener here routes its error and
		// add/remove reports to this view.
		fileOperates = FileOperates.getInstance();
		fileOperates.setFileListener(this);
		
		// On API 11 and later the view draws into a software layer instead of a hardware one.
		if(Build.VERSION.SDK_INT>=11) setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	private FileOperates fileOperates;

	/**
	 * Paints back to front: background, then the spinner or the rows, the count strip, the
	 * scrollbar, the title bar and the bottom bar, and last one overlay (selection bar, paste bar,
	 * dimming or a dialog). Fixed parts are placed at topy plus an offset, so they stay on screen
	 * while rows laid out in content coordinates scroll.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(DR.color_body_bg); // 背景
		try {
			// While loading, the still bitmap is centred and the second one is drawn through
			// rotateMatrix once startLoading has created it.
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
				// dy starts at the top of the first row, which is below the 50dp count strip for
				// path titles. Each time it is advanced it becomes that row's bottom edge.
				if (this.title.startsWith("/")) {
					dy = tabh + 50 * density;
				} else {
					dy = tabh;
				}

				dx = 0;
				// Only rows whose bottom edge lies between tabh and fh plus one row below topy are
				// drawn. With topy 0, tabh 150, density 3 and unith 369 in a path view, the first
				// row ends at 669 and is drawn. Rows scrolled fully above the title bar are
				// skipped.
				for (int i = 0; i < list.size(); i++) {
					// 显示在屏幕内
					if (title.equals("相册")) {
						// A new grid row starts at items 0, 4, 8 and so on. A skipped row skips
						// all four of its items, because they share one dy, so dx, which only
						// advances for drawn cells, still lands in the right column.
						if (i % 4 == 0)
							dy += imgunith;
						if (dy - topy < tabh || dy - topy >= fh + imgunith)
							continue;
						drawDcimItem(canvas, i, dx);
						dx++;
						if (dx > 3)
							dx = 0;
					} else {
						dy += unith;
						if (dy - topy < tabh || dy - topy >= fh + unith)
							continue;
						drawItem(canvas, i);
					}
				}
			}
			// 文件夹与文件数量栏
			if (title.startsWith("/")) {
				// The count line is right-aligned and built from pieces. Each piece is drawn at fw
				// - margin minus the width of itself plus everything to its right. With 3 folders
				// and 12 files, "个" ends at the margin, "12" sits just before it, and so on
				// leftwards.
				paint.setColor(DR.color_gray);
				rectf.set(0, topy + tabh, fw, topy + tabh + 50 * density);
				canvas.drawRect(rectf, paint);
				paint.setColor(DR.color_text_ms_black);
				paint.setTextSize(PaintUtil.fontS_4);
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
			draw_scroller(canvas, paint);
			// 画顶部标签
			rectf.set(0, topy, fw, topy + tabh);
			paint.setColor(DR.color_v_bg_gray);
			canvas.drawRect(rectf, paint);
			// At a storage root in straight mode the title is centred and the mode icon replaces
			// the back arrow. tdi 0 swaps in the icon's pressed variant.
			if (isStraight && (currentFilePath.equals(main.sdPath) || currentFilePath.equals(main.internalPath))) {
				paint.setColor(DR.color_v_red);
				paint.setTextSize(PaintUtil.fontS_1);
				String titleStr = title;
				// A storage root prefix is replaced by the label "SD卡" or "手机存储", and the rest of
				// the path is kept. The trailing "/" in the test stops a sibling whose name merely
				// begins with the root from matching.
				if (title.equals(main.sdPath) || title.startsWith(main.sdPath + "/"))
					titleStr = "SD卡" + title.substring(main.sdPath.length());
				else if (title.equals(main.internalPath) || title.startsWith(main.internalPath + "/"))
					titleStr = "手机存储" + title.substring(main.internalPath.length());
				float maxWidth = fw * 2 / 3;
				// breakText counts how many characters fit in two thirds of the width. When some
				// don't fit, the part before the first "/" is kept, then "…", then the last bc -
				// s.length() characters. With bc = 12 and titleStr "SD卡/DCIM/Camera/Holiday", s is
				// "SD卡" and the last 9 characters follow the ellipsis.
				int bc = paint.breakText(titleStr, true, maxWidth, null);
				if (bc < titleStr.length()) {
					// 名字过长
					String s;
					if (titleStr.contains("/"))
						s = titleStr.substring(0, titleStr.indexOf("/"));
					else
						s = titleStr;

					canvas.drawText(s
							+ "…"
							+ titleStr.substring(titleStr.length() - (bc - s.length())), margin * 2 + backBmp.getWidth(),
							topy + tabh / 2 + PaintUtil.fontHH_1, paint);
				} else {
					// The pressed variant of the mode icon is chosen while tdi is 0.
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
				// Path titles are left-aligned after the back arrow. Other titles are centred and
				// fall back to the left-aligned, shortened form only when they are too long.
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
						// A title without "/" keeps its first bc chars before the "…".
						if (titleStr.contains("/"))
							s = titleStr.substring(0, titleStr.indexOf("/"));
						else
							s = titleStr.substring(0, bc);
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
			// The drop-down arrow for the parent-path dialog shows only in path views below a
			// storage root.
			if (title.startsWith("/") && !currentFilePath.equals(main.sdPath) && !currentFilePath.equals(main.internalPath))
				canvas.drawBitmap(pullBmp, fw - margin - pullBmp.getWidth(), topy + (tabh - pullBmp.getHeight()) / 2, null);
			// 画顶部标签线
			paint.setColor(DR.color_line_gray);
			canvas.drawLine(0, topy + tabh - 1, fw, topy + tabh - 1, paint);

			// 底部标签
			paint.setColor(DR.color_v_bg_gray);
			canvas.drawRect(0, topy + fh - bottomh, fw, topy + fh, paint);
			paint.setTextSize(PaintUtil.fontS_4);
			// 底部标签线
			paint.setColor(DR.color_line_gray);
			canvas.drawLine(0, topy + fh - bottomh, fw, topy + fh - bottomh, paint);

			// Path views get five buttons in fifths: search, refresh, select all, sort and more.
			// Other views get four in quarters, without more. The label of the button whose id is
			// in tdi (2 to 6) turns red while pressed.
			if (title.startsWith("/")) {
				canvas.drawBitmap(searchBmp, (fw / 5 - searchBmp.getWidth()) / 2, topy + fh - bottomh * 2 / 3
						- searchBmp.getHeight() / 2, null);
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

			// The selection bar covers the title and bottom bars. Cancel and the checked count go
			// on top; delete, copy, cut and more go in quarters below with ids 7, 8, 9 and 21.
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

			// Only one overlay is drawn per frame, in this order: the paste bar while a copy or
			// move is pending, else dimming while longpressed or main.fileLayout.editing is set,
			// else the current dialog. A dialog is therefore not drawn while paste is not -1.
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
			// Any exception ends the frame where it happened and is logged, so the later layers
			// are missing from that frame only.
			e.printStackTrace();
			Logger.e("fileview ondraw error=" + e.toString());
		}
	}

	/**
	 * Draws album item di in column dx of the grid row ending at dy, which onDraw sets. Image
	 * files get a centre-cropped thumbnail from thumbImg; anything without one gets the "dcim"
	 * placeholder icon. A checkbox is added unless a paste is pending.
	 */
	private void drawDcimItem(Canvas canvas, int di, int dx) {
		// The highlight test undoes the row id offset from touchDown: tdi - 25 - parents.size()
		// (or 1) equals the item index only for the pressed cell.
		try {
			// 点击背景
			if (tdi
					- 25
					- (parents == null ? 1 : parents.size()) == di)
				paint.setColor(DR.color_transparent_black40);
			else
				paint.setColor(Color.WHITE);
			String path = list.get(di);
			String[] f = map.get(path);
			if (f != null) {
				Bitmap bmp = null;
				// Only image extensions ask thumbImg for a picture, in mode 0, at the column width
				// and the row height less the gap.
				if (FileIcon.isImage(f[1]))
					bmp = thumbImg.getBmpByPath(callback, path, dcimw,
							(int) imgunith - dcimmargin, 0, bmoved);
				if (null == bmp) {
					bmp = imgMng.getBmId(FileIcon.getImageResId("dcim"));
					canvas.drawBitmap(bmp, fw * dx / 4 + dcimmargin,
							dy - imgunith + (imgunith - bmp.getHeight())
									/ 2, paint);
				} else {
					// Opaque black fills the cell behind the cropped thumbnail.
					paint.setColor(Color.BLACK);
					canvas.drawRect((dcimmargin + dcimw) * dx,
							dy - imgunith + dcimmargin, (dcimmargin + dcimw)
									* dx + dcimw, dy, paint);
					// The crop is centred: the source rect is the cell size placed in the middle
					// of the bitmap. For a 400×400 thumbnail and a 265×363 cell it is (67, 18,
					// 332, 381).
					rectf.set((dcimmargin + dcimw) * dx, dy
							- imgunith + dcimmargin, (dcimmargin + dcimw) * dx
							+ dcimw, dy);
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
								dy - margin / 2 - select_n.getHeight(), null);
			}
		} catch (Exception e) {
			Logger.e("fileview drawdcimItem " + e.toString());
		}
	}

	/**
	 * Draws list row di ending at dy: icon box, name, a grey line with the date (and the size for
	 * files), a checkbox and a double separator. Folder names are cut short to leave room for the
	 * "(count)" suffix taken from field 4.
	 */
	private void drawItem(Canvas canvas, int di) {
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
				// The icon box is iconw square, centred vertically in the row and inset by margin
				// from the left edge.
				rectf.set(margin, dy - (unith + iconw) / 2, iconw + margin,
						dy - (unith - iconw) / 2);
				if ("1".equals(f[3])) {// 绘制文件夹
					canvas.drawBitmap(dirBmp, null, rectf, null);
					// 绘制名称
					paint.setColor(DR.color_text_ms_black);
					paint.setTextSize(PaintUtil.fontS_3);
					// The width available for the name is the view width minus twice the icon box,
					// four margins and the measured "(n)" suffix.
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
					// Thumbnail modes passed to thumbImg are 0 for images, 2 for APKs (falling
					// back to the app icon) and 1 for videos. Anything else, or a null result,
					// uses the icon for its extension.
					if (FileIcon.isImage(f[1])) {
						bmp = thumbImg.getBmpByPath(callback, path, iconw,
								iconw, 0, bmoved);
					} else if (FileIcon.isApk(f[1])) {
						bmp = thumbImg.getBmpByPath(callback, path, iconw,
								iconw, 2, bmoved);
						if (bmp == null)
							bmp = imgMng.getBmId(R.drawable.appicon);
					} else if (FileIcon.isVideo(f[1])) {
						bmp = thumbImg.getBmpByPath(callback, path, iconw,
								iconw, 1, bmoved);
					} else {
						bmp = null;
					}
					if (bmp == null)
						bmp = imgMng.getBmId(FileIcon.getImageResId(f[1]));
					canvas.drawBitmap(bmp, margin + (iconw - bmp.getWidth()) / 2,
							dy - (unith + bmp.getHeight()) / 2, null);
					// 绘制名称
					paint.setColor(DR.color_text_ms_black);
					paint.setTextSize(PaintUtil.fontS_3);
					// The name is split at its last dot so that the extension always shows whole
					// and only the base is shortened. For "holiday_photos_2019.jpeg", ".jpeg" is
					// measured first and the base is cut to the width that remains. A leading dot
					// (index 0, as in ".nomedia") counts as no extension.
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
				// Two one-pixel lines, dark then white, separate the rows.
				paint.setColor(DR.clr_line);// 绘制双线
				canvas.drawLine(0, dy - 2, fw, dy - 2, paint);
				paint.setColor(Color.WHITE);
				canvas.drawLine(0, dy - 1, fw, dy - 1, paint);
			}
		} catch (Exception e) {
			Logger.e("fileview drawItem " + e.toString());
		}
	}

	/**
	 * Dims the whole screen, then draws the dialog for dialogType and sets dialogRF to its bounds,
	 * which the touch handlers reuse. The entry ids highlighted here must match the ids touchDown
	 * assigns for the same dialog and selection state.
	 */
	private void drawDialog(Canvas canvas) {
		rectf.set(0, topy, fw, topy + fh);
		paint.setColor(DR.color_transparent_black40);
		canvas.drawRect(rectf, paint);

		switch (dialogType) {
			// The delete confirmation is centred on screen. A title and a message sit above two
			// buttons in the bottom dialogBtnh strip: cancel (id 20) on the left and confirm (id
			// 19) on the right.
			case 0:
				// 删除提示对话框
				dialogRF.set(fw / 2 - dw / 2, topy
								+ fh / 2 - dh / 2, fw / 2 + dw
								/ 2, topy + fh / 2 + dh / 2);
				paint.setColor(DR.color_body_bg);
				canvas.drawRoundRect(dialogRF, 10 * density, 10 * density, paint);

				paint.setTextSize(PaintUtil.fontS_2);
				paint.setColor(DR.clr_item_one);
				canvas.drawText("提示", dialogRF.left
								+ (dialogRF.width() - paint.measureText("提示")) / 2, dialogRF.top
								+ dialogBtnh / 2 + PaintUtil.fontHH_2, paint);

				paint.setColor(DR.clr_item_one);
				paint.setTextSize(PaintUtil.fontS_3);
				canvas.drawText("确认删除？", dialogRF.left
								+ (dialogRF.width() - paint.measureText("确认删除？")) / 2, dialogRF.top
								+ dh / 2 + PaintUtil.fontHH_3, paint);

				if (tdi == 20) {
					sdLeft.setBounds((int) dialogRF.left, (int) (dialogRF.bottom - dialogBtnh),
									(int) (dialogRF.left + dialogRF.width() / 2), (int) dialogRF.bottom);
					sdLeft.getPaint().setColor(DR.color_list_touched);
					sdLeft.draw(canvas);
				} else if (tdi == 19) {
					sdRight.setBounds((int) (dialogRF.left + dialogRF.width() / 2),
									(int) (dialogRF.bottom - dialogBtnh), (int) dialogRF.right,
									(int) dialogRF.bottom);
					sdRight.getPaint().setColor(DR.color_list_touched);
					sdRight.draw(canvas);
				}

				paint.setTextSize(PaintUtil.fontS_2);
				paint.setColor(DR.color_v_red);
				canvas.drawText("取消", dialogRF.left
								+ (dialogRF.width() / 2 - paint.measureText("取消")) / 2, dialogRF.bottom
								- dialogBtnh / 2 + PaintUtil.fontHH_2, paint);

				paint.setFakeBoldText(true);
				canvas.drawText("确认", dialogRF.right
								- (dialogRF.width() / 2 + paint.measureText("确认")) / 2, dialogRF.bottom
								- dialogBtnh / 2 + PaintUtil.fontHH_2, paint);
				paint.setFakeBoldText(false);

				paint.setColor(DR.clr_line);
				canvas.drawLine(dialogRF.left, dialogRF.top + dialogBtnh, dialogRF.right, dialogRF.top + dialogBtnh,
								paint);
				canvas.drawLine(dialogRF.left, dialogRF.bottom - dialogBtnh, dialogRF.right,
								dialogRF.bottom - dialogBtnh, paint);
				// The divider sits at fw / 2 because the dialog is centred horizontally.
				canvas.drawLine(fw / 2, dialogRF.bottom - dialogBtnh, fw / 2,
								dialogRF.bottom, paint);
				break;
			// A full-width list under the title bar, with one entry per ancestor path. Each entry
			// is indented one more margin than the last, so deeper paths step right, and the
			// height grows with parents.size().
			case 1:
				// 上级路径列表
				dialogRF.set(0, topy + tabh, fw, topy + tabh + dialogBtnh
								* parents.size());
				paint.setColor(DR.color_body_bg);
				canvas.drawRect(dialogRF, paint);

				paint.setTextSize(PaintUtil.fontS_2);

				dy = dialogRF.top;
				for (int di = 0; di < parents.size(); di++) {
					dy += dialogBtnh;
					if (tdi - 25 == di) {
						rectf.set(0, dy - dialogBtnh, fw, dy);
						paint.setColor(DR.color_list_touched);
						canvas.drawRect(rectf, paint);
					}

					paint.setColor(DR.color_text_ms_black);
					String parentPath = parents.get(di);
					String titleStr = parentPath;
					if (parentPath.equals(main.sdPath) || parentPath.startsWith(main.sdPath + "/")) {
						titleStr = "SD卡" + parentPath.substring(main.sdPath.length());
					} else if (parentPath.equals(main.internalPath) || parentPath.startsWith(main.internalPath + "/")) {
						titleStr = "手机存储" + parentPath.substring(main.internalPath.length());
					}
					// The width allowed for the path shrinks by one margin per level, matching the
					// indentation.
					int bc = paint.breakText(titleStr, true, fw - margin * (di + 2),
									null);
					// The leading segment up to the first "/" is kept, then "…", then the last bc
					// - 1 - s.length() characters, so the "…" takes the place of one. With bc = 30
					// and s = "SD卡", the last 26 characters are drawn.
					if (bc < titleStr.length()) {
						// 保留首段路径，中间以省略号代替
						String s = titleStr.contains("/") ? titleStr.substring(0, titleStr.indexOf("/")) : titleStr;
						canvas.drawText(s + "…" + titleStr.substring(titleStr.length() - (bc - 1 - s.length())),
										dialogRF.left + margin * (di + 1), dy - dialogBtnh / 2 + PaintUtil.fontHH_2, paint);
					} else {
						canvas.drawText(titleStr, dialogRF.left + margin * (di + 1), dy
										- dialogBtnh / 2 + PaintUtil.fontHH_2, paint);
					}

					paint.setColor(DR.color_line_gray);
					canvas.drawLine(dialogRF.left, dy, dialogRF.right, dy, paint);
				}
				break;

			// The sort dialog is 540dp wide, four entries high and centred. Its entries (name,
			// type, oldest first, newest first) use ids 15 to 18 and match sortIndex 0 to 3; the
			// active one is drawn in blue.
			case 4:
				// 排序方式
				dialogRF.set(fw / 2 - 270 * density, topy + fh / 2 - 2 * dialogBtnh,
								fw / 2 + 270 * density, topy + fh / 2 + 2 * dialogBtnh);
				paint.setColor(DR.color_body_bg);
				canvas.drawRoundRect(dialogRF, rd, rd, paint);

				dy = dialogRF.top;

				if (tdi == 15) {
					sdTop.setBounds((int) dialogRF.left, (int) dialogRF.top, (int) dialogRF.right,
									(int) (dialogRF.top + dialogBtnh));
					sdTop.getPaint().setColor(DR.color_list_touched);
					sdTop.draw(canvas);
				}

				paint.setTextSize(PaintUtil.fontS_2);
				if (sortIndex == 0) {
					paint.setColor(DR.color_blue);
				} else {
					paint.setColor(DR.clr_item_one);
				}
				canvas.drawText("名称", dialogRF.left + 20 * density, dy + dialogBtnh / 2
								+ PaintUtil.fontHH_2, paint);
				paint.setColor(DR.color_line_gray);
				canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right, dy + dialogBtnh, paint);

				dy += dialogBtnh;

				if (tdi == 16) {
					paint.setColor(DR.color_list_touched);
					canvas.drawRect(dialogRF.left, dialogRF.top + dialogBtnh, dialogRF.right, dialogRF.top + 2
									* dialogBtnh, paint);
				}

				if (sortIndex == 1) {
					paint.setColor(DR.color_blue);
				} else {
					paint.setColor(DR.clr_item_one);
				}
				canvas.drawText("类型", dialogRF.left + 20 * density, dy + dialogBtnh / 2
								+ PaintUtil.fontHH_2, paint);
				paint.setColor(DR.color_line_gray);
				canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right, dy + dialogBtnh, paint);

				dy += dialogBtnh;

				if (tdi == 17) {
					paint.setColor(DR.color_list_touched);
					canvas.drawRect(dialogRF.left, dialogRF.top + 2 * dialogBtnh, dialogRF.right, dialogRF.top + 3
									* dialogBtnh, paint);
				}

				if (sortIndex == 2) {
					paint.setColor(DR.color_blue);
				} else {
					paint.setColor(DR.clr_item_one);
				}
				canvas.drawText("按时间正序", dialogRF.left + 20 * density, dy + dialogBtnh
								/ 2 + PaintUtil.fontHH_2, paint);
				paint.setColor(DR.color_line_gray);
				canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right, dy + dialogBtnh, paint);

				dy += dialogBtnh;

				if (tdi == 18) {
					sdBottom.setBounds((int) dialogRF.left, (int) (dialogRF.bottom - dialogBtnh),
									(int) dialogRF.right, (int) dialogRF.bottom);
					sdBottom.getPaint().setColor(DR.color_list_touched);
					sdBottom.draw(canvas);
				}

				if (sortIndex == 3) {
					paint.setColor(DR.color_blue);
				} else {
					paint.setColor(DR.clr_item_one);
				}
				canvas.drawText("按时间倒序", dialogRF.left + 20 * density, dy + dialogBtnh
								/ 2 + PaintUtil.fontHH_2, paint);
				paint.setColor(DR.color_line_gray);
				canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right, dy + dialogBtnh, paint);
				break;
			// The menu is anchored to the right half above the bottom bar, and its entries depend
			// on the selection. With nothing selected at a storage root in straight mode:
			// hidden-file toggle (25), new file (12), new folder (13), exit (14). In other path
			// views the last three, and outside path views only exit. One folder selected: select
			// all (22), rename (12), details (13), cancel (14); one file adds open with (23)
			// first. Everything selected: only cancel. Several selected: select all (13) and
			// cancel (14).
			case 5:
				if (selectedList == null || selectedList.size() == 0) {
					if (title.startsWith("/")) {
						if (isStraight && (currentFilePath.equals(main.sdPath) || currentFilePath.equals(main.internalPath))) {
							dialogRF.set(fw / 2, topy + fh - bottomh - 4 * dialogBtnh,
											fw, topy + fh - bottomh);
							dy = dialogRF.top;
							paint.setColor(DR.color_body_bg);
							canvas.drawRoundRect(dialogRF, rd, rd, paint);

							if (tdi == 25) {
								sdTop.setBounds((int) dialogRF.left, (int) dialogRF.top, (int) dialogRF.right,
												(int) (dialogRF.top + dialogBtnh));
								sdTop.getPaint().setColor(DR.color_list_touched);
								sdTop.draw(canvas);
							}
							paint.setTextSize(PaintUtil.fontS_2);
							paint.setColor(DR.color_text_ms_black);
							// The toggle label follows the saved "show_dot" preference rather than
							// showHidden.
							if (sp.getBoolean("show_dot", false)) {
								canvas.drawText("不显示隐藏文件", dialogRF.left + 20 * density, dy + dialogBtnh / 2
												+ PaintUtil.fontHH_2, paint);
							} else {
								canvas.drawText("显示隐藏文件", dialogRF.left + 20 * density, dy + dialogBtnh / 2
												+ PaintUtil.fontHH_2, paint);
							}
							paint.setColor(DR.color_line_gray);
							canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right,
											dy + dialogBtnh, paint);

							dy += dialogBtnh;
							if (tdi == 12) {
								paint.setColor(DR.color_list_touched);
								canvas.drawRect(dialogRF.left, dialogRF.top + dialogBtnh, dialogRF.right, dialogRF.top
												+ 2 * dialogBtnh, paint);
							}
							paint.setTextSize(PaintUtil.fontS_2);
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("新建文件", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
							paint.setColor(DR.color_line_gray);
							canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right,
											dy + dialogBtnh, paint);

							dy += dialogBtnh;
							if (tdi == 13) {
								paint.setColor(DR.color_list_touched);
								canvas.drawRect(dialogRF.left, dialogRF.top + 2 * dialogBtnh, dialogRF.right,
												dialogRF.top + 3 * dialogBtnh, paint);
							}
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("新建文件夹", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
							paint.setColor(DR.color_line_gray);
							canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right,
											dy + dialogBtnh, paint);

							dy += dialogBtnh;
							if (tdi == 14) {
								sdBottom.setBounds((int) dialogRF.left, (int) (dialogRF.bottom - dialogBtnh),
												(int) dialogRF.right, (int) dialogRF.bottom);
								sdBottom.getPaint().setColor(DR.color_list_touched);
								sdBottom.draw(canvas);
							}
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("退出", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
						} else {
							dialogRF.set(fw / 2, topy + fh - bottomh - 3 * dialogBtnh,
											fw, topy + fh - bottomh);
							dy = dialogRF.top;
							paint.setColor(DR.color_body_bg);
							canvas.drawRoundRect(dialogRF, rd, rd, paint);

							if (tdi == 12) {
								sdTop.setBounds((int) dialogRF.left, (int) dialogRF.top, (int) dialogRF.right,
												(int) (dialogRF.top + dialogBtnh));
								sdTop.getPaint().setColor(DR.color_list_touched);
								sdTop.draw(canvas);
							}
							paint.setTextSize(PaintUtil.fontS_2);
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("新建文件", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
							paint.setColor(DR.color_line_gray);
							canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right,
											dy + dialogBtnh, paint);

							dy += dialogBtnh;
							if (tdi == 13) {
								paint.setColor(DR.color_list_touched);
								canvas.drawRect(dialogRF.left, dialogRF.top + dialogBtnh, dialogRF.right,
												dialogRF.top + 2 * dialogBtnh, paint);
							}
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("新建文件夹", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
							paint.setColor(DR.color_line_gray);
							canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right,
											dy + dialogBtnh, paint);

							dy += dialogBtnh;
							if (tdi == 14) {
								sdBottom.setBounds((int) dialogRF.left, (int) (dialogRF.bottom - dialogBtnh),
												(int) dialogRF.right, (int) dialogRF.bottom);
								sdBottom.getPaint().setColor(DR.color_list_touched);
								sdBottom.draw(canvas);
							}
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("退出", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);

						}
					} else {
						dialogRF.set(fw / 2, topy + fh - bottomh - dialogBtnh, fw,
										topy + fh - bottomh);
						paint.setColor(DR.color_body_bg);
						canvas.drawRoundRect(dialogRF, rd, rd, paint);
						dy = dialogRF.top;
						if (tdi == 14) {
							paint.setColor(DR.color_list_touched);
							canvas.drawRoundRect(dialogRF, rd, rd, paint);
						}
						paint.setColor(DR.color_text_ms_black);
						canvas.drawText("退出", dialogRF.left + 20 * density, dy + dialogBtnh / 2 + PaintUtil.fontHH_2,
										paint);
					}
				} else {
					if (selectedList.size() == 1) {
						// Field 3 of the map entry tells a selected folder from a file. A path
						// missing from map makes this throw, which onDraw catches.
						if ("1".equals(map.get(selectedList.get(0))[3])) {
							dialogRF.set(fw / 2, topy + fh - bottomh - 4 * dialogBtnh,
											fw, topy + fh - bottomh);
							paint.setColor(DR.color_body_bg);
							canvas.drawRoundRect(dialogRF, rd, rd, paint);

							dy = dialogRF.top;
							if (tdi == 22) {
								sdTop.setBounds((int) dialogRF.left, (int) dialogRF.top, (int) dialogRF.right,
												(int) (dialogRF.top + dialogBtnh));
								sdTop.getPaint().setColor(DR.color_list_touched);
								sdTop.draw(canvas);
							}
							paint.setTextSize(PaintUtil.fontS_2);
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("全选", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
							paint.setColor(DR.color_line_gray);
							canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right, dy + dialogBtnh, paint);

							dy += dialogBtnh;

							if (tdi == 12) {
								paint.setColor(DR.color_list_touched);
								canvas.drawRect(dialogRF.left, dialogRF.top + dialogBtnh, dialogRF.right, dialogRF.top
												+ 2 * dialogBtnh, paint);
							}
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("重命名", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
							paint.setColor(DR.color_line_gray);
							canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right, dy + dialogBtnh, paint);

							dy += dialogBtnh;

							if (tdi == 13) {
								paint.setColor(DR.color_list_touched);
								canvas.drawRect(dialogRF.left, dialogRF.top + 2 * dialogBtnh, dialogRF.right,
												dialogRF.top + 3 * dialogBtnh, paint);
							}
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("详情", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
							paint.setColor(DR.color_line_gray);
							canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right, dy + dialogBtnh, paint);

							dy += dialogBtnh;

							if (tdi == 14) {
								sdBottom.setBounds((int) dialogRF.left, (int) (dialogRF.bottom - dialogBtnh),
												(int) dialogRF.right, (int) dialogRF.bottom);
								sdBottom.getPaint().setColor(DR.color_list_touched);
								sdBottom.draw(canvas);
							}
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("取消", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
						} else {
							dialogRF.set(fw / 2, topy + fh - bottomh - 5 * dialogBtnh,
											fw, topy + fh - bottomh);
							paint.setColor(DR.color_body_bg);
							canvas.drawRoundRect(dialogRF, rd, rd, paint);

							dy = dialogRF.top;
							if (tdi == 23) {
								sdTop.setBounds((int) dialogRF.left, (int) dialogRF.top, (int) dialogRF.right,
												(int) (dialogRF.top + dialogBtnh));
								sdTop.getPaint().setColor(DR.color_list_touched);
								sdTop.draw(canvas);
							}
							paint.setTextSize(PaintUtil.fontS_2);
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("打开方式", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
							paint.setColor(DR.color_line_gray);
							canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right, dy + dialogBtnh, paint);

							dy += dialogBtnh;

							if (tdi == 22) {
								paint.setColor(DR.color_list_touched);
								canvas.drawRect(dialogRF.left, dy, dialogRF.right, dy + dialogBtnh, paint);
							}
							paint.setTextSize(PaintUtil.fontS_2);
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("全选", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
							paint.setColor(DR.color_line_gray);
							canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right, dy + dialogBtnh, paint);

							dy += dialogBtnh;

							if (tdi == 12) {
								paint.setColor(DR.color_list_touched);
								canvas.drawRect(dialogRF.left, dy, dialogRF.right, dy + dialogBtnh, paint);
							}
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("重命名", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
							paint.setColor(DR.color_line_gray);
							canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right, dy + dialogBtnh, paint);

							dy += dialogBtnh;

							if (tdi == 13) {
								paint.setColor(DR.color_list_touched);
								canvas.drawRect(dialogRF.left, dy, dialogRF.right, dy + dialogBtnh, paint);
							}
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("详情", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
							paint.setColor(DR.color_line_gray);
							canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right, dy + dialogBtnh, paint);

							dy += dialogBtnh;

							if (tdi == 14) {
								sdBottom.setBounds((int) dialogRF.left, (int) (dialogRF.bottom - dialogBtnh),
												(int) dialogRF.right, (int) dialogRF.bottom);
								sdBottom.getPaint().setColor(DR.color_list_touched);
								sdBottom.draw(canvas);
							}
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("取消", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
						}
					} else {
						if (selectedList.size() == list.size()) {
							dialogRF.set(fw / 2, topy + fh - bottomh - dialogBtnh, fw,
											topy + fh - bottomh);
							paint.setColor(DR.color_body_bg);
							canvas.drawRoundRect(dialogRF, rd, rd, paint);

							dy = dialogRF.top;
							if (tdi == 14) {
								paint.setColor(DR.color_list_touched);
								canvas.drawRoundRect(dialogRF, rd, rd, paint);
							}
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("取消", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
						} else {
							dialogRF.set(fw / 2, topy + fh - bottomh - 2 * dialogBtnh,
											fw, topy + fh - bottomh);
							paint.setColor(DR.color_body_bg);
							canvas.drawRoundRect(dialogRF, rd, rd, paint);

							dy = dialogRF.top;
							if (tdi == 13) {
								sdTop.setBounds((int) dialogRF.left, (int) dialogRF.top, (int) dialogRF.right,
												(int) (dialogRF.top + dialogBtnh));
								sdTop.getPaint().setColor(DR.color_list_touched);
								sdTop.draw(canvas);
							}
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("全选", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
							paint.setColor(DR.color_line_gray);
							canvas.drawLine(dialogRF.left, dy + dialogBtnh, dialogRF.right, dy + dialogBtnh, paint);

							dy += dialogBtnh;

							if (tdi == 14) {
								sdBottom.setBounds((int) dialogRF.left, (int) (dialogRF.bottom - dialogBtnh),
												(int) dialogRF.right, (int) dialogRF.bottom);
								sdBottom.getPaint().setColor(DR.color_list_touched);
								sdBottom.draw(canvas);
							}
							paint.setColor(DR.color_text_ms_black);
							canvas.drawText("取消", dialogRF.left + 20 * density, dy + dialogBtnh / 2
											+ PaintUtil.fontHH_2, paint);
						}
					}
				}
				break;
			default:
				break;
		}
	}

    /**
     * The thumb length is the track (view height minus the top area and the bottom bar) times fh /
     * totalh, and its offset is topy times track / totalh. With fh 1845, tth 300, bottomh 180 and
     * totalh 5000, the track is 1365 and the thumb about 504 long; at topy 1000 it starts 273 into
     * the track. When topy runs past either end of the content, one end of the thumb stays at that
     * end of the track and the thumb shortens.
     */
    @Override
    protected void draw_scroller(Canvas canvas, Paint p) {
        if (totalh > 0 && totalh > fh) {
            sl_unith = (fh - tth - bottomh) * fh / totalh;
            sl_dy = topy * (fh - tth - bottomh) / totalh;
            canvas.save();
            rectf.left = fw - 15 * density;
            rectf.right = fw - 5 * density;
            if (topy < 0) {
                rectf.top = topy + tth;
                rectf.bottom = topy + tth + sl_dy + sl_unith;
            } else if (topy > totalh - fh) {
                rectf.top = topy + tth + sl_dy;
                rectf.bottom = topy + fh - bottomh;
            } else {
                rectf.top = topy + tth + sl_dy;
                rectf.bottom = topy + tth + sl_dy + sl_unith;
            }
            p.setColor(DR.clr_line);
            canvas.drawRoundRect(rectf, 10 * density, 10 * density, p);
            canvas.restore();
        }
    }

    /*
     * Works out which dialog entry, bar button or list item the touch landed on,
     * stores its id in tdi and its highlight area in array, and posts a delayed
     * long-press message for list items.
     */
    private void touchDown() {
        try {
            // There is no hit test while scrolling, while main.fileLayout.editing is set or while
            // the long-press dialog is up.
            if (bmoved) {
                return;
            }
            if (main.fileLayout.editing) {
                return;
            }
            if (longpressed) {
                return;
            }
            // array is reset each time, so only the bounds of the current hit are kept.
            if (array == null) {
                array = new SparseArray<float[]>();
            } else {
                array.clear();
            }
            // With a dialog open, only its entries are hit-tested and the method returns, so the
            // bars and rows beneath it never react.
            if (dialogType != -1) {
                switch (dialogType) {
                    case 0:
                        // The stored bounds are the dialog's whole lower half in view coordinates,
                        // not just the button strip, so touchMove only cancels the press once the
                        // finger leaves that half.
                        if (tdy + topy > dialogRF.bottom - dialogBtnh
                                && tdy + topy < dialogRF.bottom
                                && tdx > dialogRF.left
                                && tdx < dialogRF.left + dialogRF.width() / 2) {
                            tdi = 20;
                            array.put(
                                    tdi,
                                    new float[] {
                                            dialogRF.left,
                                            dialogRF.bottom - topy
                                                    - dialogRF.height() / 2,
                                            dialogRF.left + dialogRF.width()
                                                    / 2, dialogRF.bottom - topy });
                        } else if (tdy + topy > dialogRF.bottom - dialogBtnh
                                && tdy + topy < dialogRF.bottom
                                && tdx > dialogRF.left + dialogRF.width() / 2
                                && tdx < dialogRF.right) {
                            tdi = 19;
                            array.put(
                                    tdi,
                                    new float[] {
                                            dialogRF.left + dialogRF.width() / 2,
                                            dialogRF.bottom - topy
                                                    - dialogRF.height() / 2,
                                            dialogRF.right,
                                            dialogRF.bottom - topy });
                        }
                        break;

                    case 1:
                        int touch_i;
                        if (tdy + topy > dialogRF.top
                                && tdy + topy < dialogRF.bottom
                                && tdx > dialogRF.left
                                && tdx < dialogRF.right) {
                            // The entry index comes from the content y below the title bar. With
                            // tabh 150, dialogBtnh 140, topy 0 and tdy 450 it is (450 - 150) / 140
                            // = 2, so tdi becomes 27.
                            touch_i = (int) ((tdy + topy - tabh) / dialogBtnh);
                            if (touch_i >= 0 && touch_i < parents.size()) {
                                tdi = touch_i + 25;
                                array.put(tdi, new float[] { 0,
                                        tabh + dialogBtnh * touch_i,
                                        fw,
                                        tabh + dialogBtnh * (touch_i + 1) });
                            }
                        }
                        break;

                    case 4:
                        if (tdy + topy > dialogRF.top
                                && tdy + topy < dialogRF.bottom
                                && tdx > dialogRF.left
                                && tdx < dialogRF.right) {
                            // Each quarter of the dialog is one entry because the dialog is 4 ×
                            // dialogBtnh high, and the stored bounds use height / 4 slices for the
                            // same reason.
                            if (tdy + topy < dialogRF.top + dialogBtnh) {
                                tdi = 15;
                                array.put(tdi, new float[] {
                                        dialogRF.left,
                                        dialogRF.top - topy,
                                        dialogRF.right,
                                        dialogRF.top - topy + dialogRF.height()
                                                / 4 });
                            } else if (tdy + topy < dialogRF.top + 2
                                    * dialogBtnh) {
                                tdi = 16;
                                array.put(
                                        tdi,
                                        new float[] {
                                                dialogRF.left,
                                                dialogRF.top - topy
                                                        + dialogRF.height() / 4,
                                                dialogRF.right,
                                                dialogRF.top - topy
                                                        + dialogRF.height() / 2 });
                            } else if (tdy + topy < dialogRF.top + 3
                                    * dialogBtnh) {
                                tdi = 17;
                                array.put(tdi, new float[] {
                                        dialogRF.left,
                                        dialogRF.top - topy
                                                + dialogRF.height() / 2,
                                        dialogRF.right,
                                        dialogRF.top - topy
                                                + dialogRF.height() * 3 / 4 });
                            } else if (tdy + topy < dialogRF.bottom) {
                                tdi = 18;
                                array.put(
                                        tdi,
                                        new float[] {
                                                dialogRF.left,
                                                dialogRF.top - topy
                                                        + dialogRF.height() * 3
                                                        / 4, dialogRF.right,
                                                dialogRF.bottom - topy });
                            }
                        }
                        break;

                    case 5:
                        if (tdy + topy > dialogRF.top
                                && tdy + topy < dialogRF.bottom
                                && tdx > dialogRF.left
                                && tdx < dialogRF.right) {
                            // These branches mirror drawDialog case 5, so the id found here names
                            // the entry drawn at that position.
                            if (selectedList == null
                                    || (selectedList != null && selectedList
                                            .size() == 0)) {
                                if (title.startsWith("/")) {
                                    if (isStraight
                                            && (currentFilePath
                                                    .equals(main.sdPath) || currentFilePath
                                                    .equals(main.internalPath))) {
                                        if (tdy + topy < dialogRF.top
                                                + dialogBtnh) {
                                            tdi = 25;
                                            array.put(
                                                    tdi,
                                                    new float[] {
                                                            dialogRF.left,
                                                            dialogRF.top - topy,
                                                            dialogRF.right,
                                                            dialogRF.top
                                                                    - topy
                                                                    + dialogRF.height()
                                                                    / 4 });
                                        } else if (tdy + topy < dialogRF.top
                                                + 2 * dialogBtnh) {
                                            tdi = 12;
                                            array.put(
                                                    tdi,
                                                    new float[] {
                                                            dialogRF.left,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() / 4,
                                                            dialogRF.right,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() / 4
                                                                    * 2 });
                                        } else if (tdy + topy < dialogRF.top
                                                + 3 * dialogBtnh) {
                                            tdi = 13;
                                            array.put(
                                                    tdi,
                                                    new float[] {
                                                            dialogRF.left,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() / 4 * 2,
                                                            dialogRF.right,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() / 4 * 3 });
                                        } else if (tdy + topy < dialogRF.top
                                                + 4 * dialogBtnh) {
                                            tdi = 14;
                                            array.put(
                                                    tdi,
                                                    new float[] {
                                                            dialogRF.left,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() / 4 * 3,
                                                            dialogRF.right,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() });
                                        }
                                    } else {
                                        // In the three-entry menu the bounds are thirds of the
                                        // dialog height.
                                        if (tdy + topy < dialogRF.top
                                                + dialogBtnh) {
                                            tdi = 12;
                                            array.put(
                                                    tdi,
                                                    new float[] {
                                                            dialogRF.left,
                                                            dialogRF.top - topy,
                                                            dialogRF.right,
                                                            dialogRF.top
                                                                    - topy
                                                                    + dialogRF.height()
                                                                    / 3 });
                                        } else if (tdy + topy < dialogRF.top
                                                + 2 * dialogBtnh) {
                                            tdi = 13;
                                            array.put(
                                                    tdi,
                                                    new float[] {
                                                            dialogRF.left,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() / 3,
                                                            dialogRF.right,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() * 2 / 3 });
                                        } else if (tdy + topy < dialogRF.bottom) {
                                            tdi = 14;
                                            array.put(
                                                    tdi,
                                                    new float[] {
                                                            dialogRF.left,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() * 2 / 3,
                                                            dialogRF.right,
                                                            dialogRF.bottom
                                                                    - topy });
                                        }
                                    }
                                } else {
                                    // A one-entry menu is exit alone, id 14.
                                    tdi = 14;
                                    array.put(tdi, new float[] {
                                            dialogRF.left,
                                            dialogRF.top - topy,
                                            dialogRF.right,
                                            dialogRF.bottom - topy });
                                }
                            } else {
                                if (selectedList.size() == 1) {
                                    if ("1".equals(map.get(selectedList.get(0))[3])) {
                                        if (tdy + topy < dialogRF.top + dialogBtnh) {
                                            tdi = 22;
                                            array.put(tdi,
                                                    new float[] {
                                                            dialogRF.left,
                                                            dialogRF.top - topy,
                                                            dialogRF.right,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() / 4 });
                                        } else if (tdy + topy < dialogRF.top
                                                + 2 * dialogBtnh) {
                                            tdi = 12;
                                            array.put(tdi,
                                                    new float[] {
                                                            dialogRF.left,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() / 4,
                                                            dialogRF.right,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() / 2 });
                                        } else if (tdy + topy < dialogRF.top
                                                + 3 * dialogBtnh) {
                                            tdi = 13;
                                            array.put(tdi,
                                                    new float[] {
                                                            dialogRF.left,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() / 2,
                                                            dialogRF.right,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() * 3 / 4 });
                                        } else if (tdy + topy < dialogRF.bottom) {
                                            tdi = 14;
                                            array.put(tdi,
                                                    new float[] {
                                                            dialogRF.left,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() * 3 / 4,
                                                            dialogRF.right,
                                                            dialogRF.bottom - topy });
                                        }
                                    } else {
                                        // In the five-entry menu for a single file the bounds are
                                        // fifths of the dialog height.
                                        if (tdy + topy < dialogRF.top + dialogBtnh) {
                                            tdi = 23;
                                            array.put(tdi,
                                                    new float[] {
                                                            dialogRF.left,
                                                            dialogRF.top - topy,
                                                            dialogRF.right,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() / 5 });
                                        } else if (tdy + topy < dialogRF.top
                                                + 2 * dialogBtnh) {
                                            tdi = 22;
                                            array.put(tdi,
                                                    new float[] {
                                                            dialogRF.left,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() / 5,
                                                            dialogRF.right,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() * 2 / 5 });
                                        } else if (tdy + topy < dialogRF.top
                                                + 3 * dialogBtnh) {
                                            tdi = 12;
                                            array.put(tdi,
                                                    new float[] {
                                                            dialogRF.left,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() * 2 / 5,
                                                            dialogRF.right,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() * 3 / 5 });
                                        } else if (tdy + topy < dialogRF.top
                                                + 4 * dialogBtnh) {
                                            tdi = 13;
                                            array.put(tdi,
                                                    new float[] {
                                                            dialogRF.left,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() * 3 / 5,
                                                            dialogRF.right,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() * 4 / 5 });
                                        } else if (tdy + topy < dialogRF.bottom) {
                                            tdi = 14;
                                            array.put(tdi,
                                                    new float[] {
                                                            dialogRF.left,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() * 4 / 5,
                                                            dialogRF.right,
                                                            dialogRF.bottom - topy });
                                        }
                                    }
                                } else if (selectedList.size() == list.size()) {
                                    tdi = 14;
                                    array.put(tdi, new float[] {
                                            dialogRF.left,
                                            dialogRF.top - topy,
                                            dialogRF.right,
                                            dialogRF.bottom - topy });
                                } else {
                                    if (tdy + topy < dialogRF.top + dialogBtnh) {
                                        tdi = 13;
                                        array.put(tdi,
                                                new float[] {
                                                        dialogRF.left,
                                                        dialogRF.top - topy,
                                                        dialogRF.right,
                                                        dialogRF.top - topy
                                                                + dialogRF.height() / 2 });
                                    } else if (tdy + topy < dialogRF.bottom) {
                                        tdi = 14;
                                        array.put(tdi,
                                                new float[] {
                                                        dialogRF.left,
                                                        dialogRF.top - topy
                                                                + dialogRF.height() / 2,
                                                        dialogRF.right,
                                                        dialogRF.bottom - topy });
                                    }
                                }
                            }

                        }
                        break;

                    default:
                        break;
                }
                return;
            }
            // Title bar: the left fifth is back (id 0), where touchUp acts on it, and the right
            // fifth is the drop-down arrow (id 1); the middle does nothing. fw is an int, so these
            // bounds use integer division.
            // Swapping in the "_s" bitmaps shows the pressed state.
            if (tdy < tabh) {
                // 标题栏
                if (tdx < fw / 5) {
                    backBmp = imgMng.getBmId(R.drawable.back_s);
                    tdi = 0;
                    array.put(tdi,
                            new float[] { 0, 0, fw / 5, tabh });
                } else if (tdx > fw * 4 / 5) {
                    pullBmp = imgMng.getBmId(R.drawable.arrowdown_s);
                    tdi = 1;
                    array.put(tdi,
                            new float[] { fw * 4 / 5, 0,
                                    fw, tabh });
                }
            } else if (tdy > fh - bottomh) {
                // 底部栏
                if (showSelected) {
                    // Selection bar quarters: delete 7, copy 8, cut 9 and more 21. The last
                    // quarter takes everything up to the right edge.
                    if (tdx < fw / 4) {
                        tdi = 7;
                        delBmp = imgMng.getBmId(R.drawable.del_s);
                        array.put(tdi, new float[] { 0,
                                fh - bottomh, fw / 4,
                                fh });
                    }else if (tdx < fw / 2) {
                        tdi = 8;
                        copyBmp = imgMng.getBmId(R.drawable.copy_s);
                        array.put(
                                tdi,
                                new float[] { fw / 4,
                                        fh - bottomh,
                                        fw / 2,
                                        fh });
                    } else if (tdx < fw * 3 / 4) {
                        tdi = 9;
                        moveBmp = imgMng.getBmId(R.drawable.move_s);
                        array.put(
                                tdi,
                                new float[] { fw / 2,
                                        fh - bottomh,
                                        fw * 3 / 4,
                                        fh });
                    } else {
                        tdi = 21;
                        moreBmp = imgMng.getBmId(R.drawable.more_s);
                        array.put(tdi, new float[] {
                                fw * 3 / 4,
                                fh - bottomh, fw,
                                fh });
                    }
                } else {
                    // Both paste modes use the same two halves: paste 10 and cancel 11.
                    if (paste == 0) {
                        if (tdx < fw / 2) {
                            tdi = 10;
                            pasteBmp = imgMng.getBmId(R.drawable.paste_s);
                            array.put(tdi, new float[] { 0,
                                    fh - bottomh, fw / 2,
                                    fh });
                        } else {
                            tdi = 11;
                            cancelBmp = imgMng.getBmId(R.drawable.cancel_s);
                            array.put(tdi,
                                    new float[] { fw / 2,
                                            fh - bottomh,
                                            fw, fh });
                        }
                    } else if (paste == 1) {
                        if (tdx < fw / 2) {
                            tdi = 10;
                            pasteBmp = imgMng.getBmId(R.drawable.paste_s);
                            array.put(tdi, new float[] { 0,
                                    fh - bottomh, fw / 2,
                                    fh });
                        } else {
                            tdi = 11;
                            cancelBmp = imgMng.getBmId(R.drawable.cancel_s);
                            array.put(tdi,
                                    new float[] { fw / 2,
                                            fh - bottomh,
                                            fw, fh });
                        }
                    } else {
                        // The regular bar uses fifths in path views (ids 2 to 6) and quarters
                        // elsewhere (ids 2 to 5), the same split onDraw draws.
                        if (title.startsWith("/")) {
                            if (tdx < fw / 5) {
                                tdi = 2;
                                searchBmp = imgMng.getBmId(R.drawable.search_s);
                                array.put(tdi, new float[] { 0,
                                        fh - bottomh, fw / 5,
                                        fh });
                            } else if (tdx < fw * 2 / 5) {
                                tdi = 3;
                                refreshBmp = imgMng
                                        .getBmId(R.drawable.refresh_s);
                                array.put(tdi, new float[] {
                                        fw / 5,
                                        fh - bottomh,
                                        fw * 2 / 5, fh });
                            } else if (tdx < fw * 3 / 5) {
                                tdi = 4;
                                allselBmp = imgMng
                                        .getBmId(R.drawable.allselect_s);
                                array.put(tdi, new float[] {
                                        fw * 2 / 5,
                                        fh - bottomh,
                                        fw * 3 / 5, fh });
                            } else if (tdx < fw * 4 / 5) {
                                tdi = 5;
                                sortBmp = imgMng.getBmId(R.drawable.sort_s);
                                array.put(tdi, new float[] {
                                        fw * 3 / 5,
                                        fh - bottomh,
                                        fw * 4 / 5, fh });
                            } else {
                                tdi = 6;
                                moreBmp = imgMng.getBmId(R.drawable.more_s);
                                array.put(tdi, new float[] {
                                        fw * 4 / 5,
                                        fh - bottomh, fw,
                                        fh });
                            }
                        } else {
                            if (tdx < fw / 4) {
                                tdi = 2;
                                searchBmp = imgMng.getBmId(R.drawable.search_s);
                                array.put(tdi, new float[] { 0,
                                        fh - bottomh, fw / 4,
                                        fh });
                            } else if (tdx < fw / 2) {
                                tdi = 3;
                                refreshBmp = imgMng
                                        .getBmId(R.drawable.refresh_s);
                                array.put(tdi, new float[] {
                                        fw / 4,
                                        fh - bottomh,
                                        fw / 2, fh });
                            } else if (tdx < fw * 3 / 4) {
                                tdi = 4;
                                allselBmp = imgMng
                                        .getBmId(R.drawable.allselect_s);
                                array.put(tdi, new float[] {
                                        fw / 2,
                                        fh - bottomh,
                                        fw * 3 / 4, fh });
                            } else {
                                tdi = 5;
                                sortBmp = imgMng.getBmId(R.drawable.sort_s);
                                array.put(tdi, new float[] {
                                        fw * 3 / 4,
                                        fh - bottomh, fw,
                                        fh });
                            }
                        }
                    }
                }
            } else {
                // 体
                if (!longpressed && paste == -1 && dialogType == -1
                        && !showSelected
                        && !loading) {
                    // Rows can only be pressed when there is no overlay, pending paste, selection
                    // mode or load. The row index is the content y (tdy + topy) less the top area;
                    // album items add the column from x in quarters, so the third column of row 2
                    // is item 10.
                    if (list != null) {
                        int touched_i;
                        if (title.startsWith("/")) {
                            // Touches on the 50dp count strip under the title hit nothing.
                            if (tdy < tabh + 50 * density)
                                return;
                            touched_i = (int) ((tdy + topy - tabh - 50 * density) / unith);
                        } else if (title.equals("相册")) {
                            downAlbumRow = (int) ((tdy + topy - tabh) / imgunith);
                            if (tdx < fw / 4)
                                touched_i = downAlbumRow * 4;
                            else if (tdx < fw / 4 * 2)
                                touched_i = downAlbumRow * 4 + 1;
                            else if (tdx < fw / 4 * 3)
                                touched_i = downAlbumRow * 4 + 2;
                            else
                                touched_i = downAlbumRow * 4 + 3;
                        } else {
                            touched_i = (int) ((tdy + topy - tabh) / unith);
                        }
                        if (touched_i >= 0 && touched_i < list.size()) {
                            // The long-press message carries the row's path and fires after
                            // LONG_PRESS ms unless touchMove or touchUp removes it first.
                            Message msg = Message.obtain();
                            msg.what = LONG_PRESS;
                            msg.obj = list.get(touched_i);
                            handler.sendMessageDelayed(msg, LONG_PRESS);
                            // Row ids are offset past every bar and dialog id, which drawItem and
                            // drawDcimItem expect when they undo the offset.
                            tdi = 25
                                    + touched_i
                                    + (parents != null ? parents.size() : 1);
                            if (title.startsWith("/")) {
                                // The row bounds are turned back into view coordinates by
                                // subtracting topy, so they match the raw move position.
                                array.put(
                                        tdi,
                                        new float[] {
                                                0,
                                                tabh + touched_i * unith
                                                        - topy + 50 * density,
                                                fw,
                                                tabh + (touched_i + 1) * unith
                                                        - topy + 50 * density });
                            } else if (title.equals("相册")) {
                                if (tdx < fw / 4) {
                                    array.put(tdi, new float[] {
                                            0,
                                            tabh + downAlbumRow * imgunith - topy,
                                            fw / 4,
                                            tabh + (downAlbumRow + 1) * imgunith
                                                    - topy });
                                } else if (tdx < fw / 4 * 2) {
                                    array.put(tdi,
                                            new float[] {
                                                    fw / 4,
                                                    tabh + downAlbumRow * imgunith
                                                            - topy,
                                                    fw / 4 * 2,
                                                    tabh +
                                                            (downAlbumRow + 1)
                                                            * imgunith
                                                            - topy });
                                } else if (tdx < fw / 4 * 3) {
                                    array.put(tdi,
                                            new float[] {
                                                    fw / 4 * 2,
                                                    tabh + downAlbumRow * imgunith
                                                            - topy,
                                                    fw / 4 * 3,
                                                    tabh +
                                                            (downAlbumRow + 1)
                                                            * imgunith
                                                            - topy });
                                } else {
                                    array.put(
                                            tdi,
                                            new float[] {
                                                    fw / 4 * 3,
                                                    tabh + downAlbumRow * imgunith
                                                            - topy,
                                                    fw,
                                                    tabh + (downAlbumRow + 1) * imgunith
                                                            - topy });
                                }
                            } else {
                                array.put(
                                        tdi,
                                        new float[] {
                                                0,
                                                tabh + touched_i * unith - topy,
                                                fw,
                                                tabh + (touched_i + 1) * unith
                                                        - topy });
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("touchdown fv : " + e.toString());
        }
    }
	
	/**
	 * Drops the hit as soon as the finger leaves the stored bounds. tdi goes to -1, the pending
	 * long press is cancelled and every bar icon returns to its normal drawable. tmx and tmy are
	 * in view coordinates, like array; with no stored entry for tdi nothing happens.
	 */
	private void touchMove()
	{
		if (tdi >= 0 && array != null)
		{
			float[] f = array.get(tdi);
			if (f != null)
			{
				if (tmx > f[2] || tmx < f[0] || tmy > f[3] || tmy < f[1])
				{
					System.out.println("tmy = "+tmy);
					tdi = -1;
					handler.removeMessages(LONG_PRESS);
					delBmp = imgMng.getBmId(R.drawable.del_n);
					copyBmp = imgMng.getBmId(R.drawable.copy_n);
					moveBmp = imgMng.getBmId(R.drawable.move_n);
					cancelBmp = imgMng.getBmId(R.drawable.cancel_n);
					pasteBmp = imgMng.getBmId(R.drawable.paste_n);
					searchBmp = imgMng.getBmId(R.drawable.search_n);
					refreshBmp = imgMng.getBmId(R.drawable.refresh_n);
					allselBmp = imgMng.getBmId(R.drawable.allselect_n);
					sortBmp = imgMng.getBmId(R.drawable.sort_n);
					moreBmp = imgMng.getBmId(R.drawable.more_n);
					pullBmp = imgMng.getBmId(R.drawable.arrowdown_n);
					backBmp = imgMng.getBmId(R.drawable.back_n);
				}
			}
		}
	}
	
	/**
	 * touchup: tux,tuy
	 */
	private void touchUp()
	{
		try
		{
			// The hit, the long-press timer and the pressed icons are reset first, so they are
			// cleared whichever branch below runs.
			tdi = -1;
			handler.removeMessages(LONG_PRESS);
			delBmp = imgMng.getBmId(R.drawable.del_n);
			copyBmp = imgMng.getBmId(R.drawable.copy_n);
			moveBmp = imgMng.getBmId(R.drawable.move_n);
			cancelBmp = imgMng.getBmId(R.drawable.cancel_n);
			pasteBmp = imgMng.getBmId(R.drawable.paste_n);
			searchBmp = imgMng.getBmId(R.drawable.search_n);
			refreshBmp = imgMng.getBmId(R.drawable.refresh_n);
			allselBmp = imgMng.getBmId(R.drawable.allselect_n);
			sortBmp = imgMng.getBmId(R.drawable.sort_n);
			moreBmp = imgMng.getBmId(R.drawable.more_n);
			pullBmp = imgMng.getBmId(R.drawable.arrowdown_n);
			backBmp = imgMng.getBmId(R.drawable.back_n);
			
			// The lift that ends a long press only clears touched, because the long-press dialog
			// is already open. After a drag, the VIEW_MOVING poll starts instead of a tap action.
			if (touched)
			{
				touched = false;
			}
			else if (bmoved)
			{
				// 拖动回调
				handler.sendEmptyMessage(VIEW_MOVING);
			}
			else
			{
				if (main.fileLayout.editing)
				{
					// 编辑状态下不处理点击
				}
				else
				{
					// A tap while the long-press dialog is up only closes it.
					if (longpressed)
					{
						main.removeLPDialog();
						longpressed = false;
					}
					else
					{
						// dialogType is cleared before the tap is handled, so any tap lift closes
						// the dialog, even one outside it. The chosen action may then open another
						// state.
						if (dialogType != -1)
						{
							// 判断是哪个对话框
							int type = dialogType;
							dialogType = -1;
							
							switch (type)
							{
							// 删除确认对话框
								case 0:
									// 确认按钮处理
									if (tuy + topy > dialogRF.bottom - dialogBtnh
											&& tuy + topy < dialogRF.bottom
											&& tux < dialogRF.right
											&& tux > dialogRF.left
													+ dialogRF.width()
													/ 2)
									{
										// Only the right half of the button strip confirms. Any
										// other lift, including one outside the dialog, clears the
										// selection and the queued paths, as back and
										// showMoreDialog do.
										doDelete();
									}
									else
									{
										if (selectedList != null)
											selectedList.clear();
										savedList.clear();
									}
									break;
								
								case 1:// 路径对话框
								{
									if (tuy + topy > dialogRF.top
											&& tuy + topy < dialogRF.bottom
											&& tux > dialogRF.left
											&& tux < dialogRF.right)
									{
										// The entry index is measured from the dialog top, and
										// updateFileList then opens that ancestor.
										int ti = (int) ((tuy + topy - dialogRF.top) / dialogBtnh);
										
										if (ti >= 0 && ti < parents.size())
										{
											updateFileList(parents.get(ti));
										}
									}
								}
									break;
								
								case 4:// 排序对话框
								{
									if (tuy + topy > dialogRF.top
											&& tuy + topy < dialogRF.bottom
											&& tux > dialogRF.left
											&& tux < dialogRF.right)
									{
										// Each entry saves a new order only when it differs from
										// the current one: it commits the "file_sort" preference
										// at once and re-sorts the shown list. Choosing the
										// current order does nothing.
										if (tuy + topy < dialogRF.top
												+ dialogBtnh)
										{
											if (sortIndex != 0)
											{
												sortIndex = 0;
												sp.edit()
														.putInt("file_sort", sortIndex)
														.commit();
												sortList();
											}
											
										}
										else if (tuy + topy < dialogRF.top
												+ dialogBtnh * 2)
										{
											if (sortIndex != 1)
											{
												sortIndex = 1;
												sp.edit()
														.putInt("file_sort", sortIndex)
														.commit();
												sortList();
											}
										}
										else if (tuy + topy < dialogRF.top
												+ dialogBtnh * 3)
										{
											if (sortIndex != 2)
											{
												sortIndex = 2;
												sp.edit()
														.putInt("file_sort", sortIndex)
														.commit();
												sortList();
											}
											
										}
										else if (tuy + topy < dialogRF.bottom)
										{
											if (sortIndex != 3)
											{
												sortIndex = 3;
												sp.edit()
														.putInt("file_sort", sortIndex)
														.commit();
												sortList();
											}
											
										}
									}
								}
									break;
								
								case 5:// menu对话框
								{
									if (tuy + topy > dialogRF.top
											&& tuy + topy < dialogRF.bottom
											&& tux > dialogRF.left
											&& tux < dialogRF.right)
									{
										if (selectedList == null
												|| selectedList.size() == 0)
										{
											// Same entry layout as drawDialog case 5. addEditView
											// type 1 asks for a new file name and type 2 for a
											// folder name, and ok handles those same types.
											if (title.startsWith("/"))
											{
												if (isStraight
														&& (currentFilePath.equals(main.sdPath)
														|| currentFilePath.equals(main.internalPath)))
												{
													// 含显示隐藏文件开关的菜单
													if (tuy + topy < dialogRF.top
															+ dialogBtnh)
													{
														// Flips the saved "show_dot" setting, passes the new
														// value to main, and drops the cached list for the
														// current folder so that it is rescanned.
														boolean showDot = sp.getBoolean("show_dot", false);
														if (showDot)
															showDot = false;
														else
															showDot = true;
														
														sp.edit()
																.putBoolean("show_dot", showDot)
																.commit();
														main.updateFileView(showDot);
														
														fileMap.remove(currentFilePath);// 删除缓存文件列表
														updateFileList(currentFilePath);// 刷新列表
													}
													else if (tuy + topy < dialogRF.top
															+ dialogBtnh * 2)
													{
														main.addEditView(this, 1, null);
													}
													else if (tuy + topy < dialogRF.top
															+ dialogBtnh * 3)
													{
														main.addEditView(this, 2, null);
													}
													else if (tuy + topy < dialogRF.top
															+ dialogBtnh * 4)
													{
														// Exit finishes the activity.
														main.finish();
													}
													else if (tuy + topy < dialogRF.bottom)
													{
														// 不作什么处理
													}
												}
												else
												{
													// 不含显示隐藏文件开关的菜单
													if (tuy + topy < dialogRF.top
															+ dialogBtnh)
													{
														main.addEditView(this, 1, null);
													}
													else if (tuy + topy < dialogRF.top
															+ dialogBtnh * 2)
													{
														main.addEditView(this, 2, null);
													}
													else if (tuy + topy < dialogRF.bottom)
													{
														main.finish();
													}
												}
											}
											else
											{
												// 只有退出按钮
												main.finish();
											}
										}
										else
										{
											if (selectedList.size() == 1)
											{
												// For a selected folder the entries are select all,
												// rename, details (the long-press dialog opened with
												// true) and cancel. A selected file adds open with
												// (lp_open) in front of them.
												String fp = selectedList.get(0);
												if ("1".equals(map.get(fp)[3]))
												{
													// 如果是文件夹则 多选 重命名 属性
													if (tuy + topy < dialogRF.top
															+ dialogBtnh)
													{
														// Select all replaces the selection with every shown
														// path and keeps selection mode on.
														selectedList.clear();
														selectedList.addAll(list);
													}
													else if (tuy + topy < dialogRF.top
															+ dialogBtnh * 2)
													{
														lp_rename(selectedList.get(0));
													}
													else if (tuy + topy < dialogRF.top
															+ dialogBtnh * 3)
													{
														// longpressed is set before the dialog opens, so the
														// next lift only closes it.
														longpressed = true;
														
														main.addLPDialog(this,
																selectedList.get(0), true);
													}
													else if (tuy + topy < dialogRF.bottom)
													{
														selectedList.clear();
														showSelected = false;
													}
												}
												else
												{
													// 不是文件夹的话 打开 多选 重命名 属性
													if (tuy + topy < dialogRF.top
															+ dialogBtnh)
													{
														lp_open(fp);
													}
													else if (tuy + topy < dialogRF.top
															+ dialogBtnh * 2)
													{
														selectedList.clear();
														selectedList.addAll(list);
													}
													else if (tuy + topy < dialogRF.top
															+ dialogBtnh * 3)
													{
														lp_rename(selectedList.get(0));
													}
													else if (tuy + topy < dialogRF.top
															+ dialogBtnh * 4)
													{
														longpressed = true;
														
														main.addLPDialog(this,
																selectedList.get(0), true);
													}
													else if (tuy + topy < dialogRF.bottom)
													{
														selectedList.clear();
														showSelected = false;
													}
												}
											}
											else
											{
												// 有多个选中
												if (selectedList.size() == list
														.size())
												{
													// With every path already checked, the one-entry
													// menu ends selection mode.
													selectedList.clear();
													showSelected = false;
												}
												else
												{
													// 多选 清除
													if (tuy + topy < dialogRF.top
															+ dialogBtnh)
													{
														selectedList.clear();
														selectedList.addAll(list);
													}
													else
													{
														selectedList.clear();
														showSelected = false;
													}
												}
												
											}
										}
									}
								}
									break;
								
								default:
									break;
							}
						}
						else
						{
							// Title bar taps. In selection mode only the left fifth, cancel, does
							// anything.
							if (tuy < tabh)
							{
								// 顶部栏
								
								if (showSelected)
								{
									// 多选时
									if (tux < fw / 5)
									{
										selectedList.clear();
										showSelected = false;
									}
								}
								else
								{
									// The back area leaves a search level, a category or a storage
									// root. Otherwise it opens the parent folder, which is the
									// part of currentFilePath before its last "/".
									if (tux < fw / 5)
									{
										// 返回上级目录按钮
										if (title.startsWith("\u641c\u7d22\u7ed3\u679c"))
										{
											// A title equal to the escaped constant ends the
											// search and reloads currentFilePath. A longer title
											// reloads currentFilePath plus the part of the title
											// between that constant and its last "/", which is one
											// search level up.
											if(title.equals("\u641c\u7d22\u7ed3\u679c")){
												searched = false;
												updateFileList(currentFilePath);// 返回原文件列表
											}else{
												//搜索结果内有子文件夹
												updateFileList(currentFilePath
														+ title.substring(
																"\u641c\u7d22\u7ed3\u679c"
																		.length(),
																title.lastIndexOf("/")));// 返回搜索结果文件列表	
											}
										}
										else if (currentFilePath.equals("\u97f3\u4e50")
												|| currentFilePath.equals("\u89c6\u9891")
												|| currentFilePath.equals("\u56fe\u7247")
												|| currentFilePath
														.equals("\u5b89\u88c5\u5305")
												|| currentFilePath
														.equals("\u538b\u7f29\u5305")
												|| currentFilePath
														.equals("\u6587\u6863")
												|| currentFilePath.equals("\u76f8\u518c"))
										{// 退出分类文件列表
											// Category views return to main's home view.
											main.change2MainView();
										}
										else
										// 返回上级目录
										if (currentFilePath.equals(main.sdPath)
												|| currentFilePath
														.equals(main.internalPath))
										{
											// At a storage root in straight mode with
											// "show_category" off, the flag is switched on and
											// saved and a toast is shown before going home.
											// Otherwise the view goes home directly.
											if (isStraight
													&& !this.sp.getBoolean("show_category", false))
											{
												// 经典模式，显示分类栏目
												SharedPreferences sp = PreferenceManager
														.getDefaultSharedPreferences(main);
												sp.edit()
														.putBoolean("show_category", true)
														.commit();
												
												Toast.makeText(main,
														"\u7ecf\u5178\u6a21\u5f0f",
														Toast.LENGTH_SHORT)
														.show();
												main.change2MainView();
											}
											else
											{
												// 切换到首页
												main.change2MainView();
											}
											
										}
										else
										{
											updateFileList(currentFilePath
													.substring(
															0,
															currentFilePath
																	.lastIndexOf("/")));
										}
										// This runs after the navigation, so the stored offset it
										// resets is the one for whichever path is current by then.
										fileYMap.put(currentFilePath, 0);
									}
									else
									{
										// The trailing "/" keeps a sibling directory whose name
										// merely begins with sdPath from matching; the root itself
										// matches too.
										if ((currentFilePath + "/")
												.startsWith(main.sdPath + "/"))
										{
											// 如果在sd卡目录中,则弹出选择父目录对话框
											if (title.startsWith("/"))
											{
												// Builds the ancestor list from the storage root
												// down to the parent of the current folder. With
												// sdPath "/mnt/sd" (3 segments after split) and
												// current folder "/mnt/sd/DCIM/Camera" (5 segments),
												// parents becomes "/mnt/sd" and "/mnt/sd/DCIM". At
												// the root there are no ancestors, and a toast is
												// shown instead.
												String[] ss = currentFilePath
														.split(File.separator);
												int sdlen = main.sdPath
														.split(File.separator).length;
												
												if (ss.length - sdlen > 0)
												{
													if (parents == null)
													{
														parents = new ArrayList<String>();
													}
													else
													{
														parents.clear();
													}
													
													String s = main.sdPath;
													for (int ii = sdlen; ii < ss.length; ii++)
													{
														parents.add(s);
														s = s + File.separator
																+ ss[ii];
													}
													
													dialogType = 1;
													
												}
												else
												{
													if (tstUtil == null)
														tstUtil = new TstUtil(
																main, 0);
													tstUtil.showTst("\u5df2\u662f\u6700\u4e0a\u5c42\u76ee\u5f55");
												}
											}
										}
										else if (main.internalPath != null && (currentFilePath + "/")
												.startsWith(main.internalPath
														+ "/"))
										{// 如果在internal目录中,则弹出选择父目录对话框
											// Same as above for the internal storage root.
											// internalPath may be null, which the test guards.
											if (title.startsWith("/"))
											{
												String[] ss = currentFilePath.split(File.separator);
												int sdlen = main.internalPath
														.split(File.separator).length;
												
												if (ss.length - sdlen > 0)
												{
													if (parents == null)
													{
														parents = new ArrayList<String>();
													}
													else
													{
														parents.clear();
													}
													
													String s = main.internalPath;
													for (int ii = sdlen; ii < ss.length; ii++)
													{
														parents.add(s);
														s = s + File.separator
																+ ss[ii];
													}
													
													dialogType = 1;
													
												}
												else
												{
													if (tstUtil == null)
														tstUtil = new TstUtil(
																main, 0);
													tstUtil.showTst("\u5df2\u662f\u6700\u4e0a\u5c42\u76ee\u5f55");
												}
											}
										}
									}
								}
								
							}
							else if (tuy > fh - bottomh)
							{
								// Bottom bar in selection mode. Delete copies the selection into
								// savedList and opens the confirm dialog, keeping selectedList for
								// the cancel path. Copy and cut move the selection into savedList
								// and show the paste bar. More opens the menu.
								if (showSelected)
								{
									// 多选时底部按钮处理
									if (tux < fw / 4)
									{
										// 删除
										dialogType = 0;
										if (savedList == null)
										{
											savedList = new ArrayList<String>();
										}
										savedList.addAll(selectedList);
										showSelected = false;
									}
									else if (tux < fw / 2)
									{
										paste = 0;
										if (savedList == null)
										{
											savedList = new ArrayList<String>();
										}
										// addAll reports whether anything was added, so the
										// selection is only cleared when it was not empty.
										if (savedList.addAll(selectedList))
											selectedList.clear();
										showSelected = false;
									}
									else if (tux < fw * 3 / 4)
									{
										paste = 1;
										if (savedList == null)
										{
											savedList = new ArrayList<String>();
										}
										if (savedList.addAll(selectedList))
											selectedList.clear();
										showSelected = false;
									}
									else
									{
										dialogType = 5;
									}
								}
								else
								{
									// Paste bar. Pasting needs a real folder, a path starting with
									// "/"; in category views the pending paste is dropped with a
									// toast. The right half drops the queued paths.
									if (paste == 0)
									{
										// 复制 剪切
										if (tux < fw / 2)
										{
											// 复制到当前目录
											if (currentFilePath
													.startsWith("/"))
												doCopyFile();
											else
											{
												paste = -1;
												if (tstUtil == null)
													tstUtil = new TstUtil(
															main, 0);
												tstUtil.showTst("\u8be5\u76ee\u5f55\u4e0d\u5b58\u5728");
											}
										}
										else
										{
											// 清除剪切版列表
											savedList.clear();
											paste = -1;
										}
										
									}
									else if (paste == 1)
									{
										if (tux < fw / 2)
										{
											// 移动到当前目录
											if (currentFilePath
													.startsWith("/"))
												doMoveFile();
											else
											{
												paste = -1;
												if (tstUtil == null)
													tstUtil = new TstUtil(
															main, 0);
												tstUtil.showTst("\u8be5\u76ee\u5f55\u4e0d\u5b58\u5728");
											}
										}
										else
										{
											// 清除剪切版列表
											savedList.clear();
											paste = -1;
										}
									}
									else
									{
										// 底部功能列表
										if (title.startsWith("/"))
										{
											// 搜索按钮
											if (tux < fw / 5)
											{
												main.addEditView(this, 3, null);
											}
											else if (tux < fw * 2 / 5)
											{
												// 刷新按钮
												fileMap.remove(currentFilePath);// 删除缓存文件列表
												updateFileList(currentFilePath);// 刷新列表
											}
											else if (tux < fw * 3 / 5)
											{
												// 全选按钮
												if (list != null
														&& list.size() > 0)
												{
													// Select all appends every shown path to the
													// selection and turns on selection mode; an empty
													// list does nothing.
													if (selectedList == null)
													{
														selectedList = new ArrayList<String>();
													}
													
													for (int ii = 0; ii < list
															.size(); ii++)
													{
														selectedList.add(list.get(ii));
													}
													showSelected = true;
												}
											}
											else if (tux < fw * 4 / 5)
											{
												// 排序按钮
												dialogType = 4;
											}
											else
											{
												// 更多菜单
												dialogType = 5;
											}
										}
										else
										{
											if (tux < fw / 4)
											{
												main.addEditView(this, 3, null);
											}
											else if (tux < fw / 2)
											{
												// 刷新按钮
												fileMap.remove(currentFilePath);// 删除缓存文件列表
												updateFileList(currentFilePath);// 刷新列表
											}
											else if (tux < fw * 3 / 4)
											{
												// 全选按钮
												if (list != null
														&& list.size() > 0)
												{
													if (selectedList == null)
													{
														selectedList = new ArrayList<String>();
													}
													
													for (int ii = 0; ii < list
															.size(); ii++)
													{
														selectedList.add(list.get(ii));
													}
													showSelected = true;
												}
											}
											else
											{
												dialogType = 4;
											}
										}
									}
								}
								
							}
							else
							{
								// 点击文件夹或文件
								if (list == null || list.size() == 0 || loading)
								{
									return;
								}
								
								// The row index in path views uses the lift y less the count
								// strip. Album and other views use the touch-down y, and album
								// items add the column from the lift x.
								int ti;
								if (title.startsWith("/"))
								{
									if (tuy < tabh + 50 * density)
									{
										return;
									}
									
									ti = (int) ((tuy + topy - tabh - 50 * density) / unith);
								}
								else if (title.equals("\u76f8\u518c"))
								{
									upAlbumRow = (int) ((tdy + topy - tabh) / imgunith);
									// 相册中点击
									// 判断是哪一个
									if (tux < fw / 4)
									{
										ti = upAlbumRow * 4 + 0;
									}
									else if (tux < fw / 4 * 2)
									{
										ti = upAlbumRow * 4 + 1;
									}
									else if (tux < fw / 4 * 3)
									{
										ti = upAlbumRow * 4 + 2;
									}
									else
									{
										ti = upAlbumRow * 4 + 3;
									}
									
								}
								else
								{
									ti = (int) ((tdy + topy - tabh) / unith);
								}
								
								if (ti >= 0 && ti < list.size())
								{
									String path = list.get(ti);
									String[] ss = map.get(path);
									// In the album, the bottom quarter of a row, right of about
									// one sixth into the column, toggles the checkbox. With dcimw
									// 265 that is x > 45 in the first column and x > 310 in the
									// second.
									if (title.equals("\u76f8\u518c"))
									{
										// 判断是否在多选按钮上
										if (tuy + topy > tabh + upAlbumRow
												* imgunith + imgunith - imgunith
												/ 4 && tuy + topy < tabh + upAlbumRow
												* imgunith + imgunith
												&& paste == -1)
										{
											if (tux > ti % 4 * dcimw + dcimw
													- dcimw * 5 / 6)
											{
												if (selectedList == null)
												{
													selectedList = new ArrayList<String>();
												}
												if (selectedList
														.contains(path))
												{
													selectedList.remove(path);
												}
												else
												{
													selectedList.add(path);
												}
												if (selectedList.size() > 0)
												{
													showSelected = true;
												}
												else
												{
													showSelected = false;
												}
											}
											
										}
										else
										{
											// Outside selection mode, a folder opens after its
											// scroll offset is saved, images open in the viewer
											// together with the whole list, and other files go to
											// main.viewFile. In selection mode the tap toggles the
											// path.
											if (!showSelected)
											{
												if ("1".equals(ss[3]))
												{
													// 文件夹
													// 保存现在视图滚动位置
													fileYMap.put(
															currentFilePath,
															getScrollY());
													
													updateFileList(path);
												}
												else
												{
													// 文件
													String ext = FileIcon.getExt(path);
													if (FileIcon.isImage(ext))
													{
														main.fileLayout.addVDPView(
																list, path, false);
													}
													else
													{
														// 用手机上的软件打开文件
														main.viewFile(path);
													}
												}
											}
											else
											{
												// 多选时选中项
												if (selectedList
														.contains(path))
												{
													selectedList.remove(path);
												}
												else
												{
													selectedList.add(path);
												}
												if (selectedList.size() > 0)
												{
													showSelected = true;
												}
												else
												{
													showSelected = false;
												}
											}
										}
									}
									else
									{
										// 判断是否在多选按钮上
										if (tux > fw * 5 / 6
												&& paste == -1)
										{
											// In list views the right sixth of the row is the
											// checkbox area: on a 1080-wide view, x > 900 toggles
											// the path. Selection mode then follows whether any
											// path is still checked.
											if (selectedList == null)
											{
												selectedList = new ArrayList<String>();
											}
											if (selectedList.contains(path))
											{
												selectedList.remove(path);
											}
											else
											{
												selectedList.add(path);
											}
											if (selectedList.size() > 0)
											{
												showSelected = true;
											}
											else
											{
												showSelected = false;
											}
										}
										else if (!showSelected)
										{
											if ("1".equals(ss[3]))
											{
												// 文件夹
												// 保存现在视图滚动位置
												fileYMap.put(currentFilePath,
														getScrollY());
												
												updateFileList(path);
											}
											else
											{
												// 文件
												String ext = FileIcon.getExt(path);
												if (FileIcon.isImage(ext))
												{
													main.fileLayout.addVDPView(
															list, path, false);
												}
												else
												{
													// 用手机上的软件打开文件
													main.viewFile(path);
												}
											}
										}
										else
										{
											// 多选时选中项
											if (selectedList.contains(path))
											{
												selectedList.remove(path);
											}
											else
											{
												selectedList.add(path);
											}
											if (selectedList.size() > 0)
											{
												showSelected = true;
											}
											else
											{
												showSelected = false;
											}
										}
									}
								}
							}
							
						}
					}
				}
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e("touchup fv : " + e.toString());
		}
		
	}

	/**
	 * Deletes every queued path on a worker thread and keeps the caches in step. The progress
	 * dialog is posted to the handler, and pInval's post comes later on the same handler, so its
	 * dismiss runs after the show. removeCallbacks only cancels the show if it has not run yet.
	 */
	public void doDelete() {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				showProgress("正在删除……");
			}
		};
		handler.post(runnable);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					for (int ii = 0; ii < savedList.size(); ii++) {
						final String path = savedList.get(ii);
						File file = new File(path);
						// Size and kind are read before deleting, because a deleted path reports
						// size 0 and is no longer a directory.
						long size = getSize(file);
						boolean isdir = file.isDirectory();
						boolean deleted = fileOperates.deleteFile(file);
						if (deleted) {
							list.remove(path);
							map.remove(path);
							fileMap.remove(path);
							fileYMap.remove(path);

							// If the parent folder's cached list has become empty it is dropped,
							// so the next visit rescans the folder.
							String p = path.substring(0,
									path.lastIndexOf("/"));
							List<String> files = fileMap.get(p);
							if (files != null && files.size() == 0) {
								fileMap.remove(p);
								fileYMap.remove(p);
							}
							// Only in path views does the parent's info entry lose one child
							// (never going below 0) and the deleted size.
							if (currentFilePath.startsWith("/")) {
								String[] strs2 = map.get(path.substring(0,
										path.lastIndexOf("/")));// 删除的文件所在目录
								if (strs2 != null) {
									if (Integer.parseInt(strs2[4]) > 0)
										strs2[4] = (Integer.parseInt(strs2[4]) - 1)
												+ "";
									strs2[2] = (Long.parseLong(strs2[2]) - size)
											+ "";
								}
							}

							// The folder and file counters shown in the count strip each drop by
							// one, stopping at 0.
							if (isdir) {
								if (curDirCount > 0)
									curDirCount--;
							} else {
								if (curFileCount > 0)
									curFileCount--;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// pInval re-sorts, recomputes the scroll range and dismisses the progress dialog
				// on the handler's thread.
				pInval();
				handler.removeCallbacks(runnable);
				savedList.clear();
				showSelected = false;
			}
		}).start();

	}

	/**
	 * Moves the queued paths into currentFilePath on a worker thread, skipping paths already in
	 * that folder. When moveFile returns null, the item is copied and the source deleted. Each
	 * moved item is listed and counted; its source folder's cached list and info lose it, the
	 * target's info gains it, and its own info is cached. The loop stops early once canCopy is
	 * cleared.
	 */
	private void doMoveFile() {
		showProgress("正在剪切……");

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					canCopy = true;
					for (int ii = 0; ii < savedList.size() && canCopy; ii++) {
						String path = savedList.get(ii);
						final String p = path.substring(0,
								path.lastIndexOf("/"));
						if (p.equals(currentFilePath))
							continue;
						String newPath = fileOperates.moveFile(path,
								currentFilePath);
						if (newPath == null) {// 移动失败时改用复制后删除
							String newFile = fileOperates
									.copyFile(path, currentFilePath);
							if (newFile != null) {
								boolean deleted = fileOperates.deleteFile(path);// 删除源文件
								if (deleted) {
									map.remove(path);
									fileMap.remove(path);
									fileYMap.remove(path);
								}

								list.add(newFile);

								final File file = new File(newFile);
								if (file.isDirectory())
									curDirCount++;
								else
									curFileCount++;

								// p.substring(0, path.lastIndexOf("/")) is p itself, since p ends
								// at that index, so this looks up the source folder.
								List<String> sfiles = fileMap.get(p.substring(
										0, path.lastIndexOf("/"))); // 原来的目录
								if (sfiles != null)
									sfiles.remove(path);
								String[] strs2 = map.get(p.substring(0,
										path.lastIndexOf("/")));
								if (strs2 != null) {
									strs2[4] = (Integer.parseInt(strs2[4]) - 1)
											+ "";
									strs2[2] = (Long.parseLong(strs2[2]) - getSize(file))
											+ "";
								}
								String[] strs = map.get(currentFilePath);// 移动的文件所在目录
								if (strs != null) {
									strs[4] = (Integer.parseInt(strs[4]) + 1)
											+ "";
									strs[2] = (Long.parseLong(strs[2]) + getSize(file))
											+ "";
								}
								getFileInfo(file);
							}
						} else {
							map.remove(path);
							fileMap.remove(path);
							fileYMap.remove(path);

							list.add(newPath);
							final File file = new File(newPath);
							if (file.isDirectory())
								curDirCount++;
							else
								curFileCount++;

							List<String> files = fileMap.get(p.substring(0,
									path.lastIndexOf("/"))); // 原来的目录
							if (files != null)
								files.remove(path);
							String[] strs2 = map.get(p.substring(0,
									path.lastIndexOf("/")));
							if (strs2 != null) {
								strs2[4] = (Integer.parseInt(strs2[4]) - 1)
										+ "";
								strs2[2] = (Long.parseLong(strs2[2]) - getSize(file))
										+ "";
							}
							String[] strs = map.get(currentFilePath);// 移动的文件所在目录
							if (strs != null) {
								strs[4] = (Integer.parseInt(strs[4]) + 1) + "";
								strs[2] = (Long.parseLong(strs[2]) + getSize(file))
										+ "";
							}
							getFileInfo(file);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				savedList.clear();
				paste = -1;
				pInval();
			}
		}).start();
	}

	/**
	 * Copies every queued path into currentFilePath on a worker thread, including paths already in
	 * that folder. Each copy returned by copyFile is listed, counted, added to the target's info
	 * and cached. A full disk clears canCopy through errorMsg and ends the loop after the current
	 * item.
	 */
	private void doCopyFile() {
		showProgress("正在复制……");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					canCopy = true;
					for (int ii = 0; ii < savedList.size() && canCopy; ii++) {
						String path = savedList.get(ii);
						final String p = path.substring(0,
								path.lastIndexOf("/"));
						String newFile = fileOperates.copyFile(path,
								currentFilePath);
						if (newFile != null) {

							list.add(newFile);
							final File file = new File(newFile);
							getFileInfo(file);
							String[] strs = map.get(currentFilePath);
							if (strs != null) {
								strs[4] = (Integer.parseInt(strs[4]) + 1) + "";
								strs[2] = (Long.parseLong(strs[2]) + getSize(file))
										+ "";
							}
							if (file.isDirectory())
								curDirCount++;
							else
								curFileCount++;
						}
					}
				} catch (Exception e) {
					Logger.e("Fileview doCopyFile run " + e.toString());
				}
				savedList.clear();
				paste = -1;
				pInval();
			}
		}).start();
	}

	/**
	 * isStraight is set before the list loads, because the title bar, the menu and the back
	 * handling all read it.
	 */
	protected void update(String path, boolean isStraight) {
		super.update(path);
		this.isStraight = isStraight;
		updateFileList(path);
	}

	/**
	 * In the normal state, events go to DSView.touch_event. With a dialog or the long-press dialog
	 * up, the view records positions and movement itself instead. Every event is consumed and
	 * followed by a redraw.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A down in the normal state goes to the superclass; in overlay states the down
				// point is stored here for the hit tests.
				if (dialogType == -1 && !longpressed)
					super.touch_event(event);
				else {
					tdx = event.getX();
					tdy = event.getY();
				}
				touchDowned = false;
				// touchDowned starts false for each gesture, and the runnable sets it when it
				// runs.
				handler.postDelayed(runnable, SHORT_PRESS);
				break;
			case MotionEvent.ACTION_MOVE:
				// Outside the normal state, movement is summed into movedx and movedy here.
				if (dialogType == -1 && !longpressed && !loading
						&& !main.fileLayout.editing)
					super.touch_event(event);
				else {
					tmx = event.getX();
					tmy = event.getY();
					movedx += Math.abs(tmx - tlx);
					movedy += Math.abs(tmy - tly);
					tlx = tmx;
					tly = tmy;
				}
				// Once scrolling starts, the pending hit test is cancelled.
				if (bmoved)
					handler.removeCallbacks(runnable);
				touchMove();
				break;
			case MotionEvent.ACTION_UP:
				handler.removeCallbacks(runnable);
				if (dialogType == -1 && !longpressed)
					super.touch_event(event);
				else {
					tux = event.getX();
					tuy = event.getY();
					// In overlay states, a lift more than HZDodo.sill from the down point on
					// either axis counts as a drag.
					if (Math.abs(tux - tdx) > HZDodo.sill
							|| Math.abs(tuy - tdy) > HZDodo.sill) {
						bmoved = true;
					}
				}
				// A tap shorter than SHORT_PRESS never ran touchDown, so it runs now and the
				// pressed state is drawn. touchUp follows 30 ms later, so the press shows briefly.
				if (touchDowned)
					touchUp();
				else {
					touchDown();
					postInvalidate();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							touchUp();
							postInvalidate();
						}
					}, 30L);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// On an error the selection bar and any dialog are dropped, so the view is not left
			// stuck in them.
			showSelected = false;
			dialogType = -1;
			e.printStackTrace();
			Logger.e("fileview ontouch error=" + e.toString());
		}
		postInvalidate();
		return true;
	}

	/**
	 * Back closes one layer per press, in this order: dialog, selection mode, the viewer's delete
	 * hint, the viewer, a search level, a category, a storage root, else the parent folder. At a
	 * storage root it finishes the activity in straight mode with "show_category" off, and goes to
	 * the home view otherwise. Loading is stopped and the current folder's saved offset reset
	 * first. Other keys and exceptions go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				stopLoading();
				fileYMap.put(currentFilePath, 0);
				if (dialogType != -1) {
					// Closing the delete confirmation drops what it queued, as its 取消 does.
					if (dialogType == 0) {
						if (selectedList != null)
							selectedList.clear();
						savedList.clear();
					}
					dialogType = -1;
					postInvalidate();
					return true;
				}
				if (showSelected) {
					showSelected = false;
					selectedList.clear();
					postInvalidate();
					return true;
				}
				if (main.fileLayout.dvp != null
						&& main.fileLayout.dvp.isShown()) {
					if (main.fileLayout.dvp.vdelhint != null
							&& main.fileLayout.dvp.vdelhint.isShown()) {
						main.fileLayout.dvp.removeDelHint();
						return true;
					} else {
						main.fileLayout.removeVDPView();
						return true;
					}
				}
				if (title.startsWith("搜索结果")) {
					if (title.equals("搜索结果")) {
						searched = false;
						updateFileList(currentFilePath);
						return true;
					} else {
						updateFileList(currentFilePath
								+ title.substring("搜索结果".length(),
										title.lastIndexOf("/")));
						return true;
					}
				}

				if (currentFilePath.equals("音乐")
						|| currentFilePath.equals("视频")
						|| currentFilePath.equals("图片")
						|| currentFilePath.equals("安装包")
						|| currentFilePath.equals("压缩包")
						|| currentFilePath.equals("文档")
						|| currentFilePath.equals("相册")) {
					main.change2MainView();
					return true;
				}
				if (currentFilePath.equals(main.sdPath)
						|| currentFilePath.equals(main.internalPath)) {
					if (isStraight && !sp.getBoolean("show_category", false)) {
						main.finish();
						return true;
					}
					main.change2MainView();
					return true;
				}
				updateFileList(currentFilePath.substring(0,
						currentFilePath.lastIndexOf("/")));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Shows dir. It restores the saved scroll offset and sets title, currentFilePath and curr.
     * With a list cached in fileMap, it uses that list and recounts folders and files from disk.
     * Otherwise it shows an empty list with the spinner and loads on a worker thread, which ends
     * in pInval.
     */
    private synchronized void updateFileList(final String dir) {

        if (fileYMap.containsKey(dir)) {
            scrollTo(0, fileYMap.get(dir));
        } else {
            scrollTo(0, 0);
        }
        if (!TextUtils.isEmpty(dir)) {
            // While searched is true, currentFilePath stays the search base. For base "/sd/Music"
            // and dir "/sd/Music/Live", the title becomes "搜索结果/Live" and the list comes from the
            // cache saved under that title.
            if (searched) { // 搜索结果布局调整
                title = "搜索结果" + dir.substring(currentFilePath.length());// 搜索结果下的子路径标题
                list = fileMap.get(title); // 搜索结果实时保存，而滑动位置不保存
            } else {
                currentFilePath = dir;
                title = currentFilePath;
                list = fileMap.get(currentFilePath);
                // **********特殊目录判断(多媒体分类|文件夹)**************
                if (dir.equals("音乐")) {
                    // curr names the category, 0 to 6 in this fixed order (the same index is
                    // passed to main.query), or -1 for a folder.
                    curr = 0;
                } else if (dir.equals("视频")) {
                    curr = 1;
                } else if (dir.equals("图片")) {
                    curr = 2;
                } else if (dir.equals("安装包")) {
                    curr = 3;
                } else if (dir.equals("压缩包")) {
                    curr = 4;
                } else if (dir.equals("文档")) {
                    curr = 5;
                } else if (dir.equals("相册")) {
                    curr = 6;
                } else {
                    curr = -1;
                }
            }
            // With no cached list, a fresh empty list is shown at once. The loader fills that list
            // for folders, and fills list, guarded by curr, for categories.
            if (list == null) { // 从未更新过
                list = new ArrayList<String>();
                // The folder scan fills this list, not whatever list is shown when it runs.
                final List<String> dirList = list;
                startLoading();
                // **********启动更新数据线程**************
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // *********音乐*********
                            if (dir.equals("音乐")) {
                                // Every category runs the same loop. main.query returns rows whose
                                // column 0 is a path, and the row count is stored in main; each
                                // missing, non-regular or duplicate path lowers that count. The
                                // list is cached only when its final size equals the adjusted
                                // count, so a load cut short by navigation is not cached.
                                curr = 0;
                                Cursor cursor = main.query(0, sortIndex);// 音频媒体库
                                if (cursor != null) {
                                    int ii = 0, count = cursor.getCount();
                                    main.musicCount = count;
                                    cursor.moveToFirst();
                                    for (; ii < count; ii++) {
                                        String path = cursor.getString(0);// 路径
                                        File file = new File(path);
                                        if (file.exists() && file.isFile()) {
                                            if (!list.contains(path)) {
                                                // curr changes on every navigation, so once the user
                                                // leaves this category its paths are no longer added
                                                // to whatever list is shown.
                                                if (curr == 0)
                                                    list.add(path);
                                            } else {
                                                main.musicCount--;
                                            }
                                            getFileInfo(file);
                                        } else {
                                            main.musicCount--;
                                        }
                                        cursor.moveToNext();
                                    }
                                    cursor.close();
                                    if (list.size() == main.musicCount)
                                        fileMap.put("音乐", list);
                                }
                                pInval();
                                // *********视频*********
                            } else if (dir.equals("视频")) {
                                curr = 1;
                                // Same loop for videos, with query 1 and main.videoCount.
                                Cursor cursor = main.query(1, sortIndex);// 视频媒体库
                                if (cursor != null) {
                                    int ii = 0, count = cursor.getCount();
                                    main.videoCount = count;
                                    cursor.moveToFirst();
                                    for (; ii < count; ii++) {
                                        String path = cursor.getString(0);
                                        File file = new File(path);
                                        if (file.exists() && file.isFile()) {
                                            if (!list.contains(path)) {
                                                if (curr == 1)
                                                    list.add(path);
                                            } else {
                                                main.videoCount--;
                                            }
                                            getFileInfo(file);
                                        } else {
                                            main.videoCount--;
                                        }
                                        cursor.moveToNext();
                                    }
                                    cursor.close();
                                    if (list.size() == main.videoCount)
                                        fileMap.put("视频", list);
                                }
                                pInval();
                                // *********图片*********
                            } else if (dir.equals("图片")) {
                                curr = 2;
                                Cursor cursor = main.query(2, sortIndex);// 图片媒体库
                                if (cursor != null) {
                                    int ii = 0, count = cursor.getCount();
                                    main.imageCount = count;
                                    cursor.moveToFirst();
                                    for (; ii < count; ii++) {
                                        String path = cursor.getString(0);
                                        File file = new File(path);
                                        if (file.exists() && file.isFile()) {
                                            if (!list.contains(path)) {
                                                if (curr == 2) {
                                                    list.add(path);
                                                }
                                            } else {
                                                main.imageCount--;
                                            }
                                            getFileInfo(file);
                                        } else {
                                            main.imageCount--;
                                        }
                                        cursor.moveToNext();
                                    }
                                    cursor.close();
                                    if (list.size() == main.imageCount)
                                        fileMap.put("图片", list);
                                }
                                pInval();
                                // *********安装包*********
                            } else if (dir.equals("安装包")) {
                                curr = 3;
                                Cursor cursor = main.query(3, sortIndex);// APK媒体库
                                if (cursor != null) {
                                    int ii = 0, count = cursor.getCount();
                                    main.appCount = count;
                                    cursor.moveToFirst();
                                    for (; ii < count; ii++) {
                                        String path = cursor.getString(0);// 路径
                                        File file = new File(path);
                                        if (file.exists() && file.isFile()) {
                                            if (!list.contains(path)) {
                                                if (curr == 3)
                                                    list.add(path);
                                            } else {
                                                main.appCount--;
                                            }
                                            getFileInfo(file);
                                        } else {
                                            main.appCount--;
                                        }
                                        cursor.moveToNext();
                                    }
                                    cursor.close();
                                    if (list.size() == main.appCount)
                                        fileMap.put("安装包", list);
                                }
                                pInval();
                                // *********压缩包*********
                            } else if (dir.equals("压缩包")) {
                                curr = 4;
                                Cursor cursor = main.query(4, sortIndex);// ZIP媒体库
                                if (cursor != null) {
                                    int ii = 0, count = cursor.getCount();
                                    main.zipCount = cursor.getCount();
                                    cursor.moveToFirst();
                                    for (; ii < count; ii++) {
                                        String path = cursor.getString(0);
                                        File file = new File(path);
                                        if (file.exists() && file.isFile()) {
                                            if (!list.contains(path)) {
                                                if (curr == 4)
                                                    list.add(path);
                                            } else {
                                                main.zipCount--;
                                            }
                                            getFileInfo(file);
                                        } else {
                                            main.zipCount--;
                                        }
                                        cursor.moveToNext();
                                    }
                                    cursor.close();
                                    if (list.size() == main.zipCount)
                                        fileMap.put("压缩包", list);
                                }
                                pInval();
                                // *********文档*********
                            } else if (dir.equals("文档")) {
                                curr = 5;
                                Cursor cursor = main.query(5, sortIndex);// 文档媒体库
                                if (cursor != null) {
                                    int ii = 0, count = cursor.getCount();
                                    main.docCount = cursor.getCount();
                                    cursor.moveToFirst();
                                    for (; ii < count; ii++) {
                                        String path = cursor.getString(0);
                                        File file = new File(path);
                                        if (file.exists() && file.isFile()) {
                                            if (!list.contains(path)) {
                                                if (curr == 5)
                                                    list.add(path);
                                            } else {
                                                main.docCount--;
                                            }
                                            getFileInfo(file);
                                        } else {
                                            main.docCount--;
                                        }
                                        cursor.moveToNext();
                                    }
                                    cursor.close();
                                    if (list.size() == main.docCount)
                                        fileMap.put("文档", list);
                                }
                                pInval();
                                // *********相册*********
                            } else if (dir.equals("相册")) {
                                curr = 6;
                                // Same loop for the album, with query 6; its list is drawn as the
                                // four-column grid.
                                Cursor cursor = main.query(6, sortIndex);// 相册媒体库
                                if (cursor != null) {
                                    int ii = 0, count = cursor.getCount();
                                    main.dcimCount = cursor.getCount();
                                    cursor.moveToFirst();
                                    for (; ii < count; ii++) {
                                        String path = cursor.getString(0);
                                        File file = new File(path);
                                        if (file.exists() && file.isFile()) {
                                            if (!list.contains(path)) {
                                                if (curr == 6)
                                                    list.add(path);
                                            } else {
                                                main.dcimCount--;
                                            }
                                            getFileInfo(file);
                                        } else {
                                            main.dcimCount--;
                                        }
                                        cursor.moveToNext();
                                    }
                                    cursor.close();
                                    if (list.size() == main.dcimCount)
                                        fileMap.put("相册", list);
                                }
                                pInval();
                                //*********文件夹*********
                            } else {
                                curr = -1;
                                // For a search sub-folder, the base path plus the subpath rebuilds
                                // dir; otherwise currentFilePath is scanned.
                                if (searched) {
                                    scanFile(currentFilePath
                                            + dir.substring(currentFilePath.length()), dirList);
                                } else {
                                    scanFile(currentFilePath, dirList);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                // With a cached list only the counts are refreshed. files holds every visible
                // entry, folders included, so files minus folders gives the file count.
                File file = new File(dir);
                File[] files = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !pathname.isHidden() || showHidden;
                    }
                });
                File[] dirs = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isDirectory() && (!pathname.isHidden() || showHidden);
                    }
                });
                if (files != null) {
                    if (dirs == null)
                        curDirCount = 0;
                    else
                        curDirCount = dirs.length;
                    curFileCount = files.length - curDirCount;
                } else {
                    curDirCount = 0;
                    curFileCount = 0;
                }
                pInval();
            }
        }
    }

    /**
     * Lists dir with the hidden-file filter into dirList, counting folders and files as it goes,
     * then caches the list under the current title and ends the load with pInval. Entries are only
     * added while curr is -1, that is, while a folder rather than a category is open.
     */
    private void scanFile(final String dir, final List<String> dirList) {
        curDirCount = 0;
        curFileCount = 0;
        File dirFile = new File(dir);
        // If the directory does not exist, nothing is cached and the counts stay at zero; the
        // loading still ends, showing the empty list.
        if (dirFile.exists()) {
            File[] files = dirFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return !pathname.isHidden() || showHidden;
                }
            });
            if (files != null) {
                for (File file : files) {
                    // Another list is shown now (the user opened another folder), so this scan
                    // stops; the shown list's own load or cache ends the loading.
                    if (dirList != list)
                        return;
                    String filePath = file.getAbsolutePath();
                    // /mount/sdcard/.android_secure;/mount/secure/asec，权限不够，不支持访问！
                    if (filePath.contains(".android_secure")) {
                        continue;
                    }
                    if (file.isDirectory()) {
                        curDirCount++;
                    } else {
                        curFileCount++;
                    }
                    if (curr == -1) {
                        dirList.add(filePath);
                        getFileInfo(file);
                    }
                }
            }
            // The list is cached under title as title stands when the scan ends.
            fileMap.put(title, list);
        }
        pInval();
    }

    /**
     * 排序
     */
    private void sortList() {
        // Sorts list in place by sortIndex (0 name, 1 type, 2 oldest first, 3 newest first) and
        // redraws. Any exception is printed, and the list is drawn as it is.
        try {
            switch (sortIndex) {
                case 0:
                    Collections.sort(list, cmpName);
                    break;
                case 1:
                    Collections.sort(list, cmpType);
                    break;
                case 2:
                    Collections.sort(list, cmpDateSeq);
                    break;
                case 3:
                    Collections.sort(list, cmpDateRev);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        postInvalidate();
    }

    /**
     * 加载动画
     */
    private void startLoading() {
        // Sets loading, centres the spinner through rotateMatrix and turns it 30° about the view
        // centre every 100 ms, a full turn every 1.2 s. The timer is created once and kept.
        loading = true;
        if (rotateMatrix == null) {
            rotateMatrix = new Matrix();
        }
        rotateMatrix.setTranslate((fw - loadingBmp2.getWidth()) / 2,
                (fh - loadingBmp2.getHeight()) / 2);
        if (timer == null) {
            timer = new Timer();
        }
        // A load started while another still runs replaces its task, so that task stops here.
        if (task != null)
            task.cancel();
        task = new TimerTask() {
            @Override
            public void run() {
                rotateMatrix.postRotate(30, fw / 2, fh / 2);
                postInvalidate();
            }
        };
        timer.schedule(task, 0, 100);
    }

    /**
     * 停止加载动画
     */
    private void stopLoading() {
        // Clears loading and cancels the task. The timer stays for the next load and is only
        // cancelled in destroy.
        loading = false;
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * One indeterminate, non-cancelable dialog is created on first use and reused with each new
     * message; pInval or the search thread dismisses it.
     */
    private void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(main);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Runs a search on a worker thread. In path views, searchFile walks currentFilePath
     * recursively and matches names ignoring case; in other views, the shown list is filtered by
     * file name, case-sensitively. Hits become a new list cached under "搜索结果" with searched set.
     * No hits, or a missing folder, give a toast and leave the view as it was.
     */
    private void doSearch(final String text) {
        if (TextUtils.isEmpty(text)) {
            if (tstUtil == null)
                tstUtil = new TstUtil(main, 0);
            tstUtil.showTst("关键词为空！");
        } else {
            try {
                showProgress("开始搜索……");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (searchList == null)
                                searchList = new ArrayList<String>();
                            else
                                searchList.clear();
                            if (currentFilePath.startsWith("/")) {// 文件系统路径
                                if (searchFile(currentFilePath, text)) {
                                    if (searchList.size() > 0) {
                                        searched = true;
                                        title = "搜索结果";
                                        list = new ArrayList<String>();
                                        list.addAll(searchList);
                                        fileMap.put(title, list);
                                        pInval();
                                        scrollTo(0, 0);
                                    } else {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (tstUtil == null)
                                                    tstUtil = new TstUtil(main, 0);
                                                tstUtil.showTst("没有找到匹配的文件");
                                            }
                                        });
                                    }
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (tstUtil == null)
                                                tstUtil = new TstUtil(main, 0);
                                            tstUtil.showTst("该目录不存在！");
                                        }
                                    });
                                }
                            } else { // 内置（多媒体）数据
                                for (int ii = 0; ii < list.size(); ii++) {
                                    String path = list.get(ii);
                                    String fileName = path
                                            .substring(path.lastIndexOf(("/")) + 1);
                                    if (fileName.contains(text)) {
                                        searchList.add(path);
                                    }
                                }
                                if (searchList.size() > 0) {
                                    searched = true;
                                    title = "搜索结果";
                                    list = new ArrayList<String>();
                                    list.addAll(searchList);
                                    fileMap.put(title, list);
                                    pInval();
                                    scrollTo(0, 0);
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (tstUtil == null)
                                                tstUtil = new TstUtil(main, 0);
                                            tstUtil.showTst("没有找到匹配的文件");
                                        }
                                    });
                                }
                            }
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        }
    }

    /**
     * Returns false only when filePath is missing, or is hidden while hidden files are off; the
     * results of the recursive calls are ignored. Each folder visited sends its path as progress
     * text. Children are matched whether hidden or not, but hidden sub-folders are only entered
     * when showHidden is on, because the check runs at the start of each call. Each hit is cached
     * with getFileInfo so it can be drawn.
     */
    private boolean searchFile(String filePath, String key) {
        boolean result = false;
        File file = new File(filePath);
        if (file.exists() && (!file.isHidden() || showHidden)) {
            Message msg = Message.obtain();
            msg.what = SHOW_PROGRESS;
            msg.obj = "正在搜索……" + filePath;
            handler.sendMessage(msg);
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    for (File fileChild : listFiles) {
                        String path = fileChild.getAbsolutePath();
                        String name = path.substring(path.lastIndexOf("/") + 1);
                        if (name.toLowerCase().contains(key.toLowerCase())) {
                            searchList.add(path);
                            getFileInfo(fileChild);
                        }
                        if (fileChild.isDirectory()) {
                            searchFile(path, key);
                        }
                    }
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Handles the view's own messages and always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    if (progressDialog != null)
                        progressDialog.setMessage((String) msg.obj);
                    break;
                case SHORT_PRESS:// 触屏事件(短按)
                    touchDowned = true;
                    touchDown();
                    postInvalidate();
                    break;
                // A long press: longpressed and touched make the next lift only clear touched, tdi
                // is dropped so the row loses its highlight, and main opens the long-press dialog
                // for the row's path.
                case LONG_PRESS: // 触屏事件(长按)
                    longpressed = true;
                    touched = true;
                    tdi = -1;
                    main.addLPDialog(this, (String) msg.obj, false);
                    postInvalidate(); // 更新视图
                    break;
                // After a drag, polls the scroll offset every 100 ms until two reads match, then
                // clears bmoved and redraws. bmoved is passed to the thumbnail lookups.
                case VIEW_MOVING:// 判断界面滑动过程(0.1s)
                    int y = getScrollY();
                    if (lastY == y) { // 滑动停止，准备刷新文件名
                        bmoved = false;
                        postInvalidate();
                        System.out.println("滑动停止，刷新……");
                        handler.removeMessages(VIEW_MOVING);
                    } else { // 更新上一次位置
                        lastY = y;
                        handler.sendEmptyMessageDelayed(VIEW_MOVING, 100);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    void destroy() {
        // Releases the thumbnail loader and the loading timer once. Later calls do nothing
        // because the fields are nulled.
        if (thumbImg != null) {
            thumbImg.destroy();
            thumbImg = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Opens the path through main.viewDialog, then closes the long-press dialog and clears
     * longpressed so touches are read normally again.
     */
    @Override
    public void lp_open(String filePath) {
        main.viewDialog(filePath);
        longpressed = false;
        main.removeLPDialog();
        postInvalidate();// 更新视图
    }

    /**
     * Appends one path to savedList, keeping any already queued, shows the paste bar in copy mode
     * and closes the long-press dialog.
     */
    @Override
    public void lp_copy(String filePath) { // 暂存数据
        paste = 0;
        if (savedList == null)
            savedList = new ArrayList<String>();
        savedList.add(filePath);
        longpressed = false;
        main.removeLPDialog();
        postInvalidate();// 更新视图
    }

    /**
     * As lp_copy, but in move mode (paste 1).
     */
    @Override
    public void lp_move(String filePath) {
        paste = 1;
        if (savedList == null)
            savedList = new ArrayList<String>();
        savedList.add(filePath);
        longpressed = false;
        main.removeLPDialog();
        postInvalidate();// 更新视图
    }

	// --------------------------文件长按----------------------------
	@Override
	public void lp_rename(String path) {
		// Opens the edit view with type 0, the rename case of ok, for this path, and closes the
		// long-press dialog.
		main.addEditView(this, 0, path);
		longpressed = false;
		main.removeLPDialog();
		this.postInvalidate();
	}

	/**
	 * Queues the path and opens the delete confirmation; nothing is deleted until its confirm
	 * button is tapped.
	 */
	@Override
	public void lp_delete(String path) {
		if (savedList == null)
			savedList = new ArrayList<String>();

		savedList.add(path);
		dialogType = 0;
		longpressed = false;
		main.removeLPDialog();
		this.postInvalidate();
	}

	/**
	 * Sets the long-press state from outside the view and redraws.
	 */
	public void longPress(boolean l) {
		longpressed = l;
		this.postInvalidate();
	}

	/**
	 * A null path gives null; otherwise this is the same as the File overload.
	 */
	private synchronized String[] getFileInfo(String path) {
		String[] ss;
		if (path == null) {
			ss = null;
		} else {
			File file = new File(path);
			ss = getFileInfo(file);
		}
		return ss;
	}

	// Caches and returns: 0 name, 1 extension, 2 size, 3 directory flag,
	// 4 child count (directories only), 5 modified millis, 6 formatted date, 7 formatted size
	private synchronized String[] getFileInfo(File file) {
		String[] fileInfo;
		// A missing file returns null and leaves map unchanged. The array is stored in map before
		// it is filled. The extension is the text after the last dot: "a.tar.gz" gives "gz",
		// ".nomedia" gives "nomedia" and "README" gives "". Field 4 stays null for files.
		if (!file.exists()) {
			fileInfo = null;
		} else {
			String path = file.getAbsolutePath();
			fileInfo = new String[8];
			map.put(path, fileInfo);
			fileInfo[0] = file.getName();
			int index = fileInfo[0].lastIndexOf(".");
			if (index == -1) {
				fileInfo[1] = "";
			} else {
				fileInfo[1] = fileInfo[0].substring(index + 1);
			}
			boolean isDir = file.isDirectory();
			fileInfo[3] = isDir ? "1" : "0";
			fileInfo[5] = String.valueOf(file.lastModified());
			fileInfo[6] = dateFormat.format(file.lastModified());
			fileInfo[2] = String.valueOf(file.length());
			fileInfo[7] = Util.convertStorage(file.length());
			if (isDir) {
				fileInfo[4] = String.valueOf(Util.getDirCount(file, showHidden));
			}
		}
		return fileInfo;
	}

	/**
	 * Total bytes: the entry's own length plus every file below it, recursing into sub-folders. A
	 * folder holding files of 100 and 200 bytes gives its own length plus 300. A missing path
	 * gives 0, and an unreadable folder gives only its own length.
	 */
	private long getSize(File dir) {
		long size;
		if (!dir.exists()) {
			size = 0L;
		} else {
			size = dir.length();
			if (dir.isDirectory()) {
				File[] listFiles = dir.listFiles();
				if (listFiles != null) {
					for (File child : listFiles) {
						if (child.isDirectory()) {
							size += getSize(child);
						} else {
							size += child.length();
						}
					}
				}
			}
		}
		return size;
	}

	/**
	 * Stops the spinner. Then, on the handler's thread, it re-sorts, recomputes totalh, clamps the
	 * scroll position, clears the selection, dismisses the progress dialog and redraws. Every load
	 * and file operation ends here.
	 */
	private void pInval() {
		stopLoading();
		handler.post(new Runnable() {

			@Override
			public void run() {
				sortList();
				if (title.startsWith("/")) {
					tth = (int) (tabh + density * 50);
					// Content height is the rows plus the bars plus the 50dp strip. With 20 rows,
					// unith 369, tabh 150, bottomh 180 and density 3 that is 7380 + 150 + 180 +
					// 150 = 7860.
					totalh = (int) (list.size() * unith + tabh + bottomh + density * 50);
				} else {
					tth = (int) tabh;
					if (title.equals("相册")) {
						// Album rows round up: 9 items give (8 / 4) + 1 = 3 rows. An empty list
						// still counts as one row, since -1 / 4 is 0 in Java.
						totalh = (int) ((((list.size() - 1) / 4) + 1) * imgunith + tabh + bottomh);
					} else {
						totalh = (int) (list.size() * unith + tabh + bottomh);
					}
				}

				// Content taller than the view but scrolled past its end is pulled back to totalh
				// - fh; content that fits goes to the top.
				if ((topy + fh) > totalh && (fh < totalh)) {
					FileView.this.scrollTo(0, totalh - fh);
				} else if (fh >= totalh) {
					FileView.this.scrollTo(0, 0);
				}

				if (selectedList != null)
					selectedList.clear();

				if (progressDialog != null)
					progressDialog.dismiss();

				FileView.this.postInvalidate();
			}
		});
	}

	/**
	 * Result of the edit view: type 0 rename, 1 new file, 2 new folder, 3 search text. Selection
	 * mode ends first, and an empty name only shows a toast.
	 */
	@Override
	public void ok(int type, String oldName, String newName) {
		showSelected = false;

		if (selectedList != null)
			selectedList.clear();

		if (TextUtils.isEmpty(newName)) {
			if (tstUtil == null)
				tstUtil = new TstUtil(main, Toast.LENGTH_SHORT);

			tstUtil.showTst("名称不能为空");
		} else {
			if (type == 0) {
				String newFilePath;
				// The new name stays in the old parent folder, and an unchanged path counts as a
				// failure. The old entry is removed from list and map. The new one is listed and
				// sorted unless it starts with "." while hidden files are off.
				String preName = oldName.substring(0, oldName.lastIndexOf("/"));

				newFilePath = preName + "/" + newName;

				if (!oldName.equals(newFilePath) && fileOperates.renameFile(oldName, newFilePath)) {
					list.remove(oldName);
					map.remove(oldName);

					if (newName.startsWith(".") && !showHidden)
						;
					else {
						list.add(newFilePath);
						getFileInfo(newFilePath);
						sortList();
					}

					if (tstUtil == null)
						tstUtil = new TstUtil(main, Toast.LENGTH_SHORT);

					tstUtil.showTst("重命名成功");
				} else {
					if (tstUtil == null)
						tstUtil = new TstUtil(main, Toast.LENGTH_SHORT);

					tstUtil.showTst("重命名失败");
				}
			} else if (type == 1) {
				// A new file or folder is created in currentFilePath. It is listed and counted
				// unless it is hidden while hidden files are off, and pInval then re-sorts. The
				// folder case returns early because pInval already redraws.
				File f = fileOperates.CreateFile(currentFilePath, newName);
				if (f != null) {
					if (f.isHidden() && !showHidden)
						;
					else {
						String p = f.getAbsolutePath();
						list.add(p);
						curFileCount++;
						getFileInfo(f);
					}

					if (tstUtil == null)
						tstUtil = new TstUtil(main, Toast.LENGTH_SHORT);

					tstUtil.showTst("文件创建成功");
				} else {
					if (tstUtil == null)
						tstUtil = new TstUtil(main, Toast.LENGTH_SHORT);

					tstUtil.showTst("文件创建失败");
				}

				pInval();
			} else if (type == 2) {
				File d = fileOperates.CreateFolder(currentFilePath, newName);
				if (d != null) {
					if (d.isHidden() && !showHidden)
						;
					else {
						String p = d.getAbsolutePath();
						curDirCount++;
						list.add(p);
						getFileInfo(d);
					}

					if (tstUtil == null)
						tstUtil = new TstUtil(main, Toast.LENGTH_SHORT);

					tstUtil.showTst("文件夹创建成功");
				} else {
					if (tstUtil == null)
						tstUtil = new TstUtil(main, Toast.LENGTH_SHORT);

					tstUtil.showTst("文件夹创建失败");
				}

				pInval();
				return;
			} else if (type == 3) {
				// The search text is handed to doSearch.
				doSearch(newName);
			}

			postInvalidate();
		}
	}

	/**
	 * Drops the cached lists of all seven categories, so each reloads from the media library on
	 * its next visit.
	 */
	public void categoryClear() {
		if (fileMap != null) {
			fileMap.remove("音乐");
			fileMap.remove("视频");
			fileMap.remove("图片");
			fileMap.remove("安装包");
			fileMap.remove("压缩包");
			fileMap.remove("文档");
			fileMap.remove("相册");
		}
	}

	/**
	 * type 0 to 5 drops the cached category list; images also drop the album list. In category
	 * views, op 0 then removes filePath from its folder's cached list, if it is there, and lowers
	 * that folder's child count. Other ops only drop the caches.
	 */
	public void refreshMedia(int type, String filePath, int op) {
		if (type == 0) {
			fileMap.remove("音乐");
		} else if (type == 1) {
			fileMap.remove("视频");
		} else if (type == 2) {
			fileMap.remove("图片");
			fileMap.remove("相册");
		} else if (type == 3) {
			fileMap.remove("安装包");
		} else if (type == 4) {
			fileMap.remove("压缩包");
		} else if (type == 5) {
			fileMap.remove("文档");
		}

		if (currentFilePath.startsWith("/") || searched)
			return;

		String preName = filePath.substring(0, filePath.lastIndexOf("/"));
		if (op == 0) {
			List<String> lst = fileMap.get(preName);
			if (lst == null || !lst.remove(filePath))
				return;

			String[] info = map.get(preName);
			if (info != null)
				info[4] = String.valueOf(Integer.parseInt(info[4]) - 1);

			postInvalidate();
		}
	}

	/**
	 * Rescans the current folder or category by dropping its cache first.
	 */
	public void mounted() {
		fileMap.remove(currentFilePath);
		updateFileList(currentFilePath);
	}

	/**
	 * Sets the hidden-file filter and clears every cached list and scroll offset, so the next
	 * updateFileList reloads with the new filter. The shown list itself is not reloaded here.
	 */
	public void postView(boolean b) {
		showHidden = b;
		fileMap.clear();
		fileYMap.clear();
		postInvalidate();
	}

	@Override
	public void errorMsg(String error) {
		// Matches the error text by substring. Out of space (ENOSPC) also clears canCopy so copy
		// and move loops stop. A quota error (EDQUOT) only shows the same toast, and "file exists"
		// shows its own. Toasts are posted to the handler's thread; other messages are ignored.
		if (error.contains("write failed: ENOSPC")) {
			canCopy = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (tstUtil == null)
						tstUtil = new TstUtil(main, Toast.LENGTH_SHORT);

					tstUtil.showTst("写入错误：空间不足");

					handler.removeCallbacks(this);
				}
			});
		} else if (error.contains("write failed: EDQUOT")) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (tstUtil == null)
						tstUtil = new TstUtil(main, Toast.LENGTH_SHORT);

					tstUtil.showTst("写入错误：空间不足");

					handler.removeCallbacks(this);
				}
			});
		} else if (error.contains("file exists")) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (tstUtil == null)
						tstUtil = new TstUtil(main, Toast.LENGTH_SHORT);

					tstUtil.showTst("文件已经存在");

					handler.removeCallbacks(this);
				}
			});
		}
	}

	/**
	 * Only files are reported to main, with op 0 for a removal here and op 1 for an addition in
	 * addFile.
	 */
	@Override
	public void removeFile(String path, boolean isDir) {
		if (!isDir) {
			main.refreshMedia(path, 0);
		}
	}

	@Override
	public void addFile(String path, boolean isDir) {
		if (!isDir)
			main.refreshMedia(path, 1);
	}

	/**
	 * Posted to the handler, so the toast runs on the handler's thread whichever thread reports
	 * it.
	 */
	@Override
	public void fileExist() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (tstUtil == null)
					tstUtil = new TstUtil(main, Toast.LENGTH_SHORT);

				tstUtil.showTst("文件已经存在");
			}
		});
	}

	/**
	 * Names the path that could not be deleted in a toast posted to the handler's thread.
	 */
	@Override
	public void delFail(File f) {
		final String path = f.getAbsolutePath();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (tstUtil == null)
					tstUtil = new TstUtil(main, Toast.LENGTH_SHORT);

				tstUtil.showTst(path + "无权限删除！");
			}
		});

	}

	/**
	 * Only path views outside a search have the menu. A second call closes whatever dialog is
	 * open.
	 */
	public void showMoreDialog() {
		if (!currentFilePath.startsWith("/") || "搜索结果".equals(title))
			return;

		if (dialogType != -1) {
			// Closing the delete confirmation drops what it queued, as its 取消 does.
			if (dialogType == 0) {
				if (selectedList != null)
					selectedList.clear();
				savedList.clear();
			}
			dialogType = -1;
		} else
			dialogType = 5;

		postInvalidate();
	}

	/**
	 * Sends the file URI with ACTION_SEND: images as "image/jpeg", and everything else, folders
	 * included, as "file/plain". The extension is taken from after the last dot of the whole path.
	 * NEW_TASK is set on the intent, and failures are only logged.
	 */
	@Override
	public void lp_share(String path) {
		try {
			Intent it = new Intent(Intent.ACTION_SEND);
			it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));

			File f = new File(path);
			String fileName = path;
			String ext = "";
			int dotIndex = fileName.lastIndexOf(".");
			if (dotIndex == -1) {
				ext = "";
			} else {
				ext = fileName.substring(dotIndex + 1);
			}

			if (!f.isDirectory()) {
				if (FileIcon.isImage(ext)) {
					it.setType("image/jpeg");
				} else if (FileIcon.isApk(ext)) {
					it.setType("file/plain");
				} else if (FileIcon.isVideo(ext)) {
					it.setType("file/plain");
				} else {
					it.setType("file/plain");
				}
			} else {
				it.setType("file/plain");
			}

			it.putExtra(Intent.EXTRA_SUBJECT, "分享");
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			main.startActivity(it);
		} catch (Exception e) {
			Logger.e("Fileview lp_share " + e.toString());
		}
	}
}
