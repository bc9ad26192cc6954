package com.fennolor.lib.utility;

public final class R {
    public static final class attr {
        public static final int fontProviderAuthority = 0x7f0400b6;
        public static final int fontProviderCerts = 0x7f0400b7;
        public static final int fontProviderFetchStrategy = 0x7f0400b8;
        public static final int fontProviderFetchTimeout = 0x7f0400b9;
        public static final int fontProviderPackage = 0x7f0400ba;
        public static final int fontProviderQuery = 0x7f0400bb;
        public static final int font = 0x7f0400b4;
        public static final int fontStyle = 0x7f0400bc;
        public static final int fontWeight = 0x7f0400bd;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;
    }
    public static final class color {
        public static final int notification_action_color_filter = 0x7f060170;
        public static final int notification_icon_bg_color = 0x7f060171;
        public static final int notification_material_background_media_default_color = 0x7f060172;
        public static final int primary_text_default_material_dark = 0x7f06017d;
        public static final int ripple_material_light = 0x7f060185;
        public static final int secondary_text_default_material_dark = 0x7f06018d;
        public static final int secondary_text_default_material_light = 0x7f06018e;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f070078;
        public static final int compat_button_inset_vertical_material = 0x7f070079;
        public static final int compat_button_padding_horizontal_material = 0x7f07007a;
        public static final int compat_button_padding_vertical_material = 0x7f07007b;
        public static final int compat_control_corner_material = 0x7f07007c;
        public static final int notification_action_icon_size = 0x7f0700f0;
        public static final int notification_action_text_size = 0x7f0700f1;
        public static final int notification_big_circle_margin = 0x7f0700f2;
        public static final int notification_content_margin_start = 0x7f0700f3;
        public static final int notification_large_icon_height = 0x7f0700f4;
        public static final int notification_large_icon_width = 0x7f0700f5;
        public static final int notification_main_column_padding_top = 0x7f0700f6;
        public static final int notification_media_narrow_margin = 0x7f0700f7;
        public static final int notification_right_icon_size = 0x7f0700f8;
        public static final int notification_right_side_padding_top = 0x7f0700f9;
        public static final int notification_small_icon_background_padding = 0x7f0700fa;
        public static final int notification_small_icon_size_as_large = 0x7f0700fb;
        public static final int notification_subtext_size = 0x7f0700fc;
        public static final int notification_top_pad = 0x7f0700fd;
        public static final int notification_top_pad_large_text = 0x7f0700fe;
    }
    public static final class drawable {
        public static final int notification_action_background = 0x7f080293;
        public static final int notification_bg = 0x7f080294;
        public static final int notification_bg_low = 0x7f080295;
        public static final int notification_bg_low_normal = 0x7f080296;
        public static final int notification_bg_low_pressed = 0x7f080297;
        public static final int notification_bg_normal = 0x7f080298;
        public static final int notification_bg_normal_pressed = 0x7f080299;
        public static final int notification_icon_background = 0x7f08029a;
        public static final int notification_template_icon_bg = 0x7f08029b;
        public static final int notification_template_icon_low_bg = 0x7f08029c;
        public static final int notification_tile_bg = 0x7f08029d;
        public static final int notify_panel_notification_icon_bg = 0x7f08029e;
    }
    public static final class id {
        public static final int action0 = 0x7f090011;
        public static final int action_container = 0x7f09001c;
        public static final int action_divider = 0x7f09001e;
        public static final int action_image = 0x7f090020;
        public static final int action_text = 0x7f09002a;
        public static final int actions = 0x7f09002c;
        public static final int async = 0x7f09004b;
        public static final int blocking = 0x7f090056;
        public static final int cancel_action = 0x7f0900ad;
        public static final int chronometer = 0x7f0900c4;
        public static final int end_padder = 0x7f09010c;
        public static final int forever = 0x7f090123;
        public static final int icon = 0x7f090141;
        public static final int icon_group = 0x7f090142;
        public static final int info = 0x7f090165;
        public static final int italic = 0x7f090192;
        public static final int line1 = 0x7f0901df;
        public static final int line3 = 0x7f0901e0;
        public static final int media_actions = 0x7f0901f4;
        public static final int normal = 0x7f090242;
        public static final int notification_background = 0x7f090244;
        public static final int notification_main_column = 0x7f090245;
        public static final int notification_main_column_container = 0x7f090246;
        public static final int right_icon = 0x7f0902d9;
        public static final int right_side = 0x7f0902da;
        public static final int status_bar_latest_event_content = 0x7f090342;
        public static final int text = 0x7f090352;
        public static final int text2 = 0x7f090353;
        public static final int time = 0x7f090392;
        public static final int title = 0x7f090393;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f0a0004;
        public static final int status_bar_notification_info_maxnum = 0x7f0a000a;
    }
    public static final class layout {
        public static final int notification_action = 0x7f0b007f;
        public static final int notification_action_tombstone = 0x7f0b0080;
        public static final int notification_media_action = 0x7f0b0081;
        public static final int notification_media_cancel_action = 0x7f0b0082;
        public static final int notification_template_big_media = 0x7f0b0083;
        public static final int notification_template_big_media_custom = 0x7f0b0084;
        public static final int notification_template_big_media_narrow = 0x7f0b0085;
        public static final int notification_template_big_media_narrow_custom = 0x7f0b0086;
        public static final int notification_template_custom_big = 0x7f0b0087;
        public static final int notification_template_icon_group = 0x7f0b0088;
        public static final int notification_template_lines_media = 0x7f0b0089;
        public static final int notification_template_media = 0x7f0b008a;
        public static final int notification_template_media_custom = 0x7f0b008b;
        public static final int notification_template_part_chronometer = 0x7f0b008c;
        public static final int notification_template_part_time = 0x7f0b008d;
    }
    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f0f02a1;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f100109;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f10010a;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f10010b;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f10010c;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f10010d;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f10010e;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f10010f;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f100110;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f100111;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f100112;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f100190;
        public static final int Widget_Compat_NotificationActionText = 0x7f100191;
    }
    public static final class styleable {
        public static final int[] FontFamily = {
            0x7f0400b6, 0x7f0400b7, 0x7f0400b8, 0x7f0400b9, 0x7f0400ba, 0x7f0400bb
        };
        public static final int[] FontFamilyFont = {
            0x7f0400b4, 0x7f0400bc, 0x7f0400bd
        };
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    };
}
