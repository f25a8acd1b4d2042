/*
 * Binds the main goal row: the title as text or as an editable field, a reached checkbox, and a
 * status circle with two lines colored by the State for the goal and the given day. Title edits go
 * straight into the bound Goal. A checkbox click reports the row's adapter position to the event
 * listener and then recolors the state from the same goal and stored day. The goal reference is
 * cleared during bindView so that its own setText calls do not count as user edits.
 */
package ru.garvara.calendar.goals.single;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.State;
import ru.garvara.calendar.lite.R;

public final class GoalHolder extends RecyclerView.ViewHolder {

    private final SingleGoalEventListener mEventListener;

    /**
     * Kept from the last bindView so that a checkbox click can recompute the state for the same
     * day.
     */
    private DateTime mToday;

    private final View mCircleView;
    private final TextView mTitleTextView;
    private final EditText mTitleEditText;
    private final CheckBox mReachedCheckBox;
    private final View[] mStateLines;

    private Goal mGoal;

    public GoalHolder(View itemView, SingleGoalEventListener eventListener) {
        super(itemView);
        mEventListener = eventListener;

        mCircleView = itemView.findViewById(R.id.circle_view);
        mTitleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
        mTitleEditText = (EditText) itemView.findViewById(R.id.title_edit_text);
        mReachedCheckBox = (CheckBox) itemView.findViewById(R.id.goal_reached_checkbox);
        // Both line views get one shared color in applyState.
        mStateLines = new View[]{
                itemView.findViewById(R.id.state_top_line),
                itemView.findViewById(R.id.state_circle_line)
        };

        InnerListener listener = new InnerListener();

        mReachedCheckBox.setOnClickListener(listener);
        mTitleEditText.addTextChangedListener(listener);

        mTitleEditText.setHint(R.string.goal);
    }

    public void bindView(Goal goal, DateTime today, boolean editMode) {
        // While this is null, the TextWatcher drops the setText below, so a recycled holder cannot
        // overwrite the title of the goal it showed before.
        mGoal = null; // Cancel listeners
        mToday = today;
        mTitleTextView.setText(goal.title);
        mTitleEditText.setText(goal.title);
        mReachedCheckBox.setChecked(goal.isReached());

        applyState(State.getStateForGoal(goal, today));

        if (editMode) {
            // INVISIBLE keeps the title view's space in the layout, whereas the GONE checkbox is
            // removed from it entirely.
            mTitleTextView.setVisibility(View.INVISIBLE);
            mReachedCheckBox.setVisibility(View.GONE);
            mTitleEditText.setVisibility(View.VISIBLE);
        } else {
            mTitleTextView.setVisibility(View.VISIBLE);
            mReachedCheckBox.setVisibility(View.VISIBLE);
            mTitleEditText.setVisibility(View.INVISIBLE);
        }
        mGoal = goal;
    }

    private void applyState(State state) {
        int circleResId = state.defaultCircleResId;
        mCircleView.setBackgroundResource(circleResId);

        int lineColor = state.getColor(itemView.getContext());
        for (View lineView : mStateLines) {
            lineView.setBackgroundColor(lineColor);
        }
    }

    private void onCheckBoxClick(View view) {
        CheckBox checkBox = (CheckBox) view;
        boolean reached = checkBox.isChecked();
        mReachedCheckBox.setChecked(reached);
        // getAdapterPosition can return RecyclerView.NO_POSITION during layout changes, and that
        // value is passed on unchecked.
        mEventListener.onGoalReachedStatusChanged(getAdapterPosition(), reached);

        // Recomputed after the listener call, so any change it made to the goal's reached status
        // shows in the circle and the lines.
        applyState(State.getStateForGoal(mGoal, mToday));
    }

    private void handleOnClick(View view) {
        int viewId = view.getId();
        // Only the checkbox is registered for clicks here, so any other id falls through without
        // effect.
        if (viewId == mReachedCheckBox.getId()) {
            onCheckBoxClick(view);
        }
    }

    private void handleTextChanged(String text) {
        if (mGoal != null) {
            mGoal.title = text;
            mTitleTextView.setText(text);
        }
    }

    private class InnerListener implements View.OnClickListener, TextWatcher {

        @Override
        public void onClick(View view) {
            handleOnClick(view);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            handleTextChanged(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

}
