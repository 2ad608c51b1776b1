/*
 * Gives each named item a fixed int identifier, held as public static final fields of one final
 * class with no methods and no instance state. Each field is a primitive with a literal
 * initializer, so Java treats it as a constant variable. Its value is copied into every class that
 * references it when that class compiles, and it may serve as a switch case label. Changing a
 * value here therefore leaves already compiled callers holding the previous number until they are
 * rebuilt as well.
 */
package com.sydarix.appitise;

/**
 * Being final, the class cannot be subclassed, and its static fields are read without an instance.
 * Several names here, such as hint, map, home_screen and venue_directions_button, also occur in
 * R$string or R$layout with different values. The class a reference goes through decides which
 * number it gets.
 */
public final class R$id {
   /**
    * Fields are sorted by name, not by value, so neighbouring lines rarely hold neighbouring
    * numbers: about_us_bg is 2131099712 and about_us_text is 2131099714, while 2131099713 belongs
    * to scroll_background much further down.
    */
   public static final int about_parent = 2131099711;
   public static final int about_us_bg = 2131099712;
   public static final int about_us_text = 2131099714;
   public static final int action_bar = 2131099679;
   public static final int action_bar_activity_content = 2131099672;
   public static final int action_bar_container = 2131099678;
   public static final int action_bar_overlay_layout = 2131099682;
   public static final int action_bar_root = 2131099677;
   public static final int action_bar_subtitle = 2131099686;
   public static final int action_bar_title = 2131099685;
   public static final int action_context_bar = 2131099680;
   public static final int action_menu_divider = 2131099673;
   public static final int action_menu_presenter = 2131099674;
   public static final int action_mode_close_button = 2131099687;
   public static final int activity_chooser_view_content = 2131099688;
   public static final int activity_item_title = 2131099723;
   public static final int always = 2131099663;
   /**
    * Names ending in _menu, like this one, are plain fields of this class and are distinct from
    * the R$menu constants. Those start at 2131558400, above the highest value here, so the two
    * sets never coincide.
    */
   public static final int ar_view_menu = 2131099852;
   /**
    * back9page sorts near the top by name, yet its value 2131099820 sits directly after front9page
    * at 2131099819.
    */
   public static final int back9page = 2131099820;
   public static final int balloon_inner_layout = 2131099717;
   public static final int balloon_item_snippet = 2131099719;
   public static final int balloon_item_title = 2131099718;
   public static final int balloon_main_layout = 2131099716;
   public static final int beginning = 2131099668;
   public static final int bottom_bar_spacer = 2131099828;
   /**
    * Sorting follows character codes, where capitals come before the underscore and lowercase
    * letters; that is why btnAddGolfer precedes btn_location, calFri precedes calculatedCourseHcp
    * and checkPlus precedes checkbox.
    */
   public static final int btnAddGolfer = 2131099769;
   public static final int btnClear = 2131099822;
   public static final int btnDeleteUser = 2131099790;
   public static final int btnDone = 2131099788;
   public static final int btnMinus = 2131099747;
   public static final int btnPlus = 2131099746;
   public static final int btnReset = 2131099789;
   public static final int btnScorecard = 2131099770;
   public static final int btnSearchGolfers = 2131099777;
   public static final int btnShare = 2131099821;
   public static final int btn_location = 2131099802;
   public static final int btn_phone = 2131099801;
   public static final int button_area = 2131099765;
   /**
    * The seven day fields take consecutive values, from calSunday at 2131099730 through calMonday,
    * calTues, calWednesday, calThurs and calFri to calSaturday at 2131099736. Sorting by name
    * scrambles that order.
    */
   public static final int calFri = 2131099735;
   public static final int calMonday = 2131099731;
   public static final int calSaturday = 2131099736;
   public static final int calSunday = 2131099730;
   public static final int calThurs = 2131099734;
   public static final int calTues = 2131099732;
   public static final int calWednesday = 2131099733;
   public static final int calculatedCourseHcp = 2131099786;
   public static final int calendar = 2131099803;
   public static final int calendar_icon = 2131099753;
   public static final int checkPlus = 2131099784;
   public static final int checkbox = 2131099696;
   /**
    * clear_scores holds 2131099865, the highest value in this class; with none at 2131099648 as
    * the lowest, the span covers 218 integers, the same as the number of fields declared here.
    */
   public static final int clear_scores = 2131099865;
   public static final int close_button = 2131099791;
   public static final int close_img_button = 2131099720;
   public static final int collapseActionView = 2131099665;
   public static final int contact_title_row = 2131099722;
   public static final int content_layout = 2131099725;
   public static final int default_activity_button = 2131099691;
   public static final int dialog = 2131099666;
   public static final int disableHome = 2131099660;
   public static final int drawer_layout = 2131099724;
   public static final int drawer_list = 2131099729;
   public static final int dropdown = 2131099667;
   public static final int dvg_bottom_bar = 2131099834;
   public static final int dvg_top_tab_bar = 2131099829;
   public static final int dvg_top_tabs = 2131099833;
   public static final int dvg_top_tabs_scroll = 2131099832;
   public static final int edit_query = 2131099699;
   public static final int emailText = 2131099779;
   public static final int email_scorecard = 2131099863;
   public static final int end = 2131099670;
   public static final int event_add_calendar = 2131099760;
   public static final int event_add_calendar_button = 2131099761;
   public static final int event_add_calendar_text = 2131099762;
   public static final int event_calendar = 2131099737;
   public static final int event_description = 2131099756;
   public static final int event_request_email = 2131099759;
   public static final int event_request_info = 2131099757;
   public static final int event_request_phone = 2131099758;
   public static final int event_time_and_location = 2131099755;
   public static final int event_title = 2131099754;
   public static final int expand_activities_button = 2131099689;
   public static final int expanded_menu = 2131099695;
   public static final int filter_item_title = 2131099812;
   public static final int filter_news_menu = 2131099859;
   /**
    * Because these are constant variables, a switch over identifiers can use fields such as the
    * form_ ones as case labels; the compiler rejects two labels in one switch that share a value.
    */
   public static final int form_cancel_button = 2131099767;
   public static final int form_cell_button = 2131099738;
   public static final int form_cell_date_button = 2131099748;
   public static final int form_cell_label = 2131099743;
   public static final int form_cell_time_button = 2131099749;
   public static final int form_cell_top_border = 2131099741;
   public static final int form_cell_value = 2131099744;
   public static final int form_cell_value_count = 2131099745;
   public static final int form_main_text = 2131099750;
   public static final int form_place_order = 2131099810;
   public static final int form_scroll_area = 2131099763;
   public static final int form_scroll_content = 2131099764;
   public static final int form_select_button = 2131099740;
   public static final int form_send_button = 2131099766;
   public static final int form_subform_row = 2131099742;
   public static final int front9page = 2131099819;
   public static final int goto_day = 2131099857;
   public static final int goto_list = 2131099856;
   public static final int goto_month = 2131099858;
   public static final int goto_today_menu = 2131099860;
   public static final int hcpIndexText = 2131099783;
   public static final int header = 2131099726;
   public static final int header_text = 2131099800;
   /**
    * hint holds 2131099804 here while R$string.hint holds 2131165230, so one name in two classes
    * yields two unrelated constants. Going through the wrong class compiles without complaint
    * wherever an int is expected, since both fields are int.
    */
   public static final int hint = 2131099804;
   public static final int home = 2131099671;
   public static final int homeAsUp = 2131099657;
   /**
    * home_screen here is 2131099793, while R$layout.home_screen is 2130903108.
    */
   public static final int home_screen = 2131099793;
   public static final int hybrid = 2131099652;
   public static final int icon = 2131099693;
   public static final int ifRoom = 2131099662;
   public static final int image = 2131099690;
   public static final int imageView1 = 2131099752;
   public static final int imageViewTee = 2131099835;
   public static final int imgTee = 2131099772;
   public static final int killMsg = 2131099799;
   public static final int label_view = 2131099739;
   public static final int lightImage = 2131099808;
   public static final int linearLayout1 = 2131099768;
   public static final int linearLayout2 = 2131099785;
   public static final int linearLayout3 = 2131099787;
   public static final int listMode = 2131099653;
   public static final int listView1 = 2131099792;
   public static final int list_item = 2131099692;
   public static final int list_item_title = 2131099721;
   public static final int list_landmarks_menu = 2131099855;
   /**
    * map here is 2131099811; R$layout.map is 2130903115.
    */
   public static final int map = 2131099811;
   public static final int map_find_me = 2131099853;
   public static final int map_reset = 2131099854;
   public static final int map_view = 2131099807;
   public static final int map_view_container = 2131099806;
   public static final int menu_order_total = 2131099809;
   public static final int middle = 2131099669;
   public static final int my_icon = 2131099805;
   public static final int nameText = 2131099776;
   public static final int nav_block = 2131099795;
   public static final int never = 2131099661;
   public static final int news_group_title = 2131099814;
   /**
    * next at 2131099728 directly follows previous at 2131099727, while next_button at 2131099831
    * directly follows prev_button at 2131099830; similar names do not imply nearby values.
    */
   public static final int next = 2131099728;
   public static final int next_button = 2131099831;
   /**
    * none has the lowest value in the class, 2131099648; normal, satellite, terrain and hybrid
    * follow at 2131099649 through 2131099652.
    */
   public static final int none = 2131099648;
   public static final int normal = 2131099649;
   public static final int one_button_row = 2131099836;
   public static final int prev_button = 2131099830;
   public static final int previous = 2131099727;
   public static final int progress_circular = 2131099675;
   public static final int progress_horizontal = 2131099676;
   public static final int radio = 2131099698;
   public static final int review_app_menu = 2131099850;
   public static final int row_content = 2131099771;
   public static final int satellite = 2131099650;
   public static final int save_scorecard_image = 2131099864;
   public static final int scoreContainer = 2131099818;
   public static final int scrollView1 = 2131099775;
   public static final int scroll_background = 2131099713;
   public static final int scroreScroll = 2131099817;
   public static final int search_badge = 2131099701;
   public static final int search_bar = 2131099700;
   public static final int search_button = 2131099702;
   public static final int search_close_btn = 2131099707;
   public static final int search_edit_frame = 2131099703;
   public static final int search_go_btn = 2131099709;
   public static final int search_mag_icon = 2131099704;
   public static final int search_plate = 2131099705;
   public static final int search_src_text = 2131099706;
   public static final int search_voice_btn = 2131099710;
   public static final int selected = 2131099813;
   public static final int shortcut = 2131099697;
   public static final int showCustom = 2131099659;
   public static final int showHome = 2131099656;
   public static final int showTitle = 2131099658;
   public static final int slide_area = 2131099797;
   public static final int slide_area_container = 2131099796;
   public static final int slide_overlay_image = 2131099798;
   public static final int slideshow_bottom = 2131099823;
   public static final int slideshow_top = 2131099824;
   public static final int splash_img_view = 2131099825;
   public static final int split_action_bar = 2131099681;
   public static final int submit_area = 2131099708;
   public static final int switch_course_menu = 2131099861;
   public static final int switch_holes_menu = 2131099862;
   public static final int tabMode = 2131099654;
   public static final int tab_button = 2131099827;
   public static final int tab_button_icon = 2131099826;
   public static final int teesSelector = 2131099781;
   public static final int tell_a_friend_menu = 2131099849;
   public static final int terrain = 2131099651;
   /**
    * Numbered suffixes carry no order of their own: textView1 is 2131099715 while textView2 is
    * 2131099778, with many unrelated values between them.
    */
   public static final int textView1 = 2131099715;
   public static final int textView2 = 2131099778;
   public static final int textView3 = 2131099780;
   public static final int textView4 = 2131099782;
   public static final int textViewHcpInfo = 2131099774;
   public static final int textViewName = 2131099773;
   public static final int text_items = 2131099751;
   public static final int title = 2131099694;
   public static final int top_action_bar = 2131099683;
   public static final int top_image = 2131099794;
   public static final int up = 2131099684;
   public static final int useLogo = 2131099655;
   public static final int venue_directions = 2131099837;
   /**
    * venue_directions_button is 2131099838 here and 2130903138 in R$layout, so the two are not
    * interchangeable even though the names match.
    */
   public static final int venue_directions_button = 2131099838;
   public static final int venue_directions_text = 2131099839;
   public static final int venue_image = 2131099843;
   public static final int venue_link_sample = 2131099840;
   public static final int venue_link_sample_button = 2131099841;
   public static final int venue_link_sample_text = 2131099842;
   public static final int venue_res_email = 2131099846;
   public static final int venue_res_phone = 2131099845;
   public static final int venue_reservations = 2131099844;
   public static final int venue_reservations_text = 2131099847;
   public static final int view_map = 2131099851;
   public static final int webview = 2131099848;
   public static final int withText = 2131099664;
   public static final int wrap_layout_img = 2131099815;
   /**
    * wrap_layout_top_text, at 2131099816, is last by name but not by value: wrap_layout_img is
    * 2131099815, and values keep rising in other fields such as scroreScroll at 2131099817 and
    * scoreContainer at 2131099818.
    */
   public static final int wrap_layout_top_text = 2131099816;
}
