/*
 * Shows an event's description either as read-only text or as an edit field, and writes every edit
 * straight into the bound Event's description field. The text watcher is added once in the
 * constructor and routes through handleTextChanged. That method acts only while an event is
 * attached by bindView.
 */
package ru.garvara.calendar.events.single;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.lite.R;

public final class EventDescriptionHolder extends RecyclerView.ViewHolder {

    private final TextView mDescriptionTextView;
    private final EditText mDescriptionEditText;

    private Event mEvent;

    public EventDescriptionHolder(View itemView) {
        super(itemView);

        mDescriptionTextView = (TextView) itemView.findViewById(R.id.goal_description_text_view);
        mDescriptionEditText = (EditText) itemView.findViewById(R.id.goal_description_edit_text);

        EventDescriptionHolder.InnerListener innerListener = new EventDescriptionHolder.InnerListener();
        mDescriptionEditText.addTextChangedListener(innerListener);
    }

    public void bindView(Event event, boolean editMode) {
        // The event is detached first because the setText calls below fire the text watcher.
        // Without this, the new text would be written into the previously bound event, which this
        // recycled holder may still point to.
        mEvent = null;

        mDescriptionTextView.setText(event.description);
        mDescriptionEditText.setText(event.description);

        if ( editMode ) {
            mDescriptionTextView.setVisibility(View.GONE);
            mDescriptionEditText.setVisibility(View.VISIBLE);
        } else {
            mDescriptionTextView.setVisibility(View.VISIBLE);
            mDescriptionEditText.setVisibility(View.GONE);
        }

        mEvent = event;
    }

    private void handleTextChanged(String newText) {
        if ( mEvent != null ) {
            mEvent.description = newText;
            // Keeps the read-only view in step, so leaving edit mode shows the edited text.
            mDescriptionTextView.setText( newText );
        }
    }

    private class InnerListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            handleTextChanged( charSequence.toString() );
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
