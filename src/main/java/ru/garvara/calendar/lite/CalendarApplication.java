/*
 * Holds the app-wide manager objects. On creation it builds each manager once through a release
 * factory, keeps them in fields and hands them out through the factory interface it implements
 * itself; setters replace any of them. It also builds Google API clients for activities, wired to
 * the held goals and events managers. Activity start and stop callbacks keep a count of started
 * activities, and the analytics manager is told when the first activity starts and when the last
 * one stops.
 */
package ru.garvara.calendar.lite;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.plus.Plus;

import io.fabric.sdk.android.Fabric;

import ru.garvara.calendar.analytics.IAnalyticsManager;
import ru.garvara.calendar.appwidget.IAppWidgetReloadManager;
import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.cache.ICacheManager;
import ru.garvara.calendar.db.sync.ISyncManager;
import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.factory.ReleaseBuildManagerFactory;
import ru.garvara.calendar.feedback.IFeedbackManager;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.goals.daystat.IDayStatReminderManager;
import ru.garvara.calendar.goals.reminder.IGoalReminderManager;
import ru.garvara.calendar.google.GoogleApiClientWrapperImpl;
import ru.garvara.calendar.google.IGoogleApiClientWrapper;
import ru.garvara.calendar.image.IImageManager;
import ru.garvara.calendar.launch.ILaunchCounterManager;
import ru.garvara.calendar.training.ITrainingManager;
import ru.garvara.calendar.utils.IUtilsManager;

public final class CalendarApplication extends Application
        implements IManagerFactory {

    /**
     * Each manager field is null until onCreate fills it; getters return whatever is stored at
     * that moment, including one installed later by a setter.
     */
    private ISyncManager mSyncManager;
    private IGoalReminderManager mGoalReminderManager;
    private IAppWidgetReloadManager mAppWidgetReloadManager;
    private IDayStatReminderManager mDayStatReminderManager;
    private IGoalsManager mGoalsManager;
    private IEventsManager mEventsManager;
    private IProductManager mProductManager;
    private IAnalyticsManager mAnalyticsManager;
    private IUtilsManager mUtilsManager;
    private ILaunchCounterManager mLaunchCounterManager;
    private ITrainingManager mTrainingManager;
    private IFeedbackManager mFeedbackManager;
    private ICacheManager mCacheManager;
    private IImageManager mImageManager;

    /**
     * Activities currently between onStart and onStop; changed only by the lifecycle callbacks,
     * which Android delivers on the main thread.
     */
    private int mStartedActivityCount;

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is set up first, so it is active while the managers below are built.
        Fabric.with(this, new Crashlytics());

        //Obtain new manager initializer
        final IManagerFactory managerFactory = new ReleaseBuildManagerFactory(this);
        mAnalyticsManager = managerFactory.getAnalyticsManager();
        mUtilsManager = managerFactory.getUtilsManager();
        mLaunchCounterManager = managerFactory.getLaunchCounterManager();
        mGoalsManager = managerFactory.getGoalsManager();
        mSyncManager = managerFactory.getSyncManager();
        mGoalReminderManager = managerFactory.getGoalReminderManager();
        mAppWidgetReloadManager = managerFactory.getAppWidgetReloadManager();
        mDayStatReminderManager = managerFactory.getDayStatReminderManager();
        mEventsManager = managerFactory.getEventsManager();
        mProductManager = managerFactory.getProductManager();
        mTrainingManager = managerFactory.getTrainingManager();
        mFeedbackManager = managerFactory.getFeedbackManager();
        mCacheManager = managerFactory.getCacheManager();
        mImageManager = managerFactory.getImageManager();

        // Registered last, so mAnalyticsManager is already set when the first activity start
        // reaches onApplicationStarted.
        registerActivityLifecycleCallbacks(new LifecycleCallbacksImpl());
    }

    @Override
    public IGoalsManager getGoalsManager() {
        return mGoalsManager;
    }

    /**
     * Each setter replaces the instance its getter returns; code that fetched the old instance
     * earlier keeps it.
     */
    public void setGoalsManager(final IGoalsManager goalsManager){
        mGoalsManager = goalsManager;
    }

    @Override
    public ISyncManager getSyncManager() {
        return mSyncManager;
    }

    public void setSyncManager(final ISyncManager syncManager){
        mSyncManager = syncManager;
    }

    @Override
    public IGoalReminderManager getGoalReminderManager() {
        return mGoalReminderManager;
    }

    public void setGoalReminderManager(final IGoalReminderManager goalReminderManager) {
        mGoalReminderManager = goalReminderManager;
    }

    @Override
    public IAppWidgetReloadManager getAppWidgetReloadManager() {
        return mAppWidgetReloadManager;
    }

    public void setAppWidgetReloadManager(final IAppWidgetReloadManager appWidgetReloadManager) {
        mAppWidgetReloadManager = appWidgetReloadManager;
    }

    @Override
    public IDayStatReminderManager getDayStatReminderManager() {
        return mDayStatReminderManager;
    }

    public void setDayStatReminderManager(final IDayStatReminderManager dayStatReminderManager) {
        mDayStatReminderManager = dayStatReminderManager;
    }

    @Override
    public IEventsManager getEventsManager() {
        return mEventsManager;
    }

    public void setEventsManager(final IEventsManager eventsManager){
        mEventsManager = eventsManager;
    }

    @Override
    public IProductManager getProductManager() {
        return mProductManager;
    }

    public void setProductManager(final IProductManager productManager) {
        mProductManager = productManager;
    }

    @Override
    public IAnalyticsManager getAnalyticsManager() {
        return mAnalyticsManager;
    }

    public void setAnalyticsManager(final IAnalyticsManager analyticsManager) {
        mAnalyticsManager = analyticsManager;
    }

    @Override
    public IUtilsManager getUtilsManager() {
        return mUtilsManager;
    }

    public void setUtilsManager(IUtilsManager utilsManager) {
        mUtilsManager = utilsManager;
    }

    @Override
    public ILaunchCounterManager getLaunchCounterManager() {
        return mLaunchCounterManager;
    }

    public void setLaunchCounterManager(ILaunchCounterManager launchCounterManager) {
        mLaunchCounterManager = launchCounterManager;
    }

    @Override
    public ITrainingManager getTrainingManager() {
        return mTrainingManager;
    }

    public void setTrainingManager(final ITrainingManager trainingManager) {
        mTrainingManager = trainingManager;
    }

    @Override
    public IFeedbackManager getFeedbackManager() {
        return mFeedbackManager;
    }

    public void setFeedbackManager(IFeedbackManager feedbackManager) {
        mFeedbackManager = feedbackManager;
    }

    @Override
    public ICacheManager getCacheManager() {
        return mCacheManager;
    }

    public void setCacheManager(final ICacheManager cacheManager) {
        mCacheManager = cacheManager;
    }

    @Override
    public IImageManager getImageManager() {
        return mImageManager;
    }

    public void setImageManager(final IImageManager imageManager) {
        mImageManager = imageManager;
    }

    /**
     * Builds a client with Drive app-folder access and Plus sign-in that reports to the given
     * callbacks; building alone does not connect it. The wrapper gets the goals and events
     * managers held right now, so this needs onCreate to have run first.
     */
    @Override
    public IGoogleApiClientWrapper createGoogleClientWrapper(Activity activity,
                                                             GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                                             GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();

        return new GoogleApiClientWrapperImpl(mGoalsManager, mEventsManager, googleApiClient);
    }

    private void onApplicationStarted() {
        mAnalyticsManager.onApplicationStart(this);
    }

    private void onApplicationStop() {
        mAnalyticsManager.onApplicationStop(this);
    }

    /**
     * Only the step from 0 to 1 counts as an application start. Moving from activity A to B
     * normally starts B (count 2) before A stops (count 1), so the switch reports nothing.
     */
    private void handleOnActivityStarted() {
        final int oldCount = mStartedActivityCount;
        mStartedActivityCount++;
        if(oldCount == 0){
            onApplicationStarted();
        }
    }

    /**
     * Only reaching 0 reports a stop. A configuration change that recreates the only activity
     * stops it before the new one starts, so the count touches 0 and both a stop and a start are
     * reported.
     */
    private void handleOnActivityStopped() {
        mStartedActivityCount--;
        if(mStartedActivityCount == 0){
            onApplicationStop();
        }
    }

    /**
     * Only the start and stop callbacks feed the count; the others are left empty.
     */
    private class LifecycleCallbacksImpl implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            handleOnActivityStarted();
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            handleOnActivityStopped();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
