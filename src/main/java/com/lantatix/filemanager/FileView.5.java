package com.lantatix.filemanager;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import hz.dodo.DSView;
import hz.dodo.ImgMng;
import hz.dodo.Logger;
import java.util.HashMap;
import java.util.List;

@SuppressLint("DefaultLocale")
public class FileView extends DSView implements Handler.Callback,
        DialogView.FileCallback, EditView.OnCustomClickListener,
        FileOperates.FileListener {

    /**
     * Highlight rectangles keyed by the id in tdi, each stored as {left, top, right, bottom}.
     * touchDown clears it on every accepted down and then puts at most one entry.
     */
    private SparseArray<float[]> array;
    private String currentFilePath;
    private boolean isStraight;
    private List<String> list;
    private boolean loading;
    private boolean longpressed;
    private List<String> parents;
    private List<String> selectedList;
    private boolean showSelected;
    /**
     * Row index in the album grid from the last down in the album view.
     */
    private int tempI;
    public String title;
    private MainActivity main;
    private int fw, fh;
    private float density;
    private float tabh;
    private float bottomh;
    private float unith;// 每一栏的高度
    private float dialogBtnh;
    private float imgunith;
    /**
     * Compared against tdy + topy below, so it is in scrolled content coordinates, not screen
     * coordinates.
     */
    private RectF dialogRF;

    private Handler handler;

    private ImgMng imgMng;
    private Bitmap backBmp, pullBmp;

    // bottom icons.
    private Bitmap searchBmp, refreshBmp, allselBmp, sortBmp, moreBmp,
            copyBmp, moveBmp, pasteBmp, delBmp, cancelBmp;

    /**
     * -1 means no dialog is open. touchDown hit-tests the layouts for 0, 1, 4 and 5; any other
     * value swallows the touch without a hit.
     */
    private int dialogType;
    /**
     * 0 and 1 both give the two-button paste/cancel bar. List items react only when it is -1.
     */
    private int paste;
    /**
     * Id of the element hit by the last accepted down, and also its key in array. A down that hits
     * nothing leaves the previous value in place.
     */
    private int tdi;
    /**
     * Keyed by file path. touchDown reads element [3] of the entry for a single selected path and
     * compares it with "1", so that entry needs at least four elements.
     */
    private HashMap<String, String[]> map;

    /**
     * Draws the scroll thumb only when the content is taller than the view; the totalh > 0 test
     * also keeps the divisions below away from zero. The track runs from the title bar (tth) to
     * the bottom bar, and thumb length and offset both scale by track / totalh. Example: fh=800,
     * tth=100, bottomh=100 and totalh=2400 give a track of 600 and a thumb of 200, and topy=1200
     * gives an offset of 300.
     */
    @Override
    protected void draw_scroller(Canvas canvas, Paint p) {
        if (totalh > 0 && totalh > fh) {
            sl_unith = (fh - tth - bottomh) * fh / totalh;
            sl_dy = topy * (fh - tth - bottomh) / totalh;
            canvas.save();
            // The thumb is 10 dp wide and sits 5 dp in from the right edge. Its y values add topy,
            // so they are in the scrolled content's coordinates.
            rectf.left = fw - 15 * density;
            rectf.right = fw - 5 * density;
            // Overscrolled past the top: the top is pinned under the title bar, and because sl_dy
            // is negative the thumb shortens by that amount.
            if (topy < 0) {
                rectf.top = topy + tth;
                rectf.bottom = topy + tth + sl_dy + sl_unith;
            } else if (topy > totalh - fh) {
                // Overscrolled past the end: the bottom is pinned above the bottom bar, so the
                // thumb shortens instead of running into it. At exactly topy = totalh - fh the
                // unpinned bottom gives the same value.
                rectf.top = topy + tth + sl_dy;
                rectf.bottom = topy + fh - bottomh;
            } else {
                rectf.top = topy + tth + sl_dy;
                rectf.bottom = topy + tth + sl_dy + sl_unith;
            }
            p.setColor(DR.clr_line);
            canvas.drawRoundRect(rectf, 10 * density, 10 * density, p);
        }
    }

    /*
     * Works out which dialog entry, bar button or list item the touch landed on,
     * stores its id in tdi and its highlight area in array, and posts a delayed
     * long-press message for list items.
     */
    private void touchDown() {
        try {
            // A drag, the inline editor and an already fired long press all skip hit testing. tdi
            // and array then keep the previous down's values.
            if (bmoved) {
                return;
            }
            if (main.fileLayout.editing) {
                return;
            }
            if (longpressed) {
                return;
            }
            // Cleared on every accepted down so that only the latest hit is highlighted.
            if (array == null) {
                array = new SparseArray<float[]>();
            } else {
                array.clear();
            }
            // While a dialog is open every touch ends in this block. The bars and the list never
            // see it, even when it lands outside the dialog.
            if (dialogType != -1) {
                switch (dialogType) {
                    case 0:
                        // tdy is a screen position and dialogRF is in content coordinates, hence
                        // topy is added. The stored rectangles subtract topy again. The left half
                        // of the bottom button strip gives 20 and the right half gives 19.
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
                            // Rows dialogBtnh tall start at tabh, one per entry of parents.
                            // Example: tabh=100, dialogBtnh=60, topy=0 and tdy=230 give row 2 and
                            // id 27.
                            touch_i = (int) ((tdy + topy - tabh) / dialogBtnh);
                            if (touch_i >= 0 && touch_i < parents.size()) {
                                tdi = touch_i + 25;
                                // This highlight spans the full width fw and is not shifted by
                                // topy.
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
                            // Four rows dialogBtnh tall, counted from the dialog top, give ids 15
                            // to 18. Each highlight is a quarter of the dialog height.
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
                            // The entries depend on the selection: none selected, exactly one, all
                            // of them, or some of them.
                            if (selectedList == null
                                    || (selectedList != null && selectedList
                                            .size() == 0)) {
                                // Only a title that is a path gets a multi-entry menu. For any
                                // other title the whole dialog is a single entry, 14.
                                if (title.startsWith("/")) {
                                    // In a straight view of sdPath or internalPath there is an
                                    // extra first entry, 25, ahead of 12, 13 and 14.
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
                                                                    + dialogRF.height() / 5,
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
                                                                    + dialogRF.height() / 5 * 2,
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
                                                                    + dialogRF.height() / 5 * 3,
                                                            dialogRF.right,
                                                            dialogRF.top - topy
                                                                    + dialogRF.height() });
                                        }
                                    } else {
                                        // Anywhere else there are three entries, 12, 13 and 14,
                                        // each a third of the dialog height.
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
                                    tdi = 14;
                                    array.put(tdi, new float[] {
                                            dialogRF.left,
                                            dialogRF.top - topy,
                                            dialogRF.right,
                                            dialogRF.bottom - topy });
                                }
                            } else {
                                if (selectedList.size() == 1) {
                                    // A single selection gets four entries (22, 12, 13, 14) when
                                    // element [3] of its map entry is "1", and five (23, 22, 12,
                                    // 13, 14) otherwise. A path with no entry in map throws here,
                                    // and the outer catch leaves nothing highlighted.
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
                                    // With every item selected the dialog holds one entry, 14,
                                    // covering all of it.
                                    tdi = 14;
                                    array.put(tdi, new float[] {
                                            dialogRF.left,
                                            dialogRF.top - topy,
                                            dialogRF.right,
                                            dialogRF.bottom - topy });
                                } else {
                                    // Any other multi-selection gives two halves, 13 and 14.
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
            // Title bar: the left eighth is back (id 0) and the right fifth is the drop-down arrow
            // (id 1); the middle does nothing. fw is an int, so these bounds use integer division.
            // Swapping in the "_s" bitmaps shows the pressed state.
            if (tdy < tabh) {
                // 标题栏
                if (tdx < fw / 8) {
                    backBmp = imgMng.getBmId(R.drawable.back_s);
                    tdi = 0;
                    array.put(tdi,
                            new float[] { 0, 0, fw / 6, tabh });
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
                    // With a selection the bar has four quarter-width buttons: delete 7, copy 8,
                    // move 9 and more 21.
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
                    // Paste modes 0 and 1 share one layout: paste 10 on the left half and cancel
                    // 11 on the right.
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
                        // A path title gets five fifth-width buttons, ids 2 to 6. Other titles get
                        // four quarters, ids 2 to 5, with no more button.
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
                    // List items take touches only when no long press, paste, dialog, selection
                    // mode or loading is in progress.
                    if (list != null) {
                        int touched_i;
                        if (title.startsWith("/")) {
                            // In path views a 50 dp strip under the title bar comes before the
                            // rows and is not a list item. The highlight rectangle below adds the
                            // same offset.
                            if (tdy < tabh + 50 * density)
                                return;
                            touched_i = (int) ((tdy + topy - tabh - 50 * density) / unith);
                        } else if (title.equals("相册")) {
                            // The album is a grid of four columns with rows imgunith tall, and the
                            // index is row * 4 + column. Example: row 2, third column gives index
                            // 10. A touch in the empty part of a partly filled last row is
                            // rejected by the size check below.
                            tempI = (int) ((tdy + topy - tabh) / imgunith);
                            if (tdx < fw / 4)
                                touched_i = tempI * 4;
                            else if (tdx < fw / 4 * 2)
                                touched_i = tempI * 4 + 1;
                            else if (tdx < fw / 4 * 3)
                                touched_i = tempI * 4 + 2;
                            else
                                touched_i = tempI * 4 + 3;
                        } else {
                            // The cast truncates toward zero. A position up to one row above the
                            // first row, which is possible when topy is negative, still maps to
                            // index 0.
                            touched_i = (int) ((tdy + topy - tabh) / unith);
                        }
                        if (touched_i >= 0 && touched_i < list.size()) {
                            // The long press is reported by this message, what 800, carrying the
                            // item's entry as obj and delivered through handler 800 ms later.
                            // Anything that cancels the press has to remove it before then.
                            Message msg = Message.obtain();
                            msg.what = 800;
                            msg.obj = list.get(touched_i);
                            handler.sendMessageDelayed(msg, 800);
                            // Adding the parents count (or 1 when parents is null) keeps list ids
                            // above the ids 25 + row used by the parents dialog. Example: three
                            // parents and index 4 give 32.
                            tdi = 25
                                    + touched_i
                                    + (parents != null ? parents.size() : 1);
                            if (title.startsWith("/")) {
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
                                            tabh + tempI * imgunith - topy,
                                            fw / 4,
                                            tabh + (tempI + 1) * imgunith
                                                    - topy });
                                } else if (tdx < fw / 4 * 2) {
                                    array.put(tdi,
                                            new float[] {
                                                    fw / 4,
                                                    tabh + tempI * imgunith
                                                            - topy,
                                                    fw / 4 * 2,
                                                    tabh +
                                                            (tempI + 1)
                                                            * imgunith
                                                            - topy });
                                } else if (tdx < fw / 4 * 3) {
                                    array.put(tdi,
                                            new float[] {
                                                    fw / 4 * 2,
                                                    tabh + tempI * imgunith
                                                            - topy,
                                                    fw / 4 * 3,
                                                    tabh +
                                                            (tempI + 1)
                                                            * imgunith
                                                            - topy });
                                } else {
                                    array.put(
                                            tdi,
                                            new float[] {
                                                    fw / 4 * 3,
                                                    tabh + tempI * imgunith
                                                            - topy,
                                                    fw,
                                                    tabh + (tempI + 1) * imgunith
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
            // Any failure during hit testing is logged and the down is dropped. By then array may
            // already have been cleared.
            e.printStackTrace();
            Logger.e("touchdown fv : " + e.toString());
        }
    }

}
