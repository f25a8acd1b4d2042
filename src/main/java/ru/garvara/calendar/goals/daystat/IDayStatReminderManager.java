package ru.garvara.calendar.goals.daystat;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import java.util.List;

import ru.garvara.calendar.entities.Goal;

/**
 * Интерфейс менеджера напоминаний статистики за день.
 */

public interface IDayStatReminderManager {
    /**
     * Сбросить все текущие установки напоминаний статистики за день
     * и установить их заново в соответствии с текущими настройками.
     * <p>
     * Информация о напоминаниях хранится в SharedPreferences.
     */
    @UiThread
    void resetDayStatReminders();

    /**
     * Отобразить напоминание, соответствующее текущему времени,
     * и запланировать следующее.
     *
     * @param todayGoals Текущие цели дня.
     */
    @WorkerThread
    void showDayStatReminder(List<Goal> todayGoals);
}
