package com.torverel.ivorysdk.core;

/**
 * This class is the access point for the resource identifiers used by the SDK.
 */
public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}
        public static final int ic_close = 2131231047;
        public static final int ic_do_not_sell = 2131231048;
        public static final int ic_privacy_center = 2131231061;
        public static final int ic_privacy_policy = 2131231062;
        public static final int ic_privacy_prefs = 2131231063;
        public static final int ic_requests = 2131231064;
        public static final int ic_terms = 2131231065;
        public static final int background_button = 2131230951;
    }

    public static final class id {
        private id() {}
        public static final int imagePrivacyLogo = 2131362443;
        public static final int textTitle = 2131363093;
        public static final int buttonClose = 2131362080;
        public static final int textSubtitle = 2131363092;
        public static final int layoutButtons = 2131362480;
        public static final int button = 2131362077;
        public static final int icon = 2131362434;
        public static final int text = 2131363084;
        public static final int glSurfaceViewID = 2131362313;
        public static final int webView = 2131363276;
        public static final int topBar = 2131363120;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 2131886168;
    }

    public static final class color {
        private color() {}
        public static final int privacy_center_background = 2131100385;
        public static final int privacy_center_close_button = 2131100386;
        public static final int privacy_center_text = 2131100387;
    }

    public static final class layout {
        private layout() {}
        public static final int privacycenterfragment = 2131558699;
        public static final int layout_privacy_button = 2131558510;
        public static final int ivorydebugfragment = 2131558509;
        public static final int webviewfragment = 2131558732;
    }
}
