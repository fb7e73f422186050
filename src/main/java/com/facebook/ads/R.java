package com.facebook.ads;

public final class R {

	public static final class anim {
	}

	public static final class attr {
		public static final int adSize = 2130771968;
		public static final int adSizes = 2130771969;
		public static final int adUnitId = 2130771970;
		public static final int circleCrop = 2130772002;
		public static final int imageAspectRatio = 2130772001;
		public static final int imageAspectRatioAdjust = 2130772000;
		public static final int layoutManager = 2130772026;
		public static final int reverseLayout = 2130772028;
		public static final int spanCount = 2130772027;
		public static final int stackFromEnd = 2130772029;
	}

	public static final class bool {
	}

	public static final class color {
	}

	public static final class dimen {
		public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165322;
		public static final int item_touch_helper_swipe_escape_max_velocity = 2131165323;
		public static final int item_touch_helper_swipe_escape_velocity = 2131165324;
	}

	public static final class drawable {
		public static final int notification_bg = 2130837762;
	}

	public static final class id {
		public static final int adjust_height = 2131492871;
		public static final int adjust_width = 2131492872;
		public static final int bottom = 2131492894;
		public static final int icon = 2131493045;
		public static final int image = 2131493055;
		public static final int item_touch_helper_previous_elevation = 2131492864;
		public static final int none = 2131492873;
		public static final int normal = 2131492904;
		public static final int title = 2131493015;
		public static final int top = 2131492896;
		public static final int up = 2131492980;
	}

	public static final class integer {
		public static final int google_play_services_version = 2131558400;
	}

	public static final class layout {
	}

	public static final class string {
		public static final int accept = 2131230720;
		public static final int common_google_play_services_unknown_issue = 2131230745;
		public static final int create_calendar_message = 2131230755;
		public static final int create_calendar_title = 2131230756;
		public static final int decline = 2131230761;
		public static final int store_picture_message = 2131230763;
		public static final int store_picture_title = 2131230764;
	}

	public static final class style {
		public static final int Theme_IAPTheme = 2131296296;
	}

	public static final class styleable {
		public static final int[] AdsAttrs = { 2130771968, 2130771969,
				2130771970 };
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int[] LoadingImageView = { 2130772000, 2130772001,
				2130772002 };
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] RecyclerView = { 16842948, 2130772026,
				2130772027, 2130772028, 2130772029 };
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 1;
		public static final int RecyclerView_reverseLayout = 3;
		public static final int RecyclerView_spanCount = 2;
		public static final int RecyclerView_stackFromEnd = 4;
	}
}
