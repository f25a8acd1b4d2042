/*
 * Single access point for the app-wide managers, so callers depend only on these interfaces while
 * the chosen factory subclass decides the implementations.
 */
package ru.garvara.calendar.factory;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

import ru.garvara.calendar.analytics.IAnalyticsManager;
import ru.garvara.calendar.appwidget.IAppWidgetReloadManager;
import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.cache.ICacheManager;
import ru.garvara.calendar.db.sync.ISyncManager;
import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.calendar.feedback.IFeedbackManager;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.goals.daystat.IDayStatReminderManager;
import ru.garvara.calendar.goals.reminder.IGoalReminderManager;
import ru.garvara.calendar.google.IGoogleApiClientWrapper;
import ru.garvara.calendar.image.IImageManager;
import ru.garvara.calendar.launch.ILaunchCounterManager;
import ru.garvara.calendar.training.ITrainingManager;
import ru.garvara.calendar.utils.IUtilsManager;

public interface IManagerFactory {
	/**
	 * The getters hand out shared instances; in BaseManagerFactory each one is created once in its
	 * constructor and never replaced.
	 */
	IUtilsManager getUtilsManager();

	IAnalyticsManager getAnalyticsManager();

	IGoalsManager getGoalsManager();

	ISyncManager getSyncManager();

	IProductManager getProductManager();

	IGoalReminderManager getGoalReminderManager();

	IAppWidgetReloadManager getAppWidgetReloadManager();

	IDayStatReminderManager getDayStatReminderManager();

	IEventsManager getEventsManager();

	ILaunchCounterManager getLaunchCounterManager();

	ITrainingManager getTrainingManager();

	IFeedbackManager getFeedbackManager();

	ICacheManager getCacheManager();

	IImageManager getImageManager();

	/**
	 * Unlike the getters, this takes an activity and connection callbacks to build a wrapper on
	 * request. BaseManagerFactory returns null, so callers must allow for a null result.
	 */
	IGoogleApiClientWrapper createGoogleClientWrapper(Activity activity,
			GoogleApiClient.ConnectionCallbacks connectionCallbacks,
			GoogleApiClient.OnConnectionFailedListener connectionFailedListener);
}
