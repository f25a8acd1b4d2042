package ru.garvara.calendar.common.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Rows of the delay dialog, one per DelayAction, in the list's order, so the row index the dialog
 * reports indexes the same list.
 */
final class DelayActionAdapter extends BaseAdapter {
    private final List<DelayAction> mDelayActions;

    public DelayActionAdapter(List<DelayAction> delayActions) {
        mDelayActions = delayActions;
    }

    @Override
    public int getCount() {
        return mDelayActions.size();
    }

    @Override
    public DelayAction getItem(int position) {
        return mDelayActions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each action inflates its own layout and binds through the holder it made, so a row is
        // never reused for another action; the dialog has only a few rows.
        final DelayAction action = getItem(position);
        final View view = action.newView(parent);
        action.bindView(view);
        return view;
    }
}
