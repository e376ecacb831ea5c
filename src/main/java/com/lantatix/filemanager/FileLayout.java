/*
 * The root container for the file screen. The file list sits at child index 0, a popup dialog or
 * edit panel is inserted at index 1, and an image pager is added last, on top. onLayout places
 * each overlay: the dialog centred at four fifths of the width, the edit panel sized and placed in
 * 720-unit fractions of the width, and the pager at full screen. addVDPView narrows a file list to
 * images and pages through it with three reused VImg views. delImg deletes the current image
 * through fileView and then rebuilds or closes the pager. As a ThumbImg.Callback it redraws the
 * list and the pager views when an image finishes loading.
 */
package com.lantatix.filemanager;

import android.view.View;
import android.widget.RelativeLayout;

import hz.dodo.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件管理的布局，包括文件列表页面，编辑页面，弹出dialog页面，大图浏览页面
 */
public class FileLayout extends RelativeLayout implements
		ThumbImg.Callback {
	private MainActivity main;
	private int viewWidth, viewHeight;
	public FileView fileView;
	private DialogView dialogView;
	private EditView editView;
	public boolean editing;
	private final int FILE_VIEW = 0;
	private final int DIALOG_VIEW = 1;
	private String selPath;
	private int selIndex;
	List<View> imgViewList;
	List<String> tempList;
	private VImg tempvimg,vimg1,vimg2,vimg3;
	DViewPager dvp;

	public FileLayout(MainActivity context, int viewWidth, int viewHeight) {
		super(context);
		setWillNotDraw(false);
		main = context;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		fileView = new FileView(main, this.viewWidth, this.viewHeight, this);
		// Added at index 0 so that overlays inserted at DIALOG_VIEW are drawn above the list.
		addView(fileView, FILE_VIEW);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (dialogView != null) {
			dialogView
					.layout(viewWidth / 10, viewHeight / 2
							- dialogView.getViewHeight() / 2,
							viewWidth * 9 / 10, viewHeight / 2
									+ dialogView.getViewHeight() / 2);
		}
		if (editView != null) {
			// With viewWidth 720 the bounds are 55, 180, 665 and 557, i.e. 610 by 377, which is
			// the size the EditView is built with.
			editView.layout((int) (viewWidth * 55 / 720.0F), (int) (viewWidth
					* 180 / 720.0F), viewWidth - (int) (viewWidth * 55 / 720.0F),
					(int) (viewWidth * 557 / 720.0F) + editView.getEditHeight());
		}
		if (dvp != null) {
			dvp.layout(0, 0, viewWidth, viewHeight);
		}
	}

	public void update(String key, boolean up) {
		fileView.update(key, up);
	}

	/* 添加弹出dialog */
	public void addDialogView(DialogView.FileCallback fileCallback, String filePath, boolean showDes) {
		// The dialog is created once and then reused; later calls keep the first fileCallback.
		if (dialogView == null) {
			dialogView = new DialogView(main, viewWidth * 4 / 5,
					viewHeight * 3 / 5, fileCallback);
			dialogView.measure(viewWidth * 4 / 5, viewHeight * 3 / 5);
		}
		// Nothing is added or updated again while the dialog is already child 1.
		View vTemp = this.getChildAt(DIALOG_VIEW);
		if (vTemp == null || !vTemp.equals(dialogView)) {
			addView(dialogView, DIALOG_VIEW);
			dialogView.update(filePath, showDes);
		}
	}

	/* 移除弹出dialog */
	public void removeDialogView() {
		if (null != dialogView) {
			dialogView.removed();
			this.removeView(dialogView);
			fileView.longPress(false);
		}
	}

	/* 添加点击时弹出的编辑框 */
	public void addEditView(EditView.OnCustomClickListener listener, int type, String key) {
		// Built once at 610/720 by 377/720 of the width. The listener is replaced on every call,
		// but update runs only when the panel is newly added.
		if (editView == null) {
			editView = new EditView(main, (int) (viewWidth * 610 / 720.0F),
					(int) (viewWidth * 377 / 720.0F));
		}
		editView.setOnCustomClickListener(listener);
		View vTemp = this.getChildAt(DIALOG_VIEW);
		if (vTemp == null || !vTemp.equals(editView)) {
			addView(editView, DIALOG_VIEW);
			editView.update(type, key);
			editing = true;
		}
	}

	/**
	 * 添加大图浏览视图
	 * @param filesList 文件列表
	 * @param selFile 当前选中的文件
	 * @param showImgTitle 是否显示标题
	 */
	public void addVDPView(List<String> filesList, String selFile,
			boolean showImgTitle) {
		try {
			// Any existing pager is removed first, so repeated calls never stack pagers.
			removeVDPView();
			if (imgViewList == null) {
				imgViewList = new ArrayList<View>();
			} else {
				imgViewList.clear();
			}
			// Filtering a copy leaves the caller's list unchanged; i-- re-checks the slot that the
			// removal shifted, so [a.jpg, b.txt, c.png] becomes [a.jpg, c.png]. Directories give a
			// null extension and are dropped too.
			tempList = new ArrayList<String>(filesList);
			for(int i=0;i<tempList.size();i++){
				String tempEXT=FileIcon.getExt(tempList.get(i));
				if(!FileIcon.isImage(tempEXT)){
					tempList.remove(i);
					i--;
				}
			}
			// Only three page views exist; page pos reuses view pos % 3, so page 4 reuses vimg2.
			vimg1 = new VImg(main, viewWidth, viewHeight, this);
			vimg2 = new VImg(main, viewWidth, viewHeight, this);
			vimg3 = new VImg(main, viewWidth, viewHeight, this);
			imgViewList.add(vimg1);
			imgViewList.add(vimg2);
			imgViewList.add(vimg3);

			// The title setting comes from the previous pager when one existed.
			boolean showTitle = false;
			if (dvp != null) {
				showTitle = dvp.isShowImgTitle;
			}
			dvp = new DViewPager(main, new DViewPager.Callback() {
				@Override
				public void setView(int pos) {
					Logger.d("setview " + pos);
					tempvimg = (VImg) imgViewList.get(pos % 3);
					tempvimg.setPath(tempList.get(pos));
				}

				@Override
				public void onScrolling(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onSelected(int pos) {
					selIndex = pos;
					selPath = tempList.get(pos);
					dvp.setTitleAndIndex(tempList.get(pos), pos + 1);
				}
			}, imgViewList, tempList.size(), viewHeight, viewWidth, main,
					showTitle);
			// If selFile is not among the images, the pager keeps its default page, and selIndex
			// and selPath keep their earlier values.
			int _pos = tempList.indexOf(selFile);
			if (_pos > -1) {
				dvp.moveTo(_pos, selFile);
				dvp.setTitleAndIndex(selFile, _pos + 1);
				selIndex=_pos;
				selPath=selFile;
			}
			addView(dvp);
		} catch (Exception e) {
			Logger.e("filelayout addvdpview " + e.toString());
		}
	}

	public void removeVDPView(){
		if (null != dvp) {
			this.removeView(dvp);
		}
	}
	
	public void removeEditView(){
		if (null != editView) {
			this.removeView(editView);
		}
		// Cleared even when no edit panel was ever created.
		editing = false;
	}
	void destroy() {
		if (null != fileView) {
			fileView.destroy();
		}
		if (null != dialogView) {
			dialogView.destroy();
		}
	}

	@Override
	public void imgFinished(String path) {
		if (fileView != null) {
			fileView.postInvalidate();
		}
		if (dvp != null && imgViewList != null) {
			for (int i = 0; i < imgViewList.size(); i++) {
				tempvimg = (VImg) imgViewList.get(i);
				tempvimg.reDraw();
			}
		}
	}

	public void lp_share() {
		if (fileView != null) {
			fileView.lp_share(selPath);
		}
	}

	/**
	 * Deletion goes through fileView's own delete path, with savedList holding only the current
	 * image.
	 */
	public void delImg() {
		List<String> tempList=new ArrayList<String>();
		tempList.add(selPath);
		if (fileView != null) {
			fileView.savedList = new ArrayList<String>(tempList);
			fileView.doDelete();
		}
		// Removes the same position from the filtered list so that it matches the pager.
		this.tempList.remove(selIndex);
		if(this.tempList.size()<1){
			removeVDPView();
			if(fileView.title.endsWith("相册")){
				main.change2MainView();
			}else if(fileView.title.endsWith("图片")){
				main.change2MainView();
			}
		}else{
			// The pager reopens on the image that moved into the deleted slot, or on the new last
			// image: with 3 images, deleting index 2 leaves 2, so it reopens at index 1.
			if(selIndex<this.tempList.size()){
				addVDPView(this.tempList, this.tempList.get(selIndex), true);
			}else{
				addVDPView(this.tempList, this.tempList.get(selIndex-1), true);
			}
		}
	}
}
