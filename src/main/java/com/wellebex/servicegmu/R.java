package com.wellebex.servicegmu;

public final class R {
	public static final class string {
		public static final int jsapi_rpc = 2131624019;
		public static final int lightAppid = 2131624035;
	}

	public static final class layout {
		public static final int hlsc_checked_dialog = 2131427431;
		public static final int hlsc_logindialog = 2131427432;
		public static final int hlsc_normal_dialog = 2131427433;
		public static final int hlsc_qii_progress_dialog = 2131427434;
		public static final int hlsc_qii_widget_system_notification = 2131427435;
	}

	public static final class id {
		public static final int cb_isShow = 2131230793;
		public static final int dialogRoot = 2131230830;
		public static final int doUpdate = 2131230835;
		public static final int ignoreUpdate = 2131230899;
		public static final int lineaView = 2131230932;
		public static final int loading_img = 2131230944;
		public static final int message = 2131230954;
		public static final int qii_msg_loadding_clew = 2131231006;
		public static final int quotre_bid_sell_table = 2131231008;
		public static final int screen = 2131231026;
		public static final int spinnerImageView = 2131231082;
		public static final int system_notification_button = 2131231095;
		public static final int system_notification_content = 2131231096;
		public static final int system_notification_title = 2131231097;
		public static final int txt_msg = 2131231141;
		public static final int txt_title = 2131231142;
	}

	public static final class drawable {
		public static final int hlsc_progress_custom_bg = 2131165393;
		public static final int hlsc_qii_list_divider = 2131165394;
		public static final int hlsc_spinner_0 = 2131165395;
		public static final int hlsc_spinner_black_48 = 2131165396;
		public static final int hlsc_x_style_rounded_rectangle_system_notification = 2131165397;
	}

	public static final class color {
		public static final int hlsc_dark_red = 2131034216;
		public static final int hlsc_qii_feedback_reply_bgc = 2131034217;
		public static final int hlsc_qii_quote_nomal_text_color = 2131034218;
		public static final int hlsc_red = 2131034219;
		public static final int hlsc_window_background = 2131034220;
	}

	public static final class anim {
		public static final int hlsc_loading_animation = 2130772007;
		public static final int hlsc_spinner = 2130772008;
	}

	public static final class style {
		public static final int dialog_style = 2131690012;
		public static final int hlsc_Custom_Progress = 2131690020;
		public static final int hlsc_qii_progress_dialog = 2131690021;
		public static final int hlsc_theme_custom_dialog = 2131690022;
		public static final int hlsc_theme_upgrade = 2131690023;
	}

}
