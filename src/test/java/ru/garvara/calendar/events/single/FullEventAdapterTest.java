/*
 * Checks that FullEventAdapter.updateReminder refreshes the row of the reminder object it is
 * given, and that a clone with the same values, which the adapter does not find among its rows, is
 * reported as position -1 rather than touching row 0.
 */
package ru.garvara.calendar.events.single;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.EventReminder;
import ru.garvara.calendar.entities.FullEvent;

@RunWith(RobolectricTestRunner.class)
public class FullEventAdapterTest {

    /** Rows are found by the reminder they show; one not shown must not touch row 0, the event. */
    @Test
    public void aReminderNotShownLeavesTheEventRowAlone() {
        final DateTime start = new DateTime(2026, 3, 5, 19, 0, 0, 0);
        final FullEvent fullEvent = new FullEvent(new Event(7, 1, "Concert", null, start, start, 0, 0));
        fullEvent.reminders.add(new EventReminder(3, 7, 30, 1));
        final FullEventAdapter adapter = new FullEventAdapter(null);
        // Event 0, header 1, reminder 2, bottom stub 3.
        adapter.setFullEvent(RuntimeEnvironment.getApplication(), fullEvent, false);
        final List<Integer> changed = new ArrayList<>();
        // The observer records the positionStart of each range-changed notice, so the list shows
        // which row each update touched, in call order.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed.add(positionStart);
            }
        });
        // The clone is taken before any update: it is a separate object with the same values that
        // the adapter was never given.
        final EventReminder copy = fullEvent.reminders.get(0).clone();

        adapter.updateReminder(fullEvent.reminders.get(0));
        adapter.updateReminder(copy);
        // The first update refreshed row 2, the reminder's row. The clone gave -1, a position no
        // row has, so the event row at 0 got no change notice.
        assertEquals("[2, -1]", changed.toString());
    }
}
