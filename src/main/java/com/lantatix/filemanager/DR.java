/*
 * Shared constants for the file manager: colour values, labels and codes for seven media
 * categories, slot indices for a per-file attribute array, action and sort codes, and the feature
 * guide text. Fields without final, such as several colours and CHANNEL, are plain statics that
 * any code in the package can reassign at runtime, changing them for every later reader.
 */
package com.lantatix.filemanager;

import android.graphics.Color;

/**
 * 常量值存储类
 *
 */
public class DR {
	public static String CHANNEL = "99";
	static final int color_white = Color.WHITE;
	static final int color_black = Color.BLACK;
	static final int color_v_bg_gray = Color.rgb(247, 247, 247);
	static final int color_gray = Color.rgb(247, 247, 247);
	static final int color_v_bg1 = Color.rgb(228, 227, 223);
	static final int clr_bg_black_50 = 2097152000;
	static final int clr_second_bg  =  0xFFF7F7F7;
	static int color_middle_red = Color.rgb(255, 247, 247);
	static int color_start_red = Color.rgb(255, 129, 130);
	static int color_end_red = Color.rgb(254, 69, 64);
	static final int color_line_gray = Color.rgb(153, 153, 153);
	static final int color_list_touched = Color.rgb(238, 238, 238);
	static final int color_select_bg = Color.rgb(198, 198, 198);
	static int color_text_ms_black = Color.rgb(86, 86, 86);
	static int color_transparent_black40 = Color.argb(0x66, 0x00, 0x00, 0x00);

	static int color_text_black = Color.rgb(102, 102, 102);
	static int clr_text_gray = 0xFF656D78;
	static int clr_text_blue = 0xFF1A70EA;
	static int color_a8 = Color.rgb(168, 168, 168);
	static int color_category_item_down = Color.rgb(94, 174, 225);
	static int color_category_item_txt = Color.rgb(51, 51, 51);
	static int color_body_bg = Color.rgb(250, 250, 250);
	static int color_sd_bg = Color.rgb(255, 255, 255);
	static int color_sd_down_bg = Color.rgb(228, 227, 223);
	static final int color_v_bg2 = Color.rgb(234, 234, 234);
	static int color_v_red2 = Color.rgb(255, 133, 135);
	/**
	 * Despite the name this holds the same blue as color_blue and color_category_item_down, not a
	 * red.
	 */
	static int color_v_red = Color.rgb(94, 174, 225);
	static int color_blue = Color.rgb(94, 174, 225);
	static int color_main_bg = Color.rgb(234, 234, 234);
	final static int msg_delay_two_second = 2;
	final static int msg_delay_ten_second = 10;
	
	final static int clr_item_8 = Color.rgb(200, 200, 200);	
	public static final int clr_little_tit_bg = Color.rgb(240, 239, 244);
	public static final int clr_line = Color.rgb(200, 200, 200);
	public static final int clr_item_one = Color.rgb(51, 51, 51);
	public static final int clr_set_item_down = Color.rgb(238, 238, 238);
	
	/**
	 * Each label lines up with the TO_ code of the same suffix below, e.g. TO_IMAGE_STR with
	 * TO_IMAGE = 2.
	 */
	final static String TO_MUSIC_STR = "音乐";
	final static String TO_VIDEO_STR = "视频";
	final static String TO_IMAGE_STR = "图片";
	final static String TO_APP_STR = "安装包";
	final static String TO_ZIP_STR = "压缩包";
	final static String TO_DOC_STR = "文档";
	final static String TO_DCIM_STR = "相册";
	
	/**
	 * Category codes run 0 to 6 without gaps, in the same order as the labels above, so they can
	 * index a seven-entry array.
	 */
	final static int TO_MUSIC = 0;
	final static int TO_VIDEO = 1;
	final static int TO_IMAGE = 2;
	final static int TO_APP = 3;
	final static int TO_ZIP = 4;
	final static int TO_DOC = 5;
	final static int TO_DCIM = 6;
	
	final static String feed_back_content = ".feedbackcontent";
	final static String feed_back_tel = ".feedbacktel";
	
	

	/**
	 * Slot indices into a per-file array of FILE_LENGTH entries; slots 0 to 7 are each used once,
	 * with ISDIR at 3 and COUNT at 4 despite the declaration order.
	 */
	static final int FILE_NAME = 0;// 文件名
	static final int FILE_EXT = 1;// 文件扩展名
	static final int FILE_SIZE = 2;// 文件尺寸（字节数）
	static final int FILE_COUNT = 4;// 文件夹/文件个数
	static final int FILE_ISDIR = 3;//是否是文件夹
	static final int FILE_MODIFIED_DATE = 5;// 修改日期
	static final int FILE_DATE_STR = 6;//修改日期比较结果
	static final int FILE_SIZE_STR = 7;//文件大小描述字符串
	/**
	 * Array size, one past the highest slot FILE_SIZE_STR = 7; adding a slot means raising this
	 * too.
	 */
	static final int FILE_LENGTH = 8;//文件列表数组长度
	/**
	 * Item action codes 0 to 6 reuse the values of the slot indices above but are a separate
	 * numbering for click and long-press choices.
	 */
	static final int FILE_LP_OPENTYPE = 0;//列表item单击事件
	static final int FILE_LP_COPY = 1;//复制文件item长安事件
	static final int FILE_LP_MOVE = 2;//移动item长按事件
	static final int FILE_LP_RENAME = 3;//重命名item长按事件
	static final int FILE_LP_DELETE = 4;//删除item长按事件
	static final int FILE_LP_DESCRIPTION = 5;//文件属性描述item长按事件
	static final int FILE_LP_SHARE = 6;//蓝牙分享文件
	
	/**
	 * -1 marks a list with no operation bar; the other operation codes are 0, 1, 4 and 5.
	 */
	static final int FILE_OPERATE_NONE = -1;//不包含操作列表
	static final int FILE_OPERATE_DELETE = 0;//操作列表删除
	static final int FILE_OPERATE_PARENTFILE = 1;//拷贝文件到此处
	static final int FILE_OPERATE_SORT = 4;//文件操作排序
	static final int FILE_OPERATE_MORE = 5;//文件操作更多
	
	/**
	 * Sort orders: name, extension, then modification date ascending (2) or descending (3).
	 */
	static final int FILE_SORT_NAME = 0;//按文件名排序
	static final int FILE_SORT_EXT = 1;//按文件扩展名排序
	static final int FILE_SORT_DATE_SEQ = 2;//修改日期排序（正向排序）
	static final int FILE_SORT_DATE_REV = 3;//修改日期排序（反向排序）
	
	//功能引导文案
	public static String function_str_1 = "为手机提供便捷文件查询服务，界面简洁、操作方便、给您带来顺畅的文件管理体验。";
	public static String function_str_2 = "无论单、双SD卡都可以选择两种不同的显示模式查看文件。单卡基本模式下，切换模式按钮在“更多”中。";
	public static String function_str_3 = "经典模式下，提供了音乐、视频、图片、安装包、压缩包、文档等六大分类，可满足基本的快速查看类型。";
	public static String function_str_4 = "所有的文件都可进行批量操作，操作更流畅、快速。";
	public static String function_str_5 = "可通过蓝牙、微信等功能，快速与好友分享文件。";
	public static String function_str_6 = "可显示和关闭隐藏文件，一般手机的隐藏文件为手机系统文件。为防止误操作导致系统崩溃，可选择不显示隐藏文件。";
}
