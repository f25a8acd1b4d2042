/*
 * Holds the view of the stub row that FullGoalAdapter always appends last; it binds no data.
 */
package ru.garvara.calendar.goals.single;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class BottomStubViewHolder extends RecyclerView.ViewHolder {
    public BottomStubViewHolder(View itemView) {
        super(itemView);
    }
}
