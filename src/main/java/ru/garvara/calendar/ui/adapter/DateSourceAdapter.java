/*
 * Contract for a source of dates: a count, and the date at each position.
 */
package ru.garvara.calendar.ui.adapter;

import hirondelle.date4j.DateTime;

public interface DateSourceAdapter {

    int getCount();

    DateTime getDateTime(int position);

}
