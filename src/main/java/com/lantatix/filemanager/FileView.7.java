package com.lantatix.filemanager;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import hz.dodo.DSView;
import hz.dodo.HZDodo;
import hz.dodo.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@SuppressLint("DefaultLocale")
public class FileView extends DSView implements
		android.os.Handler.Callback, DialogView.FileCallback, EditView.OnCustomClickListener,
		FileOperates.FileListener {
	public String title;
	private MainActivity main;
	private boolean loading;
	private boolean longpressed;
	private HashMap<String, String[]> map;
	private HashMap<String, List<String>> fileMap;
	private HashMap<String, Integer> fileYMap;
	private List<String> list;
	private boolean showSelected;
	private SharedPreferences sp;

	private int dialogType;
	private boolean searched;
	public List<String> savedList;
	private int paste;
	private String currentFilePath;

	private boolean canCopy;
	private boolean isStraight;
	private List<String> selectedList;
	private int curFileCount;
	private int curDirCount;
	private boolean touchDowned;
	private FileOperates fileOperates;
	private Handler handler;

	public void doDelete() {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				showProgress("正在删除……");
			}
		};
		// The progress message is posted, not shown directly, so this can run off the UI thread.
		// If every delete finishes before it runs, the removeCallbacks below cancels it and no
		// progress appears.
		handler.post(runnable);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					for (int ii = 0; ii < savedList.size(); ii++) {
						final String path = savedList.get(ii);
						File file = new File(path);
						// The size is read before deleting because the file is gone afterwards and
						// could no longer be measured.
						long size = getSize(file);
						boolean isdir = file.isDirectory();
						boolean deleted = fileOperates.deleteFile(file);
						if (deleted) {
							list.remove(path);
							map.remove(path);
							fileMap.remove(path);
							fileYMap.remove(path);

							String p = path.substring(0,
									path.lastIndexOf("/"));
							List<String> files = fileMap.get(p);
							if (files != null && files.size() == 0) {
								fileMap.remove(p);
								fileYMap.remove(p);
							}
							// Only real directory paths adjust the parent's totals. Category
							// listings such as "音乐" do not start with "/" and have no parent
							// entry.
							if (currentFilePath.startsWith("/")) {
								String[] strs2 = map.get(path.substring(0,
										path.lastIndexOf("/")));// 删除的文件所在目录
								if (strs2 != null) {
									// In these entries, index 4 holds an item count and index 2 a
									// byte size, both as decimal strings. The count is floored at
									// zero.
									if (Integer.parseInt(strs2[4]) > 0)
										strs2[4] = (Integer.parseInt(strs2[4]) - 1)
												+ "";
									strs2[2] = (Long.parseLong(strs2[2]) - size)
											+ "";
								}
							}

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
				pInval();
				handler.removeCallbacks(runnable);
				savedList.clear();
				showSelected = false;
			}
		}).start();

	}

	private void doMoveFile() {
		showProgress("正在剪切……");

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					canCopy = true;
					// canCopy is reset here, so setting it false from another thread stops the
					// loop after the current item.
					for (int ii = 0; ii < savedList.size() && canCopy; ii++) {
						String path = savedList.get(ii);
						final String p = path.substring(0,
								path.lastIndexOf("/"));
						// Items already in the target directory are skipped.
						if (p.equals(currentFilePath))
							continue;
						String oldPath = fileOperates.moveFile(path,
								currentFilePath);
						if (oldPath == null) {// 移动失败时改用复制后删除
							String newFile = fileOperates
									.copyFile(path, currentFilePath);
							if (newFile != null) {
								boolean d = fileOperates.deleteFile(path);// 删除源文件
								if (d) {
									map.remove(path);
									fileMap.remove(path);
									fileYMap.remove(path);
								}

								// The new path is listed even if deleting the source failed.
								list.add(newFile);

								final File file = new File(newFile);
								if (file.isDirectory())
									curDirCount++;
								else
									curFileCount++;

								// p is already the parent directory, and path.lastIndexOf("/")
								// equals p.length(), so this key is p itself. For example,
								// "/sdcard/a/b.txt" gives p "/sdcard/a", and index 9 keeps all of
								// it.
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

							list.add(oldPath);
							final File file = new File(oldPath);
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
				// -1 ends paste mode once the batch is done. Copy resets it the same way.
				paste = -1;
				pInval();
			}
		}).start();
	}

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

	protected void update(String path, boolean isStraight) {
		super.update(path);
		this.isStraight = isStraight;
		updateFileList(path);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (dialogType == -1 && !longpressed)
					super.touch_event(event);
				else {
					// While a dialog or long-press is active, the base class gets no events.
					// Coordinates are tracked here so that movement can still be measured.
					tdx = event.getX();
					tdy = event.getY();
				}
				touchDowned = false;
				// The pressed state appears only after 180 ms, so a drag that starts at once does
				// not highlight an item.
				handler.postDelayed(runnable, 180L);
				break;
			case MotionEvent.ACTION_MOVE:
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
				// Once movement passes the threshold, the pending press is cancelled.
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
					if (Math.abs(tux - tdx) > HZDodo.sill
							|| Math.abs(tuy - tdy) > HZDodo.sill) {
						bmoved = true;
					}
				}
				// For a tap shorter than 180 ms, the press is shown now and released 30 ms later,
				// so the item still flashes.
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
			// After a failure, selection and dialog state are dropped so the view does not stay
			// stuck in a mode.
			showSelected = false;
			dialogType = -1;
			e.printStackTrace();
			Logger.e("fileview ontouch error=" + e.toString());
		}
		postInvalidate();
		return true;
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			touchDowned = true;
			touchDown();
			postInvalidate();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				stopLoading();
				// Leaving this directory resets its saved scroll offset to the top.
				fileYMap.put(currentFilePath, 0);
				// Back closes overlays first, in this order: dialog, selection, the dvp view, then
				// search results.
				if (dialogType != -1) {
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
						// The search title is "搜索结果" followed by a relative path. This opens that
						// path's parent under currentFilePath, for example "搜索结果/a/b" opens
						// currentFilePath + "/a".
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
					// At a storage root opened directly, with the category page turned off, back
					// leaves the activity.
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
}
