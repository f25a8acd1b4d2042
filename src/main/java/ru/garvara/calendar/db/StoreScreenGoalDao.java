/*
 * Builds a fixed, read-only set of goals, sub-goals and reminders from localized strings and
 * serves it through the GoalDao interface. The constructor fills three lists once. Query methods
 * return copies or filtered views of those lists, and every write method leaves them unchanged and
 * returns 0. Image, video, uid-pair and journal queries always return empty lists. Each id is its
 * 1-based position in its own list, and sub-goals and reminders point to goals through the parent
 * goal's id, so a goal must be added before its children are created.
 */
package ru.garvara.calendar.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;
import android.util.SparseIntArray;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.entities.EntitiesBatch;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.ImageDescriptor;
import ru.garvara.calendar.entities.JournalLog;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.entities.Uid;
import ru.garvara.calendar.entities.VideoDescriptor;
import ru.garvara.calendar.lite.R;

/**
 * Dao with non-modifiable store-screen specific data.
 */
public final class StoreScreenGoalDao implements GoalDao {

    /**
     * Maps a day of the month to the number of completed stub goals to create on that day; keyAt
     * walks the keys in ascending order.
     */
    private static final SparseIntArray sStubSuccessfulDays = new SparseIntArray();

    /**
     * Maps a day to the number of failed stub goals to create; a day with no entry gets none.
     */
    private static final SparseIntArray sStubFailedDays = new SparseIntArray();

    static {
        // Example: day 1 yields three successful stub goals and one failed one. Day 25 is in
        // neither map, so its goals are built by hand in init.
        sStubSuccessfulDays.put(1, 3);
        sStubFailedDays.put(1, 1);
        sStubSuccessfulDays.put(2, 2);
        sStubFailedDays.put(2, 1);
        sStubSuccessfulDays.put(3, 5);
        sStubSuccessfulDays.put(4, 1);
        sStubFailedDays.put(4, 2);
        sStubSuccessfulDays.put(5, 3);
        sStubSuccessfulDays.put(6, 3);
        sStubFailedDays.put(6, 1);
        sStubSuccessfulDays.put(7, 2);
        sStubFailedDays.put(7, 1);
        sStubSuccessfulDays.put(8, 5);
        sStubSuccessfulDays.put(9, 2);
        sStubFailedDays.put(9, 1);
        sStubSuccessfulDays.put(11, 4);
        sStubSuccessfulDays.put(12, 2);
        sStubFailedDays.put(12, 1);
        sStubSuccessfulDays.put(13, 2);
        sStubFailedDays.put(13, 1);
        sStubSuccessfulDays.put(14, 1);
        sStubFailedDays.put(14, 2);
        sStubSuccessfulDays.put(15, 2);
        sStubFailedDays.put(15, 1);
        sStubSuccessfulDays.put(16, 2);
        sStubFailedDays.put(16, 2);
        sStubSuccessfulDays.put(17, 3);
        sStubSuccessfulDays.put(18, 3);
        sStubSuccessfulDays.put(20, 3);
        sStubSuccessfulDays.put(22, 3);
        sStubSuccessfulDays.put(23, 4);
        sStubSuccessfulDays.put(24, 3);
        sStubSuccessfulDays.put(26, 2);
        sStubFailedDays.put(26, 1);
        sStubSuccessfulDays.put(27, 4);
        sStubSuccessfulDays.put(28, 3);
        sStubSuccessfulDays.put(29, 3);
        sStubSuccessfulDays.put(30, 4);
        sStubSuccessfulDays.put(31, 1);
        sStubFailedDays.put(31, 3);
    }

    /**
     * Goals in creation order; a goal's id equals its 1-based index in this list.
     */
    private final List<Goal> mGoals = new ArrayList<>();

    private final List<SubGoal> mSubGoals = new ArrayList<>();

    private final List<Reminder> mReminders = new ArrayList<>();

    @SuppressLint("UseSparseArrays")
    public StoreScreenGoalDao(Context context) {
        // This is the only place the three lists are filled; no later method changes them.
        init(context, mGoals, mSubGoals, mReminders);
    }

    /**
     * Order matters for ids: 75 successful stubs come first, then 18 failed stubs, then the three
     * day-25 goals, which get goal ids 94, 95 and 96.
     */
    private static void init(Context context, List<Goal> goals, List<SubGoal> subGoals, List<Reminder> reminders) {
        int size = sStubSuccessfulDays.size();
        for (int i = 0; i < size; ++i) {
            int day = sStubSuccessfulDays.keyAt(i);
            // The key comes from keyAt, so this lookup always finds an entry.
            int successfulGoalsCount = sStubSuccessfulDays.get(day);
            for (int j = 0; j < successfulGoalsCount; j++) {
                Goal goal = createGoal(context.getString(R.string.goal_stub), day, true);
                addGoal(goals, goal);
            }
        }

        size = sStubFailedDays.size();
        for (int i = 0; i < size; ++i) {
            int day = sStubFailedDays.keyAt(i);
            int failedGoalsCount = sStubFailedDays.get(day);
            for (int j = 0; j < failedGoalsCount; j++) {
                Goal goal = createGoal(context.getString(R.string.goal_stub), day, false);
                addGoal(goals, goal);
            }
        }


        // The goal must go through addGoal before createSubGoal and createReminder run, because
        // they copy parent.id, and only addGoal assigns it.
        Goal goal25_1 = createGoal(context.getString(R.string.goal_25_1), 25, true);
        addGoal(goals, goal25_1);
        {
            // These become sub-goal ids 1 and 2, both linked to goal 94.
            SubGoal subGoal25_1_1 = createSubGoal(goal25_1, context.getString(R.string.subgoal_25_1_1));
            addSubGoal(subGoals, subGoal25_1_1);
            SubGoal subGoal25_1_2 = createSubGoal(goal25_1, context.getString(R.string.subgoal_25_1_2));
            addSubGoal(subGoals, subGoal25_1_2);
            // Reminder id 1, set for 19:00 on the same day as goal 94.
            Reminder reminder = createReminder(goal25_1, 19, 0);
            addReminder(reminders, reminder);
        }

        Goal goal25_2 = createGoal(context.getString(R.string.goal_25_2), 25, true);
        addGoal(goals, goal25_2);

        Goal goal25_3 = createGoal(context.getString(R.string.goal_25_3), 25, true);
        addGoal(goals, goal25_3);
        {
            // Sub-goal id 3, linked to goal 96; goal 95 has no children.
            SubGoal subGoal25_3_1 = createSubGoal(goal25_3, context.getString(R.string.subgoal_25_3_1));
            addSubGoal(subGoals, subGoal25_3_1);
        }
    }

    private static Goal createGoal(String message, int day, boolean successful) {
        // All goals fall at midnight on the given day of one fixed month.
        DateTime dateTime = new DateTime(2016, 1, day, 0, 0, 0, 0);
        // A successful goal's reached date equals its own date; a failed goal has a null reached
        // date.
        return new Goal(message, null, false, dateTime, successful ? dateTime : null, false);
    }

    private static SubGoal createSubGoal(Goal parent, String message) {
        // The sub-goal takes its parent's date and counts as completed exactly when the parent has
        // a reached date.
        return new SubGoal(message, parent.id, parent.date, parent.dateReached != null);
    }

    private static Reminder createReminder(Goal parent, int hour, int minute) {
        // Keeps the parent's calendar day and replaces only the time of day.
        DateTime dateTime = new DateTime(parent.date.getYear(), parent.date.getMonth(), parent.date.getDay(),
                hour, minute, 0, 0);
        return new Reminder(dateTime, null, parent.id);
    }

    private static void addGoal(List<Goal> goals, Goal goal) {
        // The id is assigned after adding, so it equals the new size; the first goal gets 1. Goal,
        // sub-goal and reminder ids are counted separately and can coincide.
        goals.add(goal);
        goal.id = goals.size();
    }

    private static void addSubGoal(List<SubGoal> subGoals, SubGoal subGoal) {
        subGoals.add(subGoal);
        subGoal.id = subGoals.size();
    }

    private static void addReminder(List<Reminder> reminders, Reminder reminder) {
        reminders.add(reminder);
        reminder.id = reminders.size();
    }

    @Override
    public List<Goal> getGoalsForAccount(String googleAccountName) {
        // The account name is ignored. A new list is returned, so callers can change it without
        // touching mGoals, but the Goal objects are shared.
        return new ArrayList<>(mGoals);
    }

    @Override
    public Goal getGoalById(long id) {
        // Linear scan; returns null when nothing matches, for example for id 0 or any id above 96.
        Goal result = null;
        for (Goal goal : mGoals) {
            if (goal.id == id) {
                result = goal;
                break;
            }
        }
        return result;
    }

    @Override
    public long insertGoal(Goal newGoal, long oldId, String deviceId, String googleAccountName) {
        // No goal is stored, and the caller gets 0 instead of a new id.
        return 0L;
    }

    @Override
    public int updateGoal(Goal goal) {
        // Update and delete calls report 0 affected rows and leave the lists unchanged.
        return 0;
    }

    @Override
    public int updateGoals(List<Goal> goals) {
        return 0;
    }

    @Override
    public int deleteGoal(Goal goal) {
        return 0;
    }

    @Override
    public int deleteGoals(List<Goal> goals) {
        return 0;
    }

    @Override
    public List<SubGoal> getSubGoals(String googleAccountName) {
        // Returns a fresh copy of all three sub-goals for any account name.
        return new ArrayList<>(mSubGoals);
    }

    @Override
    public List<SubGoal> getSubGoalsByGoal(Goal goal) {
        List<SubGoal> result = new ArrayList<>();
        for (SubGoal subGoal : mSubGoals) {
            // Matches on the goal's id only, so a goal object from elsewhere with the same id gets
            // these sub-goals.
            if (subGoal.parentId == goal.id) {
                result.add(subGoal);
            }
        }
        return result;
    }

    @Override
    public long insertSubGoal(SubGoal newSubGoal, long oldId, String deviceId, String googleAccountName) {
        return 0L;
    }

    @Override
    public int updateSubGoal(SubGoal subGoal) {
        return 0;
    }

    @Override
    public int updateSubGoals(List<SubGoal> subGoals) {
        return 0;
    }

    @Override
    public int deleteSubGoal(SubGoal subGoal) {
        return 0;
    }

    @Override
    public int deleteSubGoals(List<SubGoal> subGoals) {
        return 0;
    }

    @Override
    public List<Reminder> getReminders(String googleAccountName) {
        // Returns a fresh copy holding the single reminder.
        return new ArrayList<>(mReminders);
    }

    @Override
    public List<Reminder> getRemindersByGoal(Goal goal) {
        List<Reminder> list = new ArrayList<>();
        for (Reminder reminder : mReminders) {
            // Only goal 94 has a reminder; every other goal gets an empty list.
            if (reminder.goalId == goal.id) {
                list.add(reminder);
            }
        }
        return list;
    }

    @Override
    public long insertReminder(Reminder newReminder, long oldId, String deviceId, String googleAccountName) {
        return 0L;
    }

    @Override
    public int updateReminder(Reminder reminder) {
        return 0;
    }

    @Override
    public int updateReminders(List<Reminder> reminders) {
        return 0;
    }

    @Override
    public int deleteReminder(Reminder reminder) {
        return 0;
    }

    @Override
    public int deleteReminders(List<Reminder> reminders) {
        return 0;
    }

    @Override
    public List<ImageDescriptor> getImageDescriptors(String googleAccountName) {
        // There is no media data, so every image and video query returns a new empty list.
        return new ArrayList<>();
    }

    @Override
    public List<ImageDescriptor> getImageDescriptorsByGoal(Goal goal) {
        return new ArrayList<>();
    }

    @Override
    public long insertImageDescriptor(ImageDescriptor imageDescriptor, long oldId, String deviceId, String googleAccountName) {
        return 0L;
    }

    @Override
    public List<VideoDescriptor> getVideoDescriptors(String googleAccountName) {
        return new ArrayList<>();
    }

    @Override
    public List<VideoDescriptor> getVideoDescriptorsByGoal(Goal goal) {
        return new ArrayList<>();
    }

    @Override
    public long insertVideoDescriptor(VideoDescriptor videoDescriptor, long oldId, String deviceId, String googleAccountName) {
        return 0L;
    }

    @Override
    public List<Pair<Long, Uid>> getUidLocalIdPairs() {
        // Returns a new empty list, so callers see no uid pairings.
        return new ArrayList<>();
    }

    @Override
    public List<JournalLog> getJournalLogs(String googleAccountName) {
        return new ArrayList<>();
    }

    @Override
    public long insertJournalLog(JournalLog log) {
        return 0L;
    }

    @Override
    public void applyEntitiesBatch(EntitiesBatch batch) {
    }

    @Override
    public boolean areJournalLogsSupported() {
        // Reports that journal logs are unsupported, which matches getJournalLogs returning
        // nothing and setJournalLogEnabled doing nothing.
        return false;
    }

    @Override
    public void setJournalLogEnabled(boolean isJournalEnabled) {
    }

    @Override
    public void grabUnownedEntities(String deviceId, String googleAccountName) {
    }

    @Override
    public int getVersion() {
        // Always reports the first schema version, whatever the installed database holds.
        return DbProperties.FIRST_VERSION;
    }

    @Override
    public void close() {
        // nothing to close
    }
}
