/*
 * A rounded white popup panel with a one-line text field, used to rename, create a file, create a
 * folder or search; it has a title band at the top and a 取消/确定 button bar at the bottom. update()
 * stores the type and path, fills in the field or sets a hint, and gives the field focus. onDraw
 * paints the title and buttons for the stored type. onTouchEvent keeps touchDownIndex on the
 * pressed half of the bar so it can be highlighted, and a release on the right half reports the
 * text to the listener. The keyboard Done action also reports the text, then removes the panel
 * through main.fileLayout.
 */
package com.lantatix.filemanager;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Selection;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hz.dodo.HZDodo;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;

/**
 * 弹出的编辑框，包括重命名、新建文件、新建文件夹、搜索等输入框
 */
public class EditView extends RelativeLayout {
    /**
     * Callback for a confirmed entry. It gets the dialog type, the path passed to update() and the
     * current field text. It fires from the keyboard Done action and from a tap on the right half
     * of the bottom button bar, where "确定" is drawn.
     */
    interface OnCustomClickListener {
        void ok(int type, String key, String value);
    }

    private float touchDownY; // 手指按下时的y
    private float touchDownX; // 手指按下时的x
    private float lastTouchX = 0; // 手指上一次移动到的x
    private float lastTouchY = 0; // 手指上一次移动到的y
    private float touchMoveX; // 手指移动时的x
    private float touchMoveY; // 手指移动时的y
    /**
     * Distances are summed as absolute steps between move events, so a back-and-forth drag still
     * grows the total.
     */
    private float moveDistX = 0; // 手指已经滑动的x距离
    private float moveDistY = 0;// 手指已经滑动的y距离
    private float touchUpX;// 手指抬起时的x位置
    private float touchUpY;// 手指抬起时的y位置
    private boolean moved; // 是否触发了移动事件，如果触发了移动事件，抬起时直接返回true
    /**
     * Holds at most the one entry keyed by touchDownIndex: the left, top, right and bottom of the
     * pressed half of the button bar.
     */
    private SparseArray<float[]> array; // 该数组用来存放第一次点击位置区域的指标数组
    /**
     * 1 means the left half (取消) is pressed, 0 the right half (确定), and -1 nothing is pressed.
     */
    private int touchDownIndex;// 第一次点击位置区域之分类索引，ondraw时据此判断是否画特殊背景色
    private CustomEditText editText;
    private Paint paint;
    private RectF rectf;
    private float cornerRadius;
    private float titleHeight;
    private MainActivity main;
    private ShapeDrawable sdLeft;
    private ShapeDrawable sdRight;
    private float margin;
    private int viewWidth;
    private int viewHeight;
    private int type; // 类型,0:重命名  1:新建文件  2:新建文件夹  3: 搜索
    private String key;// 被修改文件的路径
    OnCustomClickListener listener;

    public EditView(MainActivity context, int width, int height) {
        super(context);
        setWillNotDraw(false); //需要进行绘制
        main = context;
        viewWidth = width;
        viewHeight = height;
        // This keeps a reference to the Paint in PaintUtil.paint rather than its own Paint, so
        // onDraw turns fake bold off again once it has finished.
        paint = PaintUtil.paint;
        rectf = new RectF();
        // All sizes scale with density; at density 2 the corner radius is 32px, the title band is
        // 176px and the side margin is 60px.
        cornerRadius = 16 * main.density;
        titleHeight = 88 * main.density;
        margin = 30 * main.density;
        touchDownIndex = -1;
        // RoundRectShape takes four x/y radius pairs in the order top-left, top-right,
        // bottom-right, bottom-left, so only the bottom-left corner is rounded here, to match the
        // panel's lower-left corner.
        float[] leftRadii = {0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius};//左下角半径
        sdLeft = new ShapeDrawable(new RoundRectShape(leftRadii, null, null));
        // Only the third pair, the bottom-right corner, is rounded, so the right highlight fits
        // the panel's lower-right corner.
        float[] rightRadii = {0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0};//右下角半径

        sdRight = new ShapeDrawable(new RoundRectShape(rightRadii, null, null));

        editText = new CustomEditText(context);
        editText.setLines(1);
        editText.setBackgroundResource(R.drawable.edit_bg);
        TextPaint textPaint = editText.getPaint();
        textPaint.setTextSize(PaintUtil.fontS_2);
        textPaint.setColor(DR.color_text_ms_black);
        editText.setHintTextColor(DR.color_line_gray);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        editText.setCursorVisible(true);
        editText.setPadding(5, 2, 0, 0);
        // Done reports the text, cancels the field and removes the panel itself, whereas a tap on
        // 确定 only reports and cancels.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (listener != null) {
                        listener.ok(type, key, editText.getText().toString());
                    }
                    editText.cancel();
                    main.fileLayout.removeEditView();
                    handled = true;
                }
                return handled;
            }
        });
        // The field is the panel width minus both margins and 80dp tall; onLayout sets its final
        // position after this.
        LayoutParams params = new LayoutParams((int) (viewWidth - margin * 2),
                (int) (80 * main.density));
        params.setMargins((int) (margin), (int) (titleHeight + (viewHeight - titleHeight * 2) / 4+PaintUtil.fontS_3),
                (int) (viewWidth - margin), (int) (titleHeight + (viewHeight - titleHeight * 2) / 4 + 80 * main.density+PaintUtil.fontS_3));
        addView(editText, params);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super.onLayout, so these fixed coordinates replace where the layout params
        // put the field. At density 1 with viewHeight 377, the top is 88 + (377 - 176) / 8 ≈ 113
        // plus PaintUtil.fontS_3.
        editText.layout((int) (margin),
                (int) (titleHeight + (viewHeight - titleHeight * 2) / 8+PaintUtil.fontS_3),
                (int) (viewWidth - margin),
                (int) (titleHeight + (viewHeight - titleHeight * 2) / 8 + 80 * main.density+PaintUtil.fontS_3));
        
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(PaintUtil.pfd);
        paint.setColor(Color.WHITE);
        // The full panel is filled first; the divider lines sit at titleHeight from the top and at
        // titleHeight from the bottom, and a vertical line splits the button bar in half.
        rectf.set(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(rectf, cornerRadius, cornerRadius, paint);
        paint.setColor(DR.clr_line);
        canvas.drawLine(0, titleHeight, viewWidth, titleHeight, paint);
        canvas.drawLine(0, viewHeight - titleHeight, viewWidth, viewHeight
                - titleHeight, paint);
        canvas.drawLine(viewWidth / 2, viewHeight - titleHeight, viewWidth
                / 2, viewHeight, paint);

        paint.setColor(Color.BLACK);
        paint.setTextSize(PaintUtil.fontS_2);
        paint.setColor(DR.color_text_ms_black);
        paint.setTextSize(PaintUtil.fontS_3);
        // Each title is centred horizontally in the top band, with its baseline at half the band
        // height plus PaintUtil.fontHH_2; a type outside 0 to 3 draws no title.
        if (type == 0) {
            canvas.drawText("重命名", (viewWidth - paint.measureText("重命名")) / 2,
                    (titleHeight)/2 + PaintUtil.fontHH_2, paint);
        } else if (type == 1) {
            canvas.drawText("新建文件", (viewWidth - paint.measureText("新建文件")) / 2,
                    titleHeight/2 + PaintUtil.fontHH_2, paint);
            paint.setColor(DR.color_a8);
            paint.setTextSize(PaintUtil.fontS_5);
            // For new files only, an extra gray line is drawn at three title heights down, below
            // the field.
            canvas.drawText("需添加文件扩展名，例：.txt", margin, titleHeight * 3, paint);
        }else if (type == 2) {
            canvas.drawText("新建文件夹", (viewWidth - paint.measureText("新建文件夹")) / 2,
                    titleHeight / 2 + PaintUtil.fontHH_2, paint);
        }else if (type == 3) {
            canvas.drawText("搜索", (viewWidth - paint.measureText("搜索")) / 2,
                    titleHeight / 2 + PaintUtil.fontHH_2, paint);
        }
        paint.setColor(DR.color_v_red);
        paint.setTextSize(PaintUtil.fontS_2);

        // The pressed half is painted before the button labels, so the labels stay visible on top
        // of the highlight.
        if (touchDownIndex == 1) {
            sdLeft.setBounds(0, (int) (viewHeight - titleHeight), viewWidth / 2,
                    viewHeight);
            sdLeft.getPaint().setColor(DR.color_list_touched);
            sdLeft.draw(canvas);
        } else if (touchDownIndex == 0) {
            sdRight.setBounds(viewWidth / 2,
                    (int) (viewHeight - titleHeight), viewWidth, viewHeight);
            sdRight.getPaint().setColor(DR.color_list_touched);
            sdRight.draw(canvas);
        }
        // Each label is centred inside its own half: for 取消 the left offset is (half width minus
        // text width) / 2, and 确定 uses the same offset plus half the width.
        canvas.drawText("取消",
                (viewWidth / 2 - paint.measureText("取消")) / 2,
                viewHeight - (titleHeight) / 2 + PaintUtil.fontHH_2, paint);
        paint.setFakeBoldText(true);

        canvas.drawText("确定",
                (viewWidth / 2)
                        + ((viewWidth / 2 - paint.measureText("确定")) / 2),
                viewHeight - (titleHeight) / 2+PaintUtil.fontHH_2,
                paint);
        paint.setFakeBoldText(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            float[] bounds;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    moved = false;
                    lastTouchX = touchDownX;
                    lastTouchY = touchDownY;
                    moveDistX = 0;
                    moveDistY = 0;
                    // 当点击在底部“取消”与“确定”所在的视图区域时，根据需求改变其颜色
                    if (touchDownY > viewHeight - titleHeight ) {
                        if (array == null) {
                            array = new SparseArray<float[]>();
                        } else {
                            array.clear();
                        }
                        if (touchDownX < viewWidth / 2) {
                            touchDownIndex = 1;
                            bounds = new float[4];
                            bounds[0] = 0;
                            bounds[1] = viewHeight - titleHeight;
                            bounds[2] = viewWidth / 2;
                            bounds[3] = viewHeight;
                            array.put(touchDownIndex, bounds);
                        } else {
                            touchDownIndex = 0;

                            bounds = new float[4];
                            bounds[0] = viewWidth / 2;
                            bounds[1] = viewHeight - titleHeight;
                            bounds[2] = viewWidth;
                            bounds[3] = viewHeight;
                            array.put(touchDownIndex, bounds);

                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMoveX = event.getX();
                    touchMoveY = event.getY();
                    moveDistX += Math.abs(touchMoveX - lastTouchX);
                    moveDistY += Math.abs(touchMoveY - lastTouchY);
                    // While a button is held, leaving its rectangle only clears the highlight, so
                    // moved stays false and the release is still handled as a tap.
                    if (touchDownIndex >= 0 && array != null) {
                        bounds = array.get(touchDownIndex);
                        if (bounds != null) {
                            if (touchMoveX > bounds[2]
                                    || touchMoveX < bounds[0]
                                    || touchMoveY > bounds[3]
                                    || touchMoveY < bounds[1]) {
                                touchDownIndex = -1;
                            }
                        }
                    } else {
                        // HZDodo.sill is the drag threshold; once either summed distance passes
                        // it, the release is treated as a drag and ignored.
                        if (moveDistX > HZDodo.sill || moveDistY > HZDodo.sill) {
                            moved = true;
                        }
                    }
                    lastTouchX = touchMoveX;
                    lastTouchY = touchMoveY;
                    break;

                case MotionEvent.ACTION_UP:
                    // The highlight is cleared on every release, before the code decides whether
                    // the lift counts as a tap.
                    touchDownIndex = -1;
                    if (!moved) {
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                        // A confirm needs a lift in the bottom button bar and on the right half. A
                        // lift between the top third and the bar focuses the field instead. Every
                        // non-drag release ends with editText.cancel().
                        if (touchUpY > viewHeight - titleHeight) {
                            if (touchUpX > viewWidth / 2) {
                                if (listener != null) {
                                    listener.ok(type, key, editText.getText().toString());
                                }
                            }
                        } else if (touchUpY > viewHeight / 3) {
                            editText.setFocusable(true);
                            editText.setFocusableInTouchMode(true);
                            this.requestFocus();
                        }
                        editText.cancel();
                    } else {
                        // A dragged release returns here, before postInvalidate.
                        return true;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("mainview ontouch eeror=" + e.toString());
        }
        // Every event that is not returned early asks for a redraw, so highlight changes show up
        // right away.
        postInvalidate();
        return true;
    }

    public void update(final int type, final String value) {
        this.type = type;
        key = value;
        if (type == 0) {//重命名
            // Rename shows the last path segment, e.g. "/sdcard/a.b.txt" gives "a.b.txt". Since
            // end is the last dot (3), "a.b" is selected and the extension stays unselected; a
            // name without a dot is selected in full.
            editText.setEditType(editText.RENAME);
            String name = key.substring(key.lastIndexOf("/") + 1);
            editText.setText(name);
            // 默认选择除去后缀的文件名
            int end = name.contains(".") ? name.lastIndexOf(".") : name.length(); 
            Selection.setSelection(editText.getText(), 0, end);
        }else if (type == 1) {//新建文件
            editText.setEditType(editText.CREATEFILE);
            editText.setHint("请输入文件名称");
        }else if (type == 2) {//新建文件夹
            // New file and new folder share the CREATEFILE edit type and differ only in their
            // hint.
            editText.setEditType(editText.CREATEFILE);
            editText.setHint("请输入文件夹名称");
        }else if (type == 3) {//搜索
            editText.setEditType(editText.SEARCH);
            editText.setHint("请输入搜索关键词");
        }
        // Focus is requested on every update, whatever the type.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        postInvalidate();
    }

    /**
     * Always returns 0, so FileLayout adds nothing to the edit panel's bottom edge.
     */
    public int getEditHeight(){
        return 0;
    }
    
    public void setOnCustomClickListener(OnCustomClickListener listener) {
        this.listener = listener;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://返回键，取消编辑
                editText.cancel();
                break;
            default:
                break;
        }
        // Returns true for every key code, so any key event that reaches this view is consumed,
        // including keys other than back.
        return true;
    }

}
