package com.lantatix.filemanager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.View;

import hz.dodo.DSView;
import hz.dodo.ImgMng;
import hz.dodo.PaintUtil;
import hz.dodo.TstUtil;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class FileView extends DSView implements Handler.Callback, DialogView.FileCallback,
		EditView.OnCustomClickListener, FileOperates.FileListener{
	/**
	 * Names are ordered by the collation rules of the China locale.
	 */
	final Collator collator = Collator.getInstance(Locale.CHINA);
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static final int LONG_PRESS = 800, SHORT_PRESS = 180, VIEW_MOVING = 1;
	private static final String SECURE_FILE = ".android_secure";
	private static final int SHOW_PROGRESS = 0, moduleSize = 25;
	
	public List<String> savedList;
	public String title;
	private String currentFilePath;
	private List<String> list, parents, searchList, selectedList;
	private Comparator<String> cmpName, cmpType, cmpDateSeq, cmpDateRev;
	private HashMap<String, List<String>> fileMap;
	private HashMap<String, String[]> map;
	private HashMap<String, Integer> fileYMap;
	private float dy, tabh, bottomh, unith, margin, dialogBtnh, dw, dh, rd;
	private int curr = -1, lastY, sortIndex, fw, fh, dx;
	private int curDirCount, curFileCount, dcimmargin, dcimw, tempI, tempII, iconw, dialogType, paste, tdi;
	private boolean longpressed, showHidden, touchDowned, touched, showSelected, isStraight, loading, canCopy, searched;
	private ProgressDialog progressDialog;
	private Handler handler;
	private SharedPreferences sp;
	ThumbImg.Callback callback;
	private ThumbImg thumbImg;
	private TimerTask task;
	private Timer timer;
	@SuppressWarnings("unused")
	private TstUtil tstUtil;

	Rect rect;
	private Matrix rotateMatrix;
	private Bitmap changebm;

	private float imgunith, imgunitw, density;
	private Paint paint;
	private RectF dialogRF;
	private SparseArray<float[]> array;
	private Bitmap loadingBmp1, loadingBmp2, dirBmp, select_s, select_n, 
	backBmp, pullBmp, dot_s, dot_n, searchBmp, refreshBmp, allselBmp,
	sortBmp, moreBmp, copyBmp, moveBmp, pasteBmp, delBmp, cancelBmp;
	private ShapeDrawable sdTop, sdBottom, sdLeft, sdRight;
	private ImgMng imgMng;
	private MainActivity main;
	
	Runnable runnable = new Runnable() {
		public void run() {
			// touchDowned is set before touchDown() so that call already sees the press.
			// postInvalidate lets the redraw be requested from any thread.
			touchDowned = true;
			touchDown();
			postInvalidate();
		}
	};
	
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
		// Scaled from a 1845-pixel-high layout with integer math, so fh=1280 gives 230400/1845 =
		// 124.
		bottomh = fh*180/1845;
		unith = 123*density;
		margin = 30*density;
		dialogBtnh = fh*140/1845;
		tth = (int) (tabh + 50*density);
		dw = 610*density;
		dh = fh*560/1845;
		dcimmargin = fw*6/1080;
		// Four columns with three gaps. For fw=1080, dcimmargin is 6 and dcimw is (1080-18)/4 =
		// 265, truncated.
		dcimw = (fw-dcimmargin*3)/4;
		this.callback = callback;
		rect = new Rect();
		// This is integer division, so fh=1283 gives 256.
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

		dialogType = -1;
		paste = -1;
		tdi = -1;
		//圆角
		rd = 16* density;
		// RoundRectShape takes radius pairs for top-left, top-right, bottom-right and bottom-left.
		// So sdTop rounds the top corners, sdBottom the bottom ones, sdLeft only bottom-left and
		// sdRight only bottom-right.
		sdTop = new ShapeDrawable(new RoundRectShape(new float[] { rd, rd, rd, rd, 0, 0, 0, 0 }, null,
				null));
		sdBottom = new ShapeDrawable(new RoundRectShape(new float[] { 0, 0, 0, 0, rd, rd, rd, rd },
				null, null));
		sdLeft = new ShapeDrawable(new RoundRectShape(new float[] { 0, 0, 0, 0, 0, 0, rd, rd }, null, null));
		sdRight = new ShapeDrawable(new RoundRectShape(new float[] { 0, 0, 0, 0, rd, rd, 0, 0 }, null, null));

		cmpName = new Comparator<String>() {// 自定义的排序逻辑
			public int compare(String lpath, String rpath) {
				// Every compared path needs an entry in map with a non-empty name in field 0, or
				// the lookup or charAt(0) throws. A field 3 of "1" marks a folder, and folders
				// sort before files.
				String[] lfile = map.get(lpath), rfile = map.get(rpath);
				// Within one kind, names starting with Chinese and names that don't are kept
				// apart, with the non-Chinese ones first. Inside each group the collator decides.
				if (lfile[3].equals(rfile[3])) {//有相同的类型的大小写混合
					boolean ch, ch1 = Util.isChinese(lfile[0].charAt(0));
					if (ch1 == (ch=Util.isChinese(rfile[0].charAt(0)))) {
						return (collator.compare(lfile[0], rfile[0]) <= 0 ? -1 : 1);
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
			public int compare(String lpath, String rpath) {
				// Folders come first, ordered as in cmpName. Files are grouped by field 1 ignoring
				// case, then ordered by name ignoring case.
				String[] lfile = map.get(lpath), rfile = map.get(rpath);
					if ("1".equals(lfile[3])) {
						if("1".equals(rfile[3])){
							boolean ch, ch1 =Util.isChinese(lfile[0].charAt(0));
							return (ch1 == (ch=Util.isChinese(rfile[0].charAt(0))) ?
									collator.compare(lfile[0], rfile[0]) <= 0 ? -1 : 1 : !ch1 ? -1 : 1);
						}else{
							return -1;
						}
					} else {
						if ("1".equals(rfile[3])) {
							return 1;
						} else {//ext
							if (lfile[1].equals(rfile[1])) {//后面的ext
								return (lfile[0].compareToIgnoreCase(rfile[0])) <= 0 ? -1
										: 1;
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
				// Field 5 is compared as plain text, so its format alone decides the order.
				int cmp = lfile[5].compareTo(rfile[5]);
				return cmp > 0 ? 1 : -1;
			}
		};

		cmpDateRev = new Comparator<String>() {// 从晚到早
			public int compare(String lpath, String rpath) {
				String[] lfile = map.get(lpath), rfile = map.get(rpath);
				int cmp = rfile[5].compareTo(lfile[5]);
				return cmp > 0 ? 1 : -1;
			}
		};
		
		sp = PreferenceManager.getDefaultSharedPreferences(main);
		// The sort choice and the hidden-file flag are read from the default preferences. 0 and
		// false apply when nothing is stored yet.
		sortIndex = sp.getInt("file_sort", 0);
		showHidden = sp.getBoolean("show_dot", false);
		map = new HashMap<String, String[]>();
		fileMap = new HashMap<String, List<String>>();
		fileYMap = new HashMap<String, Integer>();
		// This depends on dirBmp, which is loaded above.
		iconw = dirBmp.getWidth();
		fileOperates = FileOperates.getInstance();
		fileOperates.setFileListener(this);
		
		// setLayerType exists only from API 11, hence the version check.
		if(Build.VERSION.SDK_INT>=11) setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	private FileOperates fileOperates;
}
