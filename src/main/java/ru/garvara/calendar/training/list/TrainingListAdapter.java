/*
 * RecyclerView adapter that keeps its own copy of the training list and creates TrainingHolder
 * rows, all wired to one shared event listener.
 */
package ru.garvara.calendar.training.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.entities.FullTraining;
import ru.garvara.calendar.lite.R;

public final class TrainingListAdapter extends RecyclerView.Adapter<TrainingHolder> {

    private final List<FullTraining> mTrainings;
    private final TrainingHolder.OnEventListener mOnEventListener;

    public TrainingListAdapter(TrainingHolder.OnEventListener onEventListener) {
        mTrainings = new ArrayList<>();
        mOnEventListener = onEventListener;
    }

    public void setTrainings(List<FullTraining> trainings) {
        // Clearing before copying lets a null argument empty the list; every change triggers a
        // full notifyDataSetChanged refresh rather than item-level updates.
        mTrainings.clear();

        if (trainings != null) {
            mTrainings.addAll(trainings);
        }

        notifyDataSetChanged();
    }

    public FullTraining getItem(int position) {
        // Throws for positions outside 0 to size minus 1, NO_POSITION included, so positions are
        // checked before calling this.
        return mTrainings.get(position);
    }

    @Override
    public int getItemCount() {
        return mTrainings.size();
    }

    @Override
    public TrainingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself while the parent still
        // supplies its layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.training_list_item, parent, false);

        return new TrainingHolder(itemView, mOnEventListener);
    }

    @Override
    public void onBindViewHolder(TrainingHolder holder, int position) {
        FullTraining training = mTrainings.get(position);

        holder.bindView(training);
    }
}
