/*
 * Holds the integer identifiers of strings as public static final int fields, keyed by field name.
 * Six fields under the first comment are blank finals, and only more there has an initializer. The
 * blank finals get their values in the static initializer, so other classes read them from this
 * class at run time. All other fields are constant variables whose values are copied into each
 * reading class.
 */
package net.tr.wxtheme_widgets;

public final class R$string {
    //refresh string
  public static final int doing_update;
  public static final int drop_dowm;
  public static final int drop_up;
  /**
   * Unlike its neighbours, more has an initializer, so it is a compile-time constant and its value
   * 2131427350 is inlined into callers.
   */
  public static final int more = 2131427350;
  public static final int release_loadmore;
  public static final int release_update;
  public static final int update_time;

  /**
   * Field order does not follow value order: abc_action_mode_done at 2131427328 is the lowest
   * value here, though it is listed sixth.
   */
  public static final int abc_action_bar_home_description = 2131427329;
  public static final int abc_action_bar_home_description_format = 2131427333;
  public static final int abc_action_bar_home_subtitle_description_format = 2131427334;
  public static final int abc_action_bar_up_description = 2131427330;
  public static final int abc_action_menu_overflow_description = 2131427331;
  public static final int abc_action_mode_done = 2131427328;
  public static final int abc_activity_chooser_view_see_all = 2131427341;
  public static final int abc_activitychooserview_choose_application = 2131427340;
  public static final int abc_searchview_description_clear = 2131427337;
  public static final int abc_searchview_description_query = 2131427336;
  public static final int abc_searchview_description_search = 2131427335;
  public static final int abc_searchview_description_submit = 2131427338;
  public static final int abc_searchview_description_voice = 2131427339;
  public static final int abc_shareactionprovider_share_with = 2131427343;
  public static final int abc_shareactionprovider_share_with_application = 2131427342;
  public static final int abc_toolbar_collapse_description = 2131427332;
  public static final int app_name = 2131427345;
  public static final int spb_default_speed = 2131427344;

  public static final int imageselector_btn_upload = 2131427362;
  public static final int imageselector_text_all_pic = 2131427361;
  public static final int imageselector_text_choice_pic = 2131427357;
  public static final int imageselector_text_count_tips = 2131427360;
  public static final int imageselector_text_current_path = 2131427358;
  public static final int imageselector_text_load_fail = 2131427354;
  public static final int imageselector_text_loading = 2131427356;
  public static final int imageselector_text_no_sdcard = 2131427355;
  public static final int imageselector_text_page = 2131427353;
  public static final int imageselector_text_path_tips = 2131427359;

  // assigned at class init so the values are not inlined as compile-time constants
  static {
    // These values fill the gaps between the constant ids. For example, doing_update at 2131427346
    // is right after app_name's 2131427345, and update_time's 2131427349 is right before more's
    // 2131427350.
    doing_update = 2131427346;
    drop_dowm = 2131427348;
    drop_up = 2131427351;
    release_loadmore = 2131427352;
    release_update = 2131427347;
    update_time = 2131427349;
  }
}
