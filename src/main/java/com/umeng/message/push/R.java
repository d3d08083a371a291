package com.umeng.message.push;

public final class R {
    private R() {

    }

    public static final class color {
        private color() {
        }

        public static final int upush_notification_content_color = 2131099846;
        public static final int upush_notification_title_color = 2131099847;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int umeng_p_btn_blue = 2131231122;
        public static final int umeng_p_fb_close = 2131231123;
        public static final int umeng_p_fb_mark = 2131231124;
        public static final int umeng_p_fi_close = 2131231125;
        public static final int umeng_p_fi_mark = 2131231126;
        public static final int umeng_p_interstitial_mark = 2131231127;
        public static final int umeng_p_sound_off = 2131231128;
        public static final int umeng_p_sound_on = 2131231129;
    }

    public static final class id {
        private id() {
        }

        public static final int um_interstitial_bottom = 2131362556;
        public static final int um_interstitial_btn_detail = 2131362557;
        public static final int um_interstitial_content = 2131362558;
        public static final int um_interstitial_frame = 2131362559;
        public static final int um_interstitial_iv_close = 2131362560;
        public static final int um_interstitial_iv_logo = 2131362561;
        public static final int um_interstitial_mark = 2131362562;
        public static final int um_interstitial_tv_content = 2131362563;
        public static final int um_interstitial_tv_title = 2131362564;
        public static final int umeng_fi_close = 2131362565;
        public static final int umeng_fi_img = 2131362566;
        public static final int umeng_fi_mark = 2131362567;
        public static final int upush_notification_app_name = 2131362571;
        public static final int upush_notification_banner = 2131362572;
        public static final int upush_notification_content = 2131362573;
        public static final int upush_notification_content_layout = 2131362574;
        public static final int upush_notification_date = 2131362575;
        public static final int upush_notification_large_iv = 2131362576;
        public static final int upush_notification_shade_iv = 2131362577;
        public static final int upush_notification_small_icon = 2131362578;
        public static final int upush_notification_title = 2131362579;
        public static final int upush_notification_top_layout = 2131362580;
    }

    public static final class layout {
        private layout() {
        }

        public static final int umeng_p_fi_layout = 2131558699;
        public static final int umeng_p_interstitial_btm_layout = 2131558700;
        public static final int umeng_p_interstitial_layout = 2131558701;
        public static final int upush_notification_banner_layout = 2131558704;
        public static final int upush_notification_shade_layout = 2131558705;
    }

    public static final class string {
        private string() {
        }

        public static final int umeng_p_btn_detail = 2131820993;
    }

}
