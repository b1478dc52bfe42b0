package androidx.core;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int alpha = 2130837553;

    public static final int font = 2130837661;

    public static final int fontProviderAuthority = 2130837663;

    public static final int fontProviderCerts = 2130837664;

    public static final int fontProviderFetchStrategy = 2130837665;

    public static final int fontProviderFetchTimeout = 2130837666;

    public static final int fontProviderPackage = 2130837667;

    public static final int fontProviderQuery = 2130837668;

    public static final int fontStyle = 2130837669;

    public static final int fontVariationSettings = 2130837670;

    public static final int fontWeight = 2130837671;

    public static final int ttcIndex = 2130837904;
  }

  public static final class color {
    private color() {}

    public static final int notification_action_color_filter = 2130968683;

    public static final int notification_icon_bg_color = 2130968684;

    public static final int ripple_material_light = 2130968697;

    public static final int secondary_text_default_material_light = 2130968699;
  }

  public static final class dimen {
    private dimen() {}

    public static final int compat_button_inset_horizontal_material = 2131034189;

    public static final int compat_button_inset_vertical_material = 2131034190;

    public static final int compat_button_padding_horizontal_material = 2131034191;

    public static final int compat_button_padding_vertical_material = 2131034192;

    public static final int compat_control_corner_material = 2131034193;

    public static final int compat_notification_large_icon_max_height = 2131034194;

    public static final int compat_notification_large_icon_max_width = 2131034195;

    public static final int notification_action_icon_size = 2131034236;

    public static final int notification_action_text_size = 2131034237;

    public static final int notification_big_circle_margin = 2131034238;

    public static final int notification_content_margin_start = 2131034239;

    public static final int notification_large_icon_height = 2131034240;

    public static final int notification_large_icon_width = 2131034241;

    public static final int notification_main_column_padding_top = 2131034242;

    public static final int notification_media_narrow_margin = 2131034243;

    public static final int notification_right_icon_size = 2131034244;

    public static final int notification_right_side_padding_top = 2131034245;

    public static final int notification_small_icon_background_padding = 2131034246;

    public static final int notification_small_icon_size_as_large = 2131034247;

    public static final int notification_subtext_size = 2131034248;

    public static final int notification_top_pad = 2131034249;

    public static final int notification_top_pad_large_text = 2131034250;
  }

  public static final class drawable {
    private drawable() {}

    public static final int notification_action_background = 2131099849;

    public static final int notification_bg = 2131099850;

    public static final int notification_bg_low = 2131099851;

    public static final int notification_bg_low_normal = 2131099852;

    public static final int notification_bg_low_pressed = 2131099853;

    public static final int notification_bg_normal = 2131099854;

    public static final int notification_bg_normal_pressed = 2131099855;

    public static final int notification_icon_background = 2131099856;

    public static final int notification_template_icon_bg = 2131099857;

    public static final int notification_template_icon_low_bg = 2131099858;

    public static final int notification_tile_bg = 2131099859;

    public static final int notify_panel_notification_icon_bg = 2131099860;
  }

  public static final class id {
    private id() {}

    public static final int action_container = 2131165202;

    public static final int action_divider = 2131165204;

    public static final int action_image = 2131165205;

    public static final int action_text = 2131165211;

    public static final int actions = 2131165212;

    public static final int async = 2131165239;

    public static final int blocking = 2131165248;

    public static final int chronometer = 2131165280;

    public static final int forever = 2131165358;

    public static final int icon = 2131165374;

    public static final int icon_group = 2131165375;

    public static final int info = 2131165384;

    public static final int italic = 2131165386;

    public static final int line1 = 2131165429;

    public static final int line3 = 2131165430;

    public static final int normal = 2131165457;

    public static final int notification_background = 2131165458;

    public static final int notification_main_column = 2131165459;

    public static final int notification_main_column_container = 2131165460;

    public static final int right_icon = 2131165484;

    public static final int right_side = 2131165485;

    public static final int tag_transition_group = 2131165547;

    public static final int tag_unhandled_key_event_manager = 2131165548;

    public static final int tag_unhandled_key_listeners = 2131165549;

    public static final int text = 2131165550;

    public static final int text2 = 2131165551;

    public static final int time = 2131165558;

    public static final int title = 2131165559;
  }

  public static final class integer {
    private integer() {}

    public static final int status_bar_notification_info_maxnum = 2131230727;
  }

  public static final class layout {
    private layout() {}

    public static final int notification_action = 2131296362;

    public static final int notification_action_tombstone = 2131296363;

    public static final int notification_template_custom_big = 2131296370;

    public static final int notification_template_icon_group = 2131296371;

    public static final int notification_template_part_chronometer = 2131296375;

    public static final int notification_template_part_time = 2131296376;
  }

  public static final class string {
    private string() {}

    public static final int status_bar_notification_info_overflow = 2131427431;
  }

  public static final class style {
    private style() {}

    public static final int TextAppearance_Compat_Notification = 2131493116;

    public static final int TextAppearance_Compat_Notification_Info = 2131493117;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131493119;

    public static final int TextAppearance_Compat_Notification_Time = 2131493122;

    public static final int TextAppearance_Compat_Notification_Title = 2131493124;

    public static final int Widget_Compat_NotificationActionContainer = 2131493236;

    public static final int Widget_Compat_NotificationActionText = 2131493237;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] ColorStateListItem = {
      0x010101a5, 0x0101031f, 0x7f020031
    };

    public static final int ColorStateListItem_alpha = 2;

    public static final int ColorStateListItem_android_alpha = 1;

    public static final int ColorStateListItem_android_color = 0;

    public static final int[] FontFamily = {
      0x7f02009f, 0x7f0200a0, 0x7f0200a1, 0x7f0200a2, 0x7f0200a3,
      0x7f0200a4
    };

    public static final int[] FontFamilyFont = {
      0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f02009d,
      0x7f0200a5, 0x7f0200a6, 0x7f0200a7, 0x7f020190
    };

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

    public static final int[] GradientColor = {
      0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4,
      0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513
    };

    public static final int FontFamily_fontProviderPackage = 4;

    public static final int FontFamily_fontProviderQuery = 5;

    public static final int GradientColorItem_android_color = 0;

    public static final int GradientColorItem_android_offset = 1;

    public static final int[] GradientColorItem = {
      0x010101a5, 0x01010514
    };

    public static final int GradientColor_android_centerColor = 7;

    public static final int GradientColor_android_centerX = 3;

    public static final int GradientColor_android_centerY = 4;

    public static final int GradientColor_android_endColor = 1;

    public static final int GradientColor_android_endX = 10;

    public static final int GradientColor_android_endY = 11;

    public static final int GradientColor_android_gradientRadius = 5;

    public static final int GradientColor_android_startColor = 0;

    public static final int GradientColor_android_startX = 8;

    public static final int GradientColor_android_startY = 9;

    public static final int GradientColor_android_tileMode = 6;

    public static final int GradientColor_android_type = 2;
  }
}
