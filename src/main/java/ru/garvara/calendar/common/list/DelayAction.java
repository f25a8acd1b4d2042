/*
 * Contract for an option that builds its own view with newView, fills it with bindView, and acts
 * on a collection of goals when clicked.
 */
package ru.garvara.calendar.common.list;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

import ru.garvara.calendar.entities.FullGoal;

interface DelayAction {
    public void bindView(View view);

    public View newView(ViewGroup parent);

    public void onClick(Collection<FullGoal> fullGoals);
}
