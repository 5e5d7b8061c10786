/*
 * Shared color constants stored as packed color ints; the emergency color is the same value as the
 * red highlight, so changing one changes both.
 */
package com.mibetro.common.utils;

import android.graphics.Color;

public class CommonColors {
    private CommonColors() {}
    
    public static final int COLOR_URL = Color.BLUE;
    
    public static final int COLOR_HIGHLIGHT_RED = 0xffe00000;
    
    public static final int COLOR_EMERGENCY = COLOR_HIGHLIGHT_RED;
    
    public static final int COLOR_MIBETRO_NOTIFICATION = Color.WHITE;
}
