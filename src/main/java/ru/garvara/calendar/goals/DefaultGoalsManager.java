/*
 * Stores goals, sub-goals and reminders for the current account through a GoalDao, with every
 * write held back until a commit. A commit takes each table in turn and runs its inserts, updates
 * and deletes, then inserts each queued full goal with its children, all in one DB_LOCK hold, and
 * empties the queues. If at least one item was committed, content-change listeners are told after
 * the lock is released. Goal updates, deletions and rollbacks reach edit listeners at once, before
 * any commit.
 */
package ru.garvara.calendar.goals;

import android.annotation.SuppressLint;
import android.util.Pair;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.garvara.calendar.db.DbProperties;
import ru.garvara.calendar.db.GoalDao;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.ImageDescriptor;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.entities.Uid;
import ru.garvara.calendar.entities.Uid.TableType;
import ru.garvara.calendar.entities.VideoDescriptor;

/**
 * Reads go straight to the DAO under DB_LOCK and return new lists. Add, update and delete calls
 * only queue work in per-table collections, under the same lock, since an async commit empties
 * them on the executor thread. Nothing is written until commitPendingOperations runs.
 */
public final class DefaultGoalsManager implements IGoalsManager {
    /**
     * A single-thread executor, so async commits run one after another in submission order, off
     * the caller's thread.
     */
    private final ExecutorService mExecutor;

    private final GoalDao mGoalDao;

    /**
     * Volatile, so a value set on one thread is seen by reads and by commits on the executor
     * thread. Every account-scoped query and insert uses it, and it stays null until
     * setAccountName is called.
     */
    private volatile String mAccountName;
    private final String mMyDeviceId;

    /**
     * Copy-on-write lists let listeners be added or removed from any thread while a notification
     * is iterating.
     */
    private final List<OnDbContentChangeListener> mOnDbContentChangeListeners;
    private final List<OnEditContentListener> mOnEditContentListeners;

    /**
     * Whole goals queued by addFullGoal. In a commit they are inserted after all simple entities.
     */
    private final List<FullGoal> mFullGoalsToAdd;
    /**
     * Pending inserts per table, in call order. Duplicates are kept, so adding the same object
     * twice inserts it twice.
     */
    private final Map<TableType, List<Object>> mAddEntityMap;
    /**
     * Pending updates keyed by entity id. A second update for the same id replaces the first, so
     * only the last object passed is written.
     */
    private final Map<TableType, Map<Long, Object>> mUpdateEntityMap;
    /**
     * Pending deletions keyed by id. At commit time they also cancel any pending update for the
     * same id.
     */
    private final Map<TableType, Map<Long, Object>> mDeleteEntityMap;

    /**
     * Suppresses Android lint's UseSparseArrays hint, which concerns the Long-keyed inner maps.
     */
    @SuppressLint("UseSparseArrays")
    public DefaultGoalsManager(GoalDao goalDao, String deviceId) {
        mGoalDao = goalDao;
        mMyDeviceId = deviceId;

        mExecutor = Executors.newSingleThreadExecutor();
        
        mOnDbContentChangeListeners = new CopyOnWriteArrayList<>();
        mOnEditContentListeners = new CopyOnWriteArrayList<>();
        mFullGoalsToAdd = new ArrayList<>();
        mAddEntityMap = new HashMap<>();
        mUpdateEntityMap = new HashMap<>();
        mDeleteEntityMap = new HashMap<>();

        // Every table type gets its own empty list and maps up front, so get(tableType) never
        // returns null in the queueing methods or in a commit.
        for (TableType tableType : TableType.values()) {
            mAddEntityMap.put(tableType, new ArrayList<>());
            mUpdateEntityMap.put(tableType, new HashMap<>());
            mDeleteEntityMap.put(tableType, new HashMap<>());
        }
    }

    /**
     * Casts each queued object to the table's entity type. An object of another type in a table's
     * collection throws ClassCastException here, in the middle of a commit.
     */
    private static List<Goal> convertObjectCollectionToGoalsList(Collection<Object> objects) {
        List<Goal> list = new ArrayList<>();
        for (Object object : objects) {
            list.add((Goal) object);
        }

        return list;
    }

    private static List<SubGoal> convertObjectCollectionToSubGoalsList(Collection<Object> objects) {
        List<SubGoal> list = new ArrayList<>();
        for (Object object : objects) {
            list.add((SubGoal) object);
        }

        return list;
    }

    private static List<Reminder> convertObjectCollectionToRemindersList(Collection<Object> objects) {
        List<Reminder> list = new ArrayList<>();
        for (Object object : objects) {
            list.add((Reminder) object);
        }

        return list;
    }
    
    @Override
    public List<Goal> getGoals() {
        synchronized (DB_LOCK) {
            // Only the DAO is read, so changes that are queued but not yet committed are not
            // visible to this method or to any of the other getters.
            return new ArrayList<>(mGoalDao.getGoalsForAccount(mAccountName));
        }
    }

    @Override
    public List<Goal> getGoalsForDay(DateTime day) {
        synchronized (DB_LOCK) {
            List<Goal> goals = new ArrayList<>(mGoalDao.getGoalsForAccount(mAccountName));

            int listSize = goals.size();
            // Walks backwards so that removing index i does not shift elements that have not been
            // checked yet. A goal is kept only if its date is neither before nor after
            // day.
            for (int i = listSize - 1; i >= 0; i--) {
                Goal goal = goals.get(i);
                boolean isBefore = goal.date.lt(day);
                boolean isAfter = goal.date.gt(day);
                boolean skipGoal = isBefore || isAfter;

                if (skipGoal) {
                    goals.remove(i);
                }
            }

            // The day's goals are returned ordered by Goal.GoalIdComparator.
            Collections.sort(goals, new Goal.GoalIdComparator());

            return goals;
        }
    }

    @Override
    public Goal getGoalById(long id) {
        synchronized (DB_LOCK) {
            return mGoalDao.getGoalById(id);
        }
    }

    @Override
    public void addGoal(Goal goal) {
        synchronized (DB_LOCK) {
            mAddEntityMap.get(TableType.GOALS).add(goal);
        }
    }

    @Override
    public void updateGoal(Goal goal) {
        synchronized (DB_LOCK) {
            mUpdateEntityMap.get(TableType.GOALS).put(goal.id, goal);
        }

        // Listeners receive goal.clone() rather than the queued instance. They are called outside
        // the lock, on the caller's thread.
        Goal goalCopy = goal.clone();
        notifyOnIntentToUpdateGoal(goalCopy);
    }

    @Override
    public void deleteGoal(Goal goal) {
        synchronized (DB_LOCK) {
            mDeleteEntityMap.get(TableType.GOALS).put(goal.id, goal);
        }
        // Listeners hear of the deletion straight away, but the row is removed only when
        // commitPendingOperations runs. That gap is what leaves room for rollbackDeleteGoal.
        notifyOnIntentToDeleteGoal(goal);
    }

    @Override
    public void rollbackDeleteGoal(Goal goal) {
        synchronized (DB_LOCK) {
            // Removes only the pending deletion for this id. After a commit has run, the map is
            // already empty and the row is gone, yet listeners are still notified below.
            mDeleteEntityMap.get(TableType.GOALS).remove(goal.id);
        }
        notifyOnRollbackDeleteGoal(goal);
    }

    @Override
    public List<SubGoal> getSubGoals() {
        synchronized (DB_LOCK) {
            List<SubGoal> subGoals = new ArrayList<>(mGoalDao.getSubGoals(mAccountName));

            Collections.sort(subGoals, new SubGoal.SubGoalDateCreatedComparator());

            return subGoals;
        }
    }

    @Override
    public List<SubGoal> getSubGoalsForGoal(Goal goal) {
        synchronized (DB_LOCK) {
            List<SubGoal> subGoals = new ArrayList<>(mGoalDao.getSubGoalsByGoal(goal));

            Collections.sort(subGoals, new SubGoal.SubGoalDateCreatedComparator());

            return subGoals;
        }
    }

    @Override
    public void addSubGoal(SubGoal subGoal) {
        synchronized (DB_LOCK) {
            mAddEntityMap.get(TableType.SUBGOALS).add(subGoal);
        }
    }

    @Override
    public void updateSubGoal(SubGoal subGoal) {
        synchronized (DB_LOCK) {
            mUpdateEntityMap.get(TableType.SUBGOALS).put(subGoal.id, subGoal);
        }
    }

    @Override
    public void updateSubGoals(List<SubGoal> subGoals) {
        synchronized (DB_LOCK) {
            // The whole batch is queued in one lock hold, so a concurrent commit sees either none
            // of these sub-goals or all of them.
            for (SubGoal subGoal : subGoals) {
                mUpdateEntityMap.get(TableType.SUBGOALS).put(subGoal.id, subGoal);
            }
        }
    }

    @Override
    public void deleteSubGoal(SubGoal subGoal) {
        synchronized (DB_LOCK) {
            mDeleteEntityMap.get(TableType.SUBGOALS).put(subGoal.id, subGoal);
        }
    }

    @Override
    public List<Reminder> getReminders() {
        synchronized (DB_LOCK) {
            return new ArrayList<>(mGoalDao.getReminders(mAccountName));
        }
    }

    @Override
    public List<Reminder> getRemindersByGoal(Goal goal) {
        synchronized (DB_LOCK) {
            return new ArrayList<>(mGoalDao.getRemindersByGoal(goal));
        }
    }

    @Override
    public void addReminder(Reminder reminder) {
        synchronized (DB_LOCK) {
            mAddEntityMap.get(TableType.REMINDERS).add(reminder);
        }
    }

    @Override
    public void updateReminder(Reminder reminder) {
        synchronized (DB_LOCK) {
            mUpdateEntityMap.get(TableType.REMINDERS).put(reminder.id, reminder);
        }
    }

    @Override
    public void deleteReminder(Reminder reminder) {
        synchronized (DB_LOCK) {
            mDeleteEntityMap.get(TableType.REMINDERS).put(reminder.id, reminder);
        }
    }

    @Override
    public List<ImageDescriptor> getImageDescriptorsByGoal(Goal goal) {
        synchronized (DB_LOCK) {
            return new ArrayList<>(mGoalDao.getImageDescriptorsByGoal(goal));
        }
    }

    @Override
    public List<VideoDescriptor> getVideoDescriptorsByGoal(Goal goal) {
        synchronized (DB_LOCK) {
            return new ArrayList<>(mGoalDao.getVideoDescriptorsByGoal(goal));
        }
    }

    @Override
    public List<Pair<Long, Uid>> getUidLocalIdPairs() {
        synchronized (DB_LOCK) {
            return new ArrayList<>(mGoalDao.getUidLocalIdPairs());
        }
    }

    @Override
    public void addFullGoal(FullGoal fullGoal) {
        synchronized (DB_LOCK) {
            // The children of a full goal get their parent ids only at commit time, from the id of
            // the newly inserted goal row.
            mFullGoalsToAdd.add(fullGoal);
        }
    }

    @Override
    public void commitPendingOperations() {
        int itemsCommitted = 0;
        // Both commit steps run in one DB_LOCK hold. No queueing call can slip in between them,
        // and no read can see a half-applied commit from this method.
        synchronized (DB_LOCK) {
            itemsCommitted += commitSimpleEntities();
            itemsCommitted += commitFullGoals();
        }

        // Listeners run outside the lock, on whichever thread committed, which is the executor
        // thread for async commits. A commit with nothing queued notifies nobody.
        if (itemsCommitted > 0)
            notifyOnDbContentChanged();
    }

    /**
     * Returns the number of queued items after pending updates are merged with deletions, not the
     * number of rows the DAO changed.
     */
    private int commitSimpleEntities() {
        int operationsCount = 0;
        for (TableType tableType : TableType.values()) {
            List<Object> addList = mAddEntityMap.get(tableType);
            Map<Long, Object> updateMap = mUpdateEntityMap.get(tableType);
            Map<Long, Object> deleteMap = mDeleteEntityMap.get(tableType);

            // A pending delete wins over a pending update for the same id, so the update is
            // dropped and the row is not written just before it is removed. Pending adds are not
            // affected.
            for (Long deletionId : deleteMap.keySet()) {
                updateMap.remove(deletionId);
            }

            {
                int addSize = addList.size();
                int updateSize = updateMap.size();
                int deleteSize = deleteMap.size();
                // Example: 2 adds, 3 updates and 1 delete whose id matches one of those updates
                // count as 2 + 2 + 1 = 5.
                int entitiesSize = addSize + updateSize + deleteSize;

                operationsCount += entitiesSize;
            }

            // Within a table the order is insert, then update, then delete. Inserts go one object
            // at a time, while updates and deletes reach the DAO as batches. Table types other
            // than these three get no DAO calls; their collections are only counted and cleared.
            if (tableType == TableType.GOALS) {
                List<Goal> addGoalList = convertObjectCollectionToGoalsList(addList);
                List<Goal> updateGoalList = convertObjectCollectionToGoalsList(updateMap.values());
                List<Goal> deleteGoalList = convertObjectCollectionToGoalsList(deleteMap.values());

                for (Goal goal : addGoalList) {
                    mGoalDao.insertGoal(goal, -1, mMyDeviceId, mAccountName);
                }

                mGoalDao.updateGoals(updateGoalList);
                mGoalDao.deleteGoals(deleteGoalList);
            } else if (tableType == TableType.SUBGOALS) {
                List<SubGoal> addSubGoalList = convertObjectCollectionToSubGoalsList(addList);
                List<SubGoal> updateSubGoalList = convertObjectCollectionToSubGoalsList(updateMap.values());
                List<SubGoal> deleteSubGoalList = convertObjectCollectionToSubGoalsList(deleteMap.values());

                for (SubGoal subGoal : addSubGoalList) {
                    mGoalDao.insertSubGoal(subGoal, -1, mMyDeviceId, mAccountName);
                }

                mGoalDao.updateSubGoals(updateSubGoalList);
                mGoalDao.deleteSubGoals(deleteSubGoalList);
            } else if (tableType == TableType.REMINDERS) {
                List<Reminder> addReminderList = convertObjectCollectionToRemindersList(addList);
                List<Reminder> updateReminderList = convertObjectCollectionToRemindersList(updateMap.values());
                List<Reminder> deleteReminderList = convertObjectCollectionToRemindersList(deleteMap.values());

                for (Reminder reminder : addReminderList) {
                    mGoalDao.insertReminder(reminder, -1, mMyDeviceId, mAccountName);
                }

                mGoalDao.updateReminders(updateReminderList);
                mGoalDao.deleteReminders(deleteReminderList);
            }

            // The queues are cleared only after that table's DAO calls finish. If a DAO call
            // throws, this table's queues and those of later tables stay in place for the next
            // commit.
            addList.clear();
            updateMap.clear();
            deleteMap.clear();
        }
        return operationsCount;
    }

    private int commitFullGoals() {

        // add all full goals
        DbProperties dbProperties = DbProperties.getProperties(mGoalDao.getVersion());

        for (final FullGoal fullGoal : mFullGoalsToAdd) {
            // The id returned for the new goal row is written into each sub-goal's parentId and
            // into each reminder's and descriptor's goalId. These fields are set on the passed
            // objects themselves before they are inserted.
            final long id = mGoalDao.insertGoal(fullGoal.goal, -1, mMyDeviceId, mAccountName);

            for (SubGoal subGoal : fullGoal.subGoals) {
                subGoal.parentId = id;
                mGoalDao.insertSubGoal(subGoal, -1, mMyDeviceId, mAccountName);
            }

            for (Reminder reminder : fullGoal.reminders) {
                reminder.goalId = id;
                mGoalDao.insertReminder(reminder, -1, mMyDeviceId, mAccountName);
            }

            // When this version has no descriptor tables, image and video descriptors are skipped,
            // and they are not kept in the queue either.
            if (dbProperties.hasTablesImageAndVideoDescriptors) {
                for (ImageDescriptor descriptor : fullGoal.imageDescriptors) {
                    descriptor.goalId = id;
                    mGoalDao.insertImageDescriptor(descriptor, -1, mMyDeviceId, mAccountName);
                }
                for (VideoDescriptor descriptor : fullGoal.videoDescriptors) {
                    descriptor.goalId = id;
                    mGoalDao.insertVideoDescriptor(descriptor, -1, mMyDeviceId, mAccountName);
                }
            }
        }

        // Counts full goals, not rows: one goal with 3 sub-goals and 2 reminders adds 1.
        int operationsCount = mFullGoalsToAdd.size();
        mFullGoalsToAdd.clear();

        return operationsCount;
    }

    @Override
    public void commitPendingOperationsAsync() {
        // The runnable calls the ordinary commit, so on the executor thread it still takes DB_LOCK
        // and waits for any commit or queueing call already in progress.
        class CommitPendingOperations implements Runnable {

            @Override
            public void run() {
                DefaultGoalsManager.this.commitPendingOperations();
            }
        }

        mExecutor.execute(new CommitPendingOperations());
    }

    @Override
    public synchronized String getAccountName() {
        return mAccountName;
    }

    @Override
    public synchronized void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    @Override
    public String getDeviceId() {
        return mMyDeviceId;
    }

    @Override
    public void notifyOnDbContentSync() {
        // A copy is taken before iterating, so a listener that removes itself during the loop does
        // not change this pass. This class never calls notifyOnDbContentSync itself; it fires only
        // when a caller invokes it.
        List<OnDbContentChangeListener> listeners = new ArrayList<>(mOnDbContentChangeListeners);
        for (OnDbContentChangeListener listener : listeners) {
            listener.onDbContentSync(this);
        }
    }

    @Override
    public void addOnContentChangeListener(OnDbContentChangeListener listener) {
        mOnDbContentChangeListeners.add(listener);
    }

    @Override
    public void removeOnContentChangeListener(OnDbContentChangeListener listener) {
        mOnDbContentChangeListeners.remove(listener);
    }

    @Override
    public void addOnEditContentListener(OnEditContentListener listener) {
        mOnEditContentListeners.add(listener);
    }

    @Override
    public void removeOnEditContentListener(OnEditContentListener listener) {
        mOnEditContentListeners.remove(listener);
    }

    private void notifyOnDbContentChanged() {
        List<OnDbContentChangeListener> listeners = new ArrayList<>(mOnDbContentChangeListeners);
        for (OnDbContentChangeListener listener : listeners) {
            listener.onDbContentChanged(this);
        }
    }

    /**
     * Edit notifications run synchronously, on the thread that called update, delete or rollback.
     */
    private void notifyOnIntentToUpdateGoal(Goal goal) {
        List<OnEditContentListener> listeners = new ArrayList<>(mOnEditContentListeners);
        for (OnEditContentListener listener : listeners) {
            listener.onIntentToUpdateGoal(this, goal);
        }
    }

    private void notifyOnIntentToDeleteGoal(Goal goal) {
        List<OnEditContentListener> listeners = new ArrayList<>(mOnEditContentListeners);
        for (OnEditContentListener listener : listeners) {
            listener.onIntentToDeleteGoal(this, goal);
        }
    }

    private void notifyOnRollbackDeleteGoal(Goal goal) {
        List<OnEditContentListener> listeners = new ArrayList<>(mOnEditContentListeners);
        for (OnEditContentListener listener : listeners) {
            listener.onRollbackDeleteGoal(this, goal);
        }
    }

}
