package ru.garvara.calendar.utils;

import android.graphics.Color;

public final class ColorUtils {

    /**
     * Share of each colour channel that the status bar keeps, close to the step between a
     * Material primary colour and its dark variant.
     */
    private static final float STATUS_BAR_DARKEN_FACTOR = 0.8f;

    /**
     * A darker shade of color for the status bar above a toolbar of that colour; alpha is kept.
     */
    public static int makeStatusBarColor(int color) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * STATUS_BAR_DARKEN_FACTOR),
                (int) (Color.green(color) * STATUS_BAR_DARKEN_FACTOR),
                (int) (Color.blue(color) * STATUS_BAR_DARKEN_FACTOR));
    }

}
