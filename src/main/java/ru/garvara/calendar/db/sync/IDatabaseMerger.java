/*
 * Merges server content into the local database, reporting whether client logs are fresh.
 */
package ru.garvara.calendar.db.sync;

import ru.garvara.calendar.db.GoalDao;
import ru.garvara.calendar.entities.DbContent;

public interface IDatabaseMerger {
    boolean mergeIfNeeded(GoalDao goalDao, DbContent serverDbContent, String accountName);
}
