package com.quavera.skateparty2lite.resources;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int banner=2131230952;
        public static final int bar=2131230953;
        public static final int browser_back=2131230959;
        public static final int browser_external=2131230960;
        public static final int browser_forward=2131230961;
        public static final int browser_reload=2131230962;
        public static final int close_button=2131230975;
        public static final int close_button_normal=2131230976;
        public static final int close_button_pressed=2131230977;
        public static final int downloaderbg=2131231004;
        public static final int gc_overlay_spinner=2131231009;
        public static final int ic_launcher=2131231051;
        public static final int notify_panel_notification_icon_bg=2131231247;
        public static final int rounded_corners=2131231280;
        public static final int rr_amazon_close_button=2131231281;
        public static final int skip=2131231282;
        public static final int skip_old=2131231283;
        public static final int spinner_1=2131231308;
        public static final int spinner_10=2131231309;
        public static final int spinner_11=2131231310;
        public static final int spinner_12=2131231311;
        public static final int spinner_2=2131231312;
        public static final int spinner_3=2131231313;
        public static final int spinner_4=2131231314;
        public static final int spinner_5=2131231315;
        public static final int spinner_6=2131231316;
        public static final int spinner_7=2131231317;
        public static final int spinner_8=2131231318;
        public static final int spinner_9=2131231319;
        public static final int video_pause=2131231326;
        public static final int video_play=2131231327;
        public static final int video_replay=2131231328;

        private drawable() {}
    }
    public static final class id {
        public static final int appIcon=2131361980;
        public static final int approveCellular=2131362001;
        public static final int backgroundLayout=2131362014;
        public static final int button1=2131362078;
        public static final int button2=2131362079;
        public static final int buttonRow=2131362082;
        public static final int cancelButton=2131362091;
        public static final int description=2131362196;
        public static final int downloaderDashboard=2131362230;
        public static final int imageView1=2131362445;
        public static final int linearLayout1=2131362494;
        public static final int modal_overlay_container=2131362704;
        public static final int notificationLayout=2131362764;
        public static final int pauseButton=2131362863;
        public static final int progressAsFraction=2131362881;
        public static final int progressAsPercentage=2131362882;
        public static final int progressAverageSpeed=2131362883;
        public static final int progressBar=2131362884;
        public static final int progressTimeRemaining=2131362886;
        public static final int progress_bar=2131362887;
        public static final int progress_bar_frame=2131362888;
        public static final int progress_text=2131362892;
        public static final int resumeOverCellular=2131362907;
        public static final int statusText=2131363046;
        public static final int textPausedParagraph1=2131363087;
        public static final int textPausedParagraph2=2131363088;
        public static final int time_remaining=2131363108;
        public static final int title=2131363112;
        public static final int tryAgainButton=2131363131;
        public static final int wifiSettingsButton=2131363282;

        private id() {}
    }
    public static final class layout {
        public static final int main=2131558517;
        public static final int modal_overlay_container=2131558595;
        public static final int status_bar_ongoing_event_progress_bar=2131558712;

        private layout() {}
    }
    public static final class string {
        public static final int app_name=2131886168;
        public static final int game_name=2131886283;
        public static final int kilobytes_per_second=2131886324;
        public static final int notification_download_complete=2131886428;
        public static final int notification_download_failed=2131886429;
        public static final int state_completed=2131886523;
        public static final int state_connecting=2131886524;
        public static final int state_downloading=2131886525;
        public static final int state_failed=2131886526;
        public static final int state_failed_cancelled=2131886527;
        public static final int state_failed_fetching_url=2131886528;
        public static final int state_failed_sdcard_full=2131886529;
        public static final int state_failed_unlicensed=2131886530;
        public static final int state_fetching_url=2131886531;
        public static final int state_idle=2131886532;
        public static final int state_paused_by_request=2131886533;
        public static final int state_paused_network_setup_failure=2131886534;
        public static final int state_paused_network_unavailable=2131886535;
        public static final int state_paused_roaming=2131886536;
        public static final int state_paused_sdcard_unavailable=2131886537;
        public static final int state_paused_wifi_disabled=2131886538;
        public static final int state_paused_wifi_unavailable=2131886539;
        public static final int state_unknown=2131886540;
        public static final int text_android_downloadassets=2131886562;
        public static final int text_button_cancel=2131886563;
        public static final int text_button_cancel_verify=2131886564;
        public static final int text_button_download_assets=2131886565;
        public static final int text_button_pause=2131886566;
        public static final int text_button_resume=2131886567;
        public static final int text_button_resume_cellular=2131886568;
        public static final int text_button_try_again=2131886569;
        public static final int text_button_wifi_settings=2131886570;
        public static final int text_paused_cellular=2131886571;
        public static final int text_paused_cellular_2=2131886572;
        public static final int text_validation_complete=2131886573;
        public static final int text_validation_failed=2131886574;
        public static final int text_verifying_download=2131886575;
        public static final int time_remaining=2131886576;
        public static final int time_remaining_notification=2131886577;
        public static final int title_android_downloadrequired=2131886578;
        public static final int xperiaplayoptimized_content=2131886586;

        private string() {}
    }
    public static final class style {
        public static final int AppBaseTheme=2131951624;
        public static final int ButtonBackground=2131951922;
        public static final int NotificationText=2131951954;
        public static final int NotificationTextShadow=2131951956;
        public static final int NotificationTitle=2131951957;

        private style() {}
    }
    public static final class xml {
        public static final int remote_config_defaults=2132082691;

        private xml() {}
    }
}
