/*
 * Gives each named string an int identifier as public static final fields of a final class with no
 * methods; the fields hold only numbers, never text. Values run from 2131165184 to 2131165230, 47
 * integers for the 47 fields, but the fields are listed by name, so their values do not rise line
 * by line. As constant variables, the numbers are copied into referencing code at compile time.
 */
package com.sydarix.appitise;

public final class R$string {
   /**
    * Name order and value order differ even within one prefix. abc_action_mode_done, listed
    * fourth, holds 2131165201, just below the three abc_action_bar and abc_action_menu fields at
    * 2131165202 to 2131165204.
    */
   public static final int abc_action_bar_home_description = 2131165202;
   public static final int abc_action_bar_up_description = 2131165203;
   public static final int abc_action_menu_overflow_description = 2131165204;
   public static final int abc_action_mode_done = 2131165201;
   public static final int abc_activitychooserview_choose_application = 2131165210;
   public static final int abc_activity_chooser_view_see_all = 2131165211;
   public static final int abc_searchview_description_clear = 2131165207;
   public static final int abc_searchview_description_query = 2131165206;
   public static final int abc_searchview_description_search = 2131165205;
   public static final int abc_searchview_description_submit = 2131165208;
   public static final int abc_searchview_description_voice = 2131165209;
   public static final int abc_shareactionprovider_share_with = 2131165213;
   public static final int abc_shareactionprovider_share_with_application = 2131165212;
   public static final int about = 2131165225;
   public static final int about_summary = 2131165224;
   public static final int app_name = 2131165216;
   public static final int auth_client_availability_notification_title = 2131165198;
   public static final int auth_client_play_services_err_notification_msg = 2131165199;
   public static final int auth_client_requested_by_msg = 2131165200;
   public static final int cancel = 2131165221;
   public static final int common_google_play_services_enable_button = 2131165190;
   public static final int common_google_play_services_enable_text = 2131165189;
   public static final int common_google_play_services_enable_title = 2131165188;
   public static final int common_google_play_services_install_button = 2131165187;
   public static final int common_google_play_services_install_text_phone = 2131165185;
   public static final int common_google_play_services_install_text_tablet = 2131165186;
   /**
    * common_google_play_services_install_title holds 2131165184, the lowest value here, though it
    * is listed after the other install fields at 2131165185 to 2131165187.
    */
   public static final int common_google_play_services_install_title = 2131165184;
   public static final int common_google_play_services_unknown_issue = 2131165193;
   public static final int common_google_play_services_unsupported_text = 2131165195;
   public static final int common_google_play_services_unsupported_title = 2131165194;
   public static final int common_google_play_services_update_button = 2131165196;
   public static final int common_google_play_services_update_text = 2131165192;
   public static final int common_google_play_services_update_title = 2131165191;
   public static final int common_signin_button_text_long = 2131165197;
   public static final int eula_accept = 2131165218;
   public static final int eula_refuse = 2131165219;
   public static final int eula_title = 2131165217;
   /**
    * Like every field here, googleMapsApiKey is an int, so it carries no string content; any text
    * must be resolved from this number at run time.
    */
   public static final int googleMapsApiKey = 2131165214;
   public static final int hello = 2131165215;
   /**
    * hint holds 2131165230, the highest value here, and is unrelated to R$id.hint at 2131099804
    * despite the shared name.
    */
   public static final int hint = 2131165230;
   public static final int news_filter_title = 2131165223;
   public static final int ok = 2131165220;
   public static final int pick = 2131165227;
   public static final int pick_summary = 2131165226;
   public static final int show = 2131165229;
   public static final int show_summary = 2131165228;
   public static final int tee_selector_prompt = 2131165222;
}
