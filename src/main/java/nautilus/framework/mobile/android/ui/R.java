package nautilus.framework.mobile.android.ui;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int enter = 2130771978;
        public static final int exit = 2130771981;
        public static final int flip_in_left = 2130771982;
        public static final int flip_in_right = 2130771983;
        public static final int flip_out_left = 2130771984;
        public static final int flip_out_right = 2130771985;
        public static final int null_anim = 2130771988;
        public static final int pop_enter = 2130771989;
        public static final int pop_exit = 2130771990;
        public static final int slide_in_bottom = 2130771991;
        public static final int slide_in_left = 2130771992;
        public static final int slide_in_right = 2130771993;
        public static final int slide_in_top = 2130771994;
        public static final int slide_out_bottom = 2130771995;
        public static final int slide_out_left = 2130771996;
        public static final int slide_out_right = 2130771997;
        public static final int sliding_up_view_hide = 2130771998;
        public static final int sliding_up_view_show = 2130771999;
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130903302;
        public static final int fontProviderAuthority = 2130903304;
        public static final int fontProviderCerts = 2130903305;
        public static final int fontProviderFetchStrategy = 2130903306;
        public static final int fontProviderFetchTimeout = 2130903307;
        public static final int fontProviderPackage = 2130903308;
        public static final int fontProviderQuery = 2130903309;
        public static final int fontStyle = 2130903310;
        public static final int fontWeight = 2130903311;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2130968576;
        public static final int android_core_crash_log_store_insert_enabled = 2130968581;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131034347;
        public static final int notification_icon_bg_color = 2131034348;
        public static final int notification_material_background_media_default_color = 2131034349;
        public static final int primary_text_default_material_dark = 2131034361;
        public static final int ripple_material_light = 2131034373;
        public static final int secondary_text_default_material_dark = 2131034374;
        public static final int secondary_text_default_material_light = 2131034375;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131099785;
        public static final int compat_button_inset_vertical_material = 2131099786;
        public static final int compat_button_padding_horizontal_material = 2131099787;
        public static final int compat_button_padding_vertical_material = 2131099788;
        public static final int compat_control_corner_material = 2131099789;
        public static final int notification_action_icon_size = 2131099842;
        public static final int notification_action_text_size = 2131099843;
        public static final int notification_big_circle_margin = 2131099844;
        public static final int notification_content_margin_start = 2131099845;
        public static final int notification_large_icon_height = 2131099846;
        public static final int notification_large_icon_width = 2131099847;
        public static final int notification_main_column_padding_top = 2131099848;
        public static final int notification_media_narrow_margin = 2131099849;
        public static final int notification_right_icon_size = 2131099850;
        public static final int notification_right_side_padding_top = 2131099851;
        public static final int notification_small_icon_background_padding = 2131099852;
        public static final int notification_small_icon_size_as_large = 2131099853;
        public static final int notification_subtext_size = 2131099854;
        public static final int notification_top_pad = 2131099855;
        public static final int notification_top_pad_large_text = 2131099856;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int above_shadow = 2131165267;
        public static final int below_shadow = 2131165283;
        public static final int bg_rounded = 2131165286;
        public static final int ic_launcher = 2131165465;
        public static final int notification_action_background = 2131165674;
        public static final int notification_bg = 2131165675;
        public static final int notification_bg_low = 2131165676;
        public static final int notification_bg_low_normal = 2131165677;
        public static final int notification_bg_low_pressed = 2131165678;
        public static final int notification_bg_normal = 2131165679;
        public static final int notification_bg_normal_pressed = 2131165680;
        public static final int notification_icon_background = 2131165681;
        public static final int notification_template_icon_bg = 2131165682;
        public static final int notification_template_icon_low_bg = 2131165683;
        public static final int notification_tile_bg = 2131165684;
        public static final int notify_panel_notification_icon_bg = 2131165685;
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 2131230726;
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int async = 2131230763;
        public static final int blocking = 2131230770;
        public static final int btnOk = 2131230776;
        public static final int cancel_action = 2131230803;
        public static final int chronometer = 2131230824;
        public static final int edit_name = 2131230865;
        public static final int end_padder = 2131230869;
        public static final int etValue = 2131230873;
        public static final int forever = 2131230901;
        public static final int icon = 2131230922;
        public static final int icon_group = 2131230923;
        public static final int info = 2131230932;
        public static final int italic = 2131230940;
        public static final int line1 = 2131230966;
        public static final int line3 = 2131230967;
        public static final int loadingBarText = 2131230991;
        public static final int loading_bar = 2131230992;
        public static final int media_actions = 2131231008;
        public static final int normal = 2131231072;
        public static final int notification_background = 2131231073;
        public static final int notification_main_column = 2131231074;
        public static final int notification_main_column_container = 2131231075;
        public static final int right_icon = 2131231107;
        public static final int right_side = 2131231108;
        public static final int status_bar_latest_event_content = 2131231155;
        public static final int text = 2131231172;
        public static final int text2 = 2131231174;
        public static final int time = 2131231183;
        public static final int title = 2131231188;
        public static final int tvLabel = 2131231198;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131296258;
        public static final int status_bar_notification_info_maxnum = 2131296265;
    }

    public static final class layout {
        private layout() {
        }

        public static final int fragment_dialog_input = 2131427376;
        public static final int loadingbar_container = 2131427418;
        public static final int main = 2131427419;
        public static final int notification_action = 2131427434;
        public static final int notification_action_tombstone = 2131427435;
        public static final int notification_media_action = 2131427436;
        public static final int notification_media_cancel_action = 2131427437;
        public static final int notification_template_big_media = 2131427438;
        public static final int notification_template_big_media_custom = 2131427439;
        public static final int notification_template_big_media_narrow = 2131427440;
        public static final int notification_template_big_media_narrow_custom = 2131427441;
        public static final int notification_template_custom_big = 2131427442;
        public static final int notification_template_icon_group = 2131427443;
        public static final int notification_template_lines_media = 2131427444;
        public static final int notification_template_media = 2131427445;
        public static final int notification_template_media_custom = 2131427446;
        public static final int notification_template_part_chronometer = 2131427447;
        public static final int notification_template_part_time = 2131427448;
    }

    public static final class string {
        private string() {
        }

        public static final int status_bar_notification_info_overflow = 2131689844;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131755319;
        public static final int TextAppearance_Compat_Notification_Info = 2131755320;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755321;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755322;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755323;
        public static final int TextAppearance_Compat_Notification_Media = 2131755324;
        public static final int TextAppearance_Compat_Notification_Time = 2131755325;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755326;
        public static final int TextAppearance_Compat_Notification_Title = 2131755327;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755328;
        public static final int Widget_Compat_NotificationActionContainer = 2131755462;
        public static final int Widget_Compat_NotificationActionText = 2131755463;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] FontFamilyFont = {2130903302, 2130903310, 2130903311};

        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {2130903304, 2130903305, 2130903306, 2130903307, 2130903308, 2130903309};
    }
}
