/*
 * Holds the integer ids that Android layouts attach to views and that code passes to lookups such
 * as findViewById. The class has no methods and keeps no changing state. Every member is a public
 * static final int, so javac copies each value into any class that reads it, and a class compiled
 * against an older value keeps that number until it is rebuilt. The fields fall into two runs,
 * each ascending, whose values interleave. Position in the file therefore says little about a
 * value, and new ids cannot be found by counting down the list.
 */
package my.tourism;

/**
 * The class is final and its only constructor is private, so it is never subclassed or
 * instantiated and callers read the fields statically. Nothing here checks an id: findViewById
 * returns null when no view in the searched hierarchy carries the number. Every value is a large
 * positive int, so none can equal View.NO_ID, which is -1.
 */
public final class R$id {
    /**
     * This is the lowest value in the class. The highest is zxing_viewfinder_view at 2131362537, a
     * span of 745, so 746 slots hold the 741 fields and at least five numbers in that span are
     * assigned to none of them. Uppercase names sort first: ALT precedes AdLayout because 'L' (76)
     * comes before 'd' (100).
     */
    public static final int ALT = 2131361792;
    public static final int AdLayout = 2131361793;
    public static final int BOTTOM_END = 2131361794;
    public static final int BOTTOM_START = 2131361795;
    public static final int CTRL = 2131361796;
    public static final int FUNCTION = 2131361797;
    public static final int META = 2131361798;
    public static final int MPU_300x250 = 2131361799;
    /**
     * SHIFT (…800) sits between MPU_300x250 (…799) and SMALL_BANNER_320x50 (…801). In the entries
     * here, values rise with the names' character codes, with digits and capitals before '_', and
     * '_' before lowercase letters. A name compared this way therefore predicts roughly where its
     * value falls.
     */
    public static final int SHIFT = 2131361800;
    public static final int SMALL_BANNER_320x50 = 2131361801;
    public static final int SYM = 2131361802;
    public static final int TOP_END = 2131361803;
    public static final int TOP_START = 2131361804;
    /**
     * The next value after TOP_START (…804) in this run is …810. The five numbers between them
     * belong to about_TextView through about_site_TextView in the second run, because "about_"
     * sorts after the capitalised names and before "accessibility_". A new constant given …805
     * here would collide with about_TextView.
     */
    public static final int accessibility_action_clickable_span = 2131361810;
    /**
     * The numeric suffixes are ordered as text, not as numbers. _0 is …811 and _1 is …812, but
     * …813 is _10, so accessibility_custom_action_0 + 2 yields _10, not _2. Code that needs action
     * n has to map n to the named field and cannot add n to this base.
     */
    public static final int accessibility_custom_action_0 = 2131361811;
    public static final int accessibility_custom_action_1 = 2131361812;
    public static final int accessibility_custom_action_10 = 2131361813;
    public static final int accessibility_custom_action_11 = 2131361814;
    public static final int accessibility_custom_action_12 = 2131361815;
    public static final int accessibility_custom_action_13 = 2131361816;
    public static final int accessibility_custom_action_14 = 2131361817;
    public static final int accessibility_custom_action_15 = 2131361818;
    public static final int accessibility_custom_action_16 = 2131361819;
    public static final int accessibility_custom_action_17 = 2131361820;
    public static final int accessibility_custom_action_18 = 2131361821;
    public static final int accessibility_custom_action_19 = 2131361822;
    /**
     * _2 lands at …823, directly after _19 at …822, because the character '2' sorts above "19".
     * The ten entries _10 to _19 fill …813 to …822, which pushes every later single digit up by
     * ten or more.
     */
    public static final int accessibility_custom_action_2 = 2131361823;
    public static final int accessibility_custom_action_20 = 2131361824;
    public static final int accessibility_custom_action_21 = 2131361825;
    public static final int accessibility_custom_action_22 = 2131361826;
    public static final int accessibility_custom_action_23 = 2131361827;
    public static final int accessibility_custom_action_24 = 2131361828;
    public static final int accessibility_custom_action_25 = 2131361829;
    public static final int accessibility_custom_action_26 = 2131361830;
    public static final int accessibility_custom_action_27 = 2131361831;
    public static final int accessibility_custom_action_28 = 2131361832;
    public static final int accessibility_custom_action_29 = 2131361833;
    /**
     * _3 is …834, one past _29 at …833. _30 and _31 then take …835 and …836, so _4 only starts at
     * …837, and _9 ends the group at …842. That is 32 actions across 32 consecutive values, with
     * no arithmetic relation between suffix and value beyond _0 and _1.
     */
    public static final int accessibility_custom_action_3 = 2131361834;
    public static final int accessibility_custom_action_30 = 2131361835;
    public static final int accessibility_custom_action_31 = 2131361836;
    public static final int accessibility_custom_action_4 = 2131361837;
    public static final int accessibility_custom_action_5 = 2131361838;
    public static final int accessibility_custom_action_6 = 2131361839;
    public static final int accessibility_custom_action_7 = 2131361840;
    public static final int accessibility_custom_action_8 = 2131361841;
    public static final int accessibility_custom_action_9 = 2131361842;
    /**
     * action0 (…843) follows accessibility_custom_action_9 because "acc" sorts before "act". It
     * precedes action_bar (…844) because the digit '0' (48) sorts before '_' (95).
     */
    public static final int action0 = 2131361843;
    public static final int action_bar = 2131361844;
    public static final int action_bar_activity_content = 2131361845;
    public static final int action_bar_container = 2131361846;
    public static final int action_bar_root = 2131361847;
    public static final int action_bar_spinner = 2131361848;
    public static final int action_bar_subtitle = 2131361849;
    public static final int action_bar_title = 2131361850;
    public static final int action_container = 2131361851;
    public static final int action_context_bar = 2131361852;
    /**
     * This run jumps from action_context_bar at …852 to action_divider at …859. The six values
     * …853 to …858 are held by action_date_textView through action_details_view in the second run.
     * "description" sorts before "details" ('s' before 't'), which fixes their internal order.
     */
    public static final int action_divider = 2131361859;
    public static final int action_image = 2131361860;
    public static final int action_menu_divider = 2131361861;
    public static final int action_menu_presenter = 2131361862;
    public static final int action_mode_bar = 2131361863;
    public static final int action_mode_bar_stub = 2131361864;
    public static final int action_mode_close_button = 2131361865;
    public static final int action_search = 2131361866;
    public static final int action_share = 2131361867;
    public static final int action_text = 2131361868;
    /**
     * actions (…874) sits right after action_week_days_view (…873) because '_' (95) sorts before
     * 's' (115). It is followed by actions_imageView (…875) from the other run, since a name that
     * is a prefix of another sorts first.
     */
    public static final int actions = 2131361874;
    public static final int activity_chooser_view_content = 2131361876;
    /**
     * ad_bottom_banner_container (…877), ad_button (…878, second run) and ad_control_button (…879)
     * show the two runs taking turns value by value: "ad_bo" < "ad_bu" < "ad_c".
     */
    public static final int ad_bottom_banner_container = 2131361877;
    public static final int ad_control_button = 2131361879;
    public static final int ad_controls_view = 2131361880;
    public static final int ad_presenter_view = 2131361881;
    public static final int ad_top_banner_container = 2131361882;
    public static final int adaptive = 2131361883;
    /**
     * add is …884, add_referer_layout from the second run is …885, and additional_textView is
     * …886. '_' (95) sorts before 'i' (105), which puts the second-run name between two entries of
     * this run.
     */
    public static final int add = 2131361884;
    public static final int additional_textView = 2131361886;
    public static final int address_textView = 2131361888;
    public static final int adjust_height = 2131361889;
    public static final int adjust_width = 2131361890;
    public static final int age = 2131361891;
    public static final int alertTitle = 2131361892;
    public static final int all = 2131361893;
    public static final int always = 2131361894;
    /**
     * amount (…895) is followed by amount_editText and amount_editText_layout (…896, …897) from
     * the second run before amount_in_textView (…898). A lookup must use the exact field; the
     * amount-prefixed ids are unrelated numbers despite their shared stem.
     */
    public static final int amount = 2131361895;
    public static final int amount_in_textView = 2131361898;
    public static final int amount_layout = 2131361899;
    public static final int amount_out_textView = 2131361900;
    public static final int amount_textView = 2131361901;
    /**
     * appbrainBannerView (…908) comes after app_name_textView1 (…907) because '_' (95) sorts
     * before 'b' (98). It is followed by appodealBannerView (…909) and then as_action_checkbox
     * (…910).
     */
    public static final int appbrainBannerView = 2131361908;
    public static final int appodealBannerView = 2131361909;
    public static final int async = 2131361912;
    public static final int attached_images_layout = 2131361913;
    public static final int auto = 2131361915;
    /**
     * balance_view (…920) closes a block of five consecutive values. Three of them,
     * balance_label_textView, balance_textView and balance_textview (…916 to …918), come from the
     * second run, and balance_unit_textView (…919) sits between. balance_textView and
     * balance_textview differ only in case and are separate ids, so a layout that declares one is
     * not found by the other.
     */
    public static final int balance_view = 2131361920;
    public static final int banner_300x250 = 2131361921;
    public static final int banner_320x50 = 2131361922;
    public static final int banner_728x90 = 2131361923;
    public static final int banner_ad_view_container = 2131361924;
    public static final int banner_control_button = 2131361925;
    public static final int banner_control_view = 2131361926;
    public static final int banner_label = 2131361927;
    public static final int beginning = 2131361928;
    public static final int blocking = 2131361930;
    public static final int body = 2131361931;
    public static final int body_container = 2131361932;
    public static final int bonus_textView = 2131361935;
    public static final int bottom = 2131361936;
    public static final int bottom_buttons = 2131361937;
    public static final int bottom_divider = 2131361938;
    public static final int bottom_menu_container = 2131361940;
    public static final int bottom_view = 2131361944;
    public static final int browser_actions_header_text = 2131361945;
    public static final int browser_actions_menu_item_icon = 2131361946;
    public static final int browser_actions_menu_item_text = 2131361947;
    public static final int browser_actions_menu_items = 2131361948;
    public static final int browser_actions_menu_view = 2131361949;
    public static final int btnBackward = 2131361950;
    public static final int btnClose = 2131361951;
    public static final int btnForward = 2131361952;
    public static final int btnLayoutBottom = 2131361953;
    public static final int btnLayoutTop = 2131361954;
    public static final int btnOpenExternal = 2131361955;
    public static final int btnRefresh = 2131361956;
    /**
     * buttonPanel (…958) follows button (…957) from the second run and precedes button_bonus
     * (…959). The capital 'P' (80) sorts before '_' (95), so buttonPanel sits nearer to button
     * than any button_ entry.
     */
    public static final int buttonPanel = 2131361958;
    public static final int button_bonus = 2131361959;
    public static final int button_change_hand = 2131361960;
    public static final int button_referal = 2131361967;
    public static final int button_set_referer = 2131361968;
    public static final int button_shop = 2131361970;
    public static final int button_start = 2131361971;
    public static final int button_stop = 2131361972;
    public static final int buttons_container = 2131361974;
    public static final int buttons_layout = 2131361975;
    public static final int buy_textView = 2131361977;
    public static final int call_to_action = 2131361978;
    public static final int cancel_action = 2131361980;
    public static final int cancel_button = 2131361981;
    public static final int cardView = 2131361982;
    public static final int center = 2131361983;
    public static final int centerCrop = 2131361984;
    public static final int center_horizontal = 2131361985;
    public static final int center_vertical = 2131361986;
    public static final int checkbox = 2131361987;
    public static final int checkbox_layout = 2131361988;
    public static final int checked = 2131361989;
    /**
     * chip is …990, and chip1, chip2 and chip3 take …991 to …993 in suffix order because they are
     * single digits. chip_group follows at …994, since '_' sorts after every digit.
     */
    public static final int chip = 2131361990;
    public static final int chip1 = 2131361991;
    public static final int chip2 = 2131361992;
    public static final int chip3 = 2131361993;
    public static final int chip_group = 2131361994;
    public static final int chronometer = 2131361995;
    public static final int circle = 2131361996;
    public static final int clear_text = 2131361997;
    public static final int click_status = 2131361998;
    public static final int clip_horizontal = 2131361999;
    public static final int clip_vertical = 2131362000;
    public static final int close = 2131362001;
    public static final int closeButton = 2131362002;
    public static final int collapseActionView = 2131362003;
    public static final int completed_this_offer = 2131362004;
    public static final int confirm_button = 2131362005;
    public static final int contentPanel = 2131362008;
    public static final int content_view = 2131362009;
    public static final int coordinator = 2131362010;
    public static final int cost_balance_textView = 2131362014;
    public static final int cost_hashrate_textView = 2131362015;
    public static final int cost_textView = 2131362016;
    public static final int cur_in_textView = 2131362018;
    public static final int cur_out_textView = 2131362019;
    public static final int currency_name = 2131362021;
    public static final int custom = 2131362022;
    public static final int customPanel = 2131362023;
    public static final int cut = 2131362024;
    public static final int dark = 2131362025;
    public static final int date_picker_actions = 2131362027;
    public static final int date_textView = 2131362028;
    public static final int decor_content_parent = 2131362029;
    public static final int default_activity_button = 2131362030;
    public static final int delete_view = 2131362031;
    public static final int design_bottom_sheet = 2131362034;
    public static final int design_menu_item_action_area = 2131362035;
    public static final int design_menu_item_action_area_stub = 2131362036;
    public static final int design_menu_item_text = 2131362037;
    public static final int design_navigation_view = 2131362038;
    public static final int detailImageView = 2131362039;
    public static final int dialog_button = 2131362040;
    public static final int disableHome = 2131362041;
    public static final int divider = 2131362042;
    public static final int divider2 = 2131362043;
    public static final int domain = 2131362044;
    public static final int dropdown_menu = 2131362046;
    public static final int edit_query = 2131362048;
    /**
     * The ordinal-named buttons are scattered by spelling rather than by ordinal. eighth_button is
     * 2131362049, fifth_button 2131362075, first_button 2131362082, fourth_button 2131362089,
     * seventh_button 2131362380, second_button 2131362368, sixth_button 2131362390 and
     * third_button 2131362470. Code that steps through them must list the fields.
     */
    public static final int eighth_button = 2131362049;
    public static final int email = 2131362050;
    public static final int end = 2131362054;
    public static final int end_padder = 2131362055;
    public static final int enterAlways = 2131362056;
    public static final int enterAlwaysCollapsed = 2131362057;
    public static final int error_text = 2131362059;
    public static final int error_view_button = 2131362061;
    public static final int exitUntilCollapsed = 2131362065;
    public static final int expand_activities_button = 2131362066;
    public static final int expanded_menu = 2131362067;
    public static final int fade = 2131362068;
    public static final int fifth_button = 2131362075;
    public static final int fill = 2131362076;
    public static final int fill_horizontal = 2131362077;
    public static final int fill_vertical = 2131362078;
    public static final int filled = 2131362079;
    public static final int first_button = 2131362082;
    public static final int fitCenter = 2131362083;
    public static final int fitToContents = 2131362084;
    public static final int fitXY = 2131362085;
    public static final int fixed = 2131362086;
    public static final int floating = 2131362087;
    public static final int forever = 2131362088;
    public static final int fourth_button = 2131362089;
    public static final int fragmentContainer = 2131362090;
    public static final int fragment_container_view_tag = 2131362091;
    public static final int from_textView = 2131362092;
    public static final int ghost_view = 2131362093;
    public static final int ghost_view_holder = 2131362094;
    public static final int gone = 2131362095;
    public static final int group_divider = 2131362096;
    public static final int header = 2131362103;
    public static final int header_close_btn = 2131362104;
    public static final int header_title = 2131362105;
    public static final int hideable = 2131362107;
    public static final int home = 2131362108;
    public static final int homeAsUp = 2131362109;
    public static final int icon = 2131362110;
    public static final int icon_checked = 2131362111;
    public static final int icon_frame = 2131362112;
    public static final int icon_group = 2131362113;
    public static final int icon_imageView = 2131362114;
    public static final int icon_normal = 2131362115;
    public static final int icon_only = 2131362116;
    public static final int ifRoom = 2131362117;
    public static final int info = 2131362120;
    public static final int inner_parent_layout = 2131362122;
    public static final int input_answer_edit = 2131362123;
    public static final int input_question_txt = 2131362124;
    public static final int instream_click = 2131362126;
    public static final int instream_label = 2131362127;
    public static final int instream_mute = 2131362128;
    public static final int instream_progress_display_view = 2131362129;
    public static final int instream_skip = 2131362130;
    public static final int interstitial_control_button = 2131362131;
    public static final int interstitial_control_view = 2131362132;
    public static final int italic = 2131362136;
    public static final int item_touch_helper_previous_elevation = 2131362137;
    public static final int labeled = 2131362140;
    public static final int largeLabel = 2131362141;
    public static final int left = 2131362142;
    public static final int left_offset = 2131362143;
    public static final int light = 2131362144;
    /**
     * line1 (…145) and line3 (…146) hold consecutive values, so adjacent values do not imply
     * adjacent suffixes.
     */
    public static final int line1 = 2131362145;
    public static final int line3 = 2131362146;
    public static final int linear_layout = 2131362147;
    public static final int listMode = 2131362148;
    public static final int listView = 2131362149;
    public static final int list_item = 2131362150;
    public static final int loader_view = 2131362151;
    public static final int main = 2131362155;
    public static final int masked = 2131362156;
    public static final int media = 2131362157;
    public static final int media_actions = 2131362158;
    public static final int media_container = 2131362159;
    public static final int message = 2131362160;
    public static final int middle = 2131362161;
    public static final int mini = 2131362163;
    public static final int missing_btn = 2131362164;
    public static final int month_grid = 2131362165;
    public static final int month_navigation_bar = 2131362166;
    public static final int month_navigation_fragment_toggle = 2131362167;
    public static final int month_navigation_next = 2131362168;
    public static final int month_navigation_previous = 2131362169;
    public static final int month_title = 2131362170;
    public static final int mrec_ad_view_container = 2131362171;
    public static final int mrec_control_button = 2131362172;
    public static final int mrec_control_view = 2131362173;
    public static final int mtrl_calendar_day_selector_frame = 2131362174;
    public static final int mtrl_calendar_days_of_week = 2131362175;
    public static final int mtrl_calendar_frame = 2131362176;
    public static final int mtrl_calendar_main_pane = 2131362177;
    public static final int mtrl_calendar_months = 2131362178;
    public static final int mtrl_calendar_selection_frame = 2131362179;
    public static final int mtrl_calendar_text_input_frame = 2131362180;
    public static final int mtrl_calendar_year_selector_frame = 2131362181;
    public static final int mtrl_card_checked_layer_id = 2131362182;
    public static final int mtrl_child_content_container = 2131362183;
    public static final int mtrl_internal_children_alpha_tag = 2131362184;
    public static final int mtrl_motion_snapshot_view = 2131362185;
    public static final int mtrl_picker_fullscreen = 2131362186;
    public static final int mtrl_picker_header = 2131362187;
    public static final int mtrl_picker_header_selection_text = 2131362188;
    public static final int mtrl_picker_header_title_and_selection = 2131362189;
    public static final int mtrl_picker_header_toggle = 2131362190;
    public static final int mtrl_picker_text_input_date = 2131362191;
    public static final int mtrl_picker_text_input_range_end = 2131362192;
    public static final int mtrl_picker_text_input_range_start = 2131362193;
    public static final int mtrl_picker_title_text = 2131362194;
    public static final int multiply = 2131362195;
    public static final int multiselect_question_txt = 2131362196;
    public static final int name = 2131362197;
    public static final int name_textView = 2131362200;
    public static final int native_ad_content_linear_layout = 2131362201;
    public static final int native_body_text_view = 2131362202;
    public static final int native_cta_button = 2131362203;
    public static final int native_icon_and_text_layout = 2131362204;
    public static final int native_icon_image_view = 2131362205;
    public static final int native_icon_view = 2131362206;
    public static final int native_leader_icon_and_text_layout = 2131362207;
    public static final int native_media_content_view = 2131362208;
    public static final int native_title_text_view = 2131362209;
    public static final int nativeads_ad_view = 2131362210;
    public static final int nativeads_advertising = 2131362211;
    public static final int nativeads_age_restrictions = 2131362212;
    public static final int nativeads_call_to_action = 2131362213;
    public static final int nativeads_description = 2131362214;
    public static final int nativeads_disclaimer = 2131362215;
    public static final int nativeads_domain = 2131362216;
    public static final int nativeads_icon = 2131362217;
    public static final int nativeads_media_view = 2131362218;
    public static final int nativeads_rating = 2131362219;
    public static final int nativeads_title = 2131362220;
    public static final int nativeads_votes = 2131362221;
    public static final int navigation_header_container = 2131362223;
    public static final int never = 2131362224;
    public static final int noScroll = 2131362230;
    public static final int none = 2131362232;
    public static final int normal = 2131362233;
    public static final int notification_background = 2131362234;
    public static final int notification_main_column = 2131362235;
    public static final int notification_main_column_container = 2131362236;
    public static final int off = 2131362237;
    public static final int offer_each = 2131362238;
    public static final int offer_list_fragment = 2131362240;
    public static final int offer_name = 2131362241;
    public static final int offer_toro_image_footer = 2131362242;
    public static final int offers_progressbar = 2131362243;
    public static final int on = 2131362245;
    public static final int open_to_browser_button = 2131362246;
    public static final int options_view = 2131362247;
    public static final int ot_popup_body_header = 2131362248;
    public static final int ot_popup_body_offer_description = 2131362249;
    public static final int ot_popup_body_offer_details = 2131362250;
    public static final int ot_popup_button_proceed = 2131362251;
    public static final int ot_popup_close = 2131362252;
    public static final int ot_popup_header_title = 2131362253;
    public static final int ot_popup_offer_description = 2131362254;
    public static final int ot_popup_offer_image = 2131362255;
    public static final int ot_popup_offer_name = 2131362256;
    public static final int ot_popup_offer_points = 2131362257;
    public static final int ot_popup_root_layout = 2131362258;
    public static final int outline = 2131362259;
    public static final int parallax = 2131362261;
    public static final int parentPanel = 2131362262;
    public static final int parent_matrix = 2131362263;
    public static final int parent_view = 2131362264;
    public static final int password_toggle = 2131362266;
    public static final int peekHeight = 2131362267;
    public static final int pin = 2131362269;
    /**
     * price (…292) follows pin_view (…291) from the second run and precedes progressBar2 (…294).
     * The …293 value between those two belongs to progressBar in the second run, because
     * "progressBar" is a prefix of "progressBar2".
     */
    public static final int price = 2131362292;
    public static final int progressBar2 = 2131362294;
    public static final int progress_circular = 2131362295;
    public static final int progress_horizontal = 2131362296;
    public static final int promo_bonus_textView = 2131362297;
    public static final int radio = 2131362302;
    public static final int radio_group = 2131362303;
    public static final int rating = 2131362306;
    public static final int rating_container = 2131362308;
    public static final int recycler_view = 2131362311;
    /**
     * ref_level_1 to ref_level_5 take …316 to …320 in suffix order. ref_input_button (…315) comes
     * right before them and ref_rev_hint_textview (…321) right after, both from the second run.
     * Adding the level minus one to ref_level_1 works only while every suffix is a single digit,
     * as the accessibility actions show.
     */
    public static final int ref_level_1 = 2131362316;
    public static final int ref_level_2 = 2131362317;
    public static final int ref_level_3 = 2131362318;
    public static final int ref_level_4 = 2131362319;
    public static final int ref_level_5 = 2131362320;
    public static final int right = 2131362336;
    public static final int right_icon = 2131362337;
    public static final int right_offset = 2131362338;
    public static final int right_side = 2131362339;
    public static final int root = 2131362340;
    public static final int rounded = 2131362342;
    public static final int row_index_key = 2131362343;
    public static final int save_non_transition_alpha = 2131362344;
    public static final int save_overlay_view = 2131362345;
    public static final int scale = 2131362348;
    public static final int screen = 2131362352;
    public static final int scroll = 2131362353;
    public static final int scrollIndicatorDown = 2131362354;
    public static final int scrollIndicatorUp = 2131362355;
    public static final int scrollView = 2131362356;
    public static final int scrollable = 2131362357;
    public static final int search_badge = 2131362358;
    public static final int search_bar = 2131362359;
    public static final int search_button = 2131362360;
    public static final int search_close_btn = 2131362361;
    public static final int search_edit_frame = 2131362362;
    public static final int search_go_btn = 2131362363;
    public static final int search_mag_icon = 2131362364;
    public static final int search_plate = 2131362365;
    public static final int search_src_text = 2131362366;
    public static final int search_voice_btn = 2131362367;
    public static final int second_button = 2131362368;
    public static final int seekbar = 2131362371;
    public static final int seekbar_value = 2131362372;
    public static final int select_dialog_listview = 2131362373;
    public static final int select_photo_btn = 2131362374;
    public static final int selected = 2131362375;
    public static final int selection_view = 2131362376;
    public static final int self_banner = 2131362377;
    public static final int seventh_button = 2131362380;
    public static final int shortcut = 2131362383;
    public static final int showCustom = 2131362384;
    public static final int showHome = 2131362385;
    public static final int showTitle = 2131362386;
    public static final int sixth_button = 2131362390;
    public static final int skipCollapsed = 2131362392;
    public static final int slide = 2131362393;
    public static final int smaato_sdk_core_progress_view_id = 2131362394;
    public static final int smaato_sdk_interstitial_close = 2131362395;
    public static final int smaato_sdk_interstitial_content = 2131362396;
    public static final int smaato_sdk_interstitial_loading = 2131362397;
    public static final int smaato_sdk_rewarded_ads_close = 2131362398;
    public static final int smaato_sdk_rewarded_ads_content = 2131362399;
    public static final int smaato_sdk_video_companion_view_id = 2131362400;
    public static final int smaato_sdk_video_icon_view_id = 2131362401;
    public static final int smaato_sdk_video_mute_button = 2131362402;
    public static final int smaato_sdk_video_player_layout = 2131362403;
    public static final int smaato_sdk_video_player_surface_layout = 2131362404;
    public static final int smaato_sdk_video_skip_button = 2131362405;
    public static final int smaato_sdk_video_surface_holder_view_id = 2131362406;
    public static final int smaato_sdk_video_video_player_view_id = 2131362407;
    public static final int smaato_sdk_video_video_progress = 2131362408;
    public static final int smaato_sdk_video_watermark_button_id = 2131362409;
    public static final int smallLabel = 2131362410;
    public static final int snackbar_action = 2131362411;
    public static final int snackbar_text = 2131362412;
    public static final int snap = 2131362413;
    public static final int snapMargins = 2131362414;
    public static final int spacer = 2131362415;
    public static final int spinner = 2131362416;
    public static final int split_action_bar = 2131362417;
    public static final int sponsored = 2131362418;
    public static final int sponsored_container = 2131362419;
    public static final int src_atop = 2131362420;
    public static final int src_in = 2131362421;
    public static final int src_over = 2131362422;
    public static final int standard = 2131362423;
    public static final int start = 2131362424;
    public static final int status_bar_latest_event_content = 2131362426;
    /**
     * status_textView (…427) and status_textview (…428) differ only in the case of one letter.
     * They are two distinct ids, with the capital first because 'V' (86) sorts before 'v' (118).
     */
    public static final int status_textView = 2131362427;
    public static final int status_textview = 2131362428;
    public static final int stop_button_layout = 2131362429;
    public static final int stretch = 2131362430;
    public static final int submenuarrow = 2131362431;
    public static final int submit = 2131362432;
    public static final int submit_area = 2131362433;
    public static final int switchWidget = 2131362435;
    public static final int switch_question_txt = 2131362437;
    public static final int tabMode = 2131362439;
    public static final int tag_accessibility_actions = 2131362440;
    public static final int tag_accessibility_clickable_spans = 2131362441;
    public static final int tag_accessibility_heading = 2131362442;
    public static final int tag_accessibility_pane_title = 2131362443;
    public static final int tag_screen_reader_focusable = 2131362444;
    public static final int tag_transition_group = 2131362445;
    public static final int tag_unhandled_key_event_manager = 2131362446;
    public static final int tag_unhandled_key_listeners = 2131362447;
    public static final int tap_to_repeat_btn = 2131362448;
    public static final int test_checkbox_android_button_tint = 2131362451;
    public static final int test_checkbox_app_button_tint = 2131362452;
    public static final int test_radiobutton_android_button_tint = 2131362453;
    public static final int test_radiobutton_app_button_tint = 2131362454;
    /**
     * text (…455), text2 (…456) and textEnd (…457) sort by character code: '2' (50) comes before
     * 'E' (69). Both come after the bare prefix.
     */
    public static final int text = 2131362455;
    public static final int text2 = 2131362456;
    public static final int textEnd = 2131362457;
    public static final int textSpacerNoButtons = 2131362458;
    public static final int textSpacerNoTitle = 2131362459;
    public static final int textStart = 2131362460;
    public static final int textView = 2131362461;
    public static final int text_input_end_icon = 2131362462;
    public static final int text_input_start_icon = 2131362463;
    public static final int textinput_counter = 2131362464;
    public static final int textinput_error = 2131362465;
    public static final int textinput_helper_text = 2131362466;
    public static final int textinput_placeholder = 2131362467;
    public static final int textinput_prefix_text = 2131362468;
    public static final int textinput_suffix_text = 2131362469;
    public static final int third_button = 2131362470;
    public static final int time = 2131362471;
    public static final int timer_textView = 2131362473;
    public static final int timestamp = 2131362474;
    public static final int titleDividerNoCustom = 2131362476;
    public static final int title_currency = 2131362477;
    public static final int title_template = 2131362478;
    public static final int title_textView = 2131362479;
    public static final int to_textView = 2131362480;
    public static final int top = 2131362482;
    public static final int topPanel = 2131362483;
    public static final int touch_outside = 2131362486;
    public static final int transition_current_scene = 2131362487;
    public static final int transition_layout_save = 2131362488;
    public static final int transition_position = 2131362489;
    public static final int transition_scene_layoutid_cache = 2131362490;
    public static final int transition_transform = 2131362491;
    public static final int tvHostname = 2131362492;
    public static final int txid_textView = 2131362493;
    public static final int unavailable_view = 2131362494;
    public static final int unchecked = 2131362495;
    public static final int uniform = 2131362496;
    public static final int unlabeled = 2131362497;
    public static final int up = 2131362498;
    public static final int useLogo = 2131362499;
    public static final int user_info_btn = 2131362501;
    public static final int view_offset_helper = 2131362505;
    public static final int visible = 2131362506;
    public static final int visible_removing_fragment_view_tag = 2131362507;
    public static final int warning = 2131362514;
    public static final int wide = 2131362517;
    public static final int withText = 2131362518;
    public static final int withinBounds = 2131362519;
    public static final int wrap_content = 2131362520;
    public static final int yandex_ads_context = 2131362521;
    public static final int zero_corner_chip = 2131362524;
    /**
     * The zxing_ fields take the thirteen consecutive values 2131362525 to 2131362537, the top of
     * the whole class. zxing_prewiew_size_ready (…535) sorts after zxing_preview_failed (…534)
     * because "prew" and "prev" differ at 'w' versus 'v'.
     */
    public static final int zxing_back_button = 2131362525;
    public static final int zxing_barcode_scanner = 2131362526;
    public static final int zxing_barcode_surface = 2131362527;
    public static final int zxing_camera_closed = 2131362528;
    public static final int zxing_camera_error = 2131362529;
    public static final int zxing_decode = 2131362530;
    public static final int zxing_decode_failed = 2131362531;
    public static final int zxing_decode_succeeded = 2131362532;
    public static final int zxing_possible_result_points = 2131362533;
    public static final int zxing_preview_failed = 2131362534;
    public static final int zxing_prewiew_size_ready = 2131362535;
    public static final int zxing_status_view = 2131362536;
    public static final int zxing_viewfinder_view = 2131362537;
    /**
     * The second run restarts here at …805, below almost every value of the first run, and climbs
     * to your_ref_textView at …523. Its values fill numbers the first run skips. A search that
     * assumes the fields are sorted by value across the whole class would fail here.
     */
    public static final int about_TextView = 2131361805;
    public static final int about_description_textView = 2131361806;
    public static final int about_map_imageView = 2131361807;
    public static final int about_phone_textView = 2131361808;
    public static final int about_site_TextView = 2131361809;
    public static final int action_date_textView = 2131361853;
    public static final int action_date_view = 2131361854;
    public static final int action_description_textView = 2131361855;
    public static final int action_description_view = 2131361856;
    public static final int action_details_textView = 2131361857;
    public static final int action_details_view = 2131361858;
    public static final int action_time_textView = 2131361869;
    public static final int action_time_view = 2131361870;
    public static final int action_title_textView = 2131361871;
    /**
     * action_week_days_textView (…872) sits between action_title_textView (…871) and
     * action_week_days_view (…873). The next value, …874, is actions in the first run, so the two
     * runs hand off single values with no gap.
     */
    public static final int action_week_days_textView = 2131361872;
    public static final int action_week_days_view = 2131361873;
    public static final int actions_imageView = 2131361875;
    public static final int ad_button = 2131361878;
    public static final int add_referer_layout = 2131361885;
    public static final int address_editText = 2131361887;
    public static final int amount_editText = 2131361896;
    public static final int amount_editText_layout = 2131361897;
    public static final int app_descr_textView = 2131361902;
    public static final int app_descr_textView1 = 2131361903;
    public static final int app_icon = 2131361904;
    public static final int app_icon1 = 2131361905;
    public static final int app_name_textView = 2131361906;
    public static final int app_name_textView1 = 2131361907;
    public static final int as_action_checkbox = 2131361910;
    public static final int ask_details_button = 2131361911;
    public static final int auth_button = 2131361914;
    public static final int balance_label_textView = 2131361916;
    public static final int balance_textView = 2131361917;
    public static final int balance_textview = 2131361918;
    public static final int balance_unit_textView = 2131361919;
    public static final int bg_imageView = 2131361929;
    public static final int bonus_progressBar = 2131361933;
    public static final int bonus_progressBar_layout = 2131361934;
    public static final int bottom_menu = 2131361939;
    public static final int bottom_menu_description = 2131361941;
    public static final int bottom_menu_description_textView = 2131361942;
    public static final int bottom_menu_items_container = 2131361943;
    /**
     * button (…957) is the bare prefix of buttonPanel and of every button_ entry, so it takes the
     * lowest value of that group. The group ends at button_wallet (…973) before buttons_container
     * (…974) in the first run.
     */
    public static final int button = 2131361957;
    public static final int button_complete = 2131361961;
    public static final int button_copy = 2131361962;
    public static final int button_next = 2131361963;
    public static final int button_payout = 2131361964;
    public static final int button_prev = 2131361965;
    public static final int button_rate_app = 2131361966;
    public static final int button_share = 2131361969;
    public static final int button_wallet = 2131361973;
    public static final int buttons_view = 2131361976;
    public static final int camera = 2131361979;
    /**
     * container (…006) precedes content (…007), contentPanel (…008) and content_view (…009), which
     * show the order bare name, capital, underscore within one stem.
     */
    public static final int container = 2131362006;
    public static final int content = 2131362007;
    public static final int copy_button = 2131362011;
    public static final int copy_pass_button = 2131362012;
    public static final int copy_user_button = 2131362013;
    public static final int cur_from_textView = 2131362017;
    public static final int cur_to_textView = 2131362020;
    public static final int dark_view = 2131362026;
    public static final int description = 2131362032;
    public static final int description_textView = 2131362033;
    public static final int drawer_layout = 2131362045;
    /**
     * editText (…047) sits between dropdown_menu (…046) and edit_query (…048). 'T' (84) sorts
     * before '_' (95).
     */
    public static final int editText = 2131362047;
    public static final int empty_offers = 2131362051;
    public static final int empty_view = 2131362052;
    public static final int empty_view_textView = 2131362053;
    public static final int error_retry = 2131362058;
    public static final int error_view = 2131362060;
    public static final int error_view_details_textView = 2131362062;
    public static final int error_view_textView = 2131362063;
    public static final int exitButton = 2131362064;
    public static final int feedback_button = 2131362069;
    public static final int feedback_email_editText = 2131362070;
    public static final int feedback_message_editText = 2131362071;
    public static final int feedback_name_editText = 2131362072;
    public static final int feedback_phone_editText = 2131362073;
    public static final int feedback_send_button = 2131362074;
    public static final int find_image = 2131362080;
    public static final int find_image_green = 2131362081;
    public static final int hashrate_start_hint_textView = 2131362097;
    public static final int hashrate_textView = 2131362098;
    /**
     * hashrate_textview (…099) directly follows hashrate_textView (…098). They are two separate
     * ids that differ only in case, like the balance_ and status_ pairs. hashrate_unit_textView,
     * hashrate_view and hashrate_zero_textView follow at …100 to …102.
     */
    public static final int hashrate_textview = 2131362099;
    public static final int hashrate_unit_textView = 2131362100;
    public static final int hashrate_view = 2131362101;
    public static final int hashrate_zero_textView = 2131362102;
    public static final int hide_pass_button = 2131362106;
    public static final int image = 2131362118;
    public static final int imageView = 2131362119;
    public static final int info_textView = 2131362121;
    public static final int input_recyclerView = 2131362125;
    public static final int is_you_textview = 2131362133;
    public static final int is_your_referral_textview = 2131362134;
    public static final int is_your_referrer_textview = 2131362135;
    public static final int label_imageView = 2131362138;
    public static final int label_textView = 2131362139;
    public static final int logo_left = 2131362152;
    public static final int logo_top = 2131362153;
    public static final int logo_view = 2131362154;
    public static final int min_payout_textView = 2131362162;
    public static final int name_editText = 2131362198;
    public static final int name_editText_layout = 2131362199;
    public static final int nav_view = 2131362222;
    public static final int news_date_textView = 2131362225;
    public static final int news_description_textView = 2131362226;
    public static final int news_imageView = 2131362227;
    public static final int news_title_textView = 2131362228;
    public static final int next_button = 2131362229;
    public static final int no_internet_textView = 2131362231;
    public static final int offer_list = 2131362239;
    public static final int ok_imageView = 2131362244;
    public static final int output_recyclerView = 2131362260;
    public static final int pass_editText = 2131362265;
    public static final int photo_imageView = 2131362268;
    /**
     * pin_1 to pin_4 take …270 to …273, just after pin (…269) in the first run. pin_pad (…274) and
     * pin_pad_0 to pin_pad_9 follow at …275 to …284. For example, pin_pad_0 + 7 = …282, which is
     * pin_pad_7. That holds only because each suffix is one digit and no other name sorts between
     * them. pin_pad_backspace follows at …285.
     */
    public static final int pin_1 = 2131362270;
    public static final int pin_2 = 2131362271;
    public static final int pin_3 = 2131362272;
    public static final int pin_4 = 2131362273;
    public static final int pin_pad = 2131362274;
    public static final int pin_pad_0 = 2131362275;
    public static final int pin_pad_1 = 2131362276;
    public static final int pin_pad_2 = 2131362277;
    public static final int pin_pad_3 = 2131362278;
    public static final int pin_pad_4 = 2131362279;
    public static final int pin_pad_5 = 2131362280;
    public static final int pin_pad_6 = 2131362281;
    public static final int pin_pad_7 = 2131362282;
    public static final int pin_pad_8 = 2131362283;
    public static final int pin_pad_9 = 2131362284;
    public static final int pin_pad_backspace = 2131362285;
    public static final int pin_pad_cancel = 2131362286;
    public static final int pin_pad_fingerprint = 2131362287;
    public static final int pin_pad_forgot = 2131362288;
    public static final int pin_switch = 2131362289;
    public static final int pin_title = 2131362290;
    public static final int pin_view = 2131362291;
    /**
     * progressBar (…293) and progressBar2 (…294, first run) are distinct ids, as are
     * progress_circular (…295) and progress_horizontal (…296).
     */
    public static final int progressBar = 2131362293;
    public static final int promo_edittext = 2131362298;
    public static final int promo_textView = 2131362299;
    public static final int qr_code = 2131362300;
    public static final int qr_container = 2131362301;
    public static final int rate_textView = 2131362304;
    public static final int rate_view = 2131362305;
    public static final int ratingBar = 2131362307;
    public static final int rectangles_view = 2131362309;
    /**
     * recyclerView (…310) and recycler_view (…311, first run) are different numbers. A layout
     * using one spelling is not reached through the other.
     */
    public static final int recyclerView = 2131362310;
    public static final int ref_code_textview = 2131362312;
    public static final int ref_count_hint_textview = 2131362313;
    public static final int ref_count_textview = 2131362314;
    public static final int ref_input_button = 2131362315;
    public static final int ref_rev_hint_textview = 2131362321;
    public static final int ref_rev_textview = 2131362322;
    public static final int referer_code_editText = 2131362323;
    public static final int referer_label_textView = 2131362324;
    public static final int referer_textView = 2131362325;
    public static final int referer_view = 2131362326;
    public static final int referrer_enter_title = 2131362327;
    public static final int reg_time_textview = 2131362328;
    public static final int repeat_button = 2131362329;
    public static final int review_button = 2131362330;
    /**
     * root_view (…341) sits between root (…340) and rounded (…342). "roo" sorts before "rou", so
     * the bare name and its suffixed form stay adjacent.
     */
    public static final int root_view = 2131362341;
    public static final int save_password_checkbox = 2131362346;
    public static final int save_wallet_checkBox = 2131362347;
    public static final int scan_button = 2131362349;
    public static final int scan_effect_view = 2131362350;
    public static final int scan_view = 2131362351;
    public static final int second_image = 2131362369;
    public static final int second_image_container = 2131362370;
    public static final int self_code_textview = 2131362378;
    public static final int send_button = 2131362379;
    public static final int share_button = 2131362381;
    public static final int share_hint = 2131362382;
    public static final int show_offers_button = 2131362387;
    public static final int show_pass_button = 2131362388;
    public static final int show_result_button = 2131362389;
    public static final int size_textView = 2131362391;
    public static final int start_photo_button = 2131362425;
    /**
     * swipeRefreshLayout (…434) precedes switchWidget (…435, first run) because 'p' sorts before
     * 't'. switchWidget precedes switch_camera_button (…436) because 'W' (87) sorts before '_'
     * (95).
     */
    public static final int swipeRefreshLayout = 2131362434;
    public static final int switch_camera_button = 2131362436;
    public static final int tabLayout = 2131362438;
    public static final int task_rev_hint_textview = 2131362449;
    public static final int task_rev_textview = 2131362450;
    public static final int time_textview = 2131362472;
    /**
     * title (…475) is followed by titleDividerNoCustom (…476), title_currency (…477),
     * title_template (…478) and title_textView (…479). The bare name comes first, then the
     * capital, then the underscore forms.
     */
    public static final int title = 2131362475;
    public static final int toolbar = 2131362481;
    public static final int top_title = 2131362484;
    public static final int top_view = 2131362485;
    public static final int user_editText = 2131362500;
    public static final int video_count_hint_textview = 2131362502;
    public static final int video_count_textview = 2131362503;
    /**
     * viewPager (…504) follows video_count_textview (…503) and precedes view_offset_helper (…505),
     * because 'P' (80) sorts before '_' (95).
     */
    public static final int viewPager = 2131362504;
    public static final int wallet_editText = 2131362508;
    public static final int wallet_editText_layout = 2131362509;
    public static final int wallet_list_button = 2131362510;
    public static final int wallet_recyclerView = 2131362511;
    public static final int wallet_title = 2131362512;
    public static final int wallets_View = 2131362513;
    public static final int warning_button = 2131362515;
    public static final int webView = 2131362516;
    public static final int your_ref_hint = 2131362522;
    /**
     * This is the highest value of the second run, and zero_corner_chip in the first run takes the
     * next number, …524. Everything above it is zxing_ entries.
     */
    public static final int your_ref_textView = 2131362523;

    /**
     * The constructor is never called inside the class. Being private, it stops any other class
     * from creating an instance, and an instance would carry nothing, because every field is
     * static.
     */
    private R$id() {
    }
}
