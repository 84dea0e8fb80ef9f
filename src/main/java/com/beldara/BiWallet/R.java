package com.beldara.BiWallet;

public final class R {

    public static final class color {
        public static final int login_text = 2131034221;
        public static final int login_theme = 2131034222;
    }

    public static final class drawable {
        public static final int back = 2131165288;
        public static final int check_normal = 2131165289;
        public static final int check_press = 2131165290;
        public static final int item_login = 2131165410;
        public static final int login_btn_bg = 2131165412;
        public static final int login_btn_normal = 2131165413;
        public static final int login_btn_press = 2131165414;
        public static final int login_btn_unable = 2131165415;
        public static final int login_logo = 2131165416;
        public static final int logo = 2131165417;
        public static final int mytel_app_launcher = 2131165421;
    }

    public static final class id {
        public static final int back = 2131230776;
        public static final int btn_login = 2131230784;
        public static final int tv_phone_login = 2131231135;
        public static final int tv_result = 2131231136;
        public static final int tv_weixin_login = 2131231140;
        public static final int v_divide = 2131231149;
    }

    public static final class layout {
        public static final int activity_login = 2131427358;
        public static final int activity_main = 2131427359;
        public static final int login_way = 2131427442;
        public static final int one_key_login = 2131427461;
    }

    public static final class mipmap {
        public static final int back = 2131558400;
        public static final int ic_launcher = 2131558403;
        public static final int ic_launcher_round = 2131558404;
        public static final int login_logo = 2131558409;
    }

    public static final class string {
        public static final int app_name = 2131623975;
        public static final int jsapi_thirdlogin_login = 2131624029;
    }
}
