package com.wellebex.imageacquisition;

public final class R {
    public static final class anim {
        public static final int hlig_rotate_loading = 2130771996;
    }
    public static final class attr {
        public static final int src = 2130903487;
        public static final int assetName = 2130903087;
        public static final int panEnabled = 2130903414;
        public static final int zoomEnabled = 2130903617;
        public static final int quickScaleEnabled = 2130903448;
        public static final int tileBackgroundColor = 2130903578;
        public static final int centerView = 2130903140;
        public static final int contentView = 2130903204;
        public static final int leftDownView = 2130903373;
        public static final int rightUpView = 2130903454;
        public static final int cpv_innerBackgroundColor = 2130903212;
        public static final int cpv_innerPadding = 2130903213;
        public static final int cpv_innerProgressColor = 2130903214;
        public static final int cpv_outerColor = 2130903215;
        public static final int cpv_outerSize = 2130903216;
        public static final int cpv_progressNormalColor = 2130903217;
        public static final int cpv_progressNormalSize = 2130903218;
        public static final int cpv_progressReachColor = 2130903219;
        public static final int cpv_progressReachSize = 2130903220;
        public static final int cpv_progressStartArc = 2130903221;
        public static final int cpv_progressStyle = 2130903222;
        public static final int cpv_progressTextColor = 2130903223;
        public static final int cpv_progressTextOffset = 2130903224;
        public static final int cpv_progressTextPrefix = 2130903225;
        public static final int cpv_progressTextSize = 2130903226;
        public static final int cpv_progressTextSkewX = 2130903227;
        public static final int cpv_progressTextSuffix = 2130903228;
        public static final int cpv_progressTextVisible = 2130903229;
        public static final int cpv_radius = 2130903230;
        public static final int cpv_reachCapRound = 2130903231;
    }
    public static final class color {
        public static final int blue_1 = 2131034145;
        public static final int blue_2 = 2131034146;
        public static final int gray_3 = 2131034185;
        public static final int gray_6 = 2131034186;
        public static final int gray_9 = 2131034187;
        public static final int gray_bg = 2131034188;
        public static final int gray_dividing = 2131034189;
        public static final int gray_hobby = 2131034190;
        public static final int hlig_mine_bg = 2131034207;
        public static final int hlig_mine_bg_selected = 2131034208;
        public static final int white = 2131034298;
    }
    public static final class dimen {
        public static final int dividing_0_5 = 2131099781;
        public static final int dividing_1 = 2131099782;
        public static final int dividing_10 = 2131099783;
        public static final int dividing_5 = 2131099784;
        public static final int padding_10 = 2131099870;
        public static final int padding_15 = 2131099871;
        public static final int padding_2 = 2131099872;
        public static final int padding_20 = 2131099873;
        public static final int padding_3 = 2131099874;
        public static final int padding_5 = 2131099875;
        public static final int size_100 = 2131099883;
        public static final int textsize_10 = 2131099888;
        public static final int textsize_11 = 2131099889;
        public static final int textsize_12 = 2131099890;
        public static final int textsize_13 = 2131099891;
        public static final int textsize_14 = 2131099892;
        public static final int textsize_15 = 2131099893;
        public static final int textsize_16 = 2131099894;
        public static final int textsize_17 = 2131099895;
        public static final int textsize_18 = 2131099896;
        public static final int textsize_19 = 2131099897;
        public static final int textsize_20 = 2131099898;
        public static final int hlig_ui_10_dip = 2131099803;
    }
    public static final class drawable {
        public static final int hlig_action_sheet_corners_bg = 2131165330;
        public static final int hlig_btn_camera_select_down = 2131165331;
        public static final int hlig_btn_camera_select_nomal = 2131165332;
        public static final int hlig_btn_camera_sharp_selector = 2131165333;
        public static final int hlig_btn_ctcamera_take_photo_selector = 2131165334;
        public static final int hlig_btn_photo_cancel_sharp_selector = 2131165335;
        public static final int hlig_btn_photo_select_down = 2131165336;
        public static final int hlig_btn_photo_select_nomal = 2131165337;
        public static final int hlig_btn_photo_sharp_selector = 2131165338;
        public static final int hlig_btn_select_image = 2131165339;
        public static final int hlig_btn_select_image_down = 2131165340;
        public static final int hlig_ctcamera_cancel = 2131165341;
        public static final int hlig_ctcamera_close = 2131165342;
        public static final int hlig_ctcamera_confirm = 2131165343;
        public static final int hlig_ctcamera_light_off = 2131165344;
        public static final int hlig_ctcamera_light_on = 2131165345;
        public static final int hlig_ctcamera_takephoto_highlight = 2131165346;
        public static final int hlig_ctcamera_takephoto_normal = 2131165347;
        public static final int hlig_icon_add_pic_unfocused = 2131165348;
        public static final int hlig_icon_go = 2131165349;
        public static final int hlig_list_item_divide_operate = 2131165350;
        public static final int hlig_plubin_camera_del_focused = 2131165351;
        public static final int hlig_plugin_camera_album_back = 2131165352;
        public static final int hlig_plugin_camera_albumbackground = 2131165353;
        public static final int hlig_plugin_camera_back_btn = 2131165354;
        public static final int hlig_plugin_camera_back_btn_pressed = 2131165355;
        public static final int hlig_plugin_camera_bottom_bar = 2131165356;
        public static final int hlig_plugin_camera_cancel = 2131165357;
        public static final int hlig_plugin_camera_cancel_pressed = 2131165358;
        public static final int hlig_plugin_camera_choose_back = 2131165359;
        public static final int hlig_plugin_camera_choosed = 2131165360;
        public static final int hlig_plugin_camera_del_state = 2131165361;
        public static final int hlig_plugin_camera_del_unfocused = 2131165362;
        public static final int hlig_plugin_camera_filenum = 2131165363;
        public static final int hlig_plugin_camera_no_pictures = 2131165364;
        public static final int hlig_plugin_camera_ok_btn_state = 2131165365;
        public static final int hlig_plugin_camera_pic_choose_selector = 2131165366;
        public static final int hlig_plugin_camera_preview_focused = 2131165367;
        public static final int hlig_plugin_camera_preview_pressed = 2131165368;
        public static final int hlig_plugin_camera_preview_unselected = 2131165369;
        public static final int hlig_plugin_camera_send_focused = 2131165370;
        public static final int hlig_plugin_camera_send_pressed = 2131165371;
        public static final int hlig_plugin_camera_send_unselected = 2131165372;
        public static final int hlig_plugin_camera_title_bar = 2131165373;
        public static final int hlig_plugin_camera_title_btn_back = 2131165374;
        public static final int hlig_plugin_camera_title_btn_cancel = 2131165375;
        public static final int hlig_plugin_camera_title_btn_preview = 2131165376;
        public static final int hlig_progress_icon = 2131165377;
        public static final int hlig_qii_list_divider = 2131165378;
        public static final int hlig_white_gray_bg_selector = 2131165379;
    }
    public static final class id {
        public static final int FillInner = 2131230726;
        public static final int FillInnerArc = 2131230727;
        public static final int Normal = 2131230729;
        public static final int album_back = 2131230754;
        public static final int album_title = 2131230755;
        public static final int back = 2131230776;
        public static final int bottom_layout = 2131230782;
        public static final int camera_view = 2131230787;
        public static final int cancel = 2131230788;
        public static final int cancel_button = 2131230792;
        public static final int cb_origin = 2131230794;
        public static final int choose_back = 2131230799;
        public static final int choosedbt = 2131230800;
        public static final int close_button = 2131230804;
        public static final int confirm_button = 2131230807;
        public static final int confirm_result_container = 2131230808;
        public static final int display_image_view = 2131230834;
        public static final int file = 2131230848;
        public static final int fileGridView = 2131230849;
        public static final int file_back = 2131230850;
        public static final int file_image = 2131230851;
        public static final int filenum = 2131230852;
        public static final int gallery01 = 2131230867;
        public static final int gallery_back = 2131230868;
        public static final int gallery_del = 2131230869;
        public static final int headerTitle = 2131230875;
        public static final int headview = 2131230883;
        public static final int hlig_qii_btn_camera = 2131230885;
        public static final int hlig_qii_btn_photos = 2131230886;
        public static final int hlig_qii_btn_photos_mutil = 2131230887;
        public static final int hlig_save_image = 2131230888;
        public static final int hlig_share_image = 2131230889;
        public static final int imageView = 2131230901;
        public static final int image_view = 2131230902;
        public static final int item_grida_image = 2131230909;
        public static final int item_popupwindows_Photo = 2131230911;
        public static final int item_popupwindows_camera = 2131230912;
        public static final int item_popupwindows_cancel = 2131230913;
        public static final int light_button = 2131230929;
        public static final int llImage = 2131230941;
        public static final int ll_popup = 2131230943;
        public static final int local_album_list = 2131230945;
        public static final int myGrid = 2131230967;
        public static final int myText = 2131230968;
        public static final int name = 2131230969;
        public static final int noScrollgridview = 2131230972;
        public static final int ok_button = 2131230978;
        public static final int parent = 2131230981;
        public static final int preview = 2131230999;
        public static final int progress_bar = 2131231001;
        public static final int send_button = 2131231054;
        public static final int showallphoto_back = 2131231063;
        public static final int showallphoto_bottom_layout = 2131231064;
        public static final int showallphoto_cancel = 2131231065;
        public static final int showallphoto_headtitle = 2131231066;
        public static final int showallphoto_headview = 2131231067;
        public static final int showallphoto_myGrid = 2131231068;
        public static final int showallphoto_ok_button = 2131231069;
        public static final int showallphoto_preview = 2131231070;
        public static final int showallphoto_progressbar = 2131231071;
        public static final int take_photo_button = 2131231103;
        public static final int take_picture_container = 2131231104;
        public static final int textview = 2131231119;
        public static final int toggle = 2131231125;
        public static final int toggle_button = 2131231126;
    }
    public static final class layout {
        public static final int hlig_ctcamera_activity = 2131427410;
        public static final int hlig_ctcamera_confirm_result = 2131427411;
        public static final int hlig_ctcamera_take_picture = 2131427412;
        public static final int hlig_gallery = 2131427413;
        public static final int hlig_gallerypriview = 2131427414;
        public static final int hlig_item_albumfoler = 2131427415;
        public static final int hlig_item_popupwindows = 2131427416;
        public static final int hlig_item_published_singal_item = 2131427417;
        public static final int hlig_local_album = 2131427418;
        public static final int hlig_main = 2131427419;
        public static final int hlig_plugin_camera_album = 2131427420;
        public static final int hlig_plugin_camera_image_file = 2131427421;
        public static final int hlig_plugin_camera_select_folder = 2131427422;
        public static final int hlig_plugin_camera_select_imageview = 2131427423;
        public static final int hlig_plugin_camera_show_all_photo = 2131427424;
    }
    public static final class string {
        public static final int jsapi_image = 2131624008;
        public static final int jsapi_native_chooseImage = 2131624011;
        public static final int jsapi_native_imagePreview = 2131624013;
    }
    public static final class style {
        public static final int hlig_dividing_line_style = 2131690019;
    }
    public static final class styleable {
        public static final int[] hlig_SubsamplingScaleImageView = {
            0x7f03002f, 0x7f030176, 0x7f030198,
            0x7f0301bf, 0x7f03021a, 0x7f030241
        };
        public static final int hlig_SubsamplingScaleImageView_assetName = 0;
        public static final int hlig_SubsamplingScaleImageView_panEnabled = 1;
        public static final int hlig_SubsamplingScaleImageView_quickScaleEnabled = 2;
        public static final int hlig_SubsamplingScaleImageView_src = 3;
        public static final int hlig_SubsamplingScaleImageView_tileBackgroundColor = 4;
        public static final int hlig_SubsamplingScaleImageView_zoomEnabled = 5;
        public static final int[] hlig_GmuCameraLayout = {
            0x7f030064, 0x7f0300a4, 0x7f03014d, 0x7f03019e
        };
        public static final int hlig_GmuCameraLayout_centerView = 0;
        public static final int hlig_GmuCameraLayout_contentView = 1;
        public static final int hlig_GmuCameraLayout_leftDownView = 2;
        public static final int hlig_GmuCameraLayout_rightUpView = 3;
        public static final int[] hlig_CircleProgressView = {
            0x7f0300ac, 0x7f0300ad, 0x7f0300ae,
            0x7f0300af, 0x7f0300b0, 0x7f0300b1,
            0x7f0300b2, 0x7f0300b3, 0x7f0300b4,
            0x7f0300b5, 0x7f0300b6, 0x7f0300b7,
            0x7f0300b8, 0x7f0300b9, 0x7f0300ba,
            0x7f0300bb, 0x7f0300bc, 0x7f0300bd,
            0x7f0300be, 0x7f0300bf
        };
        public static final int hlig_CircleProgressView_cpv_innerBackgroundColor = 0;
        public static final int hlig_CircleProgressView_cpv_innerPadding = 1;
        public static final int hlig_CircleProgressView_cpv_innerProgressColor = 2;
        public static final int hlig_CircleProgressView_cpv_outerColor = 3;
        public static final int hlig_CircleProgressView_cpv_outerSize = 4;
        public static final int hlig_CircleProgressView_cpv_progressNormalColor = 5;
        public static final int hlig_CircleProgressView_cpv_progressNormalSize = 6;
        public static final int hlig_CircleProgressView_cpv_progressReachColor = 7;
        public static final int hlig_CircleProgressView_cpv_progressReachSize = 8;
        public static final int hlig_CircleProgressView_cpv_progressStartArc = 9;
        public static final int hlig_CircleProgressView_cpv_progressStyle = 10;
        public static final int hlig_CircleProgressView_cpv_progressTextColor = 11;
        public static final int hlig_CircleProgressView_cpv_progressTextOffset = 12;
        public static final int hlig_CircleProgressView_cpv_progressTextPrefix = 13;
        public static final int hlig_CircleProgressView_cpv_progressTextSize = 14;
        public static final int hlig_CircleProgressView_cpv_progressTextSkewX = 15;
        public static final int hlig_CircleProgressView_cpv_progressTextSuffix = 16;
        public static final int hlig_CircleProgressView_cpv_progressTextVisible = 17;
        public static final int hlig_CircleProgressView_cpv_radius = 18;
        public static final int hlig_CircleProgressView_cpv_reachCapRound = 19;
    }
}
