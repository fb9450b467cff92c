package nautilus.framework.mobile.android.image;

public final class R {
	private R() {}

	public static final class styleable {
		private styleable() {}

		public static final int[] FontFamily = {
			2130903304, 2130903305, 2130903306, 2130903307,
			2130903308, 2130903309
		};
		/**
		 * The authority of the Font Provider to be used for the request.
		 */
		public static final int FontFamily_fontProviderAuthority = 0;
		/**
		 * The certificates used for checking the font provider.
		 */
		public static final int FontFamily_fontProviderCerts = 1;
		/**
		 * The fetch strategy used for the font.
		 */
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		/**
		 * The timeout for fetching the font.
		 */
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		/**
		 * The package of the Font Provider to be used for the request.
		 */
		public static final int FontFamily_fontProviderPackage = 4;
		/**
		 * The query to be passed to the Font Provider.
		 */
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int[] FontFamilyFont = {
			2130903302, 2130903310, 2130903311
		};
		/**
		 * One of the fonts in the font family.
		 */
		public static final int FontFamilyFont_font = 0;
		/**
		 * The visual style of the text in this font family.
		 */
		public static final int FontFamilyFont_fontStyle = 1;
		/**
		 * The weight of the text in this font family.
		 */
		public static final int FontFamilyFont_fontWeight = 2;
		public static final int NautilusTheme_chatConversationListStyle = 0;
		public static final int NautilusTheme_chatConversationReceivedItemContainerStyle = 1;
		public static final int NautilusTheme_chatConversationReceivedItemStyle = 2;
		public static final int NautilusTheme_chatConversationReceivedItemTextContainerStyle = 3;
		public static final int NautilusTheme_chatConversationReceivedItemTextMessageTextStyle = 4;
		public static final int NautilusTheme_chatConversationReceivedItemTextMessageTimeStyle = 5;
		public static final int NautilusTheme_chatConversationSendMessageEditTextStyle = 6;
		public static final int NautilusTheme_chatConversationSendMessageLayoutStyle = 7;
		public static final int NautilusTheme_chatConversationSentItemContainerStyle = 8;
		public static final int NautilusTheme_chatConversationSentItemTextContainerStyle = 9;
		public static final int NautilusTheme_chatConversationSentItemTextMessageTextStyle = 10;
		public static final int NautilusTheme_chatConversationSentItemTextMessageTimeStyle = 11;
		public static final int NautilusTheme_chatFriendListItemImageStyle = 12;
		public static final int NautilusTheme_chatFriendListItemLastActivityStyle = 13;
		public static final int NautilusTheme_chatFriendListItemNameStyle = 14;
		public static final int NautilusTheme_chatFriendListItemStyle = 15;
		public static final int NautilusTheme_chatFriendListStyle = 16;
		public static final int NautilusTheme_chatScreenConversationImageStyle = 17;
		public static final int NautilusTheme_chatScreenFriendListImageStyle = 18;
		public static final int NautilusTheme_chatScreenFriendListStyle = 19;
		public static final int[] NautilusTheme = {
			2130903179, 2130903180, 2130903181, 2130903182,
			2130903183, 2130903184, 2130903185, 2130903186,
			2130903187, 2130903188, 2130903189, 2130903190,
			2130903191, 2130903192, 2130903193, 2130903194,
			2130903195, 2130903196, 2130903197, 2130903198
		};
	}

	public static final class style {
		private style() {}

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

	public static final class string {
		private string() {}

		public static final int chat_client_screen_friend_list_name = 2131689548;

		public static final int mtm_accept_cert = 2131689813;

		public static final int mtm_accept_servername = 2131689814;

		public static final int mtm_cert_details = 2131689815;

		public static final int mtm_cert_expired = 2131689816;

		public static final int mtm_connect_anyway = 2131689817;

		public static final int mtm_decision_abort = 2131689818;

		public static final int mtm_decision_always = 2131689819;

		public static final int mtm_decision_once = 2131689820;

		public static final int mtm_hostname_mismatch = 2131689821;

		public static final int mtm_notification = 2131689822;

		public static final int mtm_trust_anchor = 2131689823;

		public static final int status_bar_notification_info_overflow = 2131689844;

		public static final int xmpp_chat_server = 2131689854;
	}

	public static final class layout {
		private layout() {}

		public static final int fragment_conversation = 2131427375;

		public static final int fragment_friend_list = 2131427383;

		public static final int listitem_friend_list = 2131427417;

		public static final int main = 2131427419;

		public static final int message_received = 2131427420;

		public static final int message_sent = 2131427421;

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

	public static final class integer {
		private integer() {}

		public static final int cancel_button_image_alpha = 2131296258;

		public static final int status_bar_notification_info_maxnum = 2131296265;
	}

	public static final class id {
		private id() {}

		public static final int action0 = 2131230726;

		public static final int action_container = 2131230734;

		public static final int action_divider = 2131230736;

		public static final int action_image = 2131230737;

		public static final int action_text = 2131230743;

		public static final int actions = 2131230744;

		public static final int async = 2131230763;

		public static final int blocking = 2131230770;

		public static final int cancel_action = 2131230803;

		public static final int chronometer = 2131230824;

		public static final int delimiter1 = 2131230855;

		public static final int delimiter2 = 2131230856;

		public static final int end_padder = 2131230869;

		public static final int forever = 2131230901;

		public static final int friends_view = 2131230903;

		public static final int icon = 2131230922;

		public static final int icon_group = 2131230923;

		public static final int info = 2131230932;

		public static final int italic = 2131230940;

		public static final int line1 = 2131230966;

		public static final int line3 = 2131230967;

		public static final int media_actions = 2131231008;

		public static final int message_body = 2131231032;

		public static final int message_box = 2131231033;

		public static final int message_photo = 2131231034;

		public static final int message_time = 2131231035;

		public static final int messages_view = 2131231036;

		public static final int normal = 2131231072;

		public static final int notification_background = 2131231073;

		public static final int notification_main_column = 2131231074;

		public static final int notification_main_column_container = 2131231075;

		public static final int right_icon = 2131231107;

		public static final int right_side = 2131231108;

		public static final int status_bar_latest_event_content = 2131231155;

		public static final int text = 2131231172;

		public static final int text2 = 2131231174;

		public static final int textSendButton = 2131231175;

		public static final int textinput = 2131231180;

		public static final int textsend = 2131231181;

		public static final int time = 2131231183;

		public static final int title = 2131231188;

		public static final int tvLastActivity = 2131231199;

		public static final int tvName = 2131231200;

		public static final int userPhoto = 2131231237;
	}

	public static final class drawable {
		private drawable() {}

		public static final int ic_action_send_now_offline = 2131165413;

		public static final int ic_launcher = 2131165465;

		public static final int ic_profile = 2131165612;

		public static final int ic_received_indicator = 2131165613;

		public static final int ic_secure_indicator = 2131165614;

		public static final int message_border = 2131165644;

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

		public static final int snackbar = 2131165736;
	}

	public static final class dimen {
		private dimen() {}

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

	public static final class color {
		private color() {}

		public static final int notification_action_color_filter = 2131034347;

		public static final int notification_icon_bg_color = 2131034348;

		public static final int notification_material_background_media_default_color = 2131034349;

		public static final int primary_text_default_material_dark = 2131034361;

		public static final int ripple_material_light = 2131034373;

		public static final int secondary_text_default_material_dark = 2131034374;

		public static final int secondary_text_default_material_light = 2131034375;
	}

	public static final class bool {
		private bool() {}

		public static final int abc_action_bar_embed_tabs = 2130968576;

		public static final int android_core_crash_log_store_insert_enabled = 2130968581;
	}

	public static final class attr {
		private attr() {}

		public static final int chatConversationListStyle = 2130903179;

		public static final int chatConversationReceivedItemContainerStyle = 2130903180;

		public static final int chatConversationReceivedItemStyle = 2130903181;

		public static final int chatConversationReceivedItemTextContainerStyle = 2130903182;

		public static final int chatConversationReceivedItemTextMessageTextStyle = 2130903183;

		public static final int chatConversationReceivedItemTextMessageTimeStyle = 2130903184;

		public static final int chatConversationSendMessageEditTextStyle = 2130903185;

		public static final int chatConversationSendMessageLayoutStyle = 2130903186;

		public static final int chatConversationSentItemContainerStyle = 2130903187;

		public static final int chatConversationSentItemTextContainerStyle = 2130903188;

		public static final int chatConversationSentItemTextMessageTextStyle = 2130903189;

		public static final int chatConversationSentItemTextMessageTimeStyle = 2130903190;

		public static final int chatFriendListItemImageStyle = 2130903191;

		public static final int chatFriendListItemLastActivityStyle = 2130903192;

		public static final int chatFriendListItemNameStyle = 2130903193;

		public static final int chatFriendListItemStyle = 2130903194;

		public static final int chatFriendListStyle = 2130903195;

		public static final int chatScreenConversationImageStyle = 2130903196;

		public static final int chatScreenFriendListImageStyle = 2130903197;

		public static final int chatScreenFriendListStyle = 2130903198;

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

	public static final class array {
		private array() {}

		public static final int android_core_available_themes = 2130837504;

		public static final int android_core_supported_language_display_names = 2130837505;

		public static final int android_core_supported_language_values = 2130837506;
	}
}
