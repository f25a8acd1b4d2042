/*
 * Preference-screen counterpart of BaseActivity. On creation it resets day-stat reminders and
 * widget updates through the application's manager factory, and resolves the selected date from
 * the intent, falling back to today. Unlike BaseActivity it does not stop goal reminder sounds,
 * read the creation cause or save state. Up navigates to the declared parent activity with an
 * intent that carries the selected date and the UP_BUTTON cause.
 */
package ru.garvara.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import hirondelle.date4j.DateTime;

import ru.garvara.calendar.appwidget.IAppWidgetReloadManager;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.daystat.IDayStatReminderManager;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.calendar.utils.IUtilsManager;

public class BasePreferenceActivity extends AppCompatPreferenceActivity {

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

    /**
     * Дата, к которой репрезентирует активность.
     */
    protected DateTime mSelectedDate;

    /**
     * Причина создания активности.
     * Может быть null - при обычном запуске.
     */
    protected CreationCause mCreationCause;

    protected IManagerFactory mManagerFactory;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManagerFactory = (IManagerFactory) getApplication();

        IDayStatReminderManager dayStatReminderManager = mManagerFactory.getDayStatReminderManager();
        dayStatReminderManager.resetDayStatReminders();

        IAppWidgetReloadManager appWidgetReloadManager = mManagerFactory.getAppWidgetReloadManager();
        appWidgetReloadManager.resetAppWidgetUpdate();

        // The date is not restored from saved state, so a recreated screen reads it from the
        // intent again.
        mSelectedDate = (DateTime) getIntent().getSerializableExtra(EXTRA_SELECTED_DATE);
        if (mSelectedDate == null) {
            IUtilsManager utilsManager = mManagerFactory.getUtilsManager();
            mSelectedDate = utilsManager.getCurrentDate();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                // navigateUpTo brings the parent back with the prepared intent, so the parent
                // receives the date and cause instead of just being returned to.
                NavUtils.navigateUpTo(this, createParentActivityIntent());
                result = true;
                break;
        }
        return result;
    }

    protected Intent createParentActivityIntent() {
        // A parent activity must be declared for this screen; with none, this intent is null and
        // putExtra fails.
        Intent intent = NavUtils.getParentActivityIntent(this);
        // Marks the parent as reached through the Up button, and passes the current date so the
        // parent keeps showing it.
        intent.putExtra(EXTRA_CREATION_CAUSE, CreationCause.UP_BUTTON);
        intent.putExtra(EXTRA_SELECTED_DATE, mSelectedDate);
        return intent;
    }

}
