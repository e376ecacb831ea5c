package com.lantatix.filemanager;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.os.Handler;

import hz.dodo.DSView;
import hz.dodo.PaintUtil;
import java.util.HashMap;
import java.util.List;

/**
 * File list view that draws its own modal overlays; drawDialog paints whichever one dialogType
 * selects on top of the list.
 */
@SuppressLint("DefaultLocale")
public class FileView extends DSView implements Handler.Callback, DialogView.FileCallback,
		EditView.OnCustomClickListener, FileOperates.FileListener {

	public String title;
	private Paint paint;// 画笔

	private int fw;// 屏幕宽度
	private int fh;// 屏幕高度

	/**
	 * Any other value reaching drawDialog draws only the dimming layer, with no panel.
	 */
	private int dialogType;// 对话框类型 0:删除提示;1:上级路径列表;4:排序方式;5:菜单

	private float density;
	private float dw;
	private float dh;
	private float dialogBtnh;
	private float margin;
	private float tabh;
	private float bottomh;
	private float rd;
	private float dy;

	private RectF dialogRF;

	private ShapeDrawable sdTop;
	private ShapeDrawable sdBottom;
	private ShapeDrawable sdLeft;
	private ShapeDrawable sdRight;

	private MainActivity main;
	private HashMap<String, String[]> map;
	private List<String> list;
	private List<String> selectedList;
	private List<String> parents;

	/**
	 * Id of the dialog row currently pressed. The same id can mean different rows in different
	 * menu layouts, so touch handling must pick the layout the same way drawDialog does.
	 */
	private int tdi;
	private int sortIndex;
	private boolean isStraight;

	private String currentFilePath;// 文件夹的完整路径

	private SharedPreferences sp;

	/**
	 * Draws the overlay for dialogType. Each pressed-row highlight is painted before that row's
	 * text, so the text stays on top. Paint is shared, so every text size, colour and bold flag is
	 * set again right before it is used.
	 */
	private void drawDialog(Canvas canvas) {
		// Dims the whole screen, offset by topy, so the list underneath reads as inactive.
		rectf.set(0, topy, fw, topy + fh);
		paint.setColor(DR.color_transparent_black40);
		canvas.drawRect(rectf, paint);

		switch (dialogType) {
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

				// The bottom band is split in half. 20 highlights the left half (取消) and 19 the
				// right half (确认).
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

				// Fake bold is turned off again right after, because the same Paint draws all
				// later text.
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
				// The divider sits at fw / 2, which is also the dialog's horizontal centre because
				// dialogRF is centred on fw / 2.
				canvas.drawLine(fw / 2, dialogRF.bottom - dialogBtnh, fw / 2,
								dialogRF.bottom, paint);
				break;
			case 1:
				// 上级路径列表
				dialogRF.set(0, topy + tabh, fw, topy + tabh + dialogBtnh
								* parents.size());
				paint.setColor(DR.color_body_bg);
				canvas.drawRect(dialogRF, paint);

				paint.setTextSize(PaintUtil.fontS_2);

				// dy is a field reused as the running bottom edge of the current row.
				dy = dialogRF.top;
				for (int di = 0; di < parents.size(); di++) {
					dy += dialogBtnh;
					// Row di is pressed when tdi is 25 + di, so the first parent row is 25.
					if (tdi - 25 == di) {
						rectf.set(0, dy - dialogBtnh, fw, dy);
						paint.setColor(DR.color_list_touched);
						canvas.drawRect(rectf, paint);
					}

					paint.setColor(DR.color_text_ms_black);
					String tms = parents.get(di);
					String titleStr = tms;
					// Matching "prefix/" as well as an exact match keeps a sibling such as sdPath
					// + "x" from being renamed. sdPath is tested before internalPath.
					if (tms.equals(main.sdPath) || tms.startsWith(main.sdPath + "/")) {
						titleStr = "SD卡" + tms.substring(main.sdPath.length());
					} else if (tms.equals(main.internalPath) || tms.startsWith(main.internalPath + "/")) {
						titleStr = "手机存储" + tms.substring(main.internalPath.length());
					}
					// Each row is indented one more margin than the row before it, and one margin
					// is kept free on the right. Row 2 may use fw - 4 * margin.
					int bc = paint.breakText(titleStr, true, fw - margin * (di + 2),
									null);
					// The leading segment up to the first "/" is kept, then "…", then the last bc
					// - s.length() characters. With bc = 30 and s = "SD卡", the last 27 characters
					// are drawn.
					if (bc < titleStr.length()) {
						// 保留首段路径，中间以省略号代替
						String s = titleStr.contains("/") ? titleStr.substring(0, titleStr.indexOf("/")) : titleStr;
						canvas.drawText(s + "…" + titleStr.substring(titleStr.length() - (bc - s.length())),
										dialogRF.left + margin * (di + 1), dy - dialogBtnh / 2 + PaintUtil.fontHH_2, paint);
					} else {
						canvas.drawText(titleStr, dialogRF.left + margin * (di + 1), dy
										- dialogBtnh / 2 + PaintUtil.fontHH_2, paint);
					}

					paint.setColor(DR.color_line_gray);
					canvas.drawLine(dialogRF.left, dy, dialogRF.right, dy, paint);
				}
				break;

			case 4:
				// 排序方式
				dialogRF.set(fw / 2 - 270 * density, topy + fh / 2 - 2 * dialogBtnh,
								fw / 2 + 270 * density, topy + fh / 2 + 2 * dialogBtnh);
				paint.setColor(DR.color_body_bg);
				canvas.drawRoundRect(dialogRF, rd, rd, paint);

				dy = dialogRF.top;

				// tdi 15 to 18 are the four sort rows, top to bottom. The first and last rows are
				// highlighted with the sdTop and sdBottom shapes, and the middle rows with plain
				// rectangles.
				if (tdi == 15) {
					sdTop.setBounds((int) dialogRF.left, (int) dialogRF.top, (int) dialogRF.right,
									(int) (dialogRF.top + dialogBtnh));
					sdTop.getPaint().setColor(DR.color_list_touched);
					sdTop.draw(canvas);
				}

				paint.setTextSize(PaintUtil.fontS_2);
				// The row matching the current sortIndex (0 to 3) is drawn in blue to mark the
				// active order.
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
			case 5:
				// Menu panel anchored to the right half of the screen. Its bottom edge sits on top
				// of the bottom bar and it grows upward by one dialogBtnh per row. The row set
				// depends on the selection and on the current path.
				if (selectedList == null || selectedList.size() == 0) {
					// title must be non-null here. Titles that do not start with "/" get only the
					// 退出 row.
					if (title.startsWith("/")) {
						// At a storage root in this mode an extra top row toggles hidden files,
						// giving four rows (25, 12, 13, 14). Otherwise there are three rows (12,
						// 13, 14).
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
							// The label shows the opposite of the stored "show_dot" setting, which
							// is false when unset, so it names the action the tap will take.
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
						// With a single row the whole rounded panel is the highlight.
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
						// Every selected path needs an entry in map with at least four fields.
						// When the fourth field is "1", the 打开方式 row is left out and 全选 becomes
						// the top row.
						if ("1".equals(map.get(selectedList.get(0))[3])) {
							dialogRF.set(fw / 2, topy + fh - bottomh - 4 * dialogBtnh,
											fw, topy + fh - bottomh);
							paint.setColor(DR.color_body_bg);
							canvas.drawRoundRect(dialogRF, rd, rd, paint);

							dy = dialogRF.top;
							// Ids in this layout, top to bottom: 22, 12, 13, 14.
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
							// Ids in this layout, top to bottom: 23, 22, 12, 13, 14.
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
						// When every entry is already selected, 全选 is dropped and only 取消 (14)
						// remains.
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
							// Here 全选 uses id 13, not the 22 it has in the single-selection menus.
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
}
