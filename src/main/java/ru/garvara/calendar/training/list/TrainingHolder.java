/*
 * Row view holder for one training: it caches the row's views once, fills them from a FullTraining
 * on bind, and forwards clicks to an OnEventListener with the current adapter position. The whole
 * row and its start button share one InnerListener, and handleOnClick tells them apart by
 * comparing the clicked view. The listener receives positions, not items, so it must resolve them
 * against the adapter's current data.
 */
package ru.garvara.calendar.training.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ru.garvara.calendar.entities.FullTraining;
import ru.garvara.calendar.entities.Training;
import ru.garvara.calendar.lite.R;

public final class TrainingHolder extends RecyclerView.ViewHolder {

    private final ImageView mPreviewImageView;
    private final TextView mTitleTextView;
    private final TextView mDaysCountTextView;
    private final TextView mGoalsCountTextView;
    private final Button mStartButton;

    private final OnEventListener mOnEventListener;

    public TrainingHolder(View itemView, OnEventListener onEventListener) {
        super(itemView);

        mOnEventListener = onEventListener;

        mPreviewImageView = (ImageView) itemView.findViewById(R.id.training_preview_image_view);
        mTitleTextView = (TextView) itemView.findViewById(R.id.training_title_text_view);
        mDaysCountTextView = (TextView) itemView.findViewById(R.id.days_count_text_view);
        mGoalsCountTextView = (TextView) itemView.findViewById(R.id.goals_count_text_view);
        mStartButton = (Button) itemView.findViewById(R.id.start_button);

        // One listener serves both views; a click on the button is reported only as a buy click,
        // because the button consumes it and the row's listener does not fire.
        TrainingHolder.InnerListener listener = new TrainingHolder.InnerListener();

        itemView.setOnClickListener(listener);
        mStartButton.setOnClickListener(listener);
    }

    public void bindView(FullTraining fullTraining) {
        Training training = fullTraining.training;

        mTitleTextView.setText(training.title);
        mPreviewImageView.setImageResource(training.previewImageId);

        int daysCount = training.sizeInDays();
        int goalsCount = training.sizeInFullGoals();

        // The plural form supplies only the word, so the count is prepended by hand; for 5 days
        // the text becomes "5 " followed by the plural chosen for 5.
        String strDaysCount = itemView.getResources().getQuantityString(R.plurals.days, daysCount);
        strDaysCount = daysCount + " " + strDaysCount;

        mDaysCountTextView.setText(strDaysCount);

        // Here the plural string is itself formatted, with the count passed as its argument.
        String strGoalsCount = itemView.getResources()
                .getQuantityString(R.plurals.goals_count_unformatted, goalsCount, goalsCount);

        mGoalsCountTextView.setText(strGoalsCount);
        // Bought trainings hide the start button, so buy clicks come only from rows last bound as
        // unbought.
        mStartButton.setVisibility(fullTraining.bought ? View.GONE : View.VISIBLE);
    }

    private void handleOnClick(View view) {
        if (view == itemView) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is detached
            // or data was just replaced. The listener receives it unchanged and skips it.
            mOnEventListener.onTrainingClick(this, getAdapterPosition());
        } else if (view == mStartButton) {
            mOnEventListener.onTrainingBuyClick(this, getAdapterPosition());
        }
    }

    public interface OnEventListener {

        void onTrainingClick(TrainingHolder sender, int adapterPosition);

        void onTrainingBuyClick(TrainingHolder sender, int adapterPosition);

    }

    private class InnerListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TrainingHolder.this.handleOnClick(v);
        }
    }
}
