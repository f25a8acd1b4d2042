/*
 * Shows one row holding a filled color circle and a button, and passes each button click to the
 * shared controller as a plain item click at this row's adapter position. The adapter fills the
 * row through bindView. The click listener is set once in the constructor, so a recycled holder
 * keeps it.
 */
package ru.garvara.calendar.events.single;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import ru.garvara.calendar.common.single.ISingleEntityController;
import ru.garvara.calendar.lite.R;

public final class ChangeColorHolder extends RecyclerView.ViewHolder {

    private final ImageView mCircleImageView;
    private final Button mButton;
    private final ISingleEntityController mEventListener;

    public ChangeColorHolder(View itemView, ISingleEntityController eventListener) {
        super(itemView);

        mEventListener = eventListener;

        mCircleImageView = (ImageView) itemView.findViewById(R.id.event_color_circle_view);
        mButton = (Button) itemView.findViewById(R.id.event_change_color_button);
        mButton.setOnClickListener(new InnerListener());
    }

    /**
     * Each bind builds a new oval GradientDrawable filled with the given color, so the circle
     * always shows the latest value. The text becomes the button label.
     */
    public void bindView(int color, String text) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(color);
        mCircleImageView.setImageDrawable(gradientDrawable);

        mButton.setText(text);
    }

    private class InnerListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mEventListener.onSimpleItemClick(getAdapterPosition());
        }
    }
}
