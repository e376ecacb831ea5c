package com.lantatix.filemanager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import hz.dodo.DSView;
import hz.dodo.TstUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * searchFile calls toLowerCase() without a Locale, which this suppresses.
 */
@SuppressLint("DefaultLocale")
public class FileView extends DSView implements // 文件视图
        Handler.Callback, DialogView.FileCallback,
        EditView.OnCustomClickListener, FileOperates.FileListener {
    private MainActivity main;
    private Handler handler;
    private TstUtil tstUtil;
    private ThumbImg thumbImg; // 获取缩略图

    private List<String> list; // 列表数据
    private List<String> searchList; // 搜索列表
    /**
     * Cache of loaded lists, keyed by folder path, category name or search title.
     */
    private HashMap<String, List<String>> fileMap;
    private HashMap<String, Integer> fileYMap; // 记录Y轴位置。key:String 文件夹路径，value:Integer Y轴位置


    private boolean searched; // 是否已经搜索过文件
    private boolean loading;
    private Bitmap loadingBmp2;

    private Timer timer;
    private TimerTask task;
    private Matrix rotateMatrix;
    private ProgressDialog progressDialog;

    /**
     * 判断是否已经长按过，即长按后弹出长按对话框
     */
    private boolean longpressed;
    private int fh;
    private int fw;
    /**
     * -1 means a plain folder. Background loads compare against it to notice that the user has
     * navigated away.
     */
    private int curr = -1; // 当前状态(0音频1视频2图片3应用4压缩5文档6相册)
    public String title;
    private String currentFilePath; // 当前路径——文件路径或搜索结果
    public List<String> savedList; // 复制/剪切文件列表
    /**
     * 粘贴文件{1移动(剪切后的粘贴)；0复制(复制后的粘贴)}
     */
    private int paste;

    /**
     * 当前文件夹下文件数
     */
    private int curFileCount;
    /**
     * 当前文件夹下子文件夹数
     */
    private int curDirCount;

    /**
     * Reset to -1 when a long-press dialog opens.
     */
    private int tdi; // 短按事件的对话框条目下标
    private int lastY; // 上次当前Y轴坐标（用于判断滑动状态）
    private boolean touchDowned; // 是否按下：true按下
    private boolean touched; // 是否点击事件：true有效
    private int sortIndex; // 排序方式下标
    private boolean showHidden; // 是否显示隐藏文件

    /**
     * Switches the view to a folder path, a category name or a search subfolder. An empty dir only
     * resets the scroll.
     */
    private synchronized void updateFileList(final String dir) {

        // Restores the scroll position saved for this key, or starts at the top the first time.
        if (fileYMap.containsKey(dir)) {
            scrollTo(0, fileYMap.get(dir));
        } else {
            scrollTo(0, 0);
        }
        if (!TextUtils.isEmpty(dir)) {
            if (searched) { // 搜索结果布局调整
                // In search mode dir must be at least as long as currentFilePath. The part past
                // that length becomes the title suffix, which is also the fileMap key for that
                // subfolder of the results.
                title = "搜索结果" + dir.substring(currentFilePath.length());// 搜索结果下的子路径标题
                list = fileMap.get(title); // 搜索结果实时保存，而滑动位置不保存
            } else {
                currentFilePath = dir;
                title = currentFilePath;
                list = fileMap.get(currentFilePath);
                // **********特殊目录判断(多媒体分类|文件夹)**************
                if (dir.equals("音乐")) {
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
            // A null entry in fileMap means this key was never loaded. Only then is a background
            // load started; otherwise the cached list is shown and only the counts are refreshed.
            if (list == null) { // 从未更新过
                list = new ArrayList<String>();
                startLoading();
                // **********启动更新数据线程**************
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // *********音乐*********
                            if (dir.equals("音乐")) {
                                curr = 0;
                                Cursor cursor = main.query(0, sortIndex);// 音频媒体库
                                if (cursor != null) {
                                    int ii = 0, count = cursor.getCount();
                                    // musicCount starts at the cursor's row count and is lowered
                                    // below for each row that is not added.
                                    main.musicCount = count;
                                    cursor.moveToFirst();
                                    for (; ii < count; ii++) {
                                        String path = cursor.getString(0);// 路径
                                        File file = new File(path);
                                        if (file.exists() && file.isFile()) {
                                            if (!list.contains(path)) {
                                                // Rows are added only while curr still names this
                                                // category, because navigating elsewhere during the
                                                // load changes curr. A repeated or missing path
                                                // lowers musicCount so that the count matches what a
                                                // full load would add.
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
                                    // The list is cached only when its size equals the adjusted
                                    // count. If the user left this category while it loaded, rows
                                    // stopped being added, so the sizes differ and the next visit
                                    // reloads. For example, 10 rows with 2 missing files and 1
                                    // repeated path give a count of 7; 7 added paths means the
                                    // list is cached.
                                    if (list.size() == main.musicCount)
                                        fileMap.put("音乐", list);
                                }
                                pInval();
                                // *********视频*********
                            } else if (dir.equals("视频")) {
                                curr = 1;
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
                                // Rebuilds the path from the current root plus the part of dir
                                // past the root's length, so search subfolders are scanned on
                                // disk.
                                if (searched) {
                                    scanFile(currentFilePath
                                            + dir.substring(currentFilePath.length()));
                                } else {
                                    scanFile(currentFilePath);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                File file = new File(currentFilePath);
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
                    // The files filter also accepts directories, so the file count is all visible
                    // entries minus folders. For example, 12 entries with 3 folders gives 9 files.
                    // A null listing, such as for a path that is not a directory, gives 0 and 0.
                    curFileCount = files.length - curDirCount;
                } else {
                    curDirCount = 0;
                    curFileCount = 0;
                }
                pInval();
            }
        }
    }

    private void scanFile(final String dir) {
        curDirCount = 0;
        curFileCount = 0;
        File dirFile = new File(dir);
        // If the directory does not exist, nothing is cached and no redraw is requested. The
        // counts stay at zero.
        if (dirFile.exists()) {
            File[] files = dirFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return !pathname.isHidden() || showHidden;
                }
            });
            if (files != null) {
                for (File file : files) {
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
                    // Counts are always taken, but paths are added only while still in folder mode
                    // (curr -1). This keeps a category screen opened during the scan from
                    // receiving folder entries.
                    if (curr == -1) {
                        list.add(filePath);
                        getFileInfo(file);
                    }
                }
            }
            // The list is cached under title rather than dir, so in search mode it lands under the
            // same "搜索结果…" key that updateFileList reads back.
            fileMap.put(title, list);
            pInval();
        }
    }

    /**
     * 排序
     */
    private void sortList() {
        try {
            // 0 sorts by name, 1 by type, 2 by date ascending and 3 by date descending. Any other
            // index keeps the current order.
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
        loading = true;
        if (rotateMatrix == null) {
            rotateMatrix = new Matrix();
        }
        // Centers the loading bitmap in the view. For example, fw 480 with a 64-pixel-wide bitmap
        // gives x 208. loadingBmp2 must already be set.
        rotateMatrix.setTranslate((fw - loadingBmp2.getWidth()) / 2,
                (fh - loadingBmp2.getHeight()) / 2);
        // One Timer is kept for the life of the view; each start schedules a new task on it.
        if (timer == null) {
            timer = new Timer();
        }
        task = new TimerTask() {
            @Override
            public void run() {
                // Turns 30 degrees about the view center every 100 ms, so a full turn takes 12
                // ticks, or 1.2 s.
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
        loading = false;
        // Only the task is cancelled. The Timer stays alive so a later startLoading can reuse it.
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(main);
            progressDialog.setIndeterminate(true);
            // Created once and reused. It is not cancellable, so the code must dismiss it after
            // each use.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private void doSearch(final String text) {
        // An empty keyword only shows a toast. No dialog or thread is started.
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
                            // A path starting with "/" is searched on disk. Anything else is a
                            // category name, so only the loaded list is filtered.
                            if (currentFilePath.startsWith("/")) {// 文件系统路径
                                if (searchFile(currentFilePath, text)) {
                                    if (searchList.size() > 0) {
                                        searched = true;
                                        title = "搜索结果";
                                        // Results are copied into a new list, so clearing
                                        // searchList on the next search does not empty the shown
                                        // results.
                                        list = new ArrayList<String>();
                                        list.addAll(searchList);
                                        fileMap.put(title, list);
                                        pInval();
                                        scrollTo(0, 0);
                                    } else {
                                        // This runs on a worker thread, so toasts are posted to
                                        // the handler's thread.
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
                            // The dialog cannot be cancelled by the user, so every path through
                            // the search, including failures, dismisses it here.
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

    private boolean searchFile(String filePath, String key) {
        boolean result = false;
        File file = new File(filePath);
        if (file.exists() && (!file.isHidden() || showHidden)) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = "正在搜索……" + filePath;
            // Each visited path goes to handleMessage case 0, which updates the progress dialog
            // text.
            handler.sendMessage(msg);
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    for (File fileChild : listFiles) {
                        String path = fileChild.getAbsolutePath();
                        String name = path.substring(path.lastIndexOf("/") + 1);
                        // Matching is case-insensitive here. The category search in doSearch uses
                        // a case-sensitive contains.
                        if (name.toLowerCase().contains(key.toLowerCase())) {
                            searchList.add(path);
                            getFileInfo(fileChild);
                        }
                        if (fileChild.isDirectory()) {
                            // The child's own exists/hidden check decides whether it is descended
                            // into, so hidden folders are searched only when showHidden is set.
                            searchFile(path, key);
                        }
                    }
                }
            }
            // False only when the start path is missing or hidden while hidden files are off. An
            // empty folder still returns true.
            result = true;
        }
        return result;
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 0:
                    if (progressDialog != null)
                        progressDialog.setMessage((String) msg.obj);
                    break;
                case 180:// 触屏事件(短按)
                    touchDowned = true;
                    touchDown();
                    postInvalidate();
                    break;
                // msg.obj must be the long-pressed path. tdi -1 means no short-press dialog item
                // is selected.
                case 800: // 触屏事件(长按)
                    longpressed = true;
                    touched = true;
                    tdi = -1;
                    main.addLPDialog(this, (String) msg.obj, false);
                    postInvalidate(); // 更新视图
                    break;
                // Polls the scroll position every 100 ms. Once two ticks see the same Y, scrolling
                // has stopped, so bmoved is cleared and a redraw is requested.
                case 1:// 判断界面滑动过程(0.1s)
                    int y = getScrollY();
                    if (lastY == y) { // 滑动停止，准备刷新文件名
                        bmoved = false;
                        postInvalidate();
                        System.out.println("滑动停止，刷新……");
                        handler.removeMessages(1);
                    } else { // 更新上一次位置
                        lastY = y;
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false lets the Handler's own handleMessage also run for every message.
        return false;
    }

    void destroy() {
        // Releases the thumbnail loader once. Later calls do nothing because the field is nulled.
        if (thumbImg != null) {
            thumbImg.destroy();
            thumbImg = null;
        }
    }

    @Override
    public void lp_open(String filePath) {
        main.viewDialog(filePath);
        // The long-press state is cleared only after the file is opened and the dialog removed.
        longpressed = false;
        main.removeLPDialog();
        postInvalidate();// 更新视图
    }

    @Override
    public void lp_copy(String filePath) { // 暂存数据
        // paste holds only the latest choice, so it applies to everything collected in savedList.
        paste = 0;
        if (savedList == null)
            savedList = new ArrayList<String>();
        // Paths accumulate across copy and move actions until savedList is cleared elsewhere.
        savedList.add(filePath);
        longpressed = false;
        main.removeLPDialog();
        postInvalidate();// 更新视图
    }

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

}
