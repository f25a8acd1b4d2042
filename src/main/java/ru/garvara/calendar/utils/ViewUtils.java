/*
 * Shows or hides floating action buttons singly or as an array, and checks that a list position is
 * within bounds.
 */
package ru.garvara.calendar.utils;

import android.support.design.widget.FloatingActionButton;

public class ViewUtils {

    public static void showOrHideFloatingButtons(FloatingActionButton button, boolean show) {
        if (show)
            button.show();
        else
            button.hide();
    }

    public static void showOrHideFloatingButtons(FloatingActionButton[] buttons, boolean show) {
        if (show)
            for (FloatingActionButton button : buttons) {
                button.show();
            }
        else
            for (FloatingActionButton button : buttons) {
                button.hide();
            }
    }

    public static boolean validateItemPosition(int position, int itemCount) {
        // Valid positions run from zero to itemCount - 1, so an itemCount of zero or less always
        // gives false; for example, position 3 with a count of 3 is rejected.
        return position >= 0 && position < itemCount;
    }

}
