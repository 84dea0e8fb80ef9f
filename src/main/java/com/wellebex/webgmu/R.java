package com.wellebex.webgmu;

public final class R {
	public static final class drawable {
        public static final int hlwg_test_logo=0x7f0700d9;
        public static final int hlwg_custom_header_search=0x7f0700d6;
        public static final int hlwg_loading=0x7f0700d7;
        public static final int hlwg_share=0x7f0700d8;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f06004b;
    }
    public static final class string {
        public static final int jsapi_navigate=0x7f0e004e;
        public static final int jsapi_head=0x7f0e0047;
        public static final int jsapi_badge=0x7f0e0041;
        public static final int jsapi_base=0x7f0e0042;
        public static final int jsapi_slide=0x7f0e0057;
        public static final int jsapi_screen=0x7f0e0054;
        public static final int jsapi_device=0x7f0e0045;
        public static final int jsapi_native=0x7f0e004a;
        public static final int jsapi_stream_fetchURL=0x7f0e005b;
        public static final int jsapi_app=0x7f0e0040;
        public static final int webgmu_page_close = 0x7f0e007a;
        public static final int webgmu_app_name = 0x7f0e0079;
    }

    public static final class layout {
        public static final int hlwg_activity=0x7f0b006c;
        // 定义自定义dialog实例
        public static final int hlwg_custom_dialog=0x7f0b006d;
        public static final int hlwg_search_custom_header_clicked=0x7f0b006e;
        public static final int hlwg_search_custom_init_header=0x7f0b006f;
        public static final int hswg_mp_loading_view=0x7f0b0070;
    }

    public static final class id {
        public static final int cancelButton=0x7f080045;
        public static final int hlwg_activity_content=0x7f0800aa;
        // 定义显示对话框的文字
        public static final int lv_dialog =0x7f0800e5;
        public static final int searchImageView = 0x7f08013a;
        //初始查询cutomHeader
        public static final int searchInitEditText = 0x7f08013b;
        public static final int searchInitImageView = 0x7f08013c;
        public static final int searchEditText = 0x7f080138;
        public static final int searchFrame = 0x7f080139;
        public static final int customSearchLL = 0x7f080064;
        //dialog标题
        public static final int tv_title = 0x7f0801a1;
        public static final int hlwg_activity_scrollview = 0x7f0800ab;
        public static final int hlwg_mp_loading_view = 0x7f0800ac;
        public static final int dots = 0x7f080077;
        public static final int dot1 = 0x7f080074;
        public static final int dot2 = 0x7f080075;
        public static final int dot3 = 0x7f080076;

        public static final int iv_logo = 0x7f0800c7;
    }
    public static final class style {
        /** 自定义dialog样式 */
        public static final int hlwg_CustomDialog=0x7f0f0228;
    }
}
