/*
 * Holds the integer identifiers of layouts as public static final int fields, one per layout name,
 * for other code to read by field name. Most fields are constant variables, and the Java compiler
 * copies their literal values into each class that reads them. loadmore_bar2 and refresh_bar2 are
 * blank finals set in the static initializer, so readers fetch them from this class once it is
 * initialized.
 */
package net.tr.wxtheme_widgets;

public final class R$layout {
  public static final int abc_action_bar_title_item = 2130903040;
  public static final int abc_action_bar_up_container = 2130903041;
  public static final int abc_action_bar_view_list_nav_layout = 2130903042;
  public static final int abc_action_menu_item_layout = 2130903043;
  public static final int abc_action_menu_layout = 2130903044;
  public static final int abc_action_mode_bar = 2130903045;
  public static final int abc_action_mode_close_item_material = 2130903046;
  public static final int abc_activity_chooser_view = 2130903047;
  public static final int abc_activity_chooser_view_include = 2130903048;
  public static final int abc_activity_chooser_view_list_item = 2130903049;
  public static final int abc_expanded_menu_layout = 2130903050;
  public static final int abc_list_menu_item_checkbox = 2130903051;
  public static final int abc_list_menu_item_icon = 2130903052;
  public static final int abc_list_menu_item_layout = 2130903053;
  public static final int abc_list_menu_item_radio = 2130903054;
  public static final int abc_popup_menu_item_layout = 2130903055;
  public static final int abc_screen_content_include = 2130903056;
  public static final int abc_screen_simple = 2130903057;
  public static final int abc_screen_simple_overlay_action_mode = 2130903058;
  public static final int abc_screen_toolbar = 2130903059;
  public static final int abc_search_dropdown_item_icons_2line = 2130903060;
  public static final int abc_search_view = 2130903061;
  public static final int abc_simple_dropdown_hint = 2130903062;
  public static final int imageselector_fragment = 2130903102;
  public static final int imageselector_item = 2130903103;
  public static final int imageselector_item_list_dir = 2130903104;
  public static final int imageselector_view_list_dir = 2130903105;

  //refresh list view
  public static final int listview_footer = 2130903117;
  /**
   * Declared without a value, so it must be assigned exactly once in the static block below, or
   * compilation fails.
   */
  public static final int loadmore_bar2;
  public static final int refresh_bar2;

  public static final int support_simple_spinner_dropdown_item = 2130903135;
  public static final int view_empty = 2130903151;

  // assigned at class init so the values are not inlined as compile-time constants
  static {
    // These values continue the numbering of the constant fields, for example 2130903118 is one
    // above listview_footer's 2130903117.
    loadmore_bar2 = 2130903118;
    refresh_bar2 = 2130903122;
  }
}
