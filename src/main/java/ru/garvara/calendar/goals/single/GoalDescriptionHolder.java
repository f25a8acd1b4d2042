/*
 * Shows a goal's description as read-only text or as an editable field, depending on edit mode.
 * Typed text is written straight back into the bound Goal and also copied into the read-only view,
 * so both show the same text when the mode flips.
 */
package ru.garvara.calendar.goals.single;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.lite.R;

public final class GoalDescriptionHolder extends RecyclerView.ViewHolder {

    private final TextView mDescriptionTextView;
    private final EditText mDescriptionEditText;

    private Goal mGoal;

    public GoalDescriptionHolder(View itemView) {
        super(itemView);

        mDescriptionTextView = (TextView) itemView.findViewById(R.id.goal_description_text_view);
        mDescriptionEditText = (EditText) itemView.findViewById(R.id.goal_description_edit_text);

        InnerListener listener = new InnerListener();
        mDescriptionEditText.addTextChangedListener(listener);
    }

    public void bindView(Goal goal, boolean editMode) {
        // Clearing the goal first makes the TextWatcher ignore the setText calls below. Otherwise
        // a recycled holder would write the new goal's text into the goal it showed before.
        mGoal = null; // Cancel listeners
        mDescriptionTextView.setText(goal.description);
        mDescriptionEditText.setText(goal.description);
        if (editMode) {
            mDescriptionTextView.setVisibility(View.GONE);
            mDescriptionEditText.setVisibility(View.VISIBLE);
        } else {
            mDescriptionTextView.setVisibility(View.VISIBLE);
            mDescriptionEditText.setVisibility(View.GONE);
        }
        mGoal = goal; // Restore listeners
    }

    private void handleTextChanged(String text) {
        // Null only while bindView is filling the views, which turns those programmatic edits into
        // no-ops.
        if (mGoal != null) {
            mGoal.description = text;
            mDescriptionTextView.setText(text);
        }
    }

    private class InnerListener implements TextWatcher {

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
