/*
 * Assigns each named layout an int identifier as public static final fields of a final class with
 * no methods. Unlike the identifiers in R$id, these values rise by exactly one per line in name
 * order, from abc_action_bar_decor at 2130903040 to webview_layout at 2130903143. As constant
 * variables, the values are copied into referencing code when it compiles, so any change here
 * reaches callers only after they are rebuilt.
 */
package com.sydarix.appitise;

/**
 * Being final, the class cannot be extended, and its static fields are read without an instance.
 * Names shared with R$id, such as home_screen, map and venue_directions_button, refer to separate
 * fields with different values, since each class keeps its own numbers.
 */
public final class R$layout {
   /**
    * The first field sets the base 2130903040, and each following line adds one. A field's value
    * is therefore the base plus its zero-based position: about_list_page, the twenty-fifth field,
    * holds 2130903064.
    */
   public static final int abc_action_bar_decor = 2130903040;
   public static final int abc_action_bar_decor_include = 2130903041;
   public static final int abc_action_bar_decor_overlay = 2130903042;
   public static final int abc_action_bar_home = 2130903043;
   public static final int abc_action_bar_tab = 2130903044;
   public static final int abc_action_bar_tabbar = 2130903045;
   public static final int abc_action_bar_title_item = 2130903046;
   public static final int abc_action_bar_view_list_nav_layout = 2130903047;
   public static final int abc_action_menu_item_layout = 2130903048;
   public static final int abc_action_menu_layout = 2130903049;
   public static final int abc_action_mode_bar = 2130903050;
   public static final int abc_action_mode_close_item = 2130903051;
   public static final int abc_activity_chooser_view = 2130903052;
   public static final int abc_activity_chooser_view_include = 2130903053;
   public static final int abc_activity_chooser_view_list_item = 2130903054;
   public static final int abc_expanded_menu_layout = 2130903055;
   public static final int abc_list_menu_item_checkbox = 2130903056;
   public static final int abc_list_menu_item_icon = 2130903057;
   public static final int abc_list_menu_item_layout = 2130903058;
   public static final int abc_list_menu_item_radio = 2130903059;
   public static final int abc_popup_menu_item_layout = 2130903060;
   public static final int abc_search_dropdown_item_icons_2line = 2130903061;
   public static final int abc_search_view = 2130903062;
   /**
    * Names sort by character codes, so abc_simple_decor at 2130903063 comes right before
    * about_list_page at 2130903064: after the shared ab, c sorts before o.
    */
   public static final int abc_simple_decor = 2130903063;
   public static final int about_list_page = 2130903064;
   public static final int about_page = 2130903065;
   public static final int ar_rotate_message = 2130903066;
   public static final int balloon_overlay = 2130903067;
   public static final int biz_list_layout = 2130903068;
   public static final int biz_list_view_item = 2130903069;
   public static final int contact_us = 2130903070;
   public static final int contact_us_row = 2130903071;
   public static final int event_daily_view = 2130903072;
   public static final int event_monthly_view = 2130903073;
   public static final int form_blank_layout = 2130903074;
   public static final int form_button_item = 2130903075;
   public static final int form_check_box_item = 2130903076;
   public static final int form_choice_layout = 2130903077;
   public static final int form_counter_disabled = 2130903078;
   public static final int form_counter_item = 2130903079;
   public static final int form_counter_with_option_item = 2130903080;
   public static final int form_counter_with_option_value_item = 2130903081;
   public static final int form_date_only_item = 2130903082;
   public static final int form_date_time_item = 2130903083;
   public static final int form_header_item = 2130903084;
   public static final int form_number_with_label_item = 2130903085;
   public static final int form_option_group = 2130903086;
   public static final int form_option_row = 2130903087;
   public static final int form_read_only_with_details = 2130903088;
   public static final int form_readonly_text_item = 2130903089;
   public static final int form_readonly_value_item = 2130903090;
   public static final int form_separator_line_item = 2130903091;
   public static final int form_subform_item = 2130903092;
   public static final int form_text_item = 2130903093;
   public static final int form_text_pwd_item = 2130903094;
   public static final int form_textarea_item = 2130903095;
   public static final int form_time_only_item = 2130903096;
   public static final int form_title_item = 2130903097;
   public static final int formatted_event_layout = 2130903098;
   public static final int generic_form_layout = 2130903099;
   public static final int generic_read_only_form_layout = 2130903100;
   /**
    * golfer_list, golfer_list_row and golfer_settings occupy 2130903101 to 2130903103, with
    * historical_golfer_list following at 2130903104 because h sorts after g.
    */
   public static final int golfer_list = 2130903101;
   public static final int golfer_list_row = 2130903102;
   public static final int golfer_settings = 2130903103;
   public static final int historical_golfer_list = 2130903104;
   public static final int historical_golfer_list_row = 2130903105;
   public static final int hole_marker_callout = 2130903106;
   public static final int hole_marker_callout_item = 2130903107;
   /**
    * home_screen here is 2130903108 and R$id.home_screen is 2131099793; both are int constants, so
    * mixing them up is not caught by the compiler.
    */
   public static final int home_screen = 2130903108;
   public static final int kill_switch_screen = 2130903109;
   public static final int list_items_header = 2130903110;
   public static final int list_items_page_item = 2130903111;
   public static final int main = 2130903112;
   public static final int main_calendar = 2130903113;
   public static final int main_tab_indicator = 2130903114;
   /**
    * map is 2130903115 here and 2131099811 in R$id; a name sorts before longer names that start
    * with it, so map precedes map_flashing_green_light at 2130903116.
    */
   public static final int map = 2130903115;
   public static final int map_flashing_green_light = 2130903116;
   public static final int map_flashing_red_light = 2130903117;
   public static final int menu_layout = 2130903118;
   public static final int menu_place_order_form_layout = 2130903119;
   public static final int more_activity_item = 2130903120;
   public static final int new_course_map = 2130903121;
   public static final int news_filter_cell = 2130903122;
   public static final int news_group_header = 2130903123;
   public static final int news_item = 2130903124;
   public static final int news_layout = 2130903125;
   public static final int printed_scorecard = 2130903126;
   public static final int scroecard_view = 2130903127;
   public static final int slideshow = 2130903128;
   public static final int splash = 2130903129;
   public static final int split_bottom_icon = 2130903130;
   public static final int split_bottom_text_button = 2130903131;
   public static final int split_tab_bottom_space = 2130903132;
   public static final int split_tabs_nav = 2130903133;
   public static final int split_top_tab = 2130903134;
   /**
    * support_simple_spinner_dropdown_item lies between split_top_tab and tee_selector_row both by
    * name and by value, 2130903135, as the one-step pattern holds across the whole list.
    */
   public static final int support_simple_spinner_dropdown_item = 2130903135;
   public static final int tee_selector_row = 2130903136;
   public static final int venue_button_row = 2130903137;
   public static final int venue_directions_button = 2130903138;
   public static final int venue_item = 2130903139;
   public static final int venue_link_button = 2130903140;
   public static final int venue_page_layout = 2130903141;
   public static final int venue_reservations_button = 2130903142;
   /**
    * webview_layout ends the list at 2130903143; counting from 2130903040 that is 104 values,
    * matching the 104 fields declared.
    */
   public static final int webview_layout = 2130903143;
}
