package ru.garvara.calendar.common.single;

import ru.garvara.calendar.entities.DateRange;

/**
 * Общий интерфейс фрагментов событий и целей.
 * Используется для доступа к важным методам в адаптерах списков.
 */
public interface ISingleEntityController {

    void enterEditMode();

    void exitEditMode();

    int getColor();

    int getDarkColor();

    /**
     * Has the same signature as Fragment.getUserVisibleHint. Hosts use it to tell which page is
     * the visible one.
     */
    boolean getUserVisibleHint();

    /**
     * True means the fragment consumed Back. False lets the host carry on with its default
     * handling.
     */
    boolean onBackPressed();

    void onDateRangeClick(DateRange.Type type);

    void onSimpleItemClick(int adapterPosition);

    void onDeleteReminder(int position);

    void onReminderClick(int position);
}
