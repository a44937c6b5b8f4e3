package com.google.android.gms.ads.impl;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int watermark_label_prefix = 0x7f1000ea;
        public static final int s1 = 0x7f1000db;
        public static final int s2 = 0x7f1000dc;
        public static final int s3 = 0x7f1000dd;
        public static final int s4 = 0x7f1000de;
        public static final int s5 = 0x7f1000df;
        public static final int s6 = 0x7f1000e0;
        public static final int s7 = 0x7f1000e1;

        public static final int notifications_permission_confirm = 0x7f1000c7;
        public static final int notifications_permission_decline = 0x7f1000c8;
        public static final int notifications_permission_title = 0x7f1000c9;
        public static final int offline_dialog_image_description = 0x7f1000ca;
        public static final int offline_dialog_text = 0x7f1000cb;
        public static final int offline_notification_title = 0x7f1000cc;
        public static final int offline_notification_title_with_advertiser = 0x7f1000cd;
        public static final int offline_opt_in_confirm = 0x7f1000ce;
        public static final int offline_opt_in_decline = 0x7f1000cf;
        public static final int offline_opt_in_message = 0x7f1000d0;
        public static final int offline_opt_in_title = 0x7f1000d1;
        public static final int native_body = 0x7f1000c2;
        public static final int native_headline = 0x7f1000c3;
        public static final int native_media_view = 0x7f1000c4;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int admob_close_button_black_circle_white_cross = 0x7f070077;
        public static final int admob_close_button_white_circle_black_cross = 0x7f070078;
        public static final int admob_close_button_white_cross = 0x7f070079;
        public static final int offline_dialog_background = 0x7f070113;
        public static final int offline_dialog_default_icon_42dp = 0x7f070114;
    }

    public static final class layout {
        private layout() {
        }
        public static final int offline_ads_dialog = 0x7f0b0075;
    }


    public static final class id {
        private id() {
        }

        public static final int offline_dialog_text = 0x7f080182;
        public static final int offline_dialog_advertiser_name = 0x7f080180;
        public static final int offline_dialog_image = 0x7f080181;
    }
}
