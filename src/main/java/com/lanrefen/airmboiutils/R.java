package com.lanrefen.airmboiutils;

public final class R {
	public static final class color {
		public static final int transparent=0x7f060000;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f040000;
		public static final int activity_vertical_margin=0x7f040001;
	}

	public static final class drawable {
		public static final int ic_launcher=0x7f020029;
	}

	public static final class layout {
		public static final int activity_main=0x7f030001;
		public static final int waiting=0x7f030016;
	}

	public static final class string {
		public static final int app_name=0x7f050000;
		public static final int refresh_failure=0x7f050002;
		public static final int select_server=0x7f050001;
		public static final int version=0x7f050003;
	}

	public static final class style {
		public static final int AppBaseTheme=0x7f070000;
		public static final int AppTheme=0x7f070001;
		public static final int dialog_fullscreen_notitle=0x7f070002;
	}

}
