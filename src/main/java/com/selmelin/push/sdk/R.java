package com.selmelin.push.sdk;

/**
 * The resource utility class.
 */
public final class R {

    private R() {

    }

    /**
     * The drawable utility class.
     */
    public static final class drawable {

        private drawable() {

        }

        public static final int jpush_ic_richpush_actionbar_back = 2131165279;
        public static final int jpush_ic_richpush_actionbar_divider = 2131165280;
        public static final int jpush_richpush_btn_selector = 2131165281;
        public static final int jpush_richpush_progressbar = 2131165282;
    }

    /**
     * The id utility class.
     */
    public static final class id {

        private id() {

        }

        public static final int actionbarLayoutId = 2131230781;
        public static final int fullWebView = 2131230829;
        public static final int imgRichpushBtnBack = 2131230839;
        public static final int imgView = 2131230840;
        public static final int popLayoutId = 2131230867;
        public static final int pushPrograssBar = 2131230872;

        public static final int push_notification_bg = 2131230884;
        public static final int push_notification_big_icon = 2131230885;
        public static final int push_notification_content = 2131230886;
        public static final int push_notification_content_one_line = 2131230887;
        public static final int push_notification_date = 2131230888;
        public static final int push_notification_dot = 2131230889;
        public static final int push_notification_layout_lefttop = 2131230890;
        public static final int push_notification_small_icon = 2131230891;
        public static final int push_notification_style_1 = 2131230892;
        public static final int push_notification_style_1_big_icon = 2131230893;
        public static final int push_notification_style_1_content = 2131230894;
        public static final int push_notification_style_1_date = 2131230895;
        public static final int push_notification_style_1_title = 2131230896;
        public static final int push_notification_style_default = 2131230897;
        public static final int push_notification_sub_title = 2131230898;
        public static final int push_notification_title = 2131230899;
        public static final int push_root_view = 2131230902;

        public static final int rlRichpushTitleBar = 2131230907;
        public static final int tvRichpushTitle = 2131230970;
        public static final int wvPopwin = 2131230984;
    }

    /**
     * The layout utility class.
     */
    public static final class layout {

        private layout() {

        }

        public static final int jpush_popwin_layout = 2131427367;
        public static final int jpush_webview_layout = 2131427368;
        public static final int push_notification = 2131427377;
    }

    /**
     * The string utility class.
     */
    public static final class string {

        private string() {

        }

        public static final int app_name = 2131689539;
    }

    /**
     * The style utility class.
     */
    public static final class style {

        private style() {

        }

        public static final int MyDialogStyle = 2131755173;
    }
}
