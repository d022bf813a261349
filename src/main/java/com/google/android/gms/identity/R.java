package com.google.android.gms.identity;

public final class R {
    public static final class string {
        public static final int      auth_google_play_services_client_facebook_display_name                                                                                                                                             = 0x7f090212;
        public static final int      auth_google_play_services_client_google_display_name                                                                                                                                               = 0x7f090213;
        public static final int      common_android_wear_notification_needs_update_text                                                                                                                                                 = 0x7f090013;
        public static final int      common_android_wear_update_text                                                                                                                                                                    = 0x7f090014;
        public static final int      common_android_wear_update_title                                                                                                                                                                   = 0x7f090015;
        public static final int      common_google_play_services_api_unavailable_text                                                                                                                                                    = 0x7f090016;
        public static final int      common_google_play_services_enable_button                                                                                                                                                          = 0x7f090017;
        public static final int      common_google_play_services_enable_text                                                                                                                                                            = 0x7f090018;
        public static final int      common_google_play_services_enable_title                                                                                                                                                           = 0x7f090019;
        public static final int      common_google_play_services_error_notification_requested_by_msg                                                                                                                                    = 0x7f09001a;
        public static final int      common_google_play_services_install_button                                                                                                                                                         = 0x7f09001b;
        public static final int      common_google_play_services_install_text_phone                                                                                                                                                     = 0x7f09001c;
        public static final int      common_google_play_services_install_text_tablet                                                                                                                                                    = 0x7f09001d;
        public static final int      common_google_play_services_install_title                                                                                                                                                          = 0x7f09001e;
        public static final int      common_google_play_services_invalid_account_text                                                                                                                                                   = 0x7f09001f;
        public static final int      common_google_play_services_invalid_account_title                                                                                                                                                  = 0x7f090020;
        public static final int      common_google_play_services_needs_enabling_title                                                                                                                                                   = 0x7f090021;
        public static final int      common_google_play_services_network_error_text                                                                                                                                                     = 0x7f090022;
        public static final int      common_google_play_services_network_error_title                                                                                                                                                    = 0x7f090023;
        public static final int      common_google_play_services_notification_needs_update_title                                                                                                                                        = 0x7f090024;
        public static final int      common_google_play_services_notification_ticker                                                                                                                                                    = 0x7f090025;
        public static final int      common_google_play_services_sign_in_failed_text                                                                                                                                                    = 0x7f090026;
        public static final int      common_google_play_services_sign_in_failed_title                                                                                                                                                   = 0x7f090027;
        public static final int      common_google_play_services_unknown_issue                                                                                                                                                          = 0x7f090028;
        public static final int      common_google_play_services_unsupported_text                                                                                                                                                       = 0x7f090029;
        public static final int      common_google_play_services_unsupported_title                                                                                                                                                      = 0x7f09002a;
        public static final int      common_google_play_services_update_button                                                                                                                                                          = 0x7f09002b;
        public static final int      common_google_play_services_update_text                                                                                                                                                            = 0x7f09002c;
        public static final int      common_google_play_services_update_title                                                                                                                                                           = 0x7f09002d;
        public static final int      common_google_play_services_updating_text                                                                                                                                                          = 0x7f09002e;
        public static final int      common_google_play_services_updating_title                                                                                                                                                         = 0x7f09002f;
        public static final int      common_open_on_phone                                                                                                                                                                               = 0x7f090030;
        public static final int      common_signin_button_text                                                                                                                                                                          = 0x7f090031;
        public static final int      common_signin_button_text_long                                                                                                                                                                     = 0x7f090032;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone              = 0x7f020086;
        public static final int common_ic_googleplayservices           = 0x7f020087;
        public static final int common_signin_btn_icon_dark            = 0x7f020088;
        public static final int common_signin_btn_icon_disabled_dark   = 0x7f020089;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f02008a;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02008b;
        public static final int common_signin_btn_icon_disabled_light  = 0x7f02008c;
        public static final int common_signin_btn_icon_focus_dark      = 0x7f02008d;
        public static final int common_signin_btn_icon_focus_light     = 0x7f02008e;
        public static final int common_signin_btn_icon_light           = 0x7f02008f;
        public static final int common_signin_btn_icon_normal_dark     = 0x7f020090;
        public static final int common_signin_btn_icon_normal_light    = 0x7f020091;
        public static final int common_signin_btn_icon_pressed_dark    = 0x7f020092;
        public static final int common_signin_btn_icon_pressed_light   = 0x7f020093;
        public static final int common_signin_btn_text_dark            = 0x7f020094;
        public static final int common_signin_btn_text_disabled_dark   = 0x7f020095;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020096;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f020097;
        public static final int common_signin_btn_text_disabled_light  = 0x7f020098;
        public static final int common_signin_btn_text_focus_dark      = 0x7f020099;
        public static final int common_signin_btn_text_focus_light     = 0x7f02009a;
        public static final int common_signin_btn_text_light           = 0x7f02009b;
        public static final int common_signin_btn_text_normal_dark     = 0x7f02009c;
        public static final int common_signin_btn_text_normal_light    = 0x7f02009d;
        public static final int common_signin_btn_text_pressed_dark    = 0x7f02009e;
        public static final int common_signin_btn_text_pressed_light   = 0x7f02009f;
        public static final int ic_plusone_medium_off_client           = 0x7f0200f4;
        public static final int ic_plusone_small_off_client            = 0x7f0200f5;
        public static final int ic_plusone_standard_off_client         = 0x7f0200f6;
        public static final int ic_plusone_tall_off_client             = 0x7f0200f7;
    }

    public static final class raw {
        public static final int gtm_analytics = 0x7f080000;
    }

    public static final class color {
        public static final int common_action_bar_splitter             = 0x7f1000ce;
        public static final int common_signin_btn_dark_text_default    = 0x7f1000cf;
        public static final int common_signin_btn_dark_text_disabled   = 0x7f1000d0;
        public static final int common_signin_btn_dark_text_focused    = 0x7f1000d1;
        public static final int common_signin_btn_dark_text_pressed    = 0x7f1000d2;
        public static final int common_signin_btn_default_background   = 0x7f1000d3;
        public static final int common_signin_btn_light_text_default   = 0x7f1000d4;
        public static final int common_signin_btn_light_text_disabled  = 0x7f1000d5;
        public static final int common_signin_btn_light_text_focused   = 0x7f1000d6;
        public static final int common_signin_btn_light_text_pressed   = 0x7f1000d7;
        public static final int common_signin_btn_text_dark            = 0x7f100168;
        public static final int common_signin_btn_text_light           = 0x7f100169;
    }

    public static final class id {
        public static final int adjust_height  = 0x7f110041;
        public static final int adjust_width   = 0x7f110042;
        public static final int none           = 0x7f110014;
        public static final int normal         = 0x7f110010;
        public static final int wrap_content   = 0x7f11004b;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0f000c;
    }

    public static final class attr {
        public static final int circleCrop            = 0x7f0100a4;
        public static final int imageAspectRatio      = 0x7f0100a3;
        public static final int imageAspectRatioAdjust = 0x7f0100a2;
    }

    public static final class styleable {
        public static final int[] LoadingImageView              = {0x7f0100a2, 0x7f0100a3, 0x7f0100a4};
        public static final int   LoadingImageView_circleCrop   = 2;
        public static final int   LoadingImageView_imageAspectRatio = 1;
        public static final int   LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
