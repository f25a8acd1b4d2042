/*
 * Binds a goal, its sub-goal previews and its state lines to a list row, and forwards row actions
 * to a shared listener. The holder listens to two shared objects. One is the day-state container,
 * which sets the colour of the connecting lines. The other is the context-menu set, which decides
 * the circle image and whether the reached checkbox is shown. bindView must receive today's date
 * before it draws anything, because the goal's state is worked out against it. The checkbox click
 * asks the listener for confirmation and undoes the toggle if the listener declines.
 */
package ru.garvara.calendar.common.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.util.List;

import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.State;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.goals.StateContainer;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.ui.NonScrollableListView;

public class FullGoalViewHolder extends RecyclerView.ViewHolder
        implements StateContainer.OnChangeListener, ContextMenuEntities.OnChangeListener {

    private final ViewGroup mContainer;
    private final View mGoalStateView;
    private final View mTopStateLine;
    private final View mBottomStateLine;
    private final TextView mGoalTitleTextView;
    private final CheckBox mReachedCheckBox;
    private final NonScrollableListView mSubGoalsListView;
    private final SubGoalPreviewsListAdapter mSubGoalsListAdapter;
    private final ViewHolderArgs mViewHolderArgs;

    private FullGoal mFullGoal;
    private DateTime mToday;

    public FullGoalViewHolder(View itemView, final ViewHolderArgs viewHolderArgs) {
        super(itemView);

        mViewHolderArgs = viewHolderArgs;
        // Both registrations happen before the views are found and before any bind, so the
        // callbacks guard or avoid the goal fields.
        mViewHolderArgs.stateContainer.registerOnChangeListener(this);
        mViewHolderArgs.contextMenuEntities.addOnChangeListener(this);

        mContainer = (ViewGroup) itemView.findViewById(R.id.goal_list_item_container);
        mGoalStateView = itemView.findViewById(R.id.goal_state_view);
        mTopStateLine = itemView.findViewById(R.id.top_state_line);
        mBottomStateLine = itemView.findViewById(R.id.bottom_state_line);
        mGoalTitleTextView = (TextView) itemView.findViewById(R.id.goal_title_text_view);
        mReachedCheckBox = (CheckBox) itemView.findViewById(R.id.goal_reached_checkbox);
        mSubGoalsListView = (NonScrollableListView) itemView.findViewById(R.id.goal_subgoals_list_view);
        // Each holder owns its own sub-goal adapter, so nested rows are refilled per bind instead
        // of being recreated.
        mSubGoalsListAdapter = new SubGoalPreviewsListAdapter();
        mSubGoalsListView.setAdapter(mSubGoalsListAdapter);

        InnerListener innerListener = new InnerListener();
        mContainer.setOnClickListener(innerListener);
        mContainer.setOnLongClickListener(innerListener);
        mGoalStateView.setOnClickListener(innerListener);
        mReachedCheckBox.setOnClickListener(innerListener);
    }

    public void bindView(FullGoal fullGoal, DateTime today, boolean bottomLineVisible) {
        // mToday must be assigned before resolveContextMenuShown, because State.getStateForGoal
        // reads it.
        mFullGoal = fullGoal;
        mToday = today;

        mGoalTitleTextView.setText(mFullGoal.goal.title);
        mReachedCheckBox.setChecked(mFullGoal.goal.isReached());

        resolveContextMenuShown();
        bindState();

        final List<SubGoal> subGoals = mFullGoal.subGoals;
        // True when the goal's date is strictly before today. The adapter then draws the sub-goals
        // with the past-style checkbox.
        final boolean dateExceed = mFullGoal.goal.date.lt(mToday);
        mSubGoalsListAdapter.setSubGoals(subGoals, dateExceed);
        final boolean empty = subGoals.isEmpty();
        mSubGoalsListView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Asks for a fresh measure pass, since the nested list's content, and possibly its height,
        // just changed.
        mSubGoalsListView.requestLayout();

        // The caller decides whether the bottom connector is shown, for example to hide it on a
        // row that has nothing below it.
        mBottomStateLine.setVisibility(bottomLineVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The circle background comes from the goal's own state: its selected variant while the goal
     * is in the context-menu set, its default variant otherwise. INVISIBLE hides the checkbox
     * while keeping its space, so the row layout does not shift when selection changes.
     */
    private void resolveContextMenuShown() {
        final boolean contextMenuShown = mViewHolderArgs.contextMenuEntities.containsFullGoal(mFullGoal);

        final int circleRes;
        final State state = State.getStateForGoal(mFullGoal.goal, mToday);
        if (contextMenuShown) {
            circleRes = state.selectedCircleResId;
        } else {
            circleRes = state.defaultCircleResId;
        }
        mGoalStateView.setBackgroundResource(circleRes);

        mReachedCheckBox.setVisibility(contextMenuShown ? View.INVISIBLE : View.VISIBLE);
    }

    // <editor-fold desc="Listeners">
    private class InnerListener implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View view) {
            FullGoalViewHolder.this.handleOnClick(view.getId());
        }

        @Override
        public boolean onLongClick(View view) {
            return FullGoalViewHolder.this.handleOnLongClick(view.getId());
        }
    }

    private void handleOnClick(int id) {
        if (id == mContainer.getId()) {
            onContainerClick();
        } else if (id == mGoalStateView.getId()) {
            onGoalStateViewClick();
        } else if (id == mReachedCheckBox.getId()) {
            onCheckBoxClick();
        }
    }

    private void onContainerClick() {
        mViewHolderArgs.eventListener.onItemClick(this, getAdapterPosition());
    }

    private void onGoalStateViewClick() {
        mViewHolderArgs.eventListener.onItemContextMenuClick(
                this,
                getAdapterPosition(),
                !mViewHolderArgs.contextMenuEntities.containsFullGoal(mFullGoal));
    }

    private void onCheckBoxClick() {
        // CompoundButton toggles its checked state before it calls the click listener, so at this
        // point the box already shows the new value.
        boolean confirmed = mViewHolderArgs.eventListener.onItemCheckboxClick(
                this, getAdapterPosition());
        if (!confirmed) {
            // Revert the state toggled by the click
            mReachedCheckBox.toggle();
        }
    }

    private boolean handleOnLongClick(int id) {
        boolean result = false;
        // The container is the only view given a long-click listener, and returning true consumes
        // the gesture.
        if (id == mContainer.getId()) {
            result = true;
            onContainerLongClick();
        }
        return result;
    }

    private void onContainerLongClick() {
        mViewHolderArgs.eventListener.onItemLongClick(this, getAdapterPosition());
    }
    // </editor-fold>

    // <editor-fold desc="Line color stuff">
    @Override
    public void onStateChanged(StateContainer sender, State newState) {
        // No null guard is needed here because bindState reads only the shared state container and
        // the context.
        bindState();
    }

    private void bindState() {
        final int color = getLineColor();

        mTopStateLine.setBackgroundColor(color);
        mBottomStateLine.setBackgroundColor(color);
    }

    /**
     * If the shared container has no day state yet, the line colour falls back to the PROCESS
     * state's colour.
     */
    private int getLineColor() {
        State dayState = mViewHolderArgs.stateContainer.getState();
        if (dayState == null) dayState = State.PROCESS;
        return dayState.getColor(itemView.getContext());
    }
    // </editor-fold>

    @Override
    public void onChangeContent(ContextMenuEntities sender, boolean previousStateIsEmpty, boolean nowEmpty) {
        // Skips holders that have not been bound, because resolveContextMenuShown reads
        // mFullGoal.goal.
        if (mFullGoal != null) {
            resolveContextMenuShown();
        }
    }
}
