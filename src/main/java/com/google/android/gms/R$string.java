/*
 * Maps seventeen string resource names to int identifiers, each distinct, together covering every
 * value from 0x7f030000 through 0x7f030010 without gaps. The fields are static but not final, so
 * any code with access can reassign an identifier at run time, and every later reader sees the new
 * value.
 */
package com.google.android.gms;

public final class R$string
{
    public static int auth_client_availability_notification_title = 0x7f03000e;
    public static int auth_client_play_services_err_notification_msg = 0x7f03000f;
    public static int auth_client_requested_by_msg = 0x7f030010;
    public static int common_google_play_services_enable_button = 0x7f030006;
    public static int common_google_play_services_enable_text = 0x7f030005;
    public static int common_google_play_services_enable_title = 0x7f030004;
    public static int common_google_play_services_install_button = 0x7f030003;
    /**
     * Phone and tablet install texts are separate identifiers, so choosing the field chooses the
     * variant.
     */
    public static int common_google_play_services_install_text_phone = 0x7f030001;
    public static int common_google_play_services_install_text_tablet = 0x7f030002;
    public static int common_google_play_services_install_title = 0x7f030000;
    public static int common_google_play_services_unknown_issue = 0x7f030009;
    public static int common_google_play_services_unsupported_text = 0x7f03000b;
    public static int common_google_play_services_unsupported_title = 0x7f03000a;
    public static int common_google_play_services_update_button = 0x7f03000c;
    public static int common_google_play_services_update_text = 0x7f030008;
    public static int common_google_play_services_update_title = 0x7f030007;
    public static int common_signin_button_text_long = 0x7f03000d;
}
