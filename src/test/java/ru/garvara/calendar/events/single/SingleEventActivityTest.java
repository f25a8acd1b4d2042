/*
 * Drives SingleEventActivity under Robolectric against the application's events manager. Each test
 * stores an event with two reminders through storeEvent and opens it by id as the day list would.
 * It then works the screen through EntityScreen helpers, which address views by row position and
 * view id, and reads back what the manager holds. Row positions differ between view mode and edit
 * mode, as the inline comments list. Checks of stored values after a save or delete go through
 * Host.idleUntil, with the expected values as the condition.
 */
package ru.garvara.calendar.events.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.garvara.calendar.common.single.EntityScreen.answer;
import static ru.garvara.calendar.common.single.EntityScreen.appBarColor;
import static ru.garvara.calendar.common.single.EntityScreen.at;
import static ru.garvara.calendar.common.single.EntityScreen.click;
import static ru.garvara.calendar.common.single.EntityScreen.dialog;
import static ru.garvara.calendar.common.single.EntityScreen.dialogTitle;
import static ru.garvara.calendar.common.single.EntityScreen.done;
import static ru.garvara.calendar.common.single.EntityScreen.edit;
import static ru.garvara.calendar.common.single.EntityScreen.inDialog;
import static ru.garvara.calendar.common.single.EntityScreen.pickDate;
import static ru.garvara.calendar.common.single.EntityScreen.pickTime;
import static ru.garvara.calendar.common.single.EntityScreen.row;
import static ru.garvara.calendar.common.single.EntityScreen.setReminder;
import static ru.garvara.calendar.common.single.EntityScreen.storedReminders;
import static ru.garvara.calendar.common.single.EntityScreen.text;
import static ru.garvara.calendar.common.single.EntityScreen.type;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.CalendarContract.Reminders;
import android.util.Pair;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.EventReminder;
import ru.garvara.calendar.entities.FullEvent;
import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SingleEventActivityTest {

    /**
     * The application doubles as IManagerFactory; this manager both stores the test events and
     * reads them back for the checks.
     */
    private IEventsManager mEvents;
    /**
     * The day each stored event falls on; hours are set on it with at, and the subtitle check
     * reads its day of month.
     */
    private DateTime mTomorrow;

    @Before
    public void setUp() {
        Host.setUp();
        mEvents = ((IManagerFactory) RuntimeEnvironment.getApplication()).getEventsManager();
        mTomorrow = AppUtils.getCurrentDateTime().plusDays(1);
    }

    /** Tomorrow 19:00-21:00, reminded 30 minutes before and by email an hour before. */
    private long storeEvent(String title) throws Exception {
        // The first element is the calendar id given to the Event, the second is the colour passed
        // with it.
        final Pair<Long, Integer> calendar = mEvents.getCalendarIdWithColor();
        final FullEvent fullEvent = new FullEvent(new Event(calendar.first, title, "Row 7",
                at(mTomorrow, 19, 0), at(mTomorrow, 21, 0), calendar.second, 0));
        fullEvent.reminders.add(new EventReminder(0, 0, 30, Reminders.METHOD_ALERT));
        fullEvent.reminders.add(new EventReminder(0, 0, 60, Reminders.METHOD_EMAIL));
        mEvents.addFullEvent(fullEvent);
        // The added event is committed through commitPendingOperations run in Host.inBackground;
        // the lambda returns null because only its effect matters.
        Host.inBackground(() -> { mEvents.commitPendingOperations(); return null; });
        // The new id is found by title among all events, so titles must differ within a test; a
        // missing title fails with the title as message.
        for (Event event : mEvents.getEvents()) {
            if (title.equals(event.title)) return event.id;
        }
        throw new AssertionError(title);
    }

    /**
     * Wraps getEventById's checked exception in an AssertionError so it can be called inside
     * idleUntil lambdas; the delete test relies on it returning null for a removed event.
     */
    private Event stored(long id) {
        try {
            return mEvents.getEventById(id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** As the day list opens an event (CalendarActivity.onEventClick). */
    private static SingleEventActivity open(long eventId) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleEventActivity.class)
                .putExtra(SingleEventActivity.EXTRA_EVENT_ID, eventId);
        final SingleEventActivity activity = Robolectric.buildActivity(SingleEventActivity.class, intent).setup().get();
        // The fragment container becoming visible is the sign that the event has been loaded into
        // the screen.
        Host.idleUntil(() -> activity.findViewById(R.id.fragment_container).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void showsTitleDatesColourDescriptionAndReminders() throws Exception {
        final long id = storeEvent("Concert");
        final SingleEventActivity activity = open(id);
        final View screen = activity.getWindow().getDecorView();

        assertEquals("Concert", text(screen, 0, R.id.title_text_view));
        final String subtitle = activity.getSupportActionBar().getSubtitle().toString();
        // The same two-digit day appears on both sides of the dash because the event starts and
        // ends on the same day; for the 5th the subtitle must read "05", a month word, a dash,
        // then "05" and a month word again.
        assertTrue(subtitle, subtitle.matches(String.format("%1$02d \\w+ \u2014 %1$02d \\w+", mTomorrow.getDay())));
        // The app bar takes the colour stored as calendarColor for this event.
        assertEquals(stored(id).calendarColor, appBarColor(activity));
        // In view mode, rows 2 and 3 hold the reminders in the order they were added; METHOD_ALERT
        // reads as "Notification" and METHOD_EMAIL as "Email".
        assertEquals("30 min before, Notification", text(screen, 2, R.id.reminder_text_view));
        assertEquals("60 min before, Email", text(screen, 3, R.id.reminder_text_view));
        assertEquals("Row 7", text(screen, 5, R.id.goal_description_text_view));
    }

    @Test
    public void editsAreSavedByDone() throws Exception {
        final long id = storeEvent("Concert");
        final SingleEventActivity activity = open(id);
        final View screen = edit(activity);

        // Edit mode: event 0, date range 2, colour 4, reminders 6-7, add reminder 8, description 10.
        type(screen, 0, R.id.title_edit_text, "Concert hall");
        // Start and end both move to the day after mTomorrow, so the new range 18:00 to 22:30
        // keeps start before end.
        final DateTime later = mTomorrow.plusDays(1);
        // Each date row opens a date picker, then a time picker, which done() confirms.
        click(screen, 2, R.id.start_date_layout);
        pickDate(later);
        pickTime(18, 0);
        done();
        click(screen, 2, R.id.end_date_layout);
        pickDate(later);
        pickTime(22, 30);
        done();
        click(screen, 4, R.id.event_change_color_button);
        final GridView palette = inDialog(GridView.class);
        // Palette item 2 is the colour expected below; the app bar shows it at once, and the
        // palette dialog closes on the pick.
        palette.performItemClick(palette.getChildAt(2), 2, palette.getItemIdAtPosition(2));
        assertEquals(Color.parseColor("#A776CC"), appBarColor(activity));
        assertNull(dialog());
        // Row 6, the first reminder, is opened and set to 15 minutes with method choice 1, which
        // the expected list stores as METHOD_ALARM.
        click(screen, 6, 0);
        setReminder("15", 1);
        // Deleting the second reminder moves the add-reminder row up from 8 to 7. Clicking row 7
        // then adds a new reminder: 10 minutes with choice 4, expected back as METHOD_SMS.
        click(screen, 7, R.id.reminder_delete_button);
        click(screen, 7, 0);
        setReminder("10", 4);
        type(screen, 10, R.id.goal_description_edit_text, "Row 5");
        activity.findViewById(R.id.menu_done_button).performClick();

        // Stored reminders are listed as minutes/method in row order.
        final String reminders = "[15/" + Reminders.METHOD_ALARM + ", 10/" + Reminders.METHOD_SMS + "]";
        // The title and the reminders are both part of the wait, so the reads below see the
        // finished save.
        Host.idleUntil(() -> "Concert hall".equals(stored(id).title) && reminders.equals(storedReminders(mEvents, id)));
        final Event event = stored(id);
        assertEquals("Row 5", event.description);
        assertEquals(at(later, 18, 0), event.dateRange.dateStart);
        assertEquals(at(later, 22, 30), event.dateRange.dateEnd);
        assertEquals(Color.parseColor("#A776CC"), event.getColor());
    }

    @Test
    public void cancelRestoresAndBackAsksToSave() throws Exception {
        final long id = storeEvent("Concert");
        final SingleEventActivity activity = open(id);
        // The colour before editing, to check that cancel restores it.
        final int colour = appBarColor(activity);
        View screen = edit(activity);
        type(screen, 0, R.id.title_edit_text, "Opera");
        click(screen, 4, R.id.event_change_color_button);
        // Picks palette item 0 with no item view, so the colour differs from the stored one before
        // cancel.
        inDialog(GridView.class).performItemClick(null, 0, 0);
        // Cancel drops both the title edit and the colour pick: the same screen shows the old
        // title again, and the app bar shows the old colour.
        activity.findViewById(R.id.menu_edit_entity_button_cancel).performClick();
        assertEquals("Concert", text(screen, 0, R.id.title_text_view));
        assertEquals(colour, appBarColor(activity));

        type(edit(activity), 0, R.id.title_edit_text, "Opera");
        // Back with an unsaved edit asks to save first; the negative answer finishes the activity
        // and leaves the stored title as it was.
        activity.onBackPressed();
        assertEquals("Save changes?", dialogTitle());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals("Concert", stored(id).title);
    }

    @Test
    public void deleteRemovesTheEventAndItsReminders() throws Exception {
        final long id = storeEvent("Concert");
        // A second event, to show that delete removes only the opened one.
        final long otherId = storeEvent("Cinema");
        final SingleEventActivity activity = open(id);
        edit(activity);
        // The delete button is on the edit-mode menu, hence the edit call before it.
        activity.findViewById(R.id.menu_edit_entity_button_delete).performClick();

        assertTrue(activity.isFinishing());
        // Waits until the manager returns null for the deleted id.
        Host.idleUntil(() -> stored(id) == null);
        assertEquals("[]", storedReminders(mEvents, id));
        assertEquals("Cinema", stored(otherId).title);
    }

    @Test
    public void checksAnswerWithTheirMessages() throws Exception {
        final long id = storeEvent("Concert");
        final SingleEventActivity activity = open(id);
        final View screen = edit(activity);
        final View doneButton = activity.findViewById(R.id.menu_done_button);

        // A title of a single space is rejected as empty, and the toast carries the title error
        // message.
        type(screen, 0, R.id.title_edit_text, " ");
        doneButton.performClick();
        assertEquals(activity.getString(R.string.event_title_error_empty), ShadowToast.getTextOfLatestToast());

        // The title is restored so the next press of Done gets past the title check to the date
        // range.
        type(screen, 0, R.id.title_edit_text, "Concert");
        click(screen, 2, R.id.end_date_layout);
        // Only the end time changes, to 18:59 on the same day, one minute before the 19:00 start,
        // so the range check fails.
        pickTime(18, 59);
        done();
        doneButton.performClick();
        assertEquals(activity.getString(R.string.event_date_range_error), ShadowToast.getTextOfLatestToast());

        click(screen, 8, 0);
        // Empty minutes are rejected with a toast, and no reminder is added.
        setReminder("", 0);
        assertEquals(activity.getString(R.string.reminder_minutes_text_error), ShadowToast.getTextOfLatestToast());
        // No reminder was added: the add row is still the one after the two reminders.
        assertEquals("Add reminder", ((TextView) row(screen, 8)).getText().toString());
        // Still editing, nothing stored.
        assertEquals(View.VISIBLE, doneButton.getVisibility());
        // The stored end is still 21:00, so the rejected range was not saved.
        assertEquals(at(mTomorrow, 21, 0), stored(id).dateRange.dateEnd);
    }
}
