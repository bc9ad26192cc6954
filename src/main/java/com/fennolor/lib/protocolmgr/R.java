package com.fennolor.lib.protocolmgr;

public final class R {

    public static final class string {
        public static final int app_name = 2131689592;
        public static final int status_bar_notification_info_overflow = 2131690145;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755273;
        public static final int TextAppearance_Compat_Notification_Info = 2131755274;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755275;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755276;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755277;
        public static final int TextAppearance_Compat_Notification_Media = 2131755278;
        public static final int TextAppearance_Compat_Notification_Time = 2131755279;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755280;
        public static final int TextAppearance_Compat_Notification_Title = 2131755281;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755282;
        public static final int Widget_Compat_NotificationActionContainer = 2131755408;
        public static final int Widget_Compat_NotificationActionText = 2131755409;
    }

    public static final class styleable {
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763};
        public static final int[] FontFamilyFont = {2130968756, 2130968764, 2130968765};
    }

    public static final class layout {
        public static final int notification_action = 2131427455;
        public static final int notification_action_tombstone = 2131427456;
        public static final int notification_media_action = 2131427457;
        public static final int notification_media_cancel_action = 2131427458;
        public static final int notification_template_big_media = 2131427459;
        public static final int notification_template_big_media_custom = 2131427460;
        public static final int notification_template_big_media_narrow = 2131427461;
        public static final int notification_template_big_media_narrow_custom = 2131427462;
        public static final int notification_template_custom_big = 2131427463;
        public static final int notification_template_icon_group = 2131427464;
        public static final int notification_template_lines_media = 2131427465;
        public static final int notification_template_media = 2131427466;
        public static final int notification_template_media_custom = 2131427467;
        public static final int notification_template_part_chronometer = 2131427468;
        public static final int notification_template_part_time = 2131427469;
    }

    public static final class id {
        public static final int action0 = 2131296273;
        public static final int action_container = 2131296284;
        public static final int action_divider = 2131296286;
        public static final int action_image = 2131296288;
        public static final int action_text = 2131296298;
        public static final int actions = 2131296300;
        public static final int async = 2131296331;
        public static final int blocking = 2131296342;
        public static final int cancel_action = 2131296429;
        public static final int chronometer = 2131296452;
        public static final int end_padder = 2131296524;
        public static final int forever = 2131296547;
        public static final int icon = 2131296577;
        public static final int icon_group = 2131296578;
        public static final int info = 2131296613;
        public static final int italic = 2131296658;
        public static final int line1 = 2131296735;
        public static final int line3 = 2131296736;
        public static final int media_actions = 2131296756;
        public static final int normal = 2131296834;
        public static final int notification_background = 2131296836;
        public static final int notification_main_column = 2131296837;
        public static final int notification_main_column_container = 2131296838;
        public static final int right_icon = 2131296985;
        public static final int right_side = 2131296986;
        public static final int status_bar_latest_event_content = 2131297090;
        public static final int text = 2131297106;
        public static final int text2 = 2131297107;
        public static final int time = 2131297170;
        public static final int title = 2131297171;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361802;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231379;
        public static final int notification_bg = 2131231380;
        public static final int notification_bg_low = 2131231381;
        public static final int notification_bg_low_normal = 2131231382;
        public static final int notification_bg_low_pressed = 2131231383;
        public static final int notification_bg_normal = 2131231384;
        public static final int notification_bg_normal_pressed = 2131231385;
        public static final int notification_icon_background = 2131231386;
        public static final int notification_template_icon_bg = 2131231387;
        public static final int notification_template_icon_low_bg = 2131231388;
        public static final int notification_tile_bg = 2131231389;
        public static final int notify_panel_notification_icon_bg = 2131231390;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165304;
        public static final int compat_button_inset_vertical_material = 2131165305;
        public static final int compat_button_padding_horizontal_material = 2131165306;
        public static final int compat_button_padding_vertical_material = 2131165307;
        public static final int compat_control_corner_material = 2131165308;
        public static final int notification_action_icon_size = 2131165424;
        public static final int notification_action_text_size = 2131165425;
        public static final int notification_big_circle_margin = 2131165426;
        public static final int notification_content_margin_start = 2131165427;
        public static final int notification_large_icon_height = 2131165428;
        public static final int notification_large_icon_width = 2131165429;
        public static final int notification_main_column_padding_top = 2131165430;
        public static final int notification_media_narrow_margin = 2131165431;
        public static final int notification_right_icon_size = 2131165432;
        public static final int notification_right_side_padding_top = 2131165433;
        public static final int notification_small_icon_background_padding = 2131165434;
        public static final int notification_small_icon_size_as_large = 2131165435;
        public static final int notification_subtext_size = 2131165436;
        public static final int notification_top_pad = 2131165437;
        public static final int notification_top_pad_large_text = 2131165438;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100016;
        public static final int notification_icon_bg_color = 2131100017;
        public static final int notification_material_background_media_default_color = 2131100018;
        public static final int primary_text_default_material_dark = 2131100029;
        public static final int ripple_material_light = 2131100037;
        public static final int secondary_text_default_material_dark = 2131100045;
        public static final int secondary_text_default_material_light = 2131100046;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class attr {
        public static final int font = 2130968756;
        public static final int fontProviderAuthority = 2130968758;
        public static final int fontProviderCerts = 2130968759;
        public static final int fontProviderFetchStrategy = 2130968760;
        public static final int fontProviderFetchTimeout = 2130968761;
        public static final int fontProviderPackage = 2130968762;
        public static final int fontProviderQuery = 2130968763;
        public static final int fontStyle = 2130968764;
        public static final int fontWeight = 2130968765;
    }
}
