/*
 * Holds the integer identifiers of the app's string resources as public static final int
 * constants, one per name, in a class that cannot be instantiated. Code elsewhere passes these
 * numbers to the platform's resource lookup, for example Context.getString, to get the text for
 * the current locale; the text itself is not stored here. The values run without gaps from
 * 2131820544 to 2131820834, in the same order as the alphabetically sorted names, so the 291
 * fields map to 291 distinct ints. Because each field is a compile-time constant, the Java
 * compiler copies its value into every class that reads it.
 */
package my.tourism;

/**
 * Final, with only a private constructor, so it can be neither subclassed nor instantiated; every
 * member is a static constant read through the class name.
 */
public final class R$string {

    /**
     * Private and empty so that no instance can be created from outside; nothing in the class uses
     * instance state.
     */
    private R$string() {
    }

    /**
     * First and lowest value of the table. Every later field equals this value plus its position
     * in the list. For example, abc_search_hint sits 18 entries further down and is 2131820544 +
     * 18 = 2131820562. None of the values is 0, which the platform uses to mean no resource. Since
     * callers hold copies of these numbers, a class compiled against an older table keeps the old
     * values until it is recompiled.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_menu_alt_shortcut_label = 2131820552;
    public static final int abc_menu_ctrl_shortcut_label = 2131820553;
    public static final int abc_menu_delete_shortcut_label = 2131820554;
    public static final int abc_menu_enter_shortcut_label = 2131820555;
    public static final int abc_menu_function_shortcut_label = 2131820556;
    public static final int abc_menu_meta_shortcut_label = 2131820557;
    public static final int abc_menu_shift_shortcut_label = 2131820558;
    public static final int abc_menu_space_shortcut_label = 2131820559;
    public static final int abc_menu_sym_shortcut_label = 2131820560;
    public static final int abc_prepend_shortcut_label = 2131820561;
    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search = 2131820565;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    public static final int abc_toolbar_collapse_description = 2131820570;
    /**
     * Names are sorted as one list, not grouped by prefix, so all_right falls right after the abc_
     * block. Its value, 2131820571, is 27 past the first entry, matching its place in the list.
     */
    public static final int all_right = 2131820571;
    public static final int already_added = 2131820572;
    /**
     * This int only identifies the resource and is not the host text. Code must resolve it, for
     * example with getString(R$string.api_host), to get the string. Using the number itself as
     * text would yield its digits.
     */
    public static final int api_host = 2131820573;
    public static final int app_name = 2131820574;
    public static final int appbar_scrolling_view_behavior = 2131820575;
    public static final int applovin_list_item_image_description = 2131820576;
    public static final int ask_details = 2131820577;
    public static final int bottom_sheet_behavior = 2131820578;
    public static final int call_button = 2131820579;
    public static final int camera_access_permission_suggestion = 2131820580;
    public static final int cancel_button = 2131820581;
    public static final int change = 2131820582;
    public static final int character_counter_content_description = 2131820583;
    public static final int character_counter_overflowed_content_description = 2131820584;
    public static final int character_counter_pattern = 2131820585;
    public static final int chip_text = 2131820586;
    public static final int clear_pin_message = 2131820587;
    public static final int clear_text_end_icon_content_description = 2131820588;
    public static final int close_button = 2131820589;
    /**
     * The common_ entries form a contiguous run of 18 ids, 2131820590 through 2131820607, only
     * because their names share a prefix and the table is in name order.
     */
    public static final int common_google_play_services_enable_button = 2131820590;
    public static final int common_google_play_services_enable_text = 2131820591;
    public static final int common_google_play_services_enable_title = 2131820592;
    public static final int common_google_play_services_install_button = 2131820593;
    public static final int common_google_play_services_install_text = 2131820594;
    public static final int common_google_play_services_install_title = 2131820595;
    public static final int common_google_play_services_notification_channel_name = 2131820596;
    public static final int common_google_play_services_notification_ticker = 2131820597;
    public static final int common_google_play_services_unknown_issue = 2131820598;
    public static final int common_google_play_services_unsupported_text = 2131820599;
    public static final int common_google_play_services_update_button = 2131820600;
    public static final int common_google_play_services_update_text = 2131820601;
    public static final int common_google_play_services_update_title = 2131820602;
    public static final int common_google_play_services_updating_text = 2131820603;
    public static final int common_google_play_services_wear_update_text = 2131820604;
    public static final int common_open_on_phone = 2131820605;
    public static final int common_signin_button_text = 2131820606;
    public static final int common_signin_button_text_long = 2131820607;
    public static final int copy = 2131820608;
    public static final int could_not_attach_image = 2131820609;
    public static final int couldnt_open_app_settings = 2131820610;
    /**
     * Like firebase_database_url, gcm_defaultSenderId, google_api_key and google_app_id further
     * down, this field carries a resource id, not the configured value. The value has to be
     * fetched through the resource lookup at runtime.
     */
    public static final int default_web_client_id = 2131820611;
    public static final int description = 2131820612;
    public static final int email = 2131820613;
    public static final int enter_pin_title = 2131820614;
    public static final int error_downloading = 2131820615;
    public static final int error_icon_content_description = 2131820616;
    public static final int error_loading_webview = 2131820617;
    public static final int error_max_images_count = 2131820618;
    public static final int error_no_internet = 2131820619;
    public static final int error_no_market_found = 2131820620;
    public static final int error_server_connection = 2131820621;
    public static final int expand_button_title = 2131820622;
    public static final int exposed_dropdown_menu_content_description = 2131820623;
    public static final int fab_transformation_scrim_behavior = 2131820624;
    public static final int fab_transformation_sheet_behavior = 2131820625;
    public static final int fcm_fallback_notification_channel_label = 2131820626;
    public static final int feedback_description = 2131820627;
    public static final int feedback_prompt_title = 2131820628;
    public static final int feedback_rating_sending_failed = 2131820629;
    public static final int feedback_rating_sent_successful = 2131820630;
    public static final int feedback_request = 2131820631;
    public static final int feedback_sending_failed = 2131820632;
    public static final int feedback_sent_successful = 2131820633;
    public static final int file_chooser_title = 2131820634;
    public static final int firebase_database_url = 2131820635;
    public static final int freshchat_file_provider_authority = 2131820636;
    /**
     * The seven *_short weekday entries are scattered through the table by name, for example
     * friday at 2131820637 and monday at 2131820661. They cannot be reached as a contiguous run by
     * adding an offset to one day; each must be referenced by its own field.
     */
    public static final int friday_short = 2131820637;
    public static final int gcm_defaultSenderId = 2131820638;
    public static final int google_api_key = 2131820639;
    public static final int google_app_id = 2131820640;
    public static final int google_crash_reporting_api_key = 2131820641;
    public static final int google_storage_bucket = 2131820642;
    public static final int hide_bottom_view_on_scroll_behavior = 2131820643;
    public static final int icon_content_description = 2131820644;
    public static final int install_now = 2131820645;
    public static final int item_view_role_description = 2131820646;
    public static final int keep_pin = 2131820647;
    public static final int list_is_empty = 2131820648;
    public static final int loading = 2131820649;
    public static final int market = 2131820650;
    /**
     * market and its four suffixed variants take five adjacent values, 2131820650 through
     * 2131820654, only because their names sort together. Code choosing among them has to pick the
     * field, since nothing here ties a variant to anything but its name.
     */
    public static final int market_catappult = 2131820651;
    public static final int market_direct = 2131820652;
    public static final int market_google_play = 2131820653;
    public static final int market_huawei = 2131820654;
    public static final int material_slider_range_end = 2131820655;
    public static final int material_slider_range_start = 2131820656;
    /**
     * These two names suggest numeric settings, yet they are declared among string ids, so the
     * stored resource is text. Any number has to be parsed from the string the lookup returns.
     */
    public static final int max_update_period = 2131820657;
    public static final int max_update_tries = 2131820658;
    public static final int menu_refresh_button = 2131820659;
    public static final int message = 2131820660;
    public static final int monday_short = 2131820661;
    /**
     * The mtrl_ run spans 35 consecutive ids, 2131820662 to 2131820696, and ends just before name
     * at 2131820697.
     */
    public static final int mtrl_badge_numberless_content_description = 2131820662;
    public static final int mtrl_chip_close_icon_content_description = 2131820663;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131820664;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131820665;
    public static final int mtrl_picker_a11y_next_month = 2131820666;
    public static final int mtrl_picker_a11y_prev_month = 2131820667;
    public static final int mtrl_picker_announce_current_selection = 2131820668;
    public static final int mtrl_picker_cancel = 2131820669;
    public static final int mtrl_picker_confirm = 2131820670;
    public static final int mtrl_picker_date_header_selected = 2131820671;
    public static final int mtrl_picker_date_header_title = 2131820672;
    public static final int mtrl_picker_date_header_unselected = 2131820673;
    public static final int mtrl_picker_day_of_week_column_header = 2131820674;
    public static final int mtrl_picker_invalid_format = 2131820675;
    public static final int mtrl_picker_invalid_format_example = 2131820676;
    public static final int mtrl_picker_invalid_format_use = 2131820677;
    public static final int mtrl_picker_invalid_range = 2131820678;
    public static final int mtrl_picker_navigate_to_year_description = 2131820679;
    public static final int mtrl_picker_out_of_range = 2131820680;
    public static final int mtrl_picker_range_header_only_end_selected = 2131820681;
    public static final int mtrl_picker_range_header_only_start_selected = 2131820682;
    public static final int mtrl_picker_range_header_selected = 2131820683;
    public static final int mtrl_picker_range_header_title = 2131820684;
    public static final int mtrl_picker_range_header_unselected = 2131820685;
    public static final int mtrl_picker_save = 2131820686;
    public static final int mtrl_picker_text_input_date_hint = 2131820687;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131820688;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131820689;
    public static final int mtrl_picker_text_input_day_abbr = 2131820690;
    public static final int mtrl_picker_text_input_month_abbr = 2131820691;
    public static final int mtrl_picker_text_input_year_abbr = 2131820692;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131820693;
    public static final int mtrl_picker_toggle_to_day_selection = 2131820694;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131820695;
    public static final int mtrl_picker_toggle_to_year_selection = 2131820696;
    public static final int name = 2131820697;
    public static final int navigation_drawer_close = 2131820698;
    public static final int navigation_drawer_open = 2131820699;
    public static final int new_pin_title = 2131820700;
    public static final int not_set = 2131820701;
    public static final int offline_notification_text = 2131820702;
    public static final int offline_notification_title = 2131820703;
    public static final int offline_opt_in_confirm = 2131820704;
    public static final int offline_opt_in_confirmation = 2131820705;
    public static final int offline_opt_in_decline = 2131820706;
    public static final int offline_opt_in_message = 2131820707;
    public static final int offline_opt_in_title = 2131820708;
    /**
     * The ot_ block holds 34 ids, from 2131820709 to 2131820742. A reference elsewhere must match
     * each name exactly as spelled here, because a mismatched field name fails to compile rather
     * than falling back to another entry.
     */
    public static final int ot_at_least_one_image = 2131820709;
    public static final int ot_completed_this_offer = 2131820710;
    public static final int ot_connection_problem = 2131820711;
    public static final int ot_data_not_found = 2131820712;
    public static final int ot_date = 2131820713;
    public static final int ot_description_hint = 2131820714;
    public static final int ot_earn_currency = 2131820715;
    public static final int ot_email_hint = 2131820716;
    public static final int ot_intent_photo = 2131820717;
    public static final int ot_intro_btn = 2131820718;
    public static final int ot_intro_title = 2131820719;
    public static final int ot_missing_currency = 2131820720;
    public static final int ot_missing_currency_title = 2131820721;
    public static final int ot_my_currency = 2131820722;
    public static final int ot_next = 2131820723;
    public static final int ot_non_incent_title = 2131820724;
    public static final int ot_offer_derails = 2131820725;
    public static final int ot_offer_name = 2131820726;
    public static final int ot_offer_should_be_approved = 2131820727;
    public static final int ot_please_submit_this_form = 2131820728;
    public static final int ot_popup_button_text = 2131820729;
    public static final int ot_popup_currency = 2131820730;
    public static final int ot_popup_header = 2131820731;
    public static final int ot_popup_offerdetails = 2131820732;
    public static final int ot_popup_offername = 2131820733;
    public static final int ot_questions_of = 2131820734;
    public static final int ot_questions_title = 2131820735;
    public static final int ot_screenshot_proof = 2131820736;
    public static final int ot_status = 2131820737;
    public static final int ot_submit = 2131820738;
    public static final int ot_tap_to_repeat = 2131820739;
    public static final int ot_upload_a_proof = 2131820740;
    public static final int ot_visible_in_the_screenshot = 2131820741;
    public static final int ot_your_currency = 2131820742;
    public static final int password_toggle_content_description = 2131820743;
    /**
     * The nine path_ entries, 2131820744 to 2131820752, are string ids like the rest. What each
     * one holds is known only after resolving it through the resource lookup.
     */
    public static final int path_actions = 2131820744;
    public static final int path_config = 2131820745;
    public static final int path_contacts = 2131820746;
    public static final int path_news = 2131820747;
    public static final int path_password_eye = 2131820748;
    public static final int path_password_eye_mask_strike_through = 2131820749;
    public static final int path_password_eye_mask_visible = 2131820750;
    public static final int path_password_strike_through = 2131820751;
    public static final int path_update = 2131820752;
    public static final int period_date = 2131820753;
    public static final int period_time = 2131820754;
    public static final int phone = 2131820755;
    /**
     * Only the five pin_ entries, 2131820756 to 2131820760, sit together. Names such as keep_pin,
     * reset_pin_button and wrong_pin are placed elsewhere, because sorting uses the whole name, so
     * a search by prefix will not find them.
     */
    public static final int pin_cancel = 2131820756;
    public static final int pin_code = 2131820757;
    public static final int pin_forgot = 2131820758;
    public static final int pin_not_equal = 2131820759;
    public static final int pin_registered = 2131820760;
    public static final int pre_play_text = 2131820761;
    public static final int preference_copied = 2131820762;
    public static final int project_id = 2131820763;
    public static final int rate_app_msg = 2131820764;
    public static final int rate_app_title = 2131820765;
    public static final int rate_cancel = 2131820766;
    public static final int rate_ok = 2131820767;
    public static final int rating_description = 2131820768;
    public static final int rating_title = 2131820769;
    public static final int repeat_pin_title = 2131820770;
    public static final int repsol = 2131820771;
    public static final int reset_pin_button = 2131820772;
    public static final int retry_button = 2131820773;
    public static final int rules = 2131820774;
    public static final int s1 = 2131820775;
    public static final int s2 = 2131820776;
    public static final int s3 = 2131820777;
    public static final int s4 = 2131820778;
    public static final int s5 = 2131820779;
    public static final int s6 = 2131820780;
    public static final int s7 = 2131820781;
    public static final int saturday_short = 2131820782;
    public static final int scan_code = 2131820783;
    public static final int search_menu_title = 2131820784;
    public static final int send = 2131820785;
    public static final int site_label = 2131820786;
    /**
     * The twelve ids from 2131820787 to 2131820798 share one prefix and, like every other entry,
     * are placed purely by name order.
     */
    public static final int smaato_sdk_core_browser_hostname_content_description = 2131820787;
    public static final int smaato_sdk_core_btn_browser_backward_content_description = 2131820788;
    public static final int smaato_sdk_core_btn_browser_close_content_description = 2131820789;
    public static final int smaato_sdk_core_btn_browser_forward_content_description = 2131820790;
    public static final int smaato_sdk_core_btn_browser_open_content_description = 2131820791;
    public static final int smaato_sdk_core_btn_browser_refresh_content_description = 2131820792;
    public static final int smaato_sdk_core_fullscreen_dimension = 2131820793;
    public static final int smaato_sdk_core_no_external_browser_found = 2131820794;
    public static final int smaato_sdk_richmedia_collapse_mraid_ad = 2131820795;
    public static final int smaato_sdk_video_close_button_text = 2131820796;
    public static final int smaato_sdk_video_mute_button_text = 2131820797;
    public static final int smaato_sdk_video_skip_button_text = 2131820798;
    public static final int something_went_wrong = 2131820799;
    public static final int status_bar_notification_info_overflow = 2131820800;
    public static final int storage_access_permission_suggestion = 2131820801;
    public static final int summary_collapsed_preference_list = 2131820802;
    public static final int sunday_short = 2131820803;
    public static final int thursday_short = 2131820804;
    public static final int toast_settings_button = 2131820805;
    public static final int try_again = 2131820806;
    public static final int tuesday_short = 2131820807;
    public static final int update_button = 2131820808;
    public static final int update_required_message = 2131820809;
    public static final int v7_preference_off = 2131820810;
    public static final int v7_preference_on = 2131820811;
    public static final int wait_a_moment = 2131820812;
    public static final int wednesday_short = 2131820813;
    /**
     * A single id of its own, 2131820814, independent of the seven *_short day entries around it.
     * Resolving it gives no access to those other resources.
     */
    public static final int week_days = 2131820814;
    public static final int wrong_pin = 2131820815;
    public static final int wrong_pin_tries = 2131820816;
    public static final int y = 2131820817;
    /**
     * The next twelve ids, 2131820818 through 2131820829, share one prefix and follow the same
     * consecutive numbering as the rest of the table.
     */
    public static final int yandex_ads_context = 2131820818;
    public static final int yandex_ads_context_allow_parsing = 2131820819;
    public static final int yandex_ads_context_do_not_parse = 2131820820;
    public static final int yandex_ads_internal_tools_age_text = 2131820821;
    public static final int yandex_ads_internal_tools_body_text = 2131820822;
    public static final int yandex_ads_internal_tools_call_to_action_text = 2131820823;
    public static final int yandex_ads_internal_tools_domain_text = 2131820824;
    public static final int yandex_ads_internal_tools_price_text = 2131820825;
    public static final int yandex_ads_internal_tools_review_count_text = 2131820826;
    public static final int yandex_ads_internal_tools_sponsored_text = 2131820827;
    public static final int yandex_ads_internal_tools_title_text = 2131820828;
    public static final int yandex_ads_internal_tools_warning_text = 2131820829;
    public static final int you_have_not_picked_image = 2131820830;
    /**
     * The four zxing_ entries close the table at 2131820831 through 2131820834.
     */
    public static final int zxing_app_name = 2131820831;
    public static final int zxing_button_ok = 2131820832;
    public static final int zxing_msg_camera_framework_bug = 2131820833;
    /**
     * Last and highest value: 2131820834 = 2131820544 + 290. So the 291 fields use every value in
     * that range exactly once, and no two names share an id.
     */
    public static final int zxing_msg_default_status = 2131820834;
}
