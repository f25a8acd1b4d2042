/*
 * Loads one goal with its sub-goals and reminders off the main thread, and keeps the last result
 * so that a restarted loader can hand it back without a query. The constructor subscribes to the
 * goals manager and onReset unsubscribes, so a loader that is never reset stays registered.
 * Database change callbacks are posted to the main thread. There, onContentChanged either reloads
 * a started loader at once or marks the change for the next onStartLoading.
 */
package ru.garvara.calendar.goals.single;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.goals.IGoalsManager;

public final class FullGoalLoader extends AsyncTaskLoader<FullGoal> implements IGoalsManager.OnDbContentChangeListener {

    private final IGoalsManager mGoalsManager;
    private final long mGoalId;

    private final Handler mUiHandler;

    private FullGoal mCachedFullGoal;

    public FullGoalLoader(Context context, IGoalsManager manager, long goalId) {
        super(context);
        mGoalsManager = manager;
        mGoalId = goalId;

        mGoalsManager.addOnContentChangeListener(this);
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Reloads when a change arrived while the loader was stopped, or when nothing is cached
        // yet. Otherwise the cached goal is delivered with no database work.
        if (takeContentChanged() || mCachedFullGoal == null) {
            forceLoad();
        } else {
            deliverResult(mCachedFullGoal);
        }
    }

    @Override
    public FullGoal loadInBackground() {
        Goal goal = mGoalsManager.getGoalById(mGoalId);
        FullGoal fullGoal = new FullGoal(goal);
        // Sub-goals and reminders are looked up through the goal object, so both queries depend on
        // getGoalById running first.
        List<SubGoal> subGoals = mGoalsManager.getSubGoalsForGoal(goal);
        List<Reminder> reminders = mGoalsManager.getRemindersByGoal(goal);
        fullGoal.subGoals.addAll(subGoals);
        fullGoal.reminders.addAll(reminders);
        return fullGoal;
    }

    @Override
    public void deliverResult(FullGoal data) {
        // Cached here so that every delivered result, including a redelivered cache, becomes what
        // onStartLoading returns next time.
        mCachedFullGoal = data;
        super.deliverResult(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        mGoalsManager.removeOnContentChangeListener(this);
    }

    @Override
    public void onDbContentChanged(IGoalsManager sender) {
        notifyContentChangedOnMainThread();
    }

    @Override
    public void onDbContentSync(IGoalsManager sender) {
        // Not needed
    }

    private void notifyContentChangedOnMainThread() {
        // Loader.onContentChanged must be called on the main thread, so the callback hops there
        // through a handler bound to the main looper.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                onContentChanged();
            }
        });
    }

}
