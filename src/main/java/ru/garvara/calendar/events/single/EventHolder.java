/*
 * Shows an event's title row: a circle and two state lines drawn in the event's color, and a title
 * shown either as text or as an edit field. Typing in the field writes the title straight into the
 * bound Event through the text watcher. The mEvent guard lets only edits made after bindView reach
 * the model. The reached checkbox is hidden on every event row, and the edit field always carries
 * the event hint.
 */
package ru.garvara.calendar.events.single;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.lite.R;

public class EventHolder extends RecyclerView.ViewHolder {

    private final View mCircleView;
    private final TextView mTitleTextView;
    private final EditText mTitleEditText;
    private final CheckBox mReachedCheckBox;
    private final View[] mStateLines;

    //for text editing
    private Event mEvent;

    public EventHolder(View itemView) {
        super(itemView);

        mCircleView = itemView.findViewById(R.id.circle_view);
        mTitleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
        mTitleEditText = (EditText) itemView.findViewById(R.id.title_edit_text);
        mReachedCheckBox = (CheckBox) itemView.findViewById(R.id.goal_reached_checkbox);
        mStateLines = new View[]{
                itemView.findViewById(R.id.state_top_line),
                itemView.findViewById(R.id.state_circle_line),
        };

        InnerListener innerListener = new InnerListener();
        mTitleEditText.addTextChangedListener(innerListener);

        mTitleEditText.setHint(R.string.event);
        mReachedCheckBox.setVisibility(View.GONE);
    }

    public void bindView(Event event, boolean editMode) {
        // Cleared before setText so the watcher, which fires on that call, does not copy the new
        // title into the event bound earlier.
        mEvent = null;
        mTitleTextView.setText(event.title);
        mTitleEditText.setText(event.title);

        int color = event.getColor();
        for (View line : mStateLines) {
            line.setBackgroundColor(color);
        }

        GradientDrawable circleDrawable = new GradientDrawable();
        circleDrawable.setShape(GradientDrawable.OVAL);
        circleDrawable.setColor(color);
        mCircleView.setBackgroundDrawable(circleDrawable);

        if (editMode) {
            // INVISIBLE rather than GONE keeps the hidden view's space in the layout, unlike the
            // description holder.
            mTitleTextView.setVisibility(View.INVISIBLE);
            mTitleEditText.setVisibility(View.VISIBLE);
        } else {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleEditText.setVisibility(View.INVISIBLE);
        }

        mEvent = event;
    }

    private void handleTextChanged(String newText) {
        if (mEvent != null) {
            mEvent.title = newText;
            // Mirrors the edit into the read-only title so it is current when edit mode ends.
            mTitleTextView.setText(newText);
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
