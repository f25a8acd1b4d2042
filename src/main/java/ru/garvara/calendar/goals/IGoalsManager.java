/*
 * Declares the goal store's contract. It offers reads of goals, sub-goals, reminders and media
 * descriptors, and add, update and delete calls that take effect through commitPendingOperations
 * or its async form. It also exposes the current account and device id, and two listener kinds:
 * one for edit intents and one for committed content changes.
 */
package ru.garvara.calendar.goals;

import android.util.Pair;

import hirondelle.date4j.DateTime;

import java.util.List;

import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.ImageDescriptor;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.entities.Uid;
import ru.garvara.calendar.entities.VideoDescriptor;

public interface IGoalsManager {

    /**
     * Interface fields are implicitly public static final, so this single array object is the lock
     * that every implementation and caller shares. An empty array works as a monitor like any
     * other object.
     */
    final Object[] DB_LOCK = new Object[0];

    /**
     * Told about goal updates, deletions and rollbacks when they are requested, before any commit
     * writes them.
     */
    public interface OnEditContentListener {
        void onIntentToUpdateGoal(IGoalsManager manager, Goal goal);

        void onIntentToDeleteGoal(IGoalsManager manager, Goal goal);

        void onRollbackDeleteGoal(IGoalsManager manager, Goal goal);
    }

    /**
     * In DefaultGoalsManager, onDbContentChanged follows a commit that applied at least one item,
     * and onDbContentSync fires only when notifyOnDbContentSync is called.
     */
    public interface OnDbContentChangeListener {
        void onDbContentSync(IGoalsManager manager);

        void onDbContentChanged(IGoalsManager manager);
    }

    List<Goal> getGoals();

    List<Goal> getGoalsForDay(DateTime dateTime);

    Goal getGoalById(long id);

    void addGoal(Goal goal);

    void updateGoal(Goal goal);

    void deleteGoal(Goal goal);

    void rollbackDeleteGoal(Goal goal);

    List<SubGoal> getSubGoals();

    List<SubGoal> getSubGoalsForGoal(Goal goal);

    void addSubGoal(SubGoal subGoal);

    void updateSubGoal(SubGoal subGoal);

    void updateSubGoals(List<SubGoal> subGoals);

    void deleteSubGoal(SubGoal subGoal);

    List<Reminder> getReminders();

    List<Reminder> getRemindersByGoal(Goal goal);

    void addReminder(Reminder reminder);

    void updateReminder(Reminder reminder);

    void deleteReminder(Reminder reminder);

    List<ImageDescriptor> getImageDescriptorsByGoal(Goal goal);

    List<VideoDescriptor> getVideoDescriptorsByGoal(Goal goal);

    List<Pair<Long, Uid>> getUidLocalIdPairs();

    void addFullGoal(FullGoal fullGoal);

    void commitPendingOperations();

    void commitPendingOperationsAsync();

    String getAccountName();

    void setAccountName(String accountName);

    String getDeviceId();

    void notifyOnDbContentSync();

    void addOnContentChangeListener(OnDbContentChangeListener listener);

    void removeOnContentChangeListener(OnDbContentChangeListener listener);

    void addOnEditContentListener(OnEditContentListener listener);

    void removeOnEditContentListener(OnEditContentListener listener);

}
