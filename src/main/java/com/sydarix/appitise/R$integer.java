/*
 * Holds a single int constant, abc_max_action_buttons, as a compile-time value.
 */
package com.sydarix.appitise;

public final class R$integer {
   public static final int abc_max_action_buttons = 2131427328;
}
