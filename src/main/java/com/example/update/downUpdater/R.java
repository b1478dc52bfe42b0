package com.example.update.downUpdater;

public final class R {
    private R() {}

    public static final class anim {
        public static final int xupdate_app_window_in = 0x7f010019;
        public static final int xupdate_app_window_out = 0x7f01001a;

        private anim() {}
    }

    public static final class attr {
        public static final int xnpb_current = 0x7f02019e;
        public static final int xnpb_max = 0x7f02019f;
        public static final int xnpb_reached_bar_height = 0x7f0201a0;
        public static final int xnpb_reached_color = 0x7f0201a1;
        public static final int xnpb_text_color = 0x7f0201a2;
        public static final int xnpb_text_offset = 0x7f0201a3;
        public static final int xnpb_text_size = 0x7f0201a4;
        public static final int xnpb_text_visibility = 0x7f0201a5;
        public static final int xnpb_unreached_bar_height = 0x7f0201a6;
        public static final int xnpb_unreached_color = 0x7f0201a7;

        private attr() {}
    }

    public static final class drawable {
        public static final int dialog_title_bg = 0x7f0600b1;
        public static final int dialog_update_bg = 0x7f0600b2;
        public static final int progressbar = 0x7f0600fc;
        public static final int rounded_bg_white = 0x7f0600fd;
        public static final int xupdate_bg_app_info = 0x7f060141;
        public static final int xupdate_bg_app_top = 0x7f060142;
        public static final int xupdate_icon_app_close = 0x7f060143;

        private drawable() {}
    }

    public static final class id {
        public static final int btn_update = 0x7f070052;
        public static final int goBacUpdate = 0x7f0700b6;
        public static final int invisible = 0x7f0700c9;
        public static final int iv_close = 0x7f0700d0;
        public static final int iv_top = 0x7f0700eb;
        public static final int line = 0x7f0700f4;
        public static final int ll_close = 0x7f0700fa;
        public static final int ll_top = 0x7f0700fc;
        public static final int progress_bar_h = 0x7f070121;
        public static final int progress_bg = 0x7f070122;
        public static final int tv_title = 0x7f070195;
        public static final int tv_update_info = 0x7f070196;
        public static final int visible = 0x7f0701a6;

        private id() {}
    }

    public static final class layout {
        public static final int xupdate_dialog_app = 0x7f090088;

        private layout() {}
    }

    public static final class string {
        public static final int app_updater_error_notification_content = 0x7f0b002a;
        public static final int app_updater_error_notification_content_re_download = 0x7f0b002b;
        public static final int app_updater_error_notification_title = 0x7f0b002c;
        public static final int app_updater_finish_notification_content = 0x7f0b002d;
        public static final int app_updater_finish_notification_title = 0x7f0b002e;
        public static final int app_updater_progress_notification_content = 0x7f0b002f;
        public static final int app_updater_progress_notification_title = 0x7f0b0030;
        public static final int app_updater_start_notification_content = 0x7f0b0031;
        public static final int app_updater_start_notification_title = 0x7f0b0032;
        public static final int xupdate_connecting_service = 0x7f0b006d;
        public static final int xupdate_download_complete = 0x7f0b006e;
        public static final int xupdate_error_check_apk_cache_dir_empty = 0x7f0b006f;
        public static final int xupdate_error_check_ignored_version = 0x7f0b0070;
        public static final int xupdate_error_check_json_empty = 0x7f0b0071;
        public static final int xupdate_error_check_net_request = 0x7f0b0072;
        public static final int xupdate_error_check_no_network = 0x7f0b0073;
        public static final int xupdate_error_check_no_new_version = 0x7f0b0074;
        public static final int xupdate_error_check_no_wifi = 0x7f0b0075;
        public static final int xupdate_error_check_parse = 0x7f0b0076;
        public static final int xupdate_error_check_updating = 0x7f0b0077;
        public static final int xupdate_error_download_failed = 0x7f0b0078;
        public static final int xupdate_error_download_permission_denied = 0x7f0b0079;
        public static final int xupdate_error_install_failed = 0x7f0b007a;
        public static final int xupdate_error_prompt_activity_destroy = 0x7f0b007b;
        public static final int xupdate_error_prompt_unknown = 0x7f0b007c;
        public static final int xupdate_lab_background_update = 0x7f0b007d;
        public static final int xupdate_lab_downloading = 0x7f0b007e;
        public static final int xupdate_lab_ignore = 0x7f0b007f;
        public static final int xupdate_lab_install = 0x7f0b0080;
        public static final int xupdate_lab_new_version_size = 0x7f0b0081;
        public static final int xupdate_lab_ready_update = 0x7f0b0082;
        public static final int xupdate_lab_update = 0x7f0b0083;
        public static final int xupdate_start_download = 0x7f0b0084;
        public static final int xupdate_tip_download_url_error = 0x7f0b0085;
        public static final int xupdate_tip_permissions_reject = 0x7f0b0086;

        private string() {}
    }

    public static final class style {
        public static final int update_theme_alert = 0x7f0c0180;

        private style() {}
    }

    public static final class styleable {
        public static final int[] XNumberProgressBar = {0x7f02019e, 0x7f02019f, 0x7f0201a0, 0x7f0201a1, 0x7f0201a2, 0x7f0201a3, 0x7f0201a4, 0x7f0201a5, 0x7f0201a6, 0x7f0201a7};
        public static final int XNumberProgressBar_xnpb_current = 0;
        public static final int XNumberProgressBar_xnpb_max = 1;
        public static final int XNumberProgressBar_xnpb_reached_bar_height = 2;
        public static final int XNumberProgressBar_xnpb_reached_color = 3;
        public static final int XNumberProgressBar_xnpb_text_color = 4;
        public static final int XNumberProgressBar_xnpb_text_offset = 5;
        public static final int XNumberProgressBar_xnpb_text_size = 6;
        public static final int XNumberProgressBar_xnpb_text_visibility = 7;
        public static final int XNumberProgressBar_xnpb_unreached_bar_height = 8;
        public static final int XNumberProgressBar_xnpb_unreached_color = 9;

        private styleable() {}
    }

    public static final class xml {
        public static final int app_updater_paths = 0x7f0e0000;

        private xml() {}
    }
}
