package com.common.upgrade;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f07001f;
        public static final int activity_vertical_margin=0x7f070033;
    }
    public static final class id {
        public static final int new_version_checkbox=0x7f0c012f;
        public static final int update=0x7f0c0130;
    }
    public static final class layout {
        public static final int update_new_version_dialog=0x7f030062;
        public static final int update_test_activity_main=0x7f030063;
    }
    public static final class string {
        public static final int auto_update_ask_update=0x7f080033;
        /**  自动升级   
             auto  update String
             
         */
        public static final int auto_update_cancel=0x7f080034;
        public static final int auto_update_install=0x7f080036;
        public static final int auto_update_title=0x7f080039;
        public static final int auto_updaye_not_ask=0x7f08003a;
        /**  自动升级END   
             automatic update String
             
         */
        public static final int common_update_dialog_title=0x7f08003c;
        public static final int common_update_progress_dialog_message=0x7f08003d;
        public static final int common_update_progress_dialog_title=0x7f08003e;
        public static final int common_update_toast_error_message=0x7f08003f;
        public static final int common_update_toast_message=0x7f080040;
        public static final int auto_update_check_new_version=0x7f080035;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090001;
        public static final int AppTheme=0x7f090013;
    }
}
