package com.wellaren.util;

import android.graphics.Color;

public final class ColorHelper
{
    /**
     * White for a dark colour, black for a light one, by the colour's perceived luminance.
     */
    public static int getContrastColor(int color)
    {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5 ? Color.WHITE : Color.BLACK;
    }
}
