/*
 * Loads goals, sub-goals and events into one CalendarContent on a background thread and keeps the
 * last result, so a restart can hand it back without reloading. The goal and event managers call
 * the loader back when their data changes. Those callbacks are moved onto the main thread and mark
 * the content changed, which makes the loader reload at once if started, or on its next start. The
 * listeners are added in the constructor and removed in onReset, so a reset loader stops watching
 * the data.
 */
package ru.garvara.calendar.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.entities.CalendarContent;
import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.core.exception.PermissionSecurityException;

//Загрузчик данных для календаря. Слушает БД и при изменениях перезагружает данные
public final class CalendarContentLoader extends AsyncTaskLoader<CalendarContent> implements IGoalsManager.OnDbContentChangeListener, IEventsManager.OnDbContentChangeListener {
    private final IGoalsManager mGoalsManager;
    private final IEventsManager mEventsManager;
    private final IProductManager mProductManager;
    private final Handler mUiHandler;
    /**
     * Last delivered result; null means the next start must load rather than redeliver.
     */
    private CalendarContent mCachedCalendarContent;

    public CalendarContentLoader(Context context, IGoalsManager goalsManager, IEventsManager eventsManager, IProductManager productManager) {
        super(context);

        mGoalsManager = goalsManager;
        mGoalsManager.addOnContentChangeListener(this);
        mEventsManager = eventsManager;
        mEventsManager.registerOnContentChangeListener(this);
        mProductManager = productManager;

        mUiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Reloads when a change arrived while stopped or nothing has been delivered yet
        // (takeContentChanged also clears that flag); otherwise it hands back the cached result at
        // once.
        if (takeContentChanged() || mCachedCalendarContent == null) {
            forceLoad();
        } else {
            deliverResult(mCachedCalendarContent);
        }
    }

    @Override
    public CalendarContent loadInBackground() {
        mProductManager.prepareIfNeeded();

        CalendarContent result = new CalendarContent();

        List<Goal> goals = mGoalsManager.getGoals();
        List<SubGoal> subGoals = mGoalsManager.getSubGoals();

        // Goals are added from the end of the list backwards, so CalendarContent receives them in
        // the reverse of the manager's order; sub-goals below keep their order.
        for (int i = goals.size() - 1; i >= 0; i--) {
            Goal goal = goals.get(i);
            result.addGoal(goal);
        }

        for (SubGoal subGoal : subGoals) {
            result.addSubGoal(subGoal);
        }

        // If reading events throws PermissionSecurityException, the result is still returned with
        // goals and sub-goals but no events.
        try {
            List<Event> events = mEventsManager.getEvents();
            result.addEvents(events);
        } catch (PermissionSecurityException ignored) {
        }

        return result;
    }

    @Override
    public void deliverResult(CalendarContent data) {
        mCachedCalendarContent = data;
        super.deliverResult(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        mGoalsManager.removeOnContentChangeListener(this);
        mEventsManager.unregisterOnContentChangeListener(this);
    }

    @Override
    public void onDbContentChanged(IGoalsManager sender) {
        notifyContentChangedOnMainThread();
    }

    @Override
    public void onDbContentSync(IEventsManager sender) {
    }

    @Override
    public void onDbContentSync(IGoalsManager sender) {
        // Drops the cache without flagging a change, so the next onStartLoading loads afresh
        // instead of redelivering the old result.
        mCachedCalendarContent = null;
    }

    @Override
    public void onDbContentChanged(IEventsManager sender) {
        notifyContentChangedOnMainThread();
    }

    /**
     * Loader.onContentChanged is meant for the main thread, so the call is posted to the main
     * looper whatever thread the manager reports on; it reloads at once if started, else sets the
     * flag read in onStartLoading.
     */
    private void notifyContentChangedOnMainThread() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                onContentChanged();
            }
        });
    }
}
