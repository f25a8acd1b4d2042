/*
 * Supplies the events and full goals to show for a given day.
 */
package ru.garvara.calendar.common.list;

import hirondelle.date4j.DateTime;

import java.util.List;

import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.FullGoal;

public interface EntityListHost {

    public List<Event> getEvents(DateTime day);

    public List<FullGoal> getFullGoals(DateTime day);
}
