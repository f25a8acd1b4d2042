/*
 * Builds one instance of each app-wide manager and exposes them through the IManagerFactory
 * getters. The constructor creates the managers in a fixed order and calls abstract create
 * methods, which subclasses implement to choose the DAO, sync, reminder, widget, events, feedback
 * and utils implementations. Later managers receive earlier ones through the protected fields, so
 * each create method may only read fields that are already assigned when it is called. Analytics
 * is built first so that other managers can fetch their plugins from it by resource id.
 */
package ru.garvara.calendar.factory;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.List;

import ru.garvara.calendar.analytics.DefaultAnalyticsManager;
import ru.garvara.calendar.analytics.FlurryTrackerWrapper;
import ru.garvara.calendar.analytics.IAnalyticsManager;
import ru.garvara.calendar.analytics.ITrackerWrapper;
import ru.garvara.calendar.appwidget.IAppWidgetReloadManager;
import ru.garvara.calendar.billing.DefaultProductManager;
import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.billing.analytics.CommerceFlurryAnalyticsPlugin;
import ru.garvara.calendar.billing.analytics.ICommerceAnalyticsPlugin;
import ru.garvara.calendar.cache.DefaultCacheManager;
import ru.garvara.calendar.cache.ICacheManager;
import ru.garvara.calendar.common.analytics.EntitiesFlurryAnalyticsPlugin;
import ru.garvara.calendar.common.analytics.IEntitiesAnalyticsPlugin;
import ru.garvara.calendar.db.GoalDao;
import ru.garvara.calendar.db.sync.ISyncManager;
import ru.garvara.calendar.entities.parser.ITrainingParser;
import ru.garvara.calendar.entities.parser.XmlTrainingParser;
import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.calendar.feedback.IFeedbackManager;
import ru.garvara.calendar.feedback.analytics.FeedbackFlurryAnalyticsPlugin;
import ru.garvara.calendar.feedback.analytics.IFeedbackAnalyticsPlugin;
import ru.garvara.calendar.goals.DefaultGoalsManager;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.goals.daystat.IDayStatReminderManager;
import ru.garvara.calendar.goals.reminder.IGoalReminderManager;
import ru.garvara.calendar.goals.reminder.immortal.analytics.IImmortalRemindersAnalyticsPlugin;
import ru.garvara.calendar.goals.reminder.immortal.analytics.ImmortalRemindersFlurryAnalyticsPlugin;
import ru.garvara.calendar.google.IGoogleApiClientWrapper;
import ru.garvara.calendar.image.DefaultImageManager;
import ru.garvara.calendar.image.DefaultImageNetworkClient;
import ru.garvara.calendar.image.IImageManager;
import ru.garvara.calendar.image.IImageNetworkClient;
import ru.garvara.calendar.launch.DefaultLaunchCounterManager;
import ru.garvara.calendar.launch.ILaunchCounterManager;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.stats.analytics.IStatsAnalyticsPlugin;
import ru.garvara.calendar.stats.analytics.StatsFlurryAnalyticsPlugin;
import ru.garvara.calendar.tour.analytics.ITourAnalyticsPlugin;
import ru.garvara.calendar.tour.analytics.TourFlurryAnalyticsPlugin;
import ru.garvara.calendar.training.DefaultTrainingManager;
import ru.garvara.calendar.training.ITrainingManager;
import ru.garvara.calendar.training.analytics.ITrainingsAnalyticsPlugin;
import ru.garvara.calendar.training.analytics.TrainingsFlurryAnalyticsPlugin;
import ru.garvara.calendar.utils.AppUtils;
import ru.garvara.calendar.utils.IUtilsManager;

public abstract class BaseManagerFactory implements IManagerFactory {
	/**
	 * Major version passed to the launch counter manager in the constructor.
	 */
	public static final int CURRENT_MAJOR_VERSION = 30;

	/**
	 * Each field is assigned exactly once in the constructor and shared by reference. Subclass
	 * create methods read these fields, and they see null for any field not yet assigned at the
	 * moment they run.
	 */
	protected final IUtilsManager mUtilsManager;
	protected final IAnalyticsManager mAnalyticsManager;
	protected final ILaunchCounterManager mLaunchCounterManager;
	protected final ICacheManager mCacheManager;
	protected final IImageManager mImageManager;
	protected final IGoalsManager mGoalsManager;
	protected final ISyncManager mSyncManager;
	protected final IProductManager mProductManager;
	protected final IEventsManager mEventsManager;
	protected final IGoalReminderManager mGoalReminderManager;
	protected final IAppWidgetReloadManager mAppWidgetReloadManager;
	protected final IDayStatReminderManager mDayStatReminderManager;
	protected final ITrainingManager mTrainingManager;
	protected final IFeedbackManager mFeedbackManager;

	/**
	 * The order of assignments follows the dependencies. Analytics comes before the product
	 * manager, which needs the commerce plugin. The cache comes before images. Goals, product and
	 * utils come before goal reminders. Goals, events and utils come before training. Moving a
	 * line above one it depends on passes null into the new manager. The abstract create methods
	 * run here, before any subclass constructor body or field initializer, so overrides must not
	 * rely on subclass state.
	 */
	public BaseManagerFactory(Context context, String analyticsTrackerId, boolean devMode) {
		mAnalyticsManager = createAnalyticsManager(context, analyticsTrackerId, devMode);
		mUtilsManager = createUtilsManager(context);
		// The cast holds because createAnalyticsManager registers a CommerceFlurryAnalyticsPlugin
		// under this id. Registering a different type under it would make this line throw
		// ClassCastException.
		ICommerceAnalyticsPlugin commerceAnalyticsPlugin = (ICommerceAnalyticsPlugin) mAnalyticsManager
				.getPluginById(R.id.commerce_analytics_plugin);
		mProductManager = DefaultProductManager.createDefault(context, commerceAnalyticsPlugin);
		mLaunchCounterManager = new DefaultLaunchCounterManager(context, 0, 0, CURRENT_MAJOR_VERSION);
		mCacheManager = new DefaultCacheManager(context);
		mImageManager = createImageManager(context);
		// The same DAO instance goes to both the goals manager and the sync manager, so both work
		// on one store.
		final GoalDao goalDao = createGoalDao(context);
		final String deviceId = AppUtils.getDeviceIdWithUid(context);
		mGoalsManager = new DefaultGoalsManager(goalDao, deviceId);
		mSyncManager = createSyncManager(context, goalDao);
		mGoalReminderManager = createGoalReminderManager(context);
		mAppWidgetReloadManager = createAppWidgetReloadManager(context);
		mDayStatReminderManager = createDayStatReminderManager(context);
		mEventsManager = createEventsManager(context);
		mTrainingManager = createTrainingManager(context);
		// Subscribes the training manager to product state changes. This must follow
		// createTrainingManager, otherwise the listener field would still be null.
		mProductManager.registerProductStateListener(mTrainingManager);
		mFeedbackManager = createFeedbackManager(context);
	}

	/**
	 * Static, so it reads none of the fields. A single Flurry tracker wrapper is created and
	 * shared: it is the only tracker in the manager's list, and every plugin wraps it, so all
	 * plugin events reach the same tracker. Each plugin is stored under an R.id key, and any
	 * getPluginById lookup elsewhere must use that same key.
	 */
	private static IAnalyticsManager createAnalyticsManager(Context context, String analyticsTrackerId,
			boolean devMode) {
		FlurryTrackerWrapper flurryTrackerWrapper = new FlurryTrackerWrapper(context, analyticsTrackerId, devMode);
		List<ITrackerWrapper> trackerWrappers = Arrays.asList(new ITrackerWrapper[] { flurryTrackerWrapper });
		IAnalyticsManager analyticsManager = new DefaultAnalyticsManager(trackerWrappers);
		IFeedbackAnalyticsPlugin feedbackAnalyticsPlugin = new FeedbackFlurryAnalyticsPlugin(flurryTrackerWrapper);
		analyticsManager.addPlugin(R.id.feedback_analytics_plugin, feedbackAnalyticsPlugin);
		ITourAnalyticsPlugin tourAnalyticsPlugin = new TourFlurryAnalyticsPlugin(flurryTrackerWrapper);
		analyticsManager.addPlugin(R.id.tour_analytics_plugin, tourAnalyticsPlugin);
		IEntitiesAnalyticsPlugin entitiesAnalyticsPlugin = new EntitiesFlurryAnalyticsPlugin(flurryTrackerWrapper);
		analyticsManager.addPlugin(R.id.entities_analytics_plugin, entitiesAnalyticsPlugin);
		ITrainingsAnalyticsPlugin trainingsAnalyticsPlugin = new TrainingsFlurryAnalyticsPlugin(flurryTrackerWrapper);
		analyticsManager.addPlugin(R.id.trainings_analytics_plugin, trainingsAnalyticsPlugin);
		ICommerceAnalyticsPlugin commerceAnalyticsPlugin = new CommerceFlurryAnalyticsPlugin(flurryTrackerWrapper);
		analyticsManager.addPlugin(R.id.commerce_analytics_plugin, commerceAnalyticsPlugin);
		IImmortalRemindersAnalyticsPlugin immortalRemindersAnalyticsPlugin = new ImmortalRemindersFlurryAnalyticsPlugin(
				flurryTrackerWrapper);
		analyticsManager.addPlugin(R.id.immortal_reminders_analytics_plugin, immortalRemindersAnalyticsPlugin);
		IStatsAnalyticsPlugin statsAnalyticsPlugin = new StatsFlurryAnalyticsPlugin(flurryTrackerWrapper);
		analyticsManager.addPlugin(R.id.stats_analytics_plugin, statsAnalyticsPlugin);
		return analyticsManager;
	}

	/**
	 * Called second, right after analytics, so an implementation may read only mAnalyticsManager.
	 */
	protected abstract IUtilsManager createUtilsManager(Context context);

	/**
	 * Called once; the returned DAO is not stored on the factory but handed to both the goals and
	 * the sync manager.
	 */
	protected abstract GoalDao createGoalDao(Context context);

	/**
	 * Receives the DAO as a parameter because the factory keeps no field for it.
	 */
	protected abstract ISyncManager createSyncManager(Context context, GoalDao goalDao);

	/**
	 * By this call mAnalyticsManager, mUtilsManager, mProductManager, mLaunchCounterManager,
	 * mCacheManager, mImageManager, mGoalsManager and mSyncManager are set; events, training and
	 * the later managers are still null.
	 */
	protected abstract IGoalReminderManager createGoalReminderManager(Context context);

	protected abstract IAppWidgetReloadManager createAppWidgetReloadManager(Context context);

	protected abstract IDayStatReminderManager createDayStatReminderManager(Context context);

	/**
	 * Must run before createTrainingManager, which passes this result into the training manager.
	 */
	protected abstract IEventsManager createEventsManager(Context context);

	/**
	 * Called last, so every other field is assigned when it runs.
	 */
	protected abstract IFeedbackManager createFeedbackManager(Context context);

	/**
	 * Each getter returns the instance built in the constructor, so repeated calls give the same
	 * object.
	 */
	@Override
	public IGoalsManager getGoalsManager() {
		return mGoalsManager;
	}

	@Override
	public ISyncManager getSyncManager() {
		return mSyncManager;
	}

	@Override
	public IGoalReminderManager getGoalReminderManager() {
		return mGoalReminderManager;
	}

	@Override
	public IAppWidgetReloadManager getAppWidgetReloadManager() {
		return mAppWidgetReloadManager;
	}

	@Override
	public IDayStatReminderManager getDayStatReminderManager() {
		return mDayStatReminderManager;
	}

	@Override
	public IEventsManager getEventsManager() {
		return mEventsManager;
	}

	@Override
	public IProductManager getProductManager() {
		return mProductManager;
	}

	@Override
	public IAnalyticsManager getAnalyticsManager() {
		return mAnalyticsManager;
	}

	@Override
	public IUtilsManager getUtilsManager() {
		return mUtilsManager;
	}

	@Override
	public ILaunchCounterManager getLaunchCounterManager() {
		return mLaunchCounterManager;
	}

	@Override
	public ITrainingManager getTrainingManager() {
		return mTrainingManager;
	}

	@Override
	public IFeedbackManager getFeedbackManager() {
		return mFeedbackManager;
	}

	@Override
	public ICacheManager getCacheManager() {
		return mCacheManager;
	}

	@Override
	public IImageManager getImageManager() {
		return mImageManager;
	}

	/**
	 * Returns null here, and none of the factories in this package override it, so callers get
	 * null.
	 */
	@Override
	public IGoogleApiClientWrapper createGoogleClientWrapper(Activity activity,
			GoogleApiClient.ConnectionCallbacks connectionCallbacks,
			GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
		return null;
	}

	/**
	 * Reads mGoalsManager, mEventsManager and mUtilsManager, so it must run after all three are
	 * assigned. The parser reads training definitions from the app's resources.
	 */
	private ITrainingManager createTrainingManager(Context context) {
		ITrainingParser trainingParser = new XmlTrainingParser(context.getResources());
		return new DefaultTrainingManager(mGoalsManager, mEventsManager, mUtilsManager,
				trainingParser);
	}

	/**
	 * Needs mCacheManager, which is why the constructor assigns the cache manager before calling
	 * this.
	 */
	private IImageManager createImageManager(Context context) {
		IImageNetworkClient imageNetworkClient = new DefaultImageNetworkClient(context);
		return new DefaultImageManager(context, imageNetworkClient, mCacheManager);
	}
}
