/*
 * Maps five id names to integer resource identifiers, kept in public static fields that are not
 * final.
 */
package com.google.android.gms;

public final class R$id
{
    public static int hybrid = 0x7f020004;
    public static int none = 0x7f020000;
    public static int normal = 0x7f020001;
    public static int satellite = 0x7f020002;
    public static int terrain = 0x7f020003;
}
