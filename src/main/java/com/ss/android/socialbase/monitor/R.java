package com.ss.android.socialbase.monitor;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int font = 0x7f04023a;
        public static final int fontProviderAuthority = 0x7f04023c;
        public static final int fontProviderCerts = 0x7f04023d;
        public static final int fontProviderFetchStrategy = 0x7f04023e;
        public static final int fontProviderFetchTimeout = 0x7f04023f;
        public static final int fontProviderPackage = 0x7f040240;
        public static final int fontProviderQuery = 0x7f040241;
        public static final int fontStyle = 0x7f040243;
        public static final int fontWeight = 0x7f040245;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f060163;
        public static final int notification_icon_bg_color = 0x7f060164;
        public static final int notification_material_background_media_default_color = 0x7f060165;
        public static final int primary_text_default_material_dark = 0x7f06016b;
        public static final int ripple_material_light = 0x7f0601a9;
        public static final int secondary_text_default_material_dark = 0x7f0601aa;
        public static final int secondary_text_default_material_light = 0x7f0601ab;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f07006c;
        public static final int compat_button_inset_vertical_material = 0x7f07006d;
        public static final int compat_button_padding_horizontal_material = 0x7f07006e;
        public static final int compat_button_padding_vertical_material = 0x7f07006f;
        public static final int compat_control_corner_material = 0x7f070070;
        public static final int notification_action_icon_size = 0x7f0701ed;
        public static final int notification_action_text_size = 0x7f0701ee;
        public static final int notification_big_circle_margin = 0x7f0701ef;
        public static final int notification_content_margin_start = 0x7f0701f0;
        public static final int notification_large_icon_height = 0x7f0701f1;
        public static final int notification_large_icon_width = 0x7f0701f2;
        public static final int notification_main_column_padding_top = 0x7f0701f3;
        public static final int notification_media_narrow_margin = 0x7f0701f4;
        public static final int notification_right_icon_size = 0x7f0701f5;
        public static final int notification_right_side_padding_top = 0x7f0701f6;
        public static final int notification_small_icon_background_padding = 0x7f0701f7;
        public static final int notification_small_icon_size_as_large = 0x7f0701f8;
        public static final int notification_subtext_size = 0x7f0701f9;
        public static final int notification_top_pad = 0x7f0701fa;
        public static final int notification_top_pad_large_text = 0x7f0701fb;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f080133;
        public static final int notification_bg = 0x7f080134;
        public static final int notification_bg_low = 0x7f080135;
        public static final int notification_bg_low_normal = 0x7f080136;
        public static final int notification_bg_low_pressed = 0x7f080137;
        public static final int notification_bg_normal = 0x7f080138;
        public static final int notification_bg_normal_pressed = 0x7f080139;
        public static final int notification_icon_background = 0x7f08013a;
        public static final int notification_template_icon_bg = 0x7f08013b;
        public static final int notification_template_icon_low_bg = 0x7f08013c;
        public static final int notification_tile_bg = 0x7f08013d;
        public static final int notify_panel_notification_icon_bg = 0x7f08013e;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 0x7f09003c;
        public static final int action_container = 0x7f09004a;
        public static final int action_divider = 0x7f09004c;
        public static final int action_image = 0x7f09004d;
        public static final int action_text = 0x7f090057;
        public static final int actions = 0x7f09005c;
        public static final int async = 0x7f09006f;
        public static final int blocking = 0x7f09007f;
        public static final int cancel_action = 0x7f0900af;
        public static final int chronometer = 0x7f0900ce;
        public static final int end_padder = 0x7f090136;
        public static final int forever = 0x7f090157;
        public static final int icon = 0x7f090183;
        public static final int icon_group = 0x7f090185;
        public static final int info = 0x7f09019d;
        public static final int italic = 0x7f0901a1;
        public static final int line1 = 0x7f0901c4;
        public static final int line3 = 0x7f0901c5;
        public static final int media_actions = 0x7f090204;
        public static final int normal = 0x7f090233;
        public static final int notification_background = 0x7f090235;
        public static final int notification_main_column = 0x7f090237;
        public static final int notification_main_column_container = 0x7f090238;
        public static final int right_icon = 0x7f090293;
        public static final int right_side = 0x7f090294;
        public static final int status_bar_latest_event_content = 0x7f090310;
        public static final int text = 0x7f09032d;
        public static final int text2 = 0x7f09032e;
        public static final int time = 0x7f09033e;
        public static final int title = 0x7f090341;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f0a0004;
        public static final int status_bar_notification_info_maxnum = 0x7f0a0018;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 0x7f0c00ad;
        public static final int notification_action_tombstone = 0x7f0c00ae;
        public static final int notification_media_action = 0x7f0c00b0;
        public static final int notification_media_cancel_action = 0x7f0c00b1;
        public static final int notification_template_big_media = 0x7f0c00b4;
        public static final int notification_template_big_media_custom = 0x7f0c00b5;
        public static final int notification_template_big_media_narrow = 0x7f0c00b6;
        public static final int notification_template_big_media_narrow_custom = 0x7f0c00b7;
        public static final int notification_template_custom_big = 0x7f0c00b8;
        public static final int notification_template_icon_group = 0x7f0c00b9;
        public static final int notification_template_lines_media = 0x7f0c00ba;
        public static final int notification_template_media = 0x7f0c00bb;
        public static final int notification_template_media_custom = 0x7f0c00bc;
        public static final int notification_template_part_chronometer = 0x7f0c00bd;
        public static final int notification_template_part_time = 0x7f0c00be;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f12003f;
        public static final int status_bar_notification_info_overflow = 0x7f120314;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f130189;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f13018a;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f13018b;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f13018c;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f13018d;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f13018e;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f13018f;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f130190;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f130191;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f130192;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f13028f;
        public static final int Widget_Compat_NotificationActionText = 0x7f130290;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int[] FontFamily = {
                0x7f04023c, 0x7f04023d, 0x7f04023e, 0x7f04023f,
                0x7f040240, 0x7f040241, 0x7f040242
        };
        public static final int[] FontFamilyFont = {
                android.R.attr.font,
                android.R.attr.fontWeight,
                android.R.attr.fontStyle,
                android.R.attr.ttcIndex,
                android.R.attr.fontVariationSettings,
                0x7f04023a, 0x7f040243, 0x7f040244, 0x7f040245, 0x7f0404d0
        };

        private styleable() {
        }
    }
}
