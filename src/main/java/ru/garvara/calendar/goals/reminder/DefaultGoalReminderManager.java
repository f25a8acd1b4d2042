/*
 * Handles goal reminders. A single alarm is kept for the nearest future reminder of an unreached
 * goal; it starts ShowReminderService with that goal. showGoalReminder then posts either a premium
 * notification that plays the alarm ringtone, or a simple one, depending on whether any of the
 * listed products is bought. "Immortal" reminders are persistent notifications, one per goal and
 * tagged with the goal id. They are shown only for unreached goals dated today, and only when they
 * are unlocked and enabled in preferences. Goal data changes and purchase events for these
 * products start ScheduleReminderService. Edits, deletions and undone deletions of single goals
 * update immortal notifications on one background thread, under a static lock that bulk
 * rescheduling also takes.
 */
package ru.garvara.calendar.goals.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.TaskStackBuilder;
import android.util.Pair;

import hirondelle.date4j.DateTime;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.Uid;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.goals.single.SingleGoalActivity;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.main.CalendarActivity;
import ru.garvara.calendar.schedule.BaseSchedulerManager;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.calendar.utils.IUtilsManager;
import ru.garvara.calendar.utils.NotificationConstants;
import ru.garvara.core.BaseActivity;

public class DefaultGoalReminderManager extends BaseSchedulerManager
        implements IGoalReminderManager, IGoalsManager.OnDbContentChangeListener, IGoalsManager.OnEditContentListener,
        IProductManager.ProductStateListener {

    private final IUtilsManager mUtilsManager;
    /**
     * A single-thread executor runs queued updates one at a time, in the order they were
     * submitted.
     */
    private final Executor mExecutor;

    private final IProductManager mProductManager;
    private final List<String> mImmortalRemindsProducts;
    private static final String URI_SCHEME = "goal://";

    /**
     * Static, so every instance serialises immortal-notification updates on the same monitor.
     */
    private static final Object IMMORTAL_REMINDERS_LOCK = new Object();
    /**
     * RingtoneManager.getRingtone can return null, which is why playRingtone and stopRingtone
     * check for it.
     */
    private Ringtone mPremiumReminderRingtone;

    public DefaultGoalReminderManager(Context context, IGoalsManager goalsManager,
                                      IProductManager productManager, IUtilsManager utilsManager) {
        super(context);
        goalsManager.addOnContentChangeListener(this);
        goalsManager.addOnEditContentListener(this);
        this.mProductManager = productManager;
        this.mProductManager.registerProductStateListener(this);
        this.mUtilsManager = utilsManager;

        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        this.mPremiumReminderRingtone = RingtoneManager.getRingtone(context, ringtoneUri);
        this.mExecutor = Executors.newSingleThreadExecutor();

        this.mImmortalRemindsProducts = Arrays.asList(
                "immortal.reminds.month",
                "immortal.reminds.year",
                "immortal.reminds.month.2",
                "immortal.reminds.year.2"
        );
    }

    @Override
    public void resetReminders() {
        runScheduleReminderService();
    }

    @Override
    public void scheduleGoalReminders(List<Goal> goals, List<Reminder> reminders) {
        // Cancels the armed alarm and stops any ringing before at most one new alarm is set.
        clearScheduledGoalReminders();

        final DateTime currentDate = DateTime.forInstant(
                System.currentTimeMillis(),
                TimeZone.getDefault());

        Reminder closestReminder = null;

        // Goals are indexed by id. With duplicate ids, the last goal in the list wins.
        Map<Long, Goal> goalsMap = new HashMap<>();
        for (Goal goal : goals) {
            goalsMap.put(goal.id, goal);
        }

        for (Reminder reminder : reminders) {
            Goal goal = goalsMap.get(reminder.goalId);
            // A reminder is skipped when its goal is absent from the list, is reached, or the
            // reminder time is not strictly after now.
            if (goal != null && !goal.isReached() && currentDate.lt(reminder.date)) {
                // On equal times, the reminder met first in the list is kept.
                if (closestReminder == null || reminder.date.lt(closestReminder.date)) {
                    closestReminder = reminder;
                }
            }
        }
        if (closestReminder != null) {
            Goal goal = goalsMap.get(closestReminder.goalId);
            scheduleGoalReminder(goal, closestReminder);
        }
    }

    @Override
    public void showGoalReminder(Goal goal) {
        // The product manager is prepared before purchases are read.
        mProductManager.prepareIfNeeded();

        final boolean areImmortalRemindersUnlocked = areImmortalRemindersUnlocked();

        if (areImmortalRemindersUnlocked) {
            showPremiumGoalReminder(goal);
        } else {
            showSimpleGoalReminder(goal);
        }
    }

    @Override
    public boolean areImmortalRemindersUnlocked() {
        boolean areImmortalRemindersUnlocked = false;
        // Stops at the first bought product, so any single product unlocks the feature.
        for (String product : mImmortalRemindsProducts) {
            areImmortalRemindersUnlocked = mProductManager.isProductBought(product);
            if (areImmortalRemindersUnlocked) {
                break;
            }
        }
        return areImmortalRemindersUnlocked;
    }

    @Override
    public void scheduleImmortalReminders(List<Goal> goals, List<Pair<Long, Uid>> uidLocalIdPairs) {
        synchronized (IMMORTAL_REMINDERS_LOCK) {
            mProductManager.prepareIfNeeded();
            final DateTime today = mUtilsManager.getCurrentDate();
            boolean showRemindersInternal = areImmortalRemindersUnlocked() && areImmortalRemindersEnabledByPreferences();
            // The given goals are shown or removed, and their ids are recorded. Then any
            // GOALS-table local id that is not in the list has its immortal notification
            // cancelled; pairs for other tables are ignored.
            final Set<Long> usedIds = new HashSet<>();
            for (Goal goal : goals) {
                usedIds.add(goal.id);
                toggleImmortalGoalReminderInternal(goal, today, showRemindersInternal);
            }
            for (Pair<Long, Uid> uidPair : uidLocalIdPairs) {
                Uid uid = uidPair.second;
                if (uid.tableType == Uid.TableType.GOALS) {
                    final long id = uidPair.first;
                    if (!usedIds.contains(id)) {
                        removeImmortalReminder(id);
                    }
                }
            }
        }
    }

    @Override
    public void stopSounds() {
        stopRingtone();
    }

    @Override
    public void onDbContentSync(IGoalsManager sender) {
        runScheduleReminderService();
    }

    @Override
    public void onDbContentChanged(IGoalsManager sender) {
        runScheduleReminderService();
    }

    @Override
    public void onIntentToUpdateGoal(IGoalsManager sender, final Goal goal) {
        // Runs off the caller's thread; toggleImmortalGoalReminder then takes the shared lock.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                toggleImmortalGoalReminder(goal);
            }
        });
    }

    @Override
    public void onIntentToDeleteGoal(IGoalsManager sender, final Goal goal) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                removeImmortalReminder(goal.id);
            }
        });
    }

    @Override
    public void onRollbackDeleteGoal(IGoalsManager sender, final Goal goal) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                toggleImmortalGoalReminder(goal);
            }
        });
    }

    @Override
    public void onProductPurchased(IProductManager sender, String orderId, CreationCause cause) {
        // The reschedule starts only when the purchased id is one of the immortal-reminder
        // products.
        if (mImmortalRemindsProducts.contains(orderId)) {
            runScheduleReminderService();
        }
    }

    @Override
    public void onProductsRestored(IProductManager sender, Set<String> productIds,
                                   Set<String> refundedProductsIds) {
        // Restored and refunded ids are merged, and at most one service start happens even if
        // several products match.
        Set<String> productsChanges = new HashSet<>(productIds);
        productsChanges.addAll(refundedProductsIds);

        for (String product : mImmortalRemindsProducts) {
            if (productsChanges.contains(product)) {
                runScheduleReminderService();
                break;
            }
        }
    }

    @Override
    public void onProductConsumed(IProductManager sender, String productId) {
        if (mImmortalRemindsProducts.contains(productId)) {
            runScheduleReminderService();
        }
    }

    /**
     * A missing preference counts as enabled.
     */
    private boolean areImmortalRemindersEnabledByPreferences() {
        boolean areImmortalRemindersEnabledInternal =
                mPreferences.getBoolean("ru.garvara.calendar.preference.IMMORTAL_NOTIFICATION_ON", true);
        return areImmortalRemindersEnabledInternal;
    }

    private void scheduleGoalReminder(Goal goal, Reminder reminder) {
        // The component and request code are the same as in clearScheduledGoalReminders. Extras
        // are ignored when PendingIntents are matched, so both refer to the same alarm, and
        // FLAG_UPDATE_CURRENT swaps in the new goal extra.
        final Intent intent = new Intent(mContext, ShowReminderService.class);
        intent.putExtra(ShowReminderService.EXTRA_GOAL, goal);
        final PendingIntent operation = PendingIntent
                .getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int type = AlarmManager.RTC_WAKEUP;

        int year = reminder.date.getYear();
        // date4j months run from 1 and Calendar months run from 0. For example, March is 3 and
        // becomes 2.
        int month = reminder.date.getMonth() - 1;
        int day = reminder.date.getDay();
        int hour = reminder.date.getHour();
        int minute = reminder.date.getMinute();

        // The reminder's fields are read as wall-clock time in the default time zone.
        Calendar calendar = new GregorianCalendar();
        calendar.set(year, month, day, hour, minute, 0);
        long triggerAtMillis = calendar.getTimeInMillis();

        setOperationToAlarmManager(type, triggerAtMillis, operation);
    }

    private void clearScheduledGoalReminders() {
        final Intent intent = new Intent(mContext, ShowReminderService.class);
        final PendingIntent operation = PendingIntent
                .getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.cancel(operation);
        stopRingtone();
    }

    private void showPremiumGoalReminder(Goal goal) {
        final PendingIntent operation = getPendingIntentForGoal(goal, false);
        final Notification.Builder nb = new Notification.Builder(mContext);

        nb.setSmallIcon(R.drawable.time_rmd_small_icon);

        final Bitmap bigIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.time_rmd_icon);
        nb.setLargeIcon(bigIcon);

        nb.setContentTitle(mContext.getString(R.string.goal_remind_title));
        nb.setContentText(goal.title);
        nb.setAutoCancel(true);
        nb.setContentIntent(operation);

        final Notification notification = nb.getNotification();
        // FLAG_NO_CLEAR keeps the notification when the user clears all notifications, while
        // auto-cancel still removes it when tapped.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        mNotificationManager.notify(NotificationConstants.GOAL_REMINDER_NOTIFICATION_ID, notification);

        // The ringtone keeps playing until stopSounds or clearScheduledGoalReminders stops it.
        playRingtone();
    }

    private void showSimpleGoalReminder(Goal goal) {
        final CharSequence title = mContext.getString(R.string.goal_remind_title);
        final CharSequence text = goal.title;
        final int id = NotificationConstants.GOAL_REMINDER_NOTIFICATION_ID;
        final int iconResId = R.drawable.time_rmd_small_icon;
        final int bigIconResId = R.drawable.time_rmd_icon;
        PendingIntent operation = getPendingIntentForGoal(goal, false);

        // Passes 0 as the count argument to showRemindInternal.
        showRemindInternal(id, title, text, iconResId, bigIconResId, 0, operation);
    }

    private void showImmortalReminderInternal(Goal goal) {
        final PendingIntent operation = getPendingIntentForGoal(goal, true);
        final Notification.Builder nb = new Notification.Builder(mContext);

        nb.setSmallIcon(R.drawable.float_menu_immortal_icon);

        final Bitmap bigIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.immortal_rmd_icon);
        nb.setLargeIcon(bigIcon);

        nb.setContentTitle(goal.title);
        // Auto-cancel is off, so tapping opens the goal but the notification stays.
        nb.setAutoCancel(false);
        nb.setContentIntent(operation);

        final Notification notification = nb.getNotification();
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // The tag separates goals that share one notification id. removeImmortalReminder cancels
        // with the same tag and id pair.
        String tag = getImmortalReminderTag(goal.id);
        mNotificationManager.notify(tag, NotificationConstants.IMMORTAL_REMINDER_NOTIFICATION_ID, notification);
    }

    private void removeImmortalReminder(long goalId) {
        String tag = getImmortalReminderTag(goalId);
        mNotificationManager.cancel(tag, NotificationConstants.IMMORTAL_REMINDER_NOTIFICATION_ID);
    }

    private void runScheduleReminderService() {
        final Intent intent = new Intent(mContext, ScheduleReminderService.class);
        mContext.startService(intent);
    }

    /**
     * Builds a back stack of CalendarActivity on today's date, then SingleGoalActivity for the
     * goal, with request code 0.
     */
    private PendingIntent getPendingIntentForGoal(Goal goal, boolean addUri) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(CalendarActivity.class);
        Intent intent = new Intent(mContext, CalendarActivity.class);
        intent.putExtra(BaseActivity.EXTRA_CREATION_CAUSE, CreationCause.NOTIFICATION);
        DateTime date = mUtilsManager.getCurrentDate();
        intent.putExtra(BaseActivity.EXTRA_SELECTED_DATE, date);
        stackBuilder.addNextIntent(intent);

        Intent goalIntent = new Intent(mContext, SingleGoalActivity.class);
        goalIntent.putExtra(SingleGoalActivity.EXTRA_GOAL_ID, goal.id);

        if (addUri) {
            goalIntent.setData(makeUriForGoal(goal));
        }

        stackBuilder.addNextIntent(goalIntent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Uri makeUriForGoal(Goal goal) {
        return Uri.parse(URI_SCHEME + goal.id);
    }

    /**
     * The tag is the goal id in decimal.
     */
    private static String getImmortalReminderTag(final long goalId) {
        return String.valueOf(goalId);
    }

    private void toggleImmortalGoalReminder(Goal goal) {
        synchronized (IMMORTAL_REMINDERS_LOCK) {
            mProductManager.prepareIfNeeded();
            final DateTime today = mUtilsManager.getCurrentDate();
            boolean showRemindersInternal = areImmortalRemindersUnlocked() && areImmortalRemindersEnabledByPreferences();
            toggleImmortalGoalReminderInternal(goal, today, showRemindersInternal);
        }
    }

    private void toggleImmortalGoalReminderInternal(Goal goal, DateTime today, boolean showimmortalReminders) {
        if (showimmortalReminders) {
            // The notification is shown only when the goal date is neither before nor after today
            // and the goal is not reached. Otherwise it is cancelled.
            if (goal.date.lt(today) || goal.date.gt(today) || goal.isReached()) {
                removeImmortalReminder(goal.id);
            } else {
                showImmortalReminderInternal(goal);
            }
        } else {
            removeImmortalReminder(goal.id);
        }
    }

    private void playRingtone() {
        if (mPremiumReminderRingtone != null) {
            mPremiumReminderRingtone.play();
        }
    }

    private void stopRingtone() {
        if (mPremiumReminderRingtone != null) {
            mPremiumReminderRingtone.stop();
        }
    }
}
