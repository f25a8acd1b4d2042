/*
 * Adapter for a read-only list of sub-goal previews nested inside a goal row. It keeps its own
 * copy of the sub-goals plus one flag saying whether the parent goal's date has passed. Every row
 * is bound from that list and flag, and no row can be selected.
 */
package ru.garvara.calendar.common.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.lite.R;

public class SubGoalPreviewsListAdapter extends BaseAdapter {

    private final List<SubGoal> mSubGoals;
    private boolean mDateExceed;

    public SubGoalPreviewsListAdapter() {
        this(new ArrayList<SubGoal>());
    }

    public SubGoalPreviewsListAdapter(List<SubGoal> subGoals) {
        // Copies the list so that later changes to the caller's list do not affect the adapter.
        mSubGoals = new ArrayList<>(subGoals);
    }

    /**
     * Replaces the content and the date flag together, then notifies once. A null list leaves the
     * adapter empty instead of failing.
     */
    public void setSubGoals(List<SubGoal> subGoals, boolean dateExceed) {
        mSubGoals.clear();
        if (subGoals != null) {
            mSubGoals.addAll(subGoals);
        }
        mDateExceed = dateExceed;

        notifyDataSetChanged();
    }

    // <editor-fold desc="BaseAdapter">
    @Override
    public int getCount() {
        return mSubGoals.size();
    }

    @Override
    public SubGoal getItem(int position) {
        return mSubGoals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the sub-goal's own id, so a row's id stays the same when positions change.
        return getItem(position).id;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position keeps the nested rows from being clickable or
        // selectable, so taps are left to the enclosing goal row.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are. The cast assumes the list only ever hands back
        // views this adapter created.
        SubGoalPreviewListItem view = (SubGoalPreviewListItem) convertView;
        if (view == null) {
            view = newView(position, parent);
        }
        bindView(position, view);
        return view;
    }

    private SubGoalPreviewListItem newView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The root of this layout must be a SubGoalPreviewListItem, otherwise the cast fails.
        return (SubGoalPreviewListItem) inflater
                .inflate(R.layout.subgoal_preview_list_item, parent, false);
    }

    private void bindView(int position, SubGoalPreviewListItem view) {
        final SubGoal subGoal = getItem(position);

        // One flag drives the style of every row: the past-style checkbox once the goal date is
        // exceeded, the future style otherwise.
        view.setCheckBoxResource(mDateExceed ? R.drawable.subgoal_past_checkbox
                : R.drawable.subgoal_future_checkbox);
        view.setSubGoalTitle(subGoal.title);
        // Attaches the bound sub-goal to the row view so code that holds only the view can find
        // it.
        view.setTag(subGoal);
        view.setSubGoalChecked(subGoal.reached);
    }
    // </editor-fold>
}
