package com.lantatix.filemanager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import hz.dodo.DSView;
import hz.dodo.Logger;
import hz.dodo.TstUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * File list view. A title starting with "/" means a directory listing; any other title names a
 * category, the album or search results. It receives callbacks from dialogs, the edit view and
 * file operations.
 */
@SuppressLint("DefaultLocale")
public class FileView extends DSView implements Handler.Callback, DialogView.FileCallback,
		EditView.OnCustomClickListener, FileOperates.FileListener {

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private boolean canCopy;
	private int curDirCount;
	private int curFileCount;
	private String currentFilePath;
	private List<String> list;
	private boolean longpressed;
	private ProgressDialog progressDialog;
	public List<String> savedList;
	private boolean searched;
	private List<String> selectedList;
	private boolean showSelected;
	public String title;
	private TstUtil tstUtil;
	private MainActivity main;
	private int fh;
	private float density;
	private float tabh;
	private float bottomh;
	private float unith;
	private float imgunith;
	private Handler handler;
	private int dialogType;
	private boolean showHidden;
	private HashMap<String, String[]> map;
	private HashMap<String, List<String>> fileMap;
	private HashMap<String, Integer> fileYMap;
	private FileOperates fileOperates;

	// --------------------------文件长按----------------------------
	@Override
	public void lp_rename(String path) {
		// Edit type 0 leads back to the rename branch of ok().
		main.addEditView(this, 0, path);
		longpressed = false;
		main.removeLPDialog();
		this.postInvalidate();
	}

	@Override
	public void lp_delete(String path) {
		// Paths are appended, so entries queued earlier stay in the list.
		if (savedList == null)
			savedList = new ArrayList<String>();

		savedList.add(path);
		dialogType = 0;
		longpressed = false;
		main.removeLPDialog();
		this.postInvalidate();
	}

	public void longPress(boolean l) {
		longpressed = l;
		this.postInvalidate();
	}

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
		if (!file.exists()) {
			fileInfo = null;
		} else {
			String path = file.getAbsolutePath();
			fileInfo = new String[8];
			map.put(path, fileInfo);
			fileInfo[0] = file.getName();
			int index = path.lastIndexOf(".");
			if (index == -1) {
				fileInfo[1] = "";
			} else {
				fileInfo[1] = path.substring(index + 1);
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
	 * Adds the directory's own length plus all descendants, recursing once per level. An
	 * unreadable directory adds only its own length.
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

	private void pInval() {
		stopLoading();
		handler.post(new Runnable() {

			@Override
			public void run() {
				sortList();
				if (title.startsWith("/")) {
					// Directory listings reserve an extra 50 dp header below the tab bar.
					tth = (int) (tabh + density * 50);
					totalh = (int) (list.size() * unith + tabh + bottomh + density * 50);
				} else {
					tth = (int) tabh;
					if (title.equals("相册")) {
						// The album lays out four images per row, so rows = (n - 1) / 4 + 1. For
						// example, 9 items give 3 rows. With 0 items, -1 / 4 truncates to 0, so
						// one row is still reserved.
						totalh = (int) ((((list.size() - 1) / 4) + 1) * imgunith + tabh + bottomh);
					} else {
						totalh = (int) (list.size() * unith + tabh + bottomh);
					}
				}

				// If the viewport bottom lies past the content and the content is taller than the
				// viewport, scroll back so the bottom lines up. If the content fits, scroll to the
				// top.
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
				// oldName must contain "/". The new path keeps the old parent directory.
				String preName = oldName.substring(0, oldName.lastIndexOf("/"));

				newFilePath = preName + "/" + newName;

				// Renaming to the same path skips the rename and reports failure.
				if (!oldName.equals(newFilePath) && fileOperates.renameFile(oldName, newFilePath)) {
					list.remove(oldName);
					map.remove(oldName);

					// When hidden files are not shown, a name starting with "." drops the entry
					// from the list.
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
				// pInval already posts a redraw, so return here.
				return;
			} else if (type == 3) {
				doSearch(newName);
			}

			postInvalidate();
		}
	}

	/**
	 * Dropping these keys makes each category list rebuild on next use.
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

		// The cached lists below are only adjusted while a category is shown and no search is
		// active.
		if (currentFilePath.startsWith("/") || searched)
			return;

		String preName = filePath.substring(0, filePath.lastIndexOf("/"));
		// op 0 is a removal. The parent's cached child count drops by one only if the file was in
		// its cached list.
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

	public void mounted() {
		// Drop the cached listing so the directory is read again.
		fileMap.remove(currentFilePath);
		updateFileList(currentFilePath);
	}

	public void postView(boolean b) {
		showHidden = b;
		// Cached listings and scroll positions were built under the previous hidden-file setting.
		fileMap.clear();
		fileYMap.clear();
		postInvalidate();
	}

	@Override
	public void errorMsg(String error) {
		// Matching is by substring of the error text. Only a full-storage error also turns canCopy
		// off.
		if (error.contains("write failed: ENOSPC")) {
			canCopy = false;
			// The error may come from a worker thread, so the toast is posted to the handler.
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

	@Override
	public void removeFile(String path, boolean isDir) {
		// Directories do not trigger a media refresh. 0 marks removal and 1 marks addition.
		if (!isDir) {
			main.refreshMedia(path, 0);
		}
	}

	@Override
	public void addFile(String path, boolean isDir) {
		if (!isDir)
			main.refreshMedia(path, 1);
	}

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

	public void showMoreDialog() {
		// Only a plain directory listing offers this dialog. It toggles between -1 and 5.
		if (!currentFilePath.startsWith("/") || "搜索结果".equals(title))
			return;

		if (dialogType != -1)
			dialogType = -1;
		else
			dialogType = 5;

		postInvalidate();
	}

	@Override
	public void lp_share(String path) {
		try {
			Intent it = new Intent(Intent.ACTION_SEND);
			it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));

			File f = new File(path);
			String fileName = path;
			String prefix = "";
			int dotIndex = fileName.lastIndexOf(".");
			if (dotIndex == -1) {
				prefix = "";
			} else {
				prefix = fileName.substring(dotIndex + 1);
			}

			boolean isDirectory = f.isDirectory();
			if (!isDirectory) {
				// Only images get an image MIME type; everything else is sent as "file/plain".
				if (FileIcon.isImage(prefix)) {
					it.setType("image/jpeg");
				} else if (FileIcon.isApk(prefix)) {
					it.setType("file/plain");
				} else if (FileIcon.isVideo(prefix)) {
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
