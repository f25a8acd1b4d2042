/*
 * Binds one sub-goal row: a title shown as text or as an editable field, a reached checkbox in
 * view mode, and a delete button in edit mode. Title edits write straight into the bound SubGoal
 * and are copied into the text view. Checkbox and delete clicks report the row's adapter position
 * to the event listener. The sub-goal reference is cleared during bindView so that the holder's
 * own setText calls are not treated as typing.
 */
package ru.garvara.calendar.goals.single;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.lite.R;

public final class SubGoalHolder extends RecyclerView.ViewHolder {

    private final SingleGoalEventListener mEventListener;

    private final EditText mTitleEditText;
    private final TextView mTitleTextView;
    private final CheckBox mReachedCheckBox;
    private final ImageButton mDeleteButton;

    private SubGoal mSubGoal;

    public SubGoalHolder(View itemView, SingleGoalEventListener eventListener) {
        super(itemView);
        mEventListener = eventListener;
        mReachedCheckBox = (CheckBox) itemView.findViewById(R.id.subgoal_reached_checkbox);
        mTitleTextView = (TextView) itemView.findViewById(R.id.subgoal_title_text_view);
        mTitleEditText = (EditText) itemView.findViewById(R.id.subgoal_title_edit_text);
        mDeleteButton = (ImageButton) itemView.findViewById(R.id.subgoal_delete_button);

        InnerListener listener = new InnerListener();

        mReachedCheckBox.setOnClickListener(listener);
        mTitleEditText.addTextChangedListener(listener);
        mDeleteButton.setOnClickListener(listener);
    }

    public void bindView(SubGoal subGoal, boolean editMode) {
        // Without this, setting the edit field's text would fire the TextWatcher and, in a
        // recycled holder, rename the sub-goal it showed before.
        mSubGoal = null; // Cancel listeners
        mTitleTextView.setText(subGoal.title);
        mTitleEditText.setText(subGoal.title);
        mReachedCheckBox.setChecked(subGoal.reached);
        if (editMode) {
            mTitleTextView.setVisibility(View.INVISIBLE);
            // In edit mode the checkbox is removed and the delete button shown, so the reached
            // status can be toggled only outside edit mode.
            mReachedCheckBox.setVisibility(View.GONE);
            mTitleEditText.setVisibility(View.VISIBLE);
            mDeleteButton.setVisibility(View.VISIBLE);
        } else {
            mTitleTextView.setVisibility(View.VISIBLE);
            mReachedCheckBox.setVisibility(View.VISIBLE);
            mTitleEditText.setVisibility(View.INVISIBLE);
            mDeleteButton.setVisibility(View.GONE);
        }
        mSubGoal = subGoal; // Restore listeners
    }

    private void handleOnClick(View view) {
        int viewId = view.getId();
        // Both click targets share one listener, so they are told apart by id; a view with any
        // other id is ignored.
        if (viewId == mReachedCheckBox.getId()) {
            onReachedCheckBoxClick(view);
        } else if (viewId == mDeleteButton.getId()) {
            onDeleteButtonClick();
        }
    }

    private void onReachedCheckBoxClick(View view) {
        CheckBox checkBox = (CheckBox) view;
        boolean reached = checkBox.isChecked();
        mReachedCheckBox.setChecked(reached);
        // The position may be RecyclerView.NO_POSITION during layout changes, and it is forwarded
        // unchecked.
        mEventListener.onSubGoalReachedStatusChanged(getAdapterPosition(), reached);
    }

    private void onDeleteButtonClick() {
        mEventListener.onDeleteSubGoal(getAdapterPosition());
    }

    private void handleTextChanged(String text) {
        // Null only inside bindView, which makes the programmatic text changes there no-ops.
        if (mSubGoal != null) {
            mSubGoal.title = text;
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
