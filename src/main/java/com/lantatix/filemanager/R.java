package com.lantatix.filemanager;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int allselect_n=0x7f020000;
        public static final int allselect_s=0x7f020001;
        public static final int app_n=0x7f020002;
        public static final int appicon=0x7f020003;
        public static final int arrowdown_n=0x7f020004;
        public static final int arrowdown_s=0x7f020005;
        public static final int back_n=0x7f020006;
        public static final int back_s=0x7f020007;
        public static final int bar=0x7f020008;
        public static final int cancel_n=0x7f020009;
        public static final int cancel_s=0x7f02000a;
        public static final int copy_n=0x7f02000b;
        public static final int copy_s=0x7f02000c;
        public static final int cytolist=0x7f02000d;
        public static final int cytolist_d=0x7f02000e;
        public static final int dcim=0x7f02000f;
        public static final int del_n=0x7f020010;
        public static final int del_s=0x7f020011;
        public static final int doc_n=0x7f020012;
        public static final int dot_n=0x7f020013;
        public static final int dot_s=0x7f020014;
        public static final int edit_bg=0x7f020015;
        public static final int enter=0x7f020016;
        public static final int ext_dcim=0x7f020017;
        public static final int ext_excel=0x7f020018;
        public static final int ext_folder=0x7f020019;
        public static final int ext_media=0x7f02001a;
        public static final int ext_music=0x7f02001b;
        public static final int ext_pdf=0x7f02001c;
        public static final int ext_picture=0x7f02001d;
        public static final int ext_text=0x7f02001e;
        public static final int ext_unknown_file=0x7f02001f;
        public static final int ext_word=0x7f020020;
        public static final int ext_zip=0x7f020021;
        public static final int ic_launcher=0x7f020022;
        public static final int image_n=0x7f020023;
        public static final int img_share_d=0x7f020024;
        public static final int img_share_u=0x7f020025;
        public static final int listtocy=0x7f020026;
        public static final int listtocy_d=0x7f020027;
        public static final int loading_1=0x7f020028;
        public static final int loading_2=0x7f020029;
        public static final int more_n=0x7f02002a;
        public static final int more_s=0x7f02002b;
        public static final int move_n=0x7f02002c;
        public static final int move_s=0x7f02002d;
        public static final int music_n=0x7f02002e;
        public static final int off=0x7f02002f;
        public static final int on=0x7f020030;
        public static final int onoff=0x7f020031;
        public static final int otw_n=0x7f020032;
        public static final int otw_s=0x7f020033;
        public static final int paste_n=0x7f020034;
        public static final int paste_s=0x7f020035;
        public static final int phone=0x7f020036;
        public static final int phonecardimg=0x7f020037;
        public static final int qeek_logo=0x7f020038;
        public static final int refresh=0x7f020039;
        public static final int refresh_n=0x7f02003a;
        public static final int refresh_s=0x7f02003b;
        public static final int ren=0x7f02003c;
        public static final int sdcard=0x7f02003d;
        public static final int sdcardimg=0x7f02003e;
        public static final int search_n=0x7f02003f;
        public static final int search_s=0x7f020040;
        public static final int select_n=0x7f020041;
        public static final int select_s=0x7f020042;
        public static final int send_n=0x7f020043;
        public static final int send_s=0x7f020044;
        public static final int send_success=0x7f020045;
        public static final int sending=0x7f020046;
        public static final int setting_n=0x7f020047;
        public static final int setting_s=0x7f020048;
        public static final int sort_n=0x7f020049;
        public static final int sort_s=0x7f02004a;
        public static final int switch_category=0x7f02004b;
        public static final int switch_category_s=0x7f02004c;
        public static final int triangle_n=0x7f02004d;
        public static final int triangle_s=0x7f02004e;
        public static final int video_n=0x7f02004f;
        public static final int zip_n=0x7f020050;
    }
    public static final class id {
        public static final int icon=0x7f060000;
        public static final int pb=0x7f060001;
        public static final int tv_name=0x7f060003;
        public static final int tv_precent=0x7f060004;
        public static final int tv_size=0x7f060002;
    }
    public static final class layout {
        public static final int progress_view=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int AppTheme=0x7f050000;
        public static final int Dialog_NoTitle=0x7f050001;
        public static final int NormalDialogStyle=0x7f050002;
    }
}
