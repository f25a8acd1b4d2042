/*
 * Hosts the single-event screen. It sets up the toolbar, the progress area, a hidden fragment
 * container and the edit and done floating buttons. Unless a fragment is already attached, it then
 * adds a SingleEventFragment, built either for an event id or for the selected date. The fragment
 * drives the screen through the ISingleEntityFragmentHost callbacks, which toggle the progress
 * view, swap the floating buttons, recolor the app bar and status bar, update the subtitle and
 * close the activity. Button taps and back presses go the other way, forwarded to the fragment
 * found by its tag.
 */
package ru.garvara.calendar.events.single;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.garvara.calendar.common.analytics.IEntitiesAnalyticsPlugin;
import ru.garvara.calendar.common.single.ISingleEntityController;
import ru.garvara.calendar.common.single.ISingleEntityFragmentHost;
import ru.garvara.calendar.entities.FullEvent;
import ru.garvara.calendar.entities.VideoDescriptor;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.CalendarHelper;
import ru.garvara.calendar.utils.VersionCodes;
import ru.garvara.calendar.utils.ViewUtils;
import ru.garvara.core.BaseActivity;

public final class SingleEventActivity extends BaseActivity implements ISingleEntityFragmentHost, View.OnClickListener {
    public static final String EXTRA_EVENT_ID = "ru.garvara.calendar.intent.extra.EVENT_ID";
    public static final String EXTRA_EDIT_MODE = "ru.garvara.calendar.intent.extra.EDIT_MODE";

    /**
     * Looked up in onCreate; receives the start and stop of this screen.
     */
    private IEntitiesAnalyticsPlugin mEntitiesAnalyticsPlugin;

    /**
     * The edit mode requested by the launching intent; it stays unchanged when the user later
     * toggles the mode.
     */
    private boolean mInitialEditMode;
    private CoordinatorLayout mCoordinatorLayout;
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private ViewGroup mProgressBarContainer;
    private ViewGroup mFragmentContainer;

    private FloatingActionButton mEditButton;
    private FloatingActionButton mDoneButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntitiesAnalyticsPlugin = mManagerFactory.getAnalyticsManager().getPluginById(R.id.entities_analytics_plugin);

        setContentView(R.layout.single_entity_activity_layout);

        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_bar_container);
        mFragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);
        // The container stays hidden until onFragmentPrepared reveals it, so only the progress
        // area shows while loading.
        mFragmentContainer.setVisibility(View.GONE);

        mEditButton = (FloatingActionButton) findViewById(R.id.menu_edit_button);
        mDoneButton = (FloatingActionButton) findViewById(R.id.menu_done_button);
        mEditButton.setOnClickListener(this);
        mDoneButton.setOnClickListener(this);

        mInitialEditMode = getIntent().getBooleanExtra(EXTRA_EDIT_MODE, false);

        // After recreation the fragment manager restores the fragment under its tag. A new
        // fragment is added only when none is found, so it is never attached twice.
        SingleEventFragment fragment = findSingleEventFragment();

        if(fragment == null) {
            // With an event id, the fragment opens that event in the requested edit mode. Without
            // one, it is built from mSelectedDate alone, and the intent's edit mode is not passed.
            if (getIntent().hasExtra(EXTRA_EVENT_ID)) {
                long eventId = getIntent().getLongExtra(EXTRA_EVENT_ID, -1);
                fragment = SingleEventFragment.newInstance(eventId, mInitialEditMode);
            } else {
                fragment = SingleEventFragment.newInstance(mSelectedDate);
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(mFragmentContainer.getId(), fragment, SingleEventFragment.TAG);
            ft.commit();
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Reports the initial mode from the intent, not the current one, so each start and stop
        // pair carries the same value.
        mEntitiesAnalyticsPlugin.onSingleEventStart(mInitialEditMode);
    }

    @Override
    protected void onStop(){
        super.onStop();
        mEntitiesAnalyticsPlugin.onSingleEventStop(mInitialEditMode);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; only when it returns false does the default
        // behavior run.
        if(!findSingleEventFragment().onBackPressed()){
            super.onBackPressed();
        }
    }

    private SingleEventFragment findSingleEventFragment(){
        return (SingleEventFragment) getSupportFragmentManager().findFragmentByTag(SingleEventFragment.TAG);
    }

    /*
    * IMPLEMENTATION OF ISingleEntityFragmentHost
    * */

    @Override
    public void onFragmentStartLoad(ISingleEntityController sender) {
        mProgressBarContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFragmentPrepared(ISingleEntityController sender, Object entity, boolean editMode, int color, int darkColor) {
        // Swaps the progress area for the content, then applies the mode, the colors and the
        // subtitle. The entity is cast, so it must be a FullEvent.
        mProgressBarContainer.setVisibility(View.GONE);
        mFragmentContainer.setVisibility(View.VISIBLE);
        applyEditMode(editMode);
        setAppBarColor(color);
        setStatusBarColor(darkColor);

        FullEvent fullEvent = (FullEvent)entity;
        resetSubtitle(fullEvent, editMode);
    }

    @Override
    public void onDeleteClick(ISingleEntityController sender) {
        finish();
    }

    @Override
    public void onChangeEditMode(ISingleEntityController sender, Object entity, boolean editMode) {
        applyEditMode(editMode);
        resetSubtitle((FullEvent) entity, editMode);
    }

    @Override
    public void onChangeColorTheme(ISingleEntityController sender, int color, int darkColor) {
        setAppBarColor(color);
        setStatusBarColor(darkColor);
    }

    @Override
    public void onVideoClick(ISingleEntityController sender, VideoDescriptor videoDescriptor) {
    }

    @Override
    public void onCancelAddEntityClick(ISingleEntityController sender) {
        finish();
    }

    @Override
    public void onConfirmAddEntityClick(ISingleEntityController sender) {
        // Only the confirm path sets RESULT_OK. The cancel, delete and back paths finish without
        // setting a result, which the caller receives as RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onHandleBackPressed(ISingleEntityController sender) {
        finish();
    }

    /*
    * IMPLEMENTATION OF View.OnClickListener
    * */

    @Override
    public void onClick(View v) {
        // The two buttons are told apart by reference, since both share this listener.
        if(v == mEditButton){
            findSingleEventFragment().enterEditMode();
        }else if(v == mDoneButton){
            findSingleEventFragment().exitEditMode();
        }
    }

    private void applyEditMode(boolean editMode){
        // Exactly one of the two buttons is shown: edit outside edit mode, done inside it.
        ViewUtils.showOrHideFloatingButtons(mEditButton, !editMode);
        ViewUtils.showOrHideFloatingButtons(mDoneButton, editMode);
    }

    private void setAppBarColor(int color){
        mAppBarLayout.setBackgroundColor(color);
    }

    private void setStatusBarColor(int color){
        // The CoordinatorLayout draws its own status bar background; on API 21 and above the
        // window's status bar color is set as well.
        mCoordinatorLayout.setStatusBarBackgroundColor(color);

        // This runtime check is needed because Window.setStatusBarColor exists only from API 21;
        // the @TargetApi below only silences lint.
        if(VersionCodes.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowStatusBarColor(color);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setWindowStatusBarColor(int color){
        getWindow().setStatusBarColor(color);
    }

    private void resetSubtitle(FullEvent fullEvent, boolean editMode){
        String text;

        if(editMode){
            // In edit mode the subtitle shows the editing label instead of the date range.
            text = getString(R.string.editing);
        }else{
            Locale locale = getResources().getConfiguration().locale;
            // Example: start and end dates of 5 and 7 March in an English locale give "05 March —
            // 07 March". An event on a single day shows the same date twice.
            SimpleDateFormat format = new SimpleDateFormat("dd MMMM", locale);

            Date dateStart = CalendarHelper.convertDateTimeToDate(fullEvent.event.dateRange.dateStart, false);
            String strDateStart = format.format(dateStart);

            Date dateEnd = CalendarHelper.convertDateTimeToDate(fullEvent.event.dateRange.dateEnd, false);
            String strDateEnd = format.format(dateEnd);

            text = String.format(locale, "%s \u2014 %s", strDateStart, strDateEnd);
        }

        getSupportActionBar().setSubtitle(text);
    }
}
