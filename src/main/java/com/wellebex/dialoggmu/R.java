package com.wellebex.dialoggmu;

public final class R {

	public static final class style {
		public static final int dialog_style = 0x7f0f021c;
	}
	
	public static final class layout {
		public static final int hlgb_common_dialog_layout = 0x7f0b0039;
		
	}
	
	public static final class id {
		public static final int linear_bom = 0x7f0800d6;
		public static final int dialog_title = 0x7f08006f;
		public static final int linear_line_horizontal = 0x7f0800d7;
		public static final int pic_img_dialog = 0x7f08010f;
		public static final int close_dialog = 0x7f080055;
		public static final int text_dialog = 0x7f080187;
		public static final int rela_common = 0x7f080127;
		public static final int rela_dialog = 0x7f080128;
		public static final int rela_bom = 0x7f080126;
		public static final int scroll = 0x7f080133;
	}
	
	public static final class drawable {
		public static final int close_dialog = 0x7f07006b;
	}
	
}
