/*
 * Holds the icon, title and description views of one card, looked up once in the constructor, and
 * fills them from an AdData in bindView.
 */
package ru.garvara.calendar.goals.reminder.immortal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.garvara.calendar.lite.R;

public class AdViewHolder extends RecyclerView.ViewHolder {

    private final ImageView mIconView;
    private final TextView mTitleTextView;
    private final TextView mDescriptionTextView;

    public AdViewHolder(View itemView) {
        super(itemView);
        mIconView = (ImageView) itemView.findViewById(R.id.icon_view);
        mTitleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
        mDescriptionTextView = (TextView) itemView.findViewById(R.id.description_text_view);
    }

    public void bindView(AdData data) {
        // Both branches set visibility because a recycled holder keeps the previous card's state.
        // INVISIBLE rather than GONE keeps the icon's space reserved, so the card with icon id 0
        // shows an empty slot.
        if (data.iconResId > 0) {
            mIconView.setImageResource(data.iconResId);
            mIconView.setVisibility(View.VISIBLE);
        } else {
            mIconView.setVisibility(View.INVISIBLE);
        }

        mTitleTextView.setText(data.titleResId);
        mDescriptionTextView.setText(data.descriptionResId);
    }
}
