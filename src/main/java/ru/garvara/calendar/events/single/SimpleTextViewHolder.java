/*
 * Wraps a row whose root view is itself a TextView: bindView sets its text, and a tap reports the
 * row's current adapter position to the controller through onSimpleItemClick.
 */
package ru.garvara.calendar.events.single;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ru.garvara.calendar.common.single.ISingleEntityController;

public final class SimpleTextViewHolder extends RecyclerView.ViewHolder{
    private final TextView mTextView;
    private final ISingleEntityController mEventListener;

    public SimpleTextViewHolder(View itemView, ISingleEntityController eventListener){
        super(itemView);
        mEventListener = eventListener;

        // The item view is cast directly, so it must be a TextView; any other view type throws
        // ClassCastException here.
        mTextView = (TextView) itemView;
        mTextView.setOnClickListener(new InnerListener());
    }

    public void bindView(String text){
        mTextView.setText(text);
    }

    private class InnerListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            mEventListener.onSimpleItemClick(getAdapterPosition());
        }
    }
}
