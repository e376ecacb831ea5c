/*
 * Shows a file's long-press dialog as one custom-drawn card with two modes: a menu of actions, or
 * a details sheet for that file. update() picks the mode and fills either the menu rows or the
 * details text, and sets the card height, which the owner reads through getViewHeight(). In menu
 * mode, touchUp() turns the tapped row into an action code and passes the path to FileCallback,
 * except "详情", which switches the same card to details. For a folder, a background task adds up
 * file sizes and sends running totals through the Handler, and handleMessage() rewrites the size
 * line.
 */
package com.lantatix.filemanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import hz.dodo.DSView;
import hz.dodo.HZDodo;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 对话框弹出页
 */

public class DialogView extends DSView implements Handler.Callback, ThumbImg.Callback
{
	private List<String>	list;
	private String			filePath;
	/**
	 * Maps each menu label to a fixed action code, so touchUp() stays correct even though "打开方式"
	 * is left out for folders and shifts the row positions.
	 */
	private HashMap<String, Integer>	map;
	/**
	 * Seven details lines: index 0 is the file name shown as the title, and 1 to 6 are location,
	 * size, time, readable, writable and hidden.
	 */
	private String[]		descripts;
	private MainActivity	main;
	private float			iconw;
	private ShapeDrawable	sdTop;
	private ShapeDrawable	sdBottom;
	private float			rd;
	private Handler handler;
	private boolean			showDes;
	
	/**
	 * Running y position used while drawing, rebuilt from topy on each draw.
	 */
	private float			dy;
	/**
	 * tdi is the highlighted menu row, with -1 meaning none; di is the draw loop index, kept as a
	 * field.
	 */
	private int				fw, fh, di, tdi;
	private float titleh;
	private float			unith, unith2, margin;
	/**
	 * Holds only the bounds of the row pressed last, as {left, top, right, bottom}.
	 */
	private SparseArray<float[]>	array;
	private Bitmap					icon;
	private Paint					paint;
	private AsyncTask<String, Object, Object>	task;
	private ImgMng imgMng;
	private ThumbImg thumbImg;
	FileCallback		callback;
	
	public DialogView(MainActivity main, int fw, int fh, FileCallback callback)
	{
		super(main, fw, fh);
		
		this.main = main;
		this.fw = fw;
		this.fh = fh;
		
		// All sizes scale with screen density; at density 2 a menu row (unith) is 200 px and a
		// details row (unith2) is 176 px.
		unith = 100.0F * main.density;
		unith2 = 88.0F * main.density;
		margin = 30.0F * main.density;
		iconw = 60.0F * main.density;
		this.callback = callback;		
		rd = 16.0F * main.density;
	
		// The first four radii round the top-left and top-right corners, so a highlight on the
		// first row follows the card's rounded top; sdBottom does the same for the last row.
		sdTop = new ShapeDrawable(
				new RoundRectShape(new float[]{rd, rd, rd, rd, 0, 0, 0, 0}, null, null));
		sdBottom = new ShapeDrawable(
				new RoundRectShape(new float[]{0, 0, 0, 0, rd, rd, rd, rd}, null, null));
		
		handler = new Handler(this);
		paint = PaintUtil.paint;
		imgMng = ImgMng.getInstance(main);
		thumbImg = ThumbImg.getInstance(main);
		tdi = -1;
		requestLayout();
	}
	
	@Override
	protected void onDraw(Canvas c)
	{
		c.setDrawFilter(PaintUtil.pfd);
		// The white card is drawn with the same radius rd, which is why the top and bottom row
		// highlights need rounded shapes.
		rectf.set(0, topy, fw, (topy + fh));
		paint.setColor(Color.WHITE);
		c.drawRoundRect(rectf, rd, rd, paint);
		
		String[] lines;
		
		if (showDes)
		{
			if (descripts != null)
			{
				paint.setTextSize(PaintUtil.fontS_2);
				paint.setColor(DR.color_v_red);
				
				//title
				dy = topy;	
				
				paint.setColor(DR.color_v_red);
				// The title wraps in the width left after both margins, the icon and the gap
				// between icon and text; the icon is then centred vertically in the title band
				// however many lines it takes.
				lines = main.getDesArray(descripts[0], paint, fw - margin * 3 - iconw, false);
				if (lines.length > 1)
				{
					dy += margin;
					for (int ii = 0; ii < lines.length; ii++)
					{
						dy += PaintUtil.fontS_2;
						c.drawText(lines[ii], margin * 2 + iconw, dy, paint);
					}
					dy += margin;
					rectf.set(margin, topy + (dy - topy) / 2 - iconw / 2, margin + iconw, topy + (dy - topy) / 2 + iconw / 2);
					c.drawBitmap(icon, null, rectf, null);
				}
				else 
				{
					c.drawText(lines[0], margin * 2 + iconw,
							topy + titleh / 2 + PaintUtil.fontHH_2, paint);
					dy += titleh;
					rectf.set(margin, topy + (dy  - topy) / 2 - iconw / 2, margin + iconw, topy + (dy  - topy) / 2 + iconw / 2);
					c.drawBitmap(icon, null, rectf, null);
				}
				paint.setColor(DR.color_line_gray);
				c.drawLine(0, dy, fw, dy, paint);
				
				paint.setTextSize(PaintUtil.fontS_3);
				
				for (di = 1; di < 7; di++)
				{
					paint.setColor(DR.color_text_ms_black);
					lines = main.getDesArray(descripts[di], paint, fw - margin * 2, false);
					
					if (lines.length > 1)
					{
						lines = main.getDesArray(descripts[di], paint, fw - margin * 2 - paint.measureText("位置："), false);
						dy += PaintUtil.fontS_3;
						for (int ii = 0; ii < lines.length; ii++)
						{
							dy += PaintUtil.fontS_3;
							if (ii == 0) c.drawText(lines[0], margin, dy, paint);
							else c.drawText(lines[ii], margin + paint.measureText("位置："), dy, paint);
						}
						dy += PaintUtil.fontS_3;
					}
					else 
					{
						dy += unith2;
						c.drawText(lines[0], margin, dy - unith2 / 2 + PaintUtil.fontHH_3, paint);
					}
					paint.setColor(DR.color_line_gray);
					c.drawLine(0, dy, fw, dy, paint);
				}
			}
		}
		else 
		{
			if (list != null)
			{
				paint.setTextSize(PaintUtil.fontS_3);
				dy = topy;
				// dy moves down one unith per row before drawing, so each row's text and divider
				// use its bottom edge; no divider is drawn under the last row, because the card
				// edge ends it.
				for (di = 0; di < list.size(); di++)
				{
					dy += unith;
					//touch effect
					if (tdi == di)
					{
						paint.setColor(DR.color_list_touched);
						if (tdi == 0)
						{
							sdTop.setBounds(0, 0, fw, (int) dy);
							sdTop.getPaint().setColor(DR.color_list_touched);
							sdTop.draw(c);
						}
						else if (tdi == (list.size() - 1))
						{
							sdBottom.setBounds(0, (int) (dy - unith), fw, (int) dy);
							sdBottom.getPaint().setColor(DR.color_list_touched);
							sdBottom.draw(c);
						}
						else c.drawRect(0, dy - unith, fw, dy, paint);
					}
					
					paint.setColor(DR.color_text_ms_black);
					c.drawText(list.get(di), margin, dy - unith / 2 + PaintUtil.fontHH_3, paint);
					if (di != (list.size() - 1))
					{
						paint.setColor(DR.color_line_gray);
						c.drawLine(0, dy, fw, dy, paint);
					}
				}
			}
		}
	}
	
	private void touchDown()
	{
		if (!showDes)
		{
			// Converts the touch y to a row. With unith 200, topy 0 and tdy 450, the row is 2.
			tdi = (int) ((tdy + topy) / unith);		
			if (tdi < list.size())
			{
				if (array == null) array = new SparseArray<float[]>();
				else array.clear();
				array.put(tdi, new float[] { 0, topy + tdi * unith, fw, topy + (tdi + 1) * unith });
			}
		}
	}
	
	private void touchMove()
	{
		// Without a row bound, the highlight is dropped once the finger moves past HZDodo.sill;
		// otherwise it is dropped as soon as the finger leaves the pressed row's rectangle.
		if (showDes || tdi < 0)
		{
			if (movedx > HZDodo.sill || movedy > HZDodo.sill)
				tdi = -1;
		}
		else 
		{
			if (array != null)
			{
				float[] f = array.get(tdi);
				if (f != null && (tmx > f[2] || tmx < f[0]
						|| tmy> f[3] || tmy < f[1]))
				{
					tdi = -1;
				}	
			}
		}
	}
	
	private void touchUp()
	{
		// Clears the highlight first, so it is gone on the redraw after any release, including a
		// drag.
		tdi = -1;
		if (bmoved) return;	
		// In details mode, any tap closes the dialog and returns the view to menu mode.
		if (showDes)
		{
			main.removeLPDialog();
			showDes = false;
			requestLayout();
			return;
		}
		if (list == null) return;
		
		int row = (int) ((tuy + topy) / unith);
		if (row < 0 || row >= list.size()) return;
		
		switch (map.get(list.get(row)))
		{
			case 0: if (callback != null) callback.lp_open(filePath); break;
			case 1: if (callback != null) callback.lp_copy(filePath); break;
			case 2: if (callback != null) callback.lp_move(filePath); break;
			case 3: if (callback != null) callback.lp_rename(filePath); break;
			case 4: if (callback != null) callback.lp_delete(filePath); break;
			// Sets showDes before the last check, so the dialog stays open and shows details,
			// while every other action closes it.
			case 5: showDes = true;	showDescript(); break;
			case 6: if (callback != null) callback.lp_share(filePath); break;
			default: break;
		}
		if (!showDes) main.removeLPDialog();
	}
	
	//release the thumbnail loader
	void destroy()
	{
		if (thumbImg != null)
		{
			thumbImg.destroy();
			thumbImg = null;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		try
		{
			// Passes the event to the base class before the local handlers run; the handler always
			// returns true, so this view takes every touch, and errors are only logged.
			super.touch_event(event);
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN: touchDown(); break;
				case MotionEvent.ACTION_MOVE: touchMove(); break;
				case MotionEvent.ACTION_UP: touchUp(); break;
			}
			postInvalidate();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e("dialogview ontouch error=" + e.toString());
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK: main.removeLPDialog(); break;
			default: return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	protected void update(String filePath, boolean showDes)
	{
		super.update(0);
		
		this.showDes = showDes;
		this.filePath = filePath;	
		if (list == null) list = new ArrayList<String>();
		else list.clear();
		if (map == null) map = new HashMap<String, Integer>();
		else map.clear();
	
		// In menu mode, row height times row count gives the card height: a picture file gets
		// seven rows, which is 700 × density, and a folder gets five.
		if (showDes)  showDescript();		
		else 
		{
			File file = new File(this.filePath);
			if (!file.isDirectory())
			{
				list.add("打开方式");
				map.put("打开方式", 0);
			}
			list.add("复制");
			map.put("复制", 1);
			list.add("剪切");
			map.put("剪切", 2);
			list.add("重命名");
			map.put("重命名", 3);
			list.add("删除");
			map.put("删除", 4);
			list.add("详情");
			map.put("详情", 5);
			//check file type
			String fex = "";
			// The extension is the text after the last dot, so "a.tar.gz" gives "gz" and a path
			// with no dot gives "".
			int dot = this.filePath.lastIndexOf(".");
			if (dot == -1) fex = "";
			else fex = this.filePath.substring(dot + 1);
			if (FileIcon.isImage(fex))
			{
				list.add("分享");
				map.put("分享", 6);
			}
			fh = (int) (list.size() * unith);
			totalh = (int) (list.size() * unith);
		}
	}
	
	@Override
	public void imgFinished(String path)
	{
		
	}
	
	public void removed()
	{
		// Resets to menu mode for the next time the dialog is shown, and stops a size walk still
		// running for the details just closed, with the sizes it has already posted.
		showDes = false;
		if (task != null)
		{
			task.cancel(true);
			task = null;
		}
		handler.removeMessages(0);
	}
	
	public int getViewHeight()
	{
		return fh;
	}
	
	private void showDescript()
	{
		requestLayout();
		
		String fex = "";
		File file =  new File(filePath);
		int dot = filePath.lastIndexOf(".");
		if (dot == -1) fex = "";
		else fex = filePath.substring(dot + 1);
		
		boolean isdir = file.isDirectory();
		// Folders use the folder icon, while pictures, APKs and videos ask ThumbImg for a
		// thumbnail 70 dp square (unith − margin). Any case that still has no bitmap falls back to
		// the icon for the extension.
		if (isdir) icon = imgMng.getBmId(R.drawable.ext_folder);
		else if (FileIcon.isImage(fex))
			icon = thumbImg.getBmpByPath(this, filePath, (int) (unith - margin), (int) (unith - margin), ThumbImg.BMP_IMG, false);
		else if (FileIcon.isApk(fex))
		{
			icon = thumbImg.getBmpByPath(this, filePath, (int) (unith - margin), (int) (unith - margin), ThumbImg.BMP_APK, false);
			if (icon == null) icon = imgMng.getBmId(R.drawable.appicon);
		}
		else if (FileIcon.isVideo(fex))
			icon = thumbImg.getBmpByPath(this, filePath, (int) (unith - margin), (int) (unith - margin), ThumbImg.BMP_VIDEO, false);
		else icon = null;
		if (icon == null) icon = imgMng.getBmId(FileIcon.getImageResId(fex));
		
		if (descripts == null) descripts = new String[7];
		
		descripts[0] = file.getName();	
		
		//title
		paint.setTextSize(PaintUtil.fontS_2);
		String[] lines = main.getDesArray(descripts[0], paint, fw - margin * 3 - iconw, false);
		// The title height is used by the location-line sum below, so it has to be set first.
		if (lines.length > 1) 
			titleh = margin * 2 + lines.length * PaintUtil.fontS_2;
		else titleh = unith2;
		
		paint.setTextSize(PaintUtil.fontS_3);
		descripts[1] = "位置："  + file.getParentFile().getAbsolutePath();
		lines = main.getDesArray(descripts[1], paint, fw - margin * 2, false);
		if (lines.length > 1)
		{
			lines = main.getDesArray(descripts[1], paint, fw - margin * 2 - paint.measureText("位置："), false);
			// Height equals title plus rows. If the location wraps into n lines, it takes (n + 2)
			// × fontS_3, and the other five lines take unith2 each; otherwise all six take unith2.
			fh = (int)((lines.length + 2) * PaintUtil.fontS_3 + titleh + 5 * unith2);
		}
		else fh = (int)(titleh + 6 * unith2);
		requestLayout();
		
		long len = file.length();
		// For a file this size is final; for a folder, File.length() means little, and the walk
		// below replaces the text.
		descripts[2] = Util.concatStr("大小：", Util.convertStorage(len), "(", String.valueOf(len), "字节)");
		descripts[3] = "时间：" + getDateStr(file.lastModified());
		descripts[4] = "可读：" + (file.canRead() ? "是" : "否");
		descripts[5] = "可写：" + (file.canWrite() ? "是" : "否");
		descripts[6] = "隐藏：" + (file.isHidden() ? "是" : "否");
		totalh = (int) (descripts.length * unith);
		
		//get folder size 	
		if (task != null)
		{
			task.cancel(true);
			task = null;
		}
		if (isdir)
		{
			task = new AsyncTask<String, Object, Object>()
			{
				private long size;
				
				@Override
				protected Object doInBackground(String... params) 
				{
					String path = params[0];
					size = 0;				
					// Resets the size line before counting, so an empty folder shows zero.
					descripts[2] = "大小：0.0B(0字节)";
					getSize(path);
					// A later walk may have taken the field by now; that one stays.
					if (task == this) task = null;
					return null;
				}
				
				private void getSize(String path)
				{
					// Cancellation is checked on entering each path and before each child, so a
					// cancelled walk stops after its current file.
					if (!isCancelled())
					{
						File file = new File(path);
						if (file.isDirectory())
						{
							File[] fp = file.listFiles();
							if (fp != null)
							{
								for (File file2 : fp)
								{
									if (isCancelled()) break;
									getSize(file2.getPath());
								}
							}
						}
						else
						{
							size += file.length();			
							// Each regular file sends the running total, not its own size, so the
							// last message received holds the full folder size.
							Message msg = Message.obtain();
							msg.obj = size;
							msg.what = 0;
							handler.sendMessage(msg);
						}
					}
				}
			};
			task.execute(filePath);
		}
	}
	
	private String getDateStr(long millisecond)
	{
		// Formats as year-month-day hours:minutes in the device's default time zone; the long is
		// passed to format() boxed as a Long.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(millisecond);
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		// Message 0 carries the running Long total from the folder walk and runs on the thread
		// that created the Handler in the constructor.
		if (msg.what == 0)
		{
			long size1 = (Long)msg.obj;
			descripts[2] = Util.concatStr("大小：", Util.convertStorage(size1), "(", String.valueOf(size1), "字节)");
			postInvalidate();
		}
		return false;
	}
	
	/**
	 * One method per menu action that leaves the dialog; details are handled inside this view.
	 */
	interface FileCallback
	{
		public void lp_open(String filePath);
		
		public void lp_copy(String filePath);
		
		public void lp_move(String filePath);
		
		public void lp_rename(String filePath);
		
		public void lp_delete(String filePath);
		
		public void lp_share(String filePath);
	}
}
