/*
 * Tests the events manager on the device calendar provider. The first test moves to the account's
 * calendar, queues two events with reminders, commits them as one batch and reads back events,
 * colours and reminders, along with the single change notification. The second test denies both
 * calendar permissions and expects PermissionSecurityException from every read and from the
 * commit.
 */
package ru.garvara.calendar.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.CalendarContract;
import android.util.Pair;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.EventReminder;
import ru.garvara.calendar.entities.FullEvent;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.core.exception.PermissionSecurityException;

/**
 * The app's events manager on the device calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultEventsManagerTest {

    private IEventsManager mEventsManager;
    private DateTime mStart;

    @Before
    public void setUp() {
        Host.setUp();
        mEventsManager = ((IManagerFactory) RuntimeEnvironment.getApplication()).getEventsManager();
        mStart = new DateTime(2016, 3, 14, 10, 30, 0, 0);
    }

    /**
     * Queues an event from mStart to one day later; nothing is written before
     * commitPendingOperations. Reminders over 30 minutes use email and the rest use alert: 15
     * gives alert and 60 gives email.
     */
    private FullEvent queueEvent(long calendarId, String title, int... minutesBefore) {
        final FullEvent fullEvent = new FullEvent(new Event(calendarId, title, "Room 4", mStart, mStart.plusDays(1), 0, 0));
        for (int minutes : minutesBefore) {
            fullEvent.reminders.add(new EventReminder(0, 0, minutes, minutes > 30
                    ? CalendarContract.Reminders.METHOD_EMAIL : CalendarContract.Reminders.METHOD_ALERT));
        }
        mEventsManager.addFullEvent(fullEvent);
        return fullEvent;
    }

    @Test
    public void eventsWithRemindersAreAddedInOneBatchAndReadBack() throws Exception {
        // The calendar used before an account is set, compared below with the account's calendar.
        final Pair<Long, Integer> local = mEventsManager.getCalendarIdWithColor();
        // Signed in, events go to the account's calendar.
        mEventsManager.setAccountName(Host.ACCOUNT_NAME);
        final Pair<Long, Integer> calendar = mEventsManager.getCalendarIdWithColor();
        assertNotEquals(local.first, calendar.first);

        final List<IEventsManager> changed = new ArrayList<>();
        // Collects each change notification so the test can count how many the commit sends.
        mEventsManager.registerOnContentChangeListener(new IEventsManager.OnDbContentChangeListener() {
            @Override
            public void onDbContentChanged(IEventsManager manager) {
                changed.add(manager);
            }

            @Override
            public void onDbContentSync(IEventsManager manager) {
            }
        });
        queueEvent(calendar.first, "Dentist", 15, 60);
        // A second event in the same batch: its reminders refer back to its own insert.
        queueEvent(calendar.first, "Meeting", 5);
        mEventsManager.commitPendingOperations();
        // One notification for the whole batch, not one per event.
        assertEquals(1, changed.size());

        final List<Event> events = mEventsManager.getEvents();
        assertEquals(2, events.size());
        // Events come back in the order they were queued, and reminders in the order they were
        // added.
        final Event dentist = events.get(0);
        assertEquals("Dentist", dentist.title);
        assertEquals("Room 4", dentist.description);
        assertEquals(mStart, dentist.dateRange.dateStart);
        assertEquals(mStart.plusDays(1), dentist.dateRange.dateEnd);
        // The event takes the colour of the calendar it was added to.
        assertEquals((int) calendar.second, dentist.calendarColor);
        assertEquals(dentist, mEventsManager.getEventById(dentist.id));

        final List<EventReminder> reminders = mEventsManager.getRemindersByEventId(dentist.id);
        assertEquals(2, reminders.size());
        assertEquals(15, reminders.get(0).minutesBefore);
        assertEquals(CalendarContract.Reminders.METHOD_ALERT, reminders.get(0).method);
        assertEquals(60, reminders.get(1).minutesBefore);
        assertEquals(CalendarContract.Reminders.METHOD_EMAIL, reminders.get(1).method);
        // Meeting's one reminder is attached to Meeting, not to Dentist.
        assertEquals(1, mEventsManager.getRemindersByEventId(events.get(1).id).size());
    }

    private static void assertDenied(Callable<?> call) throws Exception {
        // Passes only when the call throws PermissionSecurityException; any other exception fails
        // the test.
        try {
            call.call();
            fail("no PermissionSecurityException");
        } catch (PermissionSecurityException expected) {
        }
    }

    @Test
    public void withoutCalendarPermissionEveryCallReportsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        assertDenied(mEventsManager::getEvents);
        assertDenied(() -> mEventsManager.getEventById(1));
        assertDenied(() -> mEventsManager.getRemindersByEventId(1));
        assertDenied(mEventsManager::getCalendarIdWithColor);
        // Queueing needs no permission; only the commit touches the provider.
        queueEvent(1, "Dentist", 15);
        assertDenied(() -> {
            mEventsManager.commitPendingOperations();
            return null;
        });
    }
}
