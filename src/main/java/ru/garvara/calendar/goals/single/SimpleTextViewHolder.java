/*
 * Wraps an item view that is itself a TextView: it sets the text on bind and reports clicks to the
 * event listener as the holder's adapter position.
 */
package ru.garvara.calendar.goals.single;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class SimpleTextViewHolder extends RecyclerView.ViewHolder {

    private final SingleGoalEventListener mEventListener;
    private final TextView mTextView;

    public SimpleTextViewHolder(View itemView, SingleGoalEventListener eventListener) {
        super(itemView);

        mEventListener = eventListener;
        // The cast requires the inflated item view to be a TextView; otherwise construction throws
        // ClassCastException.
        mTextView = (TextView) itemView;
        mTextView.setOnClickListener(new InnerListener());
    }

    public void bindView(String text) {
        mTextView.setText(text);
    }

    private class InnerListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            mEventListener.onSimpleItemClick(getAdapterPosition());
        }
    }

}
