/*
 * Maps layout names to int identifiers using the same two kinds of field as the drawable table.
 * Constants with initializers are inlined wherever they are read, while blank finals are set in
 * the closing static block and read from this class at run time. Values rise in declaration order
 * and fill 2131427328 through 2131427355 without a gap, then continue in scattered clusters up to
 * 2131427602.
 */
package app.resources;

public final class LayoutIds {
  /**
   * Blank final at 2131427328, the lowest value here. Reading it initializes the class, and it
   * can't be used as a switch case label.
   */
  public static final int abc_action_bar_title_item;

  /**
   * Constant at 2131427329, so its value is inlined into readers and a change reaches them only
   * when they are recompiled.
   */
  public static final int abc_action_bar_up_container =2131427329;

  public static final int abc_action_menu_item_layout;

  public static final int abc_action_menu_layout;

  public static final int abc_action_mode_bar =2131427332;

  public static final int abc_action_mode_close_item_material;

  public static final int abc_activity_chooser_view =2131427334;

  public static final int abc_activity_chooser_view_list_item =2131427335;

  public static final int abc_alert_dialog_button_bar_material =2131427336;

  public static final int abc_alert_dialog_material =2131427337;

  public static final int abc_alert_dialog_title_material =2131427338;

  public static final int abc_cascading_menu_item_layout;

  public static final int abc_dialog_title_material;

  public static final int abc_expanded_menu_layout;

  public static final int abc_list_menu_item_checkbox;

  public static final int abc_list_menu_item_icon;

  public static final int abc_list_menu_item_layout;

  public static final int abc_list_menu_item_radio;

  public static final int abc_popup_menu_header_item_layout;

  public static final int abc_popup_menu_item_layout;

  public static final int abc_screen_content_include =2131427348;

  public static final int abc_screen_simple;

  public static final int abc_screen_simple_overlay_action_mode;

  public static final int abc_screen_toolbar;

  public static final int abc_search_dropdown_item_icons_2line;

  public static final int abc_search_view;

  public static final int abc_select_dialog_material =2131427354;

  public static final int abc_tooltip;

  /**
   * Leaves the unbroken run: after abc_tooltip at 2131427355, the next value is 2131427501.
   */
  public static final int custom_dialog =2131427501;

  public static final int notification_action =2131427581;

  public static final int notification_action_tombstone =2131427582;

  public static final int notification_template_custom_big =2131427589;

  public static final int notification_template_icon_group =2131427590;

  public static final int notification_template_part_chronometer =2131427594;

  public static final int notification_template_part_time =2131427595;

  public static final int select_dialog_item_material =2131427598;

  public static final int select_dialog_multichoice_material =2131427599;

  public static final int select_dialog_singlechoice_material =2131427600;

  /**
   * The only blank final outside the run that starts at 2131427328. Its value 2131427602 comes
   * after select_dialog_singlechoice_material at 2131427600, skipping 2131427601.
   */
  public static final int support_simple_spinner_dropdown_item;

  // Assigned here, so these are not compile-time constants.
  static {
    // Each blank final must be assigned exactly once in this block or the class fails to compile;
    // the block runs once, at class initialization.
    abc_action_bar_title_item =2131427328;
    abc_action_menu_item_layout =2131427330;
    abc_action_menu_layout =2131427331;
    abc_action_mode_close_item_material =2131427333;
    abc_cascading_menu_item_layout =2131427339;
    abc_dialog_title_material =2131427340;
    abc_expanded_menu_layout =2131427341;
    abc_list_menu_item_checkbox =2131427342;
    abc_list_menu_item_icon =2131427343;
    abc_list_menu_item_layout =2131427344;
    abc_list_menu_item_radio =2131427345;
    abc_popup_menu_header_item_layout =2131427346;
    abc_popup_menu_item_layout =2131427347;
    abc_screen_simple =2131427349;
    abc_screen_simple_overlay_action_mode =2131427350;
    abc_screen_toolbar =2131427351;
    abc_search_dropdown_item_icons_2line =2131427352;
    abc_search_view =2131427353;
    abc_tooltip =2131427355;
    support_simple_spinner_dropdown_item =2131427602;
  }
}
