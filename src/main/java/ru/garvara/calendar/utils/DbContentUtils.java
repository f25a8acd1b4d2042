/*
 * Builds a DbContent snapshot for one account from a GoalDao. The DAO supplies the account's
 * goals, sub-goals, reminders, image and video descriptors and journal logs. The uid/local-id
 * pairs, fetched without an account argument, and the database version are taken as well. Each
 * result is copied into a new ArrayList, so the snapshot's lists do not share storage with what
 * the DAO returned. Everything is then passed in one inflate call on a fresh DbContent.
 */
package ru.garvara.calendar.utils;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.db.GoalDao;
import ru.garvara.calendar.entities.DbContent;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.ImageDescriptor;
import ru.garvara.calendar.entities.JournalLog;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.entities.Uid;
import ru.garvara.calendar.entities.VideoDescriptor;

public final class DbContentUtils {

    public static DbContent from(GoalDao goalDao, String accountName) {
        List<Goal> goals = new ArrayList<>(goalDao.getGoalsForAccount(accountName));
        List<SubGoal> subGoals = new ArrayList<>(goalDao.getSubGoals(accountName));
        List<Reminder> reminders = new ArrayList<>(goalDao.getReminders(accountName));
        List<ImageDescriptor> imageDescriptors =
                new ArrayList<>(goalDao.getImageDescriptors(accountName));
        List<VideoDescriptor> videoDescriptors =
                new ArrayList<>(goalDao.getVideoDescriptors(accountName));
        List<JournalLog> journalLogs = new ArrayList<>(goalDao.getJournalLogs(accountName));
        // This query takes no account name, so these pairs are not restricted to accountName.
        List<Pair<Long, Uid>> uidPairs = new ArrayList<>(goalDao.getUidLocalIdPairs());
        int dbVersion = goalDao.getVersion();

        DbContent content = new DbContent();
        content.inflate(goals, subGoals, reminders,
                imageDescriptors, videoDescriptors, journalLogs, uidPairs, dbVersion);
        return content;
    }

}
