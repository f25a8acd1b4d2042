/*
 * Base for app screens that prepares shared state on creation. It takes the manager factory from
 * the application, stops goal reminder sounds, and resets day-stat reminders and widget updates.
 * It then resolves which date the screen shows and why it was opened. The date comes from the
 * intent and falls back to today, saved state overrides both fields on recreation, and
 * onSaveInstanceState writes them under the same keys. The home button finishes the activity.
 */
package ru.garvara.core;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import hirondelle.date4j.DateTime;

import ru.garvara.calendar.appwidget.IAppWidgetReloadManager;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.daystat.IDayStatReminderManager;
import ru.garvara.calendar.goals.reminder.IGoalReminderManager;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.calendar.utils.IUtilsManager;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Дата, к которой относится текущая активность.
     * Предназначена для передачи из одной активити в другую.
     */
    public static final String EXTRA_SELECTED_DATE = "ru.garvara.calendar.intent.extra.SELECTED_DATE";

    /**
     * Причина создания активности.
     * Может быть фоновым обновлением виджета, натажием на уведомление и т.д.
     */
    public static final String EXTRA_CREATION_CAUSE = "ru.garvara.calendar.intent.extra.CREATION_CAUSE";

    private static final String KEY_SELECTED_DATE = "ru.garvara.calendar.state.SELECTED_DATE";
    private static final String KEY_CREATION_CAUSE = "ru.garvara.calendar.state.CREATION_CAUSE";

    /**
     * Дата, к которой репрезентирует активность.
     */
    protected DateTime mSelectedDate;

    /**
     * Причина создания активности.
     * Может быть null - при обычном запуске и т.д.
     */
    protected CreationCause mCreationCause;

    protected IManagerFactory mManagerFactory;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must implement IManagerFactory, or this cast throws
        // ClassCastException before any manager is used.
        mManagerFactory = (IManagerFactory) getApplication();

        IGoalReminderManager goalReminderManager = mManagerFactory.getGoalReminderManager();
        goalReminderManager.stopSounds();

        IDayStatReminderManager dayStatReminderManager = mManagerFactory.getDayStatReminderManager();
        dayStatReminderManager.resetDayStatReminders();

        IAppWidgetReloadManager appWidgetReloadManager = mManagerFactory.getAppWidgetReloadManager();
        appWidgetReloadManager.resetAppWidgetUpdate();

        mSelectedDate = (DateTime) getIntent().getSerializableExtra(EXTRA_SELECTED_DATE);
        // With no date extra, the screen uses the current date from the utils manager, so
        // mSelectedDate is not null once onCreate returns.
        if (mSelectedDate == null) {
            IUtilsManager utilsManager = mManagerFactory.getUtilsManager();
            mSelectedDate = utilsManager.getCurrentDate();
        }

        // Stays null when the intent carries no cause, as in a normal launch.
        mCreationCause = (CreationCause) getIntent().getSerializableExtra(EXTRA_CREATION_CAUSE);

        // Saved state wins over the intent. For example, a date chosen on screen and then saved
        // survives rotation even though the intent still holds the original date.
        if (savedInstanceState != null) {
            mSelectedDate = (DateTime) savedInstanceState.getSerializable(KEY_SELECTED_DATE);
            mCreationCause = (CreationCause) savedInstanceState.getSerializable(KEY_CREATION_CAUSE);
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_SELECTED_DATE, mSelectedDate);
        outState.putSerializable(KEY_CREATION_CAUSE, mCreationCause);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Keeps the superclass result for other items; only the home item is forced to true after
        // finishing.
        boolean result = super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
        }
        return result;
    }
}
