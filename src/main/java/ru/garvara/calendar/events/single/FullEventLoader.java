/*
 * Loads one event with its reminders off the main thread and keeps the last result for redelivery.
 * It listens to the events manager from construction until reset. A database change marks the
 * content as changed on the main thread, so the loader reloads while started or at its next start.
 * An unknown id yields a new event on the manager's default calendar instead of null.
 */
package ru.garvara.calendar.events.single;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Pair;

import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.FullEvent;
import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.core.exception.PermissionSecurityException;

public final class FullEventLoader extends AsyncTaskLoader<FullEvent>
        implements IEventsManager.OnDbContentChangeListener {

    private final IEventsManager mEventsManager;
    private final long mEventId;
    private final Handler mUiHandler;

    private FullEvent mCachedFullEvent;

    public FullEventLoader(Context context, IEventsManager eventsManager, long eventId) {
        super(context);

        mEventsManager = eventsManager;
        mEventId = eventId;
        // Registered here and removed only in onReset, so changes are still noted while the loader
        // is stopped.
        mEventsManager.registerOnContentChangeListener(this);

        mUiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // The cache is reused only if no change has arrived since the last load;
        // takeContentChanged also clears that flag. A null cache, such as one left by a failed
        // load, forces a new load.
        if ( !takeContentChanged() && mCachedFullEvent != null ) {
            deliverResult(mCachedFullEvent);
        } else {
            forceLoad();
        }
    }

    @Override
    public FullEvent loadInBackground() {
        FullEvent fullEvent = null;
        try {
            Event event = mEventsManager.getEventById(mEventId);
            if ( event == null ) {
                event = new Event();
                // The manager supplies the calendar id and the color that a new event takes.
                Pair<Long,Integer> calendarIdColorPair = mEventsManager.getCalendarIdWithColor();
                event.calendarId = calendarIdColorPair.first;
                event.calendarColor = calendarIdColorPair.second;
            }

            fullEvent = new FullEvent(event);
            // Reminders are still queried by the requested id, even for a new event.
            fullEvent.reminders.addAll(mEventsManager.getRemindersByEventId( mEventId ));
        } catch (PermissionSecurityException e) {
            //Loading is interrupted, null is delivered
        }
        return fullEvent;
    }

    @Override
    public void deliverResult(FullEvent data) {
        // Null is cached too, so the next start loads again.
        mCachedFullEvent = data;
        super.deliverResult( data );
    }

    @Override
    protected void onReset() {
        super.onReset();

        mEventsManager.unregisterOnContentChangeListener( this );
    }

    @Override
    public void onDbContentSync(IEventsManager sender) {
    }

    @Override
    public void onDbContentChanged(IEventsManager sender) {
        notifyContentChangedOnMainThread();
    }

    private void notifyContentChangedOnMainThread() {
        // The call is posted to the main looper rather than made directly, because
        // Loader.onContentChanged must be called on the main thread.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                onContentChanged();
            }
        });
    }
}
