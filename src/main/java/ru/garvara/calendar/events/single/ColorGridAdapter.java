/*
 * Supplies a grid of color swatches in which each position maps to one color int. That int is both
 * the item and its id, and a recycled ColorListItem draws it. The default palette comes from
 * parsing a fixed table of hex strings. Callers can pass their own list instead, and indexOf maps
 * a color back to its cell.
 */
package ru.garvara.calendar.events.single;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.ui.ColorListItem;

public final class ColorGridAdapter extends BaseAdapter {

    private static final String[] sRawColorsArray = {
            "#6EB3B9", "#B00006", "#A776CC", "#6E88CA", "#1E51BE",
            "#13AAAF", "#47B98F", "#28921F", "#C9A421", "#CC823F",
            "#CC5044", "#B4B4B4",
    };

    private final List<Integer> mColors;

    public ColorGridAdapter() {
        this(createColorsList());
    }

    public ColorGridAdapter( List<Integer> colors ) {
        // Copies the list so later changes to the caller's list do not alter the grid.
        mColors = new ArrayList<>(colors);
    }

    public static List<Integer> createColorsList() {
        List<Integer> result = new ArrayList<>();
        for (String rawColor : sRawColorsArray) {
            // Color.parseColor turns six-digit hex strings into fully opaque ARGB ints.
            result.add(Color.parseColor(rawColor));
        }
        return result;
    }

    @Override
    public int getCount() {
        return mColors.size();
    }

    @Override
    public Integer getItem(int position) {
        return mColors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The color itself is the id, widened from int to long, so two equal colors in one list
        // would share an id.
        return getItem(position);
    }

    public int indexOf(int color) {
        // The int is boxed, so List.indexOf compares by value and returns -1 when the color is
        // absent.
        return mColors.indexOf(color);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorListItem view = (ColorListItem) convertView;

        if ( view == null ) {
            view = newView(parent);
        }

        bindView(position, view);

        return view;
    }

    private ColorListItem newView(ViewGroup parent) {
        return (ColorListItem) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.color_list_item, parent, false);
    }

    private void bindView( int position, ColorListItem view) {
        int color = getItem(position);
        view.setColor( color );
    }
}
