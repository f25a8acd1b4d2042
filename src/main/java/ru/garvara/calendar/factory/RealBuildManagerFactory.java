/*
 * Supplies the device-backed implementations. Goals are stored through an SQLite open helper. Sync
 * merges database content parsed from JSON and keeps its state in the default shared preferences.
 * Reminders, widget reload, day stats, events and feedback get the context or existing managers.
 * The class stays abstract because createUtilsManager is left to the concrete build factories.
 */
package ru.garvara.calendar.factory;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.garvara.calendar.appwidget.DefaultAppWidgetReloadManager;
import ru.garvara.calendar.appwidget.IAppWidgetReloadManager;
import ru.garvara.calendar.db.GoalDao;
import ru.garvara.calendar.db.GoalSQLiteOpenHelper;
import ru.garvara.calendar.db.SQLiteGoalDao;
import ru.garvara.calendar.db.sync.DefaultDatabaseMerger;
import ru.garvara.calendar.db.sync.DefaultSyncManager;
import ru.garvara.calendar.db.sync.IDatabaseMerger;
import ru.garvara.calendar.db.sync.ISyncManager;
import ru.garvara.calendar.entities.parser.IDbContentParser;
import ru.garvara.calendar.entities.parser.JsonDbContentParser;
import ru.garvara.calendar.events.DefaultEventsManager;
import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.calendar.feedback.DefaultFeedbackManager;
import ru.garvara.calendar.feedback.IFeedbackManager;
import ru.garvara.calendar.feedback.analytics.IFeedbackAnalyticsPlugin;
import ru.garvara.calendar.goals.daystat.DefaultDayStatReminderManager;
import ru.garvara.calendar.goals.daystat.IDayStatReminderManager;
import ru.garvara.calendar.goals.reminder.DefaultGoalReminderManager;
import ru.garvara.calendar.goals.reminder.IGoalReminderManager;
import ru.garvara.calendar.lite.R;

public abstract class RealBuildManagerFactory extends BaseManagerFactory {
	public RealBuildManagerFactory(Context context, String analyticsTrackerId, boolean devMode) {
		super(context, analyticsTrackerId, devMode);
	}

	@Override
	protected GoalDao createGoalDao(Context context) {
		// Creates a new open helper per call; the base constructor calls this only once.
		final GoalSQLiteOpenHelper openHelper = new GoalSQLiteOpenHelper(context);
		return new SQLiteGoalDao(openHelper);
	}

	@Override
	protected ISyncManager createSyncManager(Context context, GoalDao goalDao) {
		final IDatabaseMerger databaseMerger = new DefaultDatabaseMerger();
		final IDbContentParser dbContentParser = new JsonDbContentParser();
		// The same default preferences store is also opened by createFeedbackManager.
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return new DefaultSyncManager(goalDao, databaseMerger, dbContentParser,
				sharedPreferences);
	}

	@Override
	protected IGoalReminderManager createGoalReminderManager(Context context) {
		// Works only because the base constructor assigns mGoalsManager, mProductManager and
		// mUtilsManager before calling this.
		return new DefaultGoalReminderManager(context, mGoalsManager, mProductManager, mUtilsManager);
	}

	@Override
	protected IAppWidgetReloadManager createAppWidgetReloadManager(Context context) {
		// Depends on mGoalsManager being assigned earlier in the base constructor.
		return new DefaultAppWidgetReloadManager(context, mGoalsManager);
	}

	@Override
	protected IDayStatReminderManager createDayStatReminderManager(Context context) {
		return new DefaultDayStatReminderManager(context, mUtilsManager);
	}

	@Override
	protected IEventsManager createEventsManager(Context context) {
		// Events are read through the context's content resolver.
		return new DefaultEventsManager(context.getContentResolver());
	}

	@Override
	protected IFeedbackManager createFeedbackManager(Context context) {
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Relies on createAnalyticsManager having registered a feedback plugin under this id, and
		// on mAnalyticsManager being assigned first in the base constructor.
		final IFeedbackAnalyticsPlugin feedbackAnalyticsPlugin = mAnalyticsManager
				.getPluginById(R.id.feedback_analytics_plugin);
		return new DefaultFeedbackManager(sharedPreferences, feedbackAnalyticsPlugin);
	}
}
