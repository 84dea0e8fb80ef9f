package com.wellebex.jsnative;

public final class R {

    public static final class anim {
        public static final int hljsn_slide_in_bottom = 0x7f01001d;
        public static final int hljsn_slide_in_left = 0x7f01001e;
        public static final int hljsn_slide_in_right = 0x7f01001f;
        public static final int hljsn_slide_in_top = 0x7f010020;
        public static final int hljsn_slide_out_bottom = 0x7f010021;
        public static final int hljsn_slide_out_left = 0x7f010022;
        public static final int hljsn_slide_out_null = 0x7f010023;
        public static final int hljsn_slide_out_right = 0x7f010024;
        public static final int hljsn_slide_out_top = 0x7f010025;
        public static final int hljsn_tip = 0x7f010026;
    }

    public static final class attr {
        public static final int hljsn_matProg_barColor = 0x7f030113;
        public static final int hljsn_matProg_barSpinCycleTime = 0x7f030114;
        public static final int hljsn_matProg_barWidth = 0x7f030115;
        public static final int hljsn_matProg_circleRadius = 0x7f030116;
        public static final int hljsn_matProg_fillRadius = 0x7f030117;
        public static final int hljsn_matProg_linearProgress = 0x7f030118;
        public static final int hljsn_matProg_progressIndeterminate = 0x7f030119;
        public static final int hljsn_matProg_rimColor = 0x7f03011a;
        public static final int hljsn_matProg_rimWidth = 0x7f03011b;
        public static final int hljsn_matProg_spinSpeed = 0x7f03011c;
    }

    public static final class bool {
        public static final int weex_is_right_to_left = 0x7f040005;
    }

    public static final class color {
        public static final int bg = 0x7f05001e;

        public static final int hljsn_colorPlayerBlackTrans = 0x7f050061;
        public static final int hljsn_colorPlayerProgress = 0x7f050062;
        public static final int hljsn_colorPlayerProgressBg = 0x7f050063;
        public static final int hljsn_colorPlayerProgressSecond = 0x7f050064;
        public static final int hljsn_colorPlayerWhite = 0x7f050065;

        public static final int hljsn_controller_bg = 0x7f050066;
        public static final int hljsn_controller_tv_color = 0x7f050067;

    }

    public static final class dimen {
        public static final int wheeltextsize = 0x7f060103;
    }

    public static final class drawable {
        public static final int dot_focused = 0x7f070073;
        public static final int dot_normal = 0x7f070074;

        public static final int hljsn_custom_header_search = 0x7f0700c4;
        public static final int hljsn_hllpr_icon_full = 0x7f0700c5;
        public static final int hljsn_hllpr_icon_full_no = 0x7f0700c6;
        public static final int hljsn_hllpr_icon_pause = 0x7f0700c7;
        public static final int hljsn_hllpr_icon_play = 0x7f0700c8;
        public static final int hljsn_hllpr_live_gray_dot = 0x7f0700c9;
        public static final int hljsn_hllpr_live_red_dot = 0x7f0700ca;
        public static final int hljsn_hllpr_live_stop = 0x7f0700cb;

        public static final int hljsn_loading = 0x7f0700cc;
        public static final int hljsn_mn_player_progress_diy = 0x7f0700cd;
        public static final int hljsn_mn_player_thumb = 0x7f0700ce;
        public static final int hljsn_pr_icon_back = 0x7f0700cf;

        public static final int mn_player_center_play = 0x7f0700ea;
        public static final int test_logo = 0x7f07010c;
        public static final int weex_error = 0x7f070110;
        public static final int wheels = 0x7f070111;
        public static final int xui_exit = 0x7f070112;
    }

    public static final class id {
        public static final int cancelButton = 0x7f080045;
        public static final int container = 0x7f080059;
        public static final int customSearchLL = 0x7f080064;
        public static final int dot1 = 0x7f080074;
        public static final int dot2 = 0x7f080075;
        public static final int dot3 = 0x7f080076;
        public static final int dots = 0x7f080077;
        public static final int hlwg_mp_loading_view = 0x7f0800ac;

        public static final int iv_center_play = 0x7f0800c5;
        public static final int iv_fullscreen = 0x7f0800c6;
        public static final int iv_logo = 0x7f0800c7;
        public static final int iv_play = 0x7f0800c8;
        public static final int iv_player_ctl_bg = 0x7f0800c9;

        public static final int ll_bottom = 0x7f0800de;

        public static final int mn_player_iv_play_center = 0x7f0800ed;
        public static final int mn_player_progressBar = 0x7f0800ee;
        public static final int mn_player_rl_progress = 0x7f0800ef;
        public static final int mn_rl_bottom_menu = 0x7f0800f0;
        public static final int mn_seekBar = 0x7f0800f1;
        public static final int mn_tv_time = 0x7f0800f2;

        public static final int sb_progress = 0x7f080131;
        public static final int searchEditText = 0x7f080138;
        public static final int searchFrame = 0x7f080139;
        public static final int searchImageView = 0x7f08013a;
        public static final int searchInitEditText = 0x7f08013b;
        public static final int searchInitImageView = 0x7f08013c;
        public static final int tv_title = 0x7f0801a1;
        public static final int tv_total = 0x7f0801a2;
        public static final int tv_watched = 0x7f0801a3;
    }

    public static final class layout {
        public static final int activity_wxpage = 0x7f0b0024;

        public static final int hljsn_hllpr_control_view = 0x7f0b0061;
        public static final int hljsn_mp_loading_view = 0x7f0b0062;
        public static final int hljsn_player_image_view = 0x7f0b0063;
        public static final int hljsn_player_progress_view = 0x7f0b0064;
        public static final int hljsn_search_custom_header_clicked = 0x7f0b0065;
        public static final int hljsn_search_custom_init_header = 0x7f0b0066;
        public static final int view_controller = 0x7f0b009c;
    }

    public static final class mipmap {
        public static final int bf = 0x7f0d0001;
        public static final int hp = 0x7f0d0002;
        public static final int k_play = 0x7f0d0007;
        public static final int k_stop = 0x7f0d0008;
    }

    public static final class style {
        public static final int ThemeDialog = 0x7f0f0189;
    }

    public static final class styleable {
        public static final int[] HljsnProgressWheel = {0x7f030113,
                0x7f030114, 0x7f030115, 0x7f030116, 0x7f030117, 0x7f030118,
                0x7f030119, 0x7f03011a, 0x7f03011b, 0x7f03011c};
        public static final int HljsnProgressWheel_hljsn_matProg_barColor = 0;
        public static final int HljsnProgressWheel_hljsn_matProg_barSpinCycleTime = 1;
        public static final int HljsnProgressWheel_hljsn_matProg_barWidth = 2;
        public static final int HljsnProgressWheel_hljsn_matProg_circleRadius = 3;
        public static final int HljsnProgressWheel_hljsn_matProg_fillRadius = 4;
        public static final int HljsnProgressWheel_hljsn_matProg_linearProgress = 5;
        public static final int HljsnProgressWheel_hljsn_matProg_progressIndeterminate = 6;
        public static final int HljsnProgressWheel_hljsn_matProg_rimColor = 7;
        public static final int HljsnProgressWheel_hljsn_matProg_rimWidth = 8;
        public static final int HljsnProgressWheel_hljsn_matProg_spinSpeed = 9;
    }
}
