package com.platform.pushlib;

public final class R {

	public static final class style {
		public static final int AppBaseTheme = 0x7f060000;
		public static final int AppTheme = 0x7f060001;
		public static final int MyDialogStyle3 = 0x7f060002;
	}

	public static final class string {
		public static final int app_name = 0x7f050000;
	}

	public static final class layout {
		public static final int clipimageselect = 0x7f030000;
		public static final int crop_image_layout = 0x7f030001;
		public static final int systemweb = 0x7f030002;
	}

	public static final class id {
		public static final int album = 0x7f070001;
		public static final int cancleBtn = 0x7f070005;
		public static final int capture = 0x7f070002;
		public static final int clipImageLayout = 0x7f070003;
		public static final int layout = 0x7f070004;
		public static final int okBtn = 0x7f070006;
		public static final int relative = 0x7f070007;
		public static final int shieldevent = 0x7f070000;
		public static final int system_webview = 0x7f070009;
		public static final int webborderImageView = 0x7f070008;
		public static final int webview_close_imageview = 0x7f07000a;
	}

	public static final class drawable {
		public static final int border4 = 0x7f020000;
		public static final int close_button = 0x7f020001;
		public static final int diamonds = 0x7f020002;
		public static final int ic_launcher = 0x7f020003;
		public static final int nav_back_normal = 0x7f020004;
		public static final int nav_back_pressing = 0x7f020005;
		public static final int selector_cilpimage = 0x7f020006;
		public static final int selector_nav_back = 0x7f020007;
	}

	public static final class color {
		public static final int clipimage_gray = 0x7f040001;
		public static final int clipimage_white = 0x7f040000;
	}

	public static final class attr {
	}
}
