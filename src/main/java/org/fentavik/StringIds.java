/*
 * Holds int identifiers as named constants, one per field, for other code to refer to by name.
 * Every value is distinct, and the values rise strictly in declaration order, which also follows
 * the alphabetical order of the names, with gaps between some runs. Most fields are compile-time
 * constants. Two are blank finals filled in by the static block at the end, so those two are read
 * at run time after class initialization rather than copied into the calling code.
 */
package org.fentavik;

/**
 * Declared final so it cannot be subclassed; it holds only static fields and no instance state, so
 * callers use the class name and need no instance.
 */
public final class StringIds {
  /**
   * First of an unbroken run: the 27 fields down to abc_toolbar_collapse_description take
   * 2131820547 through 2131820573, each one above the last, so abc_capital_on at 2131820554 sits
   * one above abc_capital_off at 2131820553. Each of these is a constant variable, so the compiler
   * copies its value into any class that reads it, and a changed value reaches those callers only
   * once they are recompiled too.
   */
  public static final int abc_action_bar_home_description = 2131820547;
  
  public static final int abc_action_bar_up_description = 2131820548;
  
  public static final int abc_action_menu_overflow_description = 2131820549;
  
  public static final int abc_action_mode_done = 2131820550;
  
  public static final int abc_activity_chooser_view_see_all = 2131820551;
  
  public static final int abc_activitychooserview_choose_application = 2131820552;
  
  public static final int abc_capital_off = 2131820553;
  
  public static final int abc_capital_on = 2131820554;
  
  public static final int abc_menu_alt_shortcut_label = 2131820555;
  
  public static final int abc_menu_ctrl_shortcut_label = 2131820556;
  
  public static final int abc_menu_delete_shortcut_label = 2131820557;
  
  public static final int abc_menu_enter_shortcut_label = 2131820558;
  
  public static final int abc_menu_function_shortcut_label = 2131820559;
  
  public static final int abc_menu_meta_shortcut_label = 2131820560;
  
  public static final int abc_menu_shift_shortcut_label = 2131820561;
  
  public static final int abc_menu_space_shortcut_label = 2131820562;
  
  public static final int abc_menu_sym_shortcut_label = 2131820563;
  
  public static final int abc_prepend_shortcut_label = 2131820564;
  
  public static final int abc_search_hint = 2131820565;
  
  public static final int abc_searchview_description_clear = 2131820566;
  
  public static final int abc_searchview_description_query = 2131820567;
  
  public static final int abc_searchview_description_search = 2131820568;
  
  public static final int abc_searchview_description_submit = 2131820569;
  
  public static final int abc_searchview_description_voice = 2131820570;
  
  public static final int abc_shareactionprovider_share_with = 2131820571;
  
  public static final int abc_shareactionprovider_share_with_application = 2131820572;
  
  public static final int abc_toolbar_collapse_description = 2131820573;
  
  /**
   * The run breaks here: 2131820585 follows 2131820573, leaving 11 values unused between them. To
   * keep the ascending order seen throughout, a new field needs a value between its neighbours
   * that no other field already holds.
   */
  public static final int admob_app_id = 2131820585;
  
  public static final int appbar_scrolling_view_behavior = 2131820603;
  
  public static final int bottom_sheet_behavior = 2131820615;
  
  public static final int bottomsheet_action_expand_halfway = 2131820616;
  
  public static final int character_counter_content_description = 2131820624;
  
  public static final int character_counter_overflowed_content_description = 2131820625;
  
  public static final int character_counter_pattern = 2131820626;
  
  public static final int chip_text = 2131820629;
  
  public static final int clear_text_end_icon_content_description = 2131820632;
  
  /**
   * Start of a run of 23 consecutive values, 2131820638 through 2131820660, ending at
   * com_facebook_tooltip_default; the next group carries on without a gap at 2131820661.
   */
  public static final int com_facebook_device_auth_instructions = 2131820638;
  
  public static final int com_facebook_image_download_unknown_error = 2131820639;
  
  public static final int com_facebook_internet_permission_error_message = 2131820640;
  
  public static final int com_facebook_internet_permission_error_title = 2131820641;
  
  public static final int com_facebook_like_button_liked = 2131820642;
  
  public static final int com_facebook_like_button_not_liked = 2131820643;
  
  public static final int com_facebook_loading = 2131820644;
  
  public static final int com_facebook_loginview_cancel_action = 2131820645;
  
  public static final int com_facebook_loginview_log_in_button = 2131820646;
  
  public static final int com_facebook_loginview_log_in_button_continue = 2131820647;
  
  public static final int com_facebook_loginview_log_in_button_long = 2131820648;
  
  public static final int com_facebook_loginview_log_out_action = 2131820649;
  
  public static final int com_facebook_loginview_log_out_button = 2131820650;
  
  public static final int com_facebook_loginview_logged_in_as = 2131820651;
  
  public static final int com_facebook_loginview_logged_in_using_facebook = 2131820652;
  
  public static final int com_facebook_send_button_text = 2131820653;
  
  public static final int com_facebook_share_button_text = 2131820654;
  
  public static final int com_facebook_smart_device_instructions = 2131820655;
  
  public static final int com_facebook_smart_device_instructions_or = 2131820656;
  
  public static final int com_facebook_smart_login_confirmation_cancel = 2131820657;
  
  public static final int com_facebook_smart_login_confirmation_continue_as = 2131820658;
  
  public static final int com_facebook_smart_login_confirmation_title = 2131820659;
  
  public static final int com_facebook_tooltip_default = 2131820660;
  
  /**
   * Eighteen consecutive values, 2131820661 through 2131820678, cover the common_ fields down to
   * common_signin_button_text_long, after which the sequence jumps by 45 to 2131820723.
   */
  public static final int common_google_play_services_enable_button = 2131820661;
  
  public static final int common_google_play_services_enable_text = 2131820662;
  
  public static final int common_google_play_services_enable_title = 2131820663;
  
  public static final int common_google_play_services_install_button = 2131820664;
  
  public static final int common_google_play_services_install_text = 2131820665;
  
  public static final int common_google_play_services_install_title = 2131820666;
  
  public static final int common_google_play_services_notification_channel_name = 2131820667;
  
  public static final int common_google_play_services_notification_ticker = 2131820668;
  
  public static final int common_google_play_services_unknown_issue = 2131820669;
  
  public static final int common_google_play_services_unsupported_text = 2131820670;
  
  public static final int common_google_play_services_update_button = 2131820671;
  
  public static final int common_google_play_services_update_text = 2131820672;
  
  public static final int common_google_play_services_update_title = 2131820673;
  
  public static final int common_google_play_services_updating_text = 2131820674;
  
  public static final int common_google_play_services_wear_update_text = 2131820675;
  
  public static final int common_open_on_phone = 2131820676;
  
  public static final int common_signin_button_text = 2131820677;
  
  public static final int common_signin_button_text_long = 2131820678;
  
  public static final int error_icon_content_description = 2131820723;
  
  public static final int exposed_dropdown_menu_content_description = 2131820724;
  
  public static final int fab_transformation_scrim_behavior = 2131820730;
  
  public static final int fab_transformation_sheet_behavior = 2131820731;
  
  public static final int facebook_app_id = 2131820732;
  
  public static final int fb_login_protocol_scheme = 2131820734;
  
  public static final int fcm_fallback_notification_channel_label = 2131820735;
  
  /**
   * The widest gap in the class: 2131820867 is 132 above fcm_fallback_notification_channel_label
   * at 2131820735.
   */
  public static final int hide_bottom_view_on_scroll_behavior = 2131820867;
  
  public static final int icon_content_description = 2131820869;
  
  public static final int item_view_role_description = 2131820875;
  
  /**
   * The material_ fields start at 2131820941, 66 above item_view_role_description; inside the
   * group, material_timepicker_am through material_timepicker_text_input_mode_description take
   * seven consecutive values, 2131820956 to 2131820962.
   */
  public static final int material_clock_display_divider = 2131820941;
  
  public static final int material_clock_toggle_content_description = 2131820942;
  
  public static final int material_hour_selection = 2131820945;
  
  public static final int material_hour_suffix = 2131820946;
  
  public static final int material_minute_selection = 2131820947;
  
  public static final int material_minute_suffix = 2131820948;
  
  public static final int material_slider_range_end = 2131820954;
  
  public static final int material_slider_range_start = 2131820955;
  
  public static final int material_timepicker_am = 2131820956;
  
  public static final int material_timepicker_clock_mode_description = 2131820957;
  
  public static final int material_timepicker_hour = 2131820958;
  
  public static final int material_timepicker_minute = 2131820959;
  
  public static final int material_timepicker_pm = 2131820960;
  
  public static final int material_timepicker_select_time = 2131820961;
  
  public static final int material_timepicker_text_input_mode_description = 2131820962;
  
  public static final int messenger_send_button_text = 2131820965;
  
  /**
   * Thirty-five consecutive values, 2131820969 through 2131821003, run through the mtrl_ fields to
   * mtrl_picker_toggle_to_year_selection.
   */
  public static final int mtrl_badge_numberless_content_description = 2131820969;
  
  public static final int mtrl_chip_close_icon_content_description = 2131820970;
  
  public static final int mtrl_exceed_max_badge_number_content_description = 2131820971;
  
  public static final int mtrl_exceed_max_badge_number_suffix = 2131820972;
  
  public static final int mtrl_picker_a11y_next_month = 2131820973;
  
  public static final int mtrl_picker_a11y_prev_month = 2131820974;
  
  public static final int mtrl_picker_announce_current_selection = 2131820975;
  
  public static final int mtrl_picker_cancel = 2131820976;
  
  public static final int mtrl_picker_confirm = 2131820977;
  
  public static final int mtrl_picker_date_header_selected = 2131820978;
  
  public static final int mtrl_picker_date_header_title = 2131820979;
  
  public static final int mtrl_picker_date_header_unselected = 2131820980;
  
  public static final int mtrl_picker_day_of_week_column_header = 2131820981;
  
  public static final int mtrl_picker_invalid_format = 2131820982;
  
  public static final int mtrl_picker_invalid_format_example = 2131820983;
  
  public static final int mtrl_picker_invalid_format_use = 2131820984;
  
  public static final int mtrl_picker_invalid_range = 2131820985;
  
  public static final int mtrl_picker_navigate_to_year_description = 2131820986;
  
  public static final int mtrl_picker_out_of_range = 2131820987;
  
  public static final int mtrl_picker_range_header_only_end_selected = 2131820988;
  
  public static final int mtrl_picker_range_header_only_start_selected = 2131820989;
  
  public static final int mtrl_picker_range_header_selected = 2131820990;
  
  public static final int mtrl_picker_range_header_title = 2131820991;
  
  public static final int mtrl_picker_range_header_unselected = 2131820992;
  
  public static final int mtrl_picker_save = 2131820993;
  
  public static final int mtrl_picker_text_input_date_hint = 2131820994;
  
  public static final int mtrl_picker_text_input_date_range_end_hint = 2131820995;
  
  public static final int mtrl_picker_text_input_date_range_start_hint = 2131820996;
  
  public static final int mtrl_picker_text_input_day_abbr = 2131820997;
  
  public static final int mtrl_picker_text_input_month_abbr = 2131820998;
  
  public static final int mtrl_picker_text_input_year_abbr = 2131820999;
  
  public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131821000;
  
  public static final int mtrl_picker_toggle_to_day_selection = 2131821001;
  
  public static final int mtrl_picker_toggle_to_text_input_mode = 2131821002;
  
  public static final int mtrl_picker_toggle_to_year_selection = 2131821003;
  
  /**
   * Seven consecutive values, 2131821014 to 2131821020, cover the offline_ fields.
   */
  public static final int offline_notification_text = 2131821014;
  
  public static final int offline_notification_title = 2131821015;
  
  public static final int offline_opt_in_confirm = 2131821016;
  
  public static final int offline_opt_in_confirmation = 2131821017;
  
  public static final int offline_opt_in_decline = 2131821018;
  
  public static final int offline_opt_in_message = 2131821019;
  
  public static final int offline_opt_in_title = 2131821020;
  
  /**
   * Five consecutive values, 2131821030 to 2131821034, followed by a jump of 41 to the next field.
   */
  public static final int password_toggle_content_description = 2131821030;
  
  public static final int path_password_eye = 2131821031;
  
  public static final int path_password_eye_mask_strike_through = 2131821032;
  
  public static final int path_password_eye_mask_visible = 2131821033;
  
  public static final int path_password_strike_through = 2131821034;
  
  public static final int s1 = 2131821075;
  
  public static final int s2 = 2131821076;
  
  public static final int s3 = 2131821077;
  
  public static final int s4 = 2131821078;
  
  public static final int s5 = 2131821079;
  
  public static final int s6 = 2131821080;
  
  public static final int s7 = 2131821081;
  
  public static final int search_menu_title = 2131821087;
  
  /**
   * Blank final: it is declared without a value and assigned once in the static block below, so it
   * is not a constant variable. It cannot serve as a switch case label or annotation value, and
   * readers pick up its value at run time.
   */
  public static final int fentavik_default_interstitial_offer_url;
  
  public static final int fentavik_loading = 2131821092;
  
  public static final int status_bar_notification_info_overflow = 2131821093;
  
  /**
   * 2131821111 is 18 above status_bar_notification_info_overflow, and the three yandex_ads_ fields
   * that follow take 2131821138 to 2131821140.
   */
  public static final int title_activity_smart_interstitial = 2131821111;
  
  public static final int yandex_ads_context = 2131821138;
  
  public static final int yandex_ads_context_allow_parsing = 2131821139;
  
  public static final int yandex_ads_context_do_not_parse = 2131821140;
  
  /**
   * Treated like fentavik_default_interstitial_offer_url: it has no initializer, so the static
   * block must assign it exactly once or the class fails to compile. Its value 2131821141 is the
   * largest in the class, one above yandex_ads_context_do_not_parse and still 15662506 below
   * Integer.MAX_VALUE.
   */
  public static final int yandex_metrica_api_key;
  
  static {
    // Runs once at class initialization, after the field initializers above, and places this value
    // between search_menu_title at 2131821087 and fentavik_loading at 2131821092.
    fentavik_default_interstitial_offer_url = 2131821091;
    // Leaving out either assignment, or assigning either field twice, is a compile error, since
    // both are final fields with no initializer.
    yandex_metrica_api_key = 2131821141;
  }
}
