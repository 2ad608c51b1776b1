/*
 * Lists eight menu identifiers as int constants that rise by one in name order, from app_menu at
 * 2131558400 to scorecard_menu at 2131558407.
 */
package com.sydarix.appitise;

public final class R$menu {
   public static final int app_menu = 2131558400;
   public static final int biz_list_menu = 2131558401;
   public static final int biz_map_menu = 2131558402;
   public static final int events_menu = 2131558403;
   public static final int list_items_map_menu = 2131558404;
   public static final int map_menu = 2131558405;
   public static final int news_menu = 2131558406;
   public static final int scorecard_menu = 2131558407;
}
