/*
 * Wires the StoreScreen and Store implementations into BaseManagerFactory. Goals come from
 * StoreScreenGoalDao and events from StoreScreenEventsManager, both given the context. Sync, goal
 * reminders, widget reload, day stats, utils and feedback use classes built without any arguments.
 * Analytics, products, cache, images, launch counter and training still come from the base class.
 * It passes the develop tracker key with dev mode off.
 */
package ru.garvara.calendar.factory;

import android.content.Context;

import ru.garvara.calendar.appwidget.IAppWidgetReloadManager;
import ru.garvara.calendar.appwidget.StoreScreenAppWidgetReloadManager;
import ru.garvara.calendar.db.GoalDao;
import ru.garvara.calendar.db.StoreScreenGoalDao;
import ru.garvara.calendar.db.sync.ISyncManager;
import ru.garvara.calendar.db.sync.StoreSyncManager;
import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.calendar.events.StoreScreenEventsManager;
import ru.garvara.calendar.feedback.IFeedbackManager;
import ru.garvara.calendar.feedback.StoreFeedbackManager;
import ru.garvara.calendar.goals.daystat.IDayStatReminderManager;
import ru.garvara.calendar.goals.daystat.StoreScreenDayStatReminderManager;
import ru.garvara.calendar.goals.reminder.IGoalReminderManager;
import ru.garvara.calendar.goals.reminder.StoreScreenGoalReminderManager;
import ru.garvara.calendar.utils.IUtilsManager;
import ru.garvara.calendar.utils.StoreScreenUtilsManager;

public final class StoreScreenManagerFactory extends BaseManagerFactory {
	public StoreScreenManagerFactory(Context context) {
		super(context, "YOUR_FLURRY_API_KEY_DEVELOP", false);
	}

	@Override
	protected IUtilsManager createUtilsManager(Context context) {
		return new StoreScreenUtilsManager();
	}

	@Override
	protected GoalDao createGoalDao(Context context) {
		return new StoreScreenGoalDao(context);
	}

	@Override
	protected ISyncManager createSyncManager(Context context, GoalDao goalDao) {
		// The DAO argument is not used, so only the goals manager works with the StoreScreen DAO.
		return new StoreSyncManager();
	}

	@Override
	protected IGoalReminderManager createGoalReminderManager(Context context) {
		return new StoreScreenGoalReminderManager();
	}

	@Override
	protected IAppWidgetReloadManager createAppWidgetReloadManager(Context context) {
		return new StoreScreenAppWidgetReloadManager();
	}

	@Override
	protected IDayStatReminderManager createDayStatReminderManager(Context context) {
		return new StoreScreenDayStatReminderManager();
	}

	@Override
	protected IEventsManager createEventsManager(Context context) {
		return new StoreScreenEventsManager(context);
	}

	@Override
	protected IFeedbackManager createFeedbackManager(Context context) {
		return new StoreFeedbackManager();
	}
}
