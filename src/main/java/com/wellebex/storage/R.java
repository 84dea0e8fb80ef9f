package com.wellebex.storage;

public final class R {

    public static final class attr {

        public static final int font = 2130903289;
        public static final int fontProviderAuthority = 2130903291;
        public static final int fontProviderCerts = 2130903292;
        public static final int fontProviderFetchStrategy = 2130903293;
        public static final int fontProviderFetchTimeout = 2130903294;
        public static final int fontProviderPackage = 2130903295;
        public static final int fontProviderQuery = 2130903296;
        public static final int fontStyle = 2130903297;
        public static final int fontWeight = 2130903299;
    }

    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {

        public static final int notification_action_color_filter = 2131034261;
        public static final int notification_icon_bg_color = 2131034262;
        public static final int ripple_material_light = 2131034281;
        public static final int secondary_text_default_material_light = 2131034283;
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131099728;
        public static final int compat_button_inset_vertical_material = 2131099729;
        public static final int compat_button_padding_horizontal_material = 2131099730;
        public static final int compat_button_padding_vertical_material = 2131099731;
        public static final int compat_control_corner_material = 2131099732;
        public static final int notification_action_icon_size = 2131099855;
        public static final int notification_action_text_size = 2131099856;
        public static final int notification_big_circle_margin = 2131099857;
        public static final int notification_content_margin_start = 2131099858;
        public static final int notification_large_icon_height = 2131099859;
        public static final int notification_large_icon_width = 2131099860;
        public static final int notification_main_column_padding_top = 2131099861;
        public static final int notification_media_narrow_margin = 2131099862;
        public static final int notification_right_icon_size = 2131099863;
        public static final int notification_right_side_padding_top = 2131099864;
        public static final int notification_small_icon_background_padding = 2131099865;
        public static final int notification_small_icon_size_as_large = 2131099866;
        public static final int notification_subtext_size = 2131099867;
        public static final int notification_top_pad = 2131099868;
        public static final int notification_top_pad_large_text = 2131099869;
    }

    public static final class drawable {

        public static final int notification_action_background = 2131165423;
        public static final int notification_bg = 2131165424;
        public static final int notification_bg_low = 2131165425;
        public static final int notification_bg_low_normal = 2131165426;
        public static final int notification_bg_low_pressed = 2131165427;
        public static final int notification_bg_normal = 2131165428;
        public static final int notification_bg_normal_pressed = 2131165429;
        public static final int notification_icon_background = 2131165430;
        public static final int notification_template_icon_bg = 2131165431;
        public static final int notification_template_icon_low_bg = 2131165432;
        public static final int notification_tile_bg = 2131165433;
        public static final int notify_panel_notification_icon_bg = 2131165434;
    }

    public static final class id {

        public static final int action_container = 2131230740;
        public static final int action_divider = 2131230742;
        public static final int action_image = 2131230743;
        public static final int action_text = 2131230750;
        public static final int actions = 2131230751;
        public static final int async = 2131230760;
        public static final int blocking = 2131230779;
        public static final int chronometer = 2131230801;
        public static final int forever = 2131230862;
        public static final int icon = 2131230895;
        public static final int icon_group = 2131230897;
        public static final int info = 2131230905;
        public static final int italic = 2131230906;
        public static final int line1 = 2131230930;
        public static final int line3 = 2131230931;
        public static final int normal = 2131230974;
        public static final int notification_background = 2131230975;
        public static final int notification_main_column = 2131230976;
        public static final int notification_main_column_container = 2131230977;
        public static final int right_icon = 2131231019;
        public static final int right_side = 2131231020;
        public static final int text = 2131231105;
        public static final int text2 = 2131231106;
        public static final int time = 2131231120;
        public static final int title = 2131231121;
    }

    public static final class integer {

        public static final int status_bar_notification_info_maxnum = 2131296270;
    }

    public static final class layout {

        public static final int notification_action = 2131427446;
        public static final int notification_action_tombstone = 2131427447;
        public static final int notification_template_custom_big = 2131427454;
        public static final int notification_template_icon_group = 2131427455;
        public static final int notification_template_part_chronometer = 2131427459;
        public static final int notification_template_part_time = 2131427460;
    }

    public static final class string {

        public static final int status_bar_notification_info_overflow = 2131624053;
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131689781;
        public static final int TextAppearance_Compat_Notification_Info = 2131689782;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689784;
        public static final int TextAppearance_Compat_Notification_Time = 2131689787;
        public static final int TextAppearance_Compat_Notification_Title = 2131689789;
        public static final int Widget_Compat_NotificationActionContainer = 2131689958;
        public static final int Widget_Compat_NotificationActionText = 2131689959;
    }

    public static final class styleable {

        public static final int[] FontFamily = {2130903291, 2130903292, 2130903293, 2130903294, 2130903295, 2130903296};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903289, 2130903297, 2130903298, 2130903299, 2130903601};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
    }
}
