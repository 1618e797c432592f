/*
 * Maps drawable names to fixed int identifiers, with one public static final field per name and no
 * methods. Two kinds of field are mixed here. Fields with an initializer are constant variables,
 * and javac copies their values into every class that reads them. Blank finals get their value
 * only in the static block at the end, and callers read them from this class at run time. Values
 * rise in declaration order and run without a gap from 2131165190 to 2131165275, then jump to
 * three later clusters.
 */
package app.resources;

/**
 * Being final, the class can't be subclassed, and since every member is static, nothing here
 * depends on an instance.
 */
public final class DrawableIds {
  /**
   * A blank final whose value 2131165190 is set only in the static block. Reading it forces this
   * class to be initialized first, and it can't be used as a switch case label or an annotation
   * value.
   */
  public static final int abc_ab_share_pack_mtrl_alpha;

  /**
   * Has an initializer, so it is a constant expression. Callers compile 2131165191 straight into
   * their own code, and a changed value reaches them only when they are recompiled.
   */
  public static final int abc_action_bar_item_background_material =2131165191;

  public static final int abc_btn_borderless_material;

  public static final int abc_btn_check_material;

  public static final int abc_btn_check_material_anim;

  /**
   * The two kinds of field share one number sequence. This constant, 2131165195, falls between the
   * blank finals abc_btn_check_material_anim at 2131165194 and abc_btn_colored_material at
   * 2131165197, so checking for a clash means reading both the field lines and the static block.
   */
  public static final int abc_btn_check_to_on_mtrl_000 =2131165195;

  public static final int abc_btn_check_to_on_mtrl_015 =2131165196;

  public static final int abc_btn_colored_material;

  public static final int abc_btn_default_mtrl_shape;

  public static final int abc_btn_radio_material;

  public static final int abc_btn_radio_material_anim;

  public static final int abc_btn_radio_to_on_mtrl_000 =2131165201;

  public static final int abc_btn_radio_to_on_mtrl_015 =2131165202;

  public static final int abc_btn_switch_to_on_mtrl_00001 =2131165203;

  public static final int abc_btn_switch_to_on_mtrl_00012 =2131165204;

  public static final int abc_cab_background_internal_bg;

  public static final int abc_cab_background_top_material;

  public static final int abc_cab_background_top_mtrl_alpha;

  public static final int abc_control_background_material =2131165208;

  public static final int abc_dialog_material_background;

  public static final int abc_edit_text_material;

  public static final int abc_ic_ab_back_material;

  public static final int abc_ic_arrow_drop_right_black_24dp =2131165212;

  public static final int abc_ic_clear_material =2131165213;

  public static final int abc_ic_commit_search_api_mtrl_alpha;

  public static final int abc_ic_go_search_api_material =2131165215;

  public static final int abc_ic_menu_copy_mtrl_am_alpha;

  public static final int abc_ic_menu_cut_mtrl_alpha;

  public static final int abc_ic_menu_overflow_material =2131165218;

  public static final int abc_ic_menu_paste_mtrl_am_alpha;

  public static final int abc_ic_menu_selectall_mtrl_alpha;

  public static final int abc_ic_menu_share_mtrl_alpha;

  public static final int abc_ic_search_api_material =2131165222;

  public static final int abc_ic_star_black_16dp =2131165223;

  public static final int abc_ic_star_black_36dp =2131165224;

  public static final int abc_ic_star_black_48dp =2131165225;

  public static final int abc_ic_star_half_black_16dp =2131165226;

  public static final int abc_ic_star_half_black_36dp =2131165227;

  public static final int abc_ic_star_half_black_48dp =2131165228;

  public static final int abc_ic_voice_search_api_material =2131165229;

  public static final int abc_item_background_holo_dark =2131165230;

  public static final int abc_item_background_holo_light =2131165231;

  public static final int abc_list_divider_material =2131165232;

  /**
   * Blank final at 2131165233, bridging the constants at 2131165232 and 2131165234; its value
   * comes from the static block.
   */
  public static final int abc_list_divider_mtrl_alpha;

  public static final int abc_list_focused_holo =2131165234;

  public static final int abc_list_longpressed_holo =2131165235;

  public static final int abc_list_pressed_holo_dark =2131165236;

  public static final int abc_list_pressed_holo_light =2131165237;

  public static final int abc_list_selector_background_transition_holo_dark =2131165238;

  public static final int abc_list_selector_background_transition_holo_light =2131165239;

  public static final int abc_list_selector_disabled_holo_dark =2131165240;

  public static final int abc_list_selector_disabled_holo_light =2131165241;

  public static final int abc_list_selector_holo_dark =2131165242;

  public static final int abc_list_selector_holo_light =2131165243;

  public static final int abc_menu_hardkey_panel_mtrl_mult;

  public static final int abc_popup_background_mtrl_mult;

  public static final int abc_ratingbar_indicator_material;

  public static final int abc_ratingbar_material;

  public static final int abc_ratingbar_small_material;

  public static final int abc_scrubber_control_off_mtrl_alpha =2131165249;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 =2131165250;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 =2131165251;

  public static final int abc_scrubber_primary_mtrl_alpha =2131165252;

  public static final int abc_scrubber_track_mtrl_alpha =2131165253;

  /**
   * The eight values 2131165254 through 2131165261 are blank finals, followed by the constant
   * abc_tab_indicator_mtrl_alpha at 2131165262.
   */
  public static final int abc_seekbar_thumb_material;

  public static final int abc_seekbar_tick_mark_material;

  public static final int abc_seekbar_track_material;

  public static final int abc_spinner_mtrl_am_alpha;

  public static final int abc_spinner_textfield_background_material;

  public static final int abc_switch_thumb_material;

  public static final int abc_switch_track_mtrl_alpha;

  public static final int abc_tab_indicator_material;

  public static final int abc_tab_indicator_mtrl_alpha =2131165262;

  public static final int abc_text_cursor_material;

  public static final int abc_text_select_handle_left_mtrl_dark;

  public static final int abc_text_select_handle_left_mtrl_light;

  public static final int abc_text_select_handle_middle_mtrl_dark;

  public static final int abc_text_select_handle_middle_mtrl_light;

  public static final int abc_text_select_handle_right_mtrl_dark;

  public static final int abc_text_select_handle_right_mtrl_light;

  public static final int abc_textfield_activated_mtrl_alpha;

  public static final int abc_textfield_default_mtrl_alpha;

  public static final int abc_textfield_search_activated_mtrl_alpha;

  public static final int abc_textfield_search_default_mtrl_alpha;

  public static final int abc_textfield_search_material;

  /**
   * At 2131165275 this constant closes the unbroken run that starts at 2131165190. The next field,
   * btn_checkbox_checked_mtrl, starts at 2131165286, and no field in this class holds the ten
   * values in between.
   */
  public static final int abc_vector_test =2131165275;

  public static final int btn_checkbox_checked_mtrl =2131165286;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation =2131165287;

  public static final int btn_checkbox_unchecked_mtrl =2131165288;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation =2131165289;

  public static final int btn_radio_off_mtrl =2131165290;

  public static final int btn_radio_off_to_on_mtrl_animation =2131165291;

  public static final int btn_radio_on_mtrl =2131165292;

  public static final int btn_radio_on_to_off_mtrl_animation =2131165293;

  /**
   * The sequence jumps again, from 2131165293 to 2131165423. This group of twelve constants then
   * runs consecutively to notify_panel_notification_icon_bg at 2131165434.
   */
  public static final int notification_action_background =2131165423;

  public static final int notification_bg =2131165424;

  public static final int notification_bg_low =2131165425;

  public static final int notification_bg_low_normal =2131165426;

  public static final int notification_bg_low_pressed =2131165427;

  public static final int notification_bg_normal =2131165428;

  public static final int notification_bg_normal_pressed =2131165429;

  public static final int notification_icon_background =2131165430;

  public static final int notification_template_icon_bg =2131165431;

  public static final int notification_template_icon_low_bg =2131165432;

  public static final int notification_tile_bg =2131165433;

  public static final int notify_panel_notification_icon_bg =2131165434;

  /**
   * Last cluster: two consecutive constants at 2131165451 and 2131165452, the highest values in
   * the class.
   */
  public static final int tooltip_frame_dark =2131165451;

  public static final int tooltip_frame_light =2131165452;

  // Assigned here, so these are not compile-time constants.
  static {
    // The static block runs once, when the class is initialized. Java requires each blank final
    // above to be assigned exactly once in it, so dropping a line here or assigning a field twice
    // is a compile error.
    abc_ab_share_pack_mtrl_alpha =2131165190;
    abc_btn_borderless_material =2131165192;
    abc_btn_check_material =2131165193;
    abc_btn_check_material_anim =2131165194;
    abc_btn_colored_material =2131165197;
    abc_btn_default_mtrl_shape =2131165198;
    abc_btn_radio_material =2131165199;
    abc_btn_radio_material_anim =2131165200;
    abc_cab_background_internal_bg =2131165205;
    abc_cab_background_top_material =2131165206;
    abc_cab_background_top_mtrl_alpha =2131165207;
    abc_dialog_material_background =2131165209;
    abc_edit_text_material =2131165210;
    abc_ic_ab_back_material =2131165211;
    abc_ic_commit_search_api_mtrl_alpha =2131165214;
    abc_ic_menu_copy_mtrl_am_alpha =2131165216;
    abc_ic_menu_cut_mtrl_alpha =2131165217;
    abc_ic_menu_paste_mtrl_am_alpha =2131165219;
    abc_ic_menu_selectall_mtrl_alpha =2131165220;
    abc_ic_menu_share_mtrl_alpha =2131165221;
    abc_list_divider_mtrl_alpha =2131165233;
    // 2131165244 through 2131165248 are five consecutive blank finals, picking up right after the
    // constant abc_list_selector_holo_light at 2131165243.
    abc_menu_hardkey_panel_mtrl_mult =2131165244;
    abc_popup_background_mtrl_mult =2131165245;
    abc_ratingbar_indicator_material =2131165246;
    abc_ratingbar_material =2131165247;
    abc_ratingbar_small_material =2131165248;
    abc_seekbar_thumb_material =2131165254;
    abc_seekbar_tick_mark_material =2131165255;
    abc_seekbar_track_material =2131165256;
    abc_spinner_mtrl_am_alpha =2131165257;
    abc_spinner_textfield_background_material =2131165258;
    abc_switch_thumb_material =2131165259;
    abc_switch_track_mtrl_alpha =2131165260;
    abc_tab_indicator_material =2131165261;
    abc_text_cursor_material =2131165263;
    abc_text_select_handle_left_mtrl_dark =2131165264;
    abc_text_select_handle_left_mtrl_light =2131165265;
    abc_text_select_handle_middle_mtrl_dark =2131165266;
    abc_text_select_handle_middle_mtrl_light =2131165267;
    abc_text_select_handle_right_mtrl_dark =2131165268;
    abc_text_select_handle_right_mtrl_light =2131165269;
    abc_textfield_activated_mtrl_alpha =2131165270;
    abc_textfield_default_mtrl_alpha =2131165271;
    abc_textfield_search_activated_mtrl_alpha =2131165272;
    abc_textfield_search_default_mtrl_alpha =2131165273;
    // At 2131165274 this is the highest value assigned here, directly below the constant
    // abc_vector_test at 2131165275.
    abc_textfield_search_material =2131165274;
  }
}
