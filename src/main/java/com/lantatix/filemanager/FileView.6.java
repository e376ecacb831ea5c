package com.lantatix.filemanager;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.widget.Toast;

import hz.dodo.DSView;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import hz.dodo.TstUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Custom-drawn file list. Every tap is hit-tested by coordinates against the top bar, the bottom
 * bar, the open dialog's rectangle or the list rows; no child views are used.
 */
@SuppressLint("DefaultLocale")
public class FileView extends DSView implements Handler.Callback, DialogView.FileCallback,
		EditView.OnCustomClickListener, FileOperates.FileListener
{
	
	public String title;
	
	private int fw, fh;
	private boolean loading;
	
	private int paste;// 剪切板处理: -1,无; 0,复制; 1,移动;
	public List<String> savedList;// 暂存列表
	
	private MainActivity main;
	private float density;
	private float tabh;
	private float bottomh;
	private float unith;
	private float dialogBtnh;
	private RectF dialogRF;
	/**
	 * -1 means no dialog. 0 is delete confirm, 1 is the parent path list, 4 is sort and 5 is the
	 * menu.
	 */
	private int dialogType;
	private boolean touched;// touch事件
	private String currentFilePath;
	
	// 文件列表
	private List<String> list;
	private boolean searched;// 是否是搜索后的文件列表
	
	// 多选
	private List<String> selectedList;
	private boolean showSelected;
	
	// 父目录列表
	private List<String> parents;
	
	private TstUtil tstUtil;
	
	// 相册
	private int dcimw;// 照片宽度
	private float imgunith;// 相册每行高度
	private int tempII;// 相册行号
	
	private Handler handler;
	
	// 长按弹出操作框view
	private boolean longpressed;
	
	// 绘图相关
	private ImgMng imgMng;
	private Bitmap backBmp, pullBmp, searchBmp, refreshBmp,
			allselBmp, sortBmp, cancelBmp, pasteBmp, copyBmp, moveBmp, delBmp,
			moreBmp;// 按钮bitmap
	
	/**
	 * -1 when no button is held.
	 */
	private int tdi;// 按下的按钮索引
	
	private HashMap<String, String[]> map;// 文件列表map
	private HashMap<String, Integer> fileYMap;// 文件列表滚动y map
	private HashMap<String, List<String>> fileMap;// 文件列表map列表
	
	private boolean isStraight;// 经典模式标记
	
	// 按钮区域
	private SparseArray<float[]> array;
	
	private int sortIndex;// 排序方式
	private SharedPreferences sp;// 设置存储
	
	private void touchMove()
	{
		// tdi of -1 means no bottom or top button is currently pressed.
		if (tdi >= 0 && array != null)
		{
			float[] f = array.get(tdi);
			if (f != null)
			{
				// f holds {left, top, right, bottom}. Sliding outside it cancels the press, the
				// same way touchUp does.
				if (tmx > f[2] || tmx < f[0] || tmy > f[3] || tmy < f[1])
				{
					System.out.println("tmy = "+tmy);
					tdi = -1;
					handler.removeMessages(800);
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
			// Every touch-up releases the pressed button: tdi goes back to -1, message 800 is
			// dropped and all button bitmaps return to their normal state.
			tdi = -1;
			handler.removeMessages(800);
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
			
			// A pending touched flag swallows exactly one touch-up and is then reset.
			if (touched)
			{
				touched = false;
			}
			else if (bmoved)
			{
				// 拖动回调
				handler.sendEmptyMessage(1);
			}
			else
			{
				// While editing, taps are ignored entirely.
				if (main.fileLayout.editing)
				{
					// 编辑状态下不处理点击
				}
				else
				{
					// The touch-up that ends a long press only dismisses the long-press dialog.
					if (longpressed)
					{
						main.removeLPDialog();
						longpressed = false;
					}
					else
					{
						if (dialogType != -1)
						{
							// 判断是哪个对话框
							int type = dialogType;
							// dialogType is cleared before dispatch, so any tap closes the current
							// dialog. A branch below may set it again.
							dialogType = -1;
							
							switch (type)
							{
							// 删除确认对话框
								case 0:
									// 确认按钮处理
									if (tuy + topy > dialogRF.bottom - dialogBtnh
											&& tuy + topy < dialogRF.bottom
											&& tux > dialogRF.left
											&& tux > dialogRF.left
													+ dialogRF.width()
													/ 2)
									{
										// Only a tap in the right half of the bottom button strip
										// confirms. Anything else cancels and drops the selection.
										doDelete();
									}
									else
									{
										if (selectedList != null)
											selectedList.clear();
									}
									break;
								
								case 1:// 路径对话框
								{
									if (tuy + topy > dialogRF.top
											&& tuy + topy < dialogRF.bottom
											&& tux > dialogRF.left
											&& tux < dialogRF.right)
									{
										// Each dialog row is dialogBtnh tall, so the row is the
										// content y offset divided by that height. For example,
										// with top 200, dialogBtnh 60 and a tap at 350, (350 -
										// 200) / 60 = 2, which picks parents.get(2).
										int ti = (int) ((tuy + topy - dialogRF.top) / dialogBtnh);
										
										// This skips taps on rows past the end of the parent
										// chain.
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
										// The four sort rows map to sortIndex 0 to 3, top to
										// bottom. The choice is persisted under "file_sort" and
										// the list is re-sorted only when the value changes.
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
											if (title.startsWith("/"))
											{
												// Only classic mode at a storage root shows the
												// hidden-files toggle as an extra first row. In
												// every other case the rows shift up by one.
												if (isStraight
														&& (currentFilePath.equals(main.sdPath)
														|| currentFilePath.equals(main.internalPath)))
												{
													// 含显示隐藏文件开关的菜单
													if (tuy + topy < dialogRF.top
															+ dialogBtnh)
													{
														// Flips the stored "show_dot" flag; it defaults to
														// false when unset.
														boolean tt = sp.getBoolean("show_dot", false);
														if (tt)
															tt = false;
														else
															tt = true;
														
														sp.edit()
																.putBoolean("show_dot", tt)
																.commit();
														main.updateFileView(tt);
														
														// Drops the cached list so the reload reflects the
														// new hidden-files setting instead of the cached
														// entries.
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
												String fp = selectedList.get(0);
												// Field [3] equal to "1" marks a folder. The folder
												// menu has no open row, so its rows sit one slot
												// higher than the file menu.
												if ("1".equals(map.get(fp)[3]))
												{
													// 如果是文件夹则 多选 重命名 属性
													if (tuy + topy < dialogRF.top
															+ dialogBtnh)
													{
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
							// The top and bottom bars are tested with the raw screen y (tuy)
							// because they do not scroll. The list and the dialogs use tuy + topy,
							// which is the content y after scrolling.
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
									if (tux < fw / 5)
									{
										// 返回上级目录按钮
										if (title.startsWith("\u641c\u7d22\u7ed3\u679c"))
										{
											// A title starting with this prefix marks a search
											// result list. An exact match returns to the directory
											// that was searched. A longer title was opened from
											// the results, and its text after the prefix, up to
											// the last "/", is appended to currentFilePath.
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
											// These names are category lists, not paths, so back
											// leaves to the main view.
											main.change2MainView();
										}
										else
										// 返回上级目录
										if (currentFilePath.equals(main.sdPath)
												|| currentFilePath
														.equals(main.internalPath))
										{
											// In classic mode, the first back press at a storage
											// root also turns on "show_category" in the default
											// preferences before switching views.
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
											// The parent directory is the path cut at its last
											// "/".
											updateFileList(currentFilePath
													.substring(
															0,
															currentFilePath
																	.lastIndexOf("/")));
										}
										// This is stored under whatever currentFilePath holds once
										// the navigation above has run.
										fileYMap.put(currentFilePath, 0);
									}
									else
									{
										// The trailing "/" keeps a sibling directory whose name
										// merely begins with sdPath from matching.
										if (currentFilePath
												.startsWith(main.sdPath + "/"))
										{
											// 如果在sd卡目录中,则弹出选择父目录对话框
											if (title.startsWith("/"))
											{
												// The parent chain is built from split lengths. If
												// sdPath splits into 3 parts and the current path
												// adds "a/b" (5 parts), the loop runs for ii = 3 and
												// 4. It adds sdPath, then sdPath + "/a". The current
												// directory itself is never added.
												String[] ss = currentFilePath
														.split(File.separator);
												int sdlen = main.sdPath
														.split(File.separator).length;
												
												// At the storage root there is no parent, so a
												// message is shown instead of the dialog.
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
										else if (main.internalPath != null && currentFilePath
												.startsWith(main.internalPath
														+ "/"))
										{// 如果在internal目录中,则弹出选择父目录对话框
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
								// In selection mode the bottom bar splits into quarters: delete
								// (confirmed through dialog 0), copy, move and menu. Copy and move
								// move the selection into savedList and set paste to 0 or 1.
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
									// While a paste is pending, the left half pastes here and the
									// right half empties the clipboard.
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
								
								int ti;
								if (title.startsWith("/"))
								{
									// Taps in the 50 * density strip under the tab bar hit no row.
									if (tuy < tabh + 50 * density)
									{
										return;
									}
									
									// A 50 * density strip under the tab bar sits above the first
									// row of path lists. For example, with tabh 100, density 2,
									// unith 80 and tuy + topy 300: (300 - 100 - 100) / 80 = row 1.
									ti = (int) ((tuy + topy - tabh - 50 * density) / unith);
								}
								else if (title.equals("\u76f8\u518c"))
								{
									// The album lays out 4 thumbnails per row, so the index is row
									// * 4 + column. Row 2, third column gives index 10.
									tempII = (int) ((tdy + topy - tabh) / imgunith);
									// 相册中点击
									// 判断是哪一个
									if (tux < fw / 4)
									{
										ti = tempII * 4 + 0;
									}
									else if (tux < fw / 4 * 2)
									{
										ti = tempII * 4 + 1;
									}
									else if (tux < fw / 4 * 3)
									{
										ti = tempII * 4 + 2;
									}
									else
									{
										ti = tempII * 4 + 3;
									}
									
								}
								else
								{
									ti = (int) ((tdy + topy - tabh) / unith);
								}
								
								// This rejects taps above the first row and below the last one.
								if (ti >= 0 && ti < list.size())
								{
									String path = list.get(ti);
									String[] ss = map.get(path);
									if (title.equals("\u76f8\u518c"))
									{
										// 判断是否在多选按钮上
										if (tuy + topy > tabh + tempII
												* imgunith + imgunith - imgunith
												/ 4 && tuy + topy < tabh + tempII
												* imgunith + imgunith
												&& paste == -1)
										{
											// The selection toggle is the bottom quarter of the
											// cell, right of column * dcimw + dcimw / 6. For
											// example, with dcimw 180 in column 1, the threshold
											// is 180 + 180 - 150 = 210.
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
													String miniType = FileIcon.getExt(path);
													// Images open in the in-app viewer with the whole
													// list. Other files are handed to an external app.
													if (FileIcon.isImage(miniType))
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
												String miniType = FileIcon.getExt(path);
												if (FileIcon.isImage(miniType))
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
	
}
