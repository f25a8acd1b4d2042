/*
 * Hosts the single-goal screen. It adds a SingleGoalFragment for a goal id from the intent or,
 * without one, for the selected date, and then reacts to the fragment's host callbacks. A progress
 * bar shows until the fragment reports the loaded goal. After that the content appears, the app
 * bar and status bar take the given colors, and the subtitle shows either the goal's date or an
 * editing label. Two floating buttons ask the fragment to enter or leave edit mode, and back
 * presses go to the fragment first.
 */
package ru.garvara.calendar.goals.single;

import android.annotation.TargetApi;
import android.content.Intent;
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
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.VideoDescriptor;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.AppUtils;
import ru.garvara.calendar.utils.CalendarHelper;
import ru.garvara.calendar.utils.DateFormats;
import ru.garvara.calendar.utils.VersionCodes;
import ru.garvara.calendar.utils.ViewUtils;
import ru.garvara.calendar.video.VideoActivity;
import ru.garvara.core.BaseActivity;

public final class SingleGoalActivity extends BaseActivity implements ISingleEntityFragmentHost, View.OnClickListener {

    public static final String EXTRA_GOAL_ID = "ru.garvara.calendar.intent.extra.GOAL_ID";
    public static final String EXTRA_EDIT_MODE = "ru.garvara.calendar.intent.extra.EDIT_MODE";

    private boolean mInitialEditMode;

    private CoordinatorLayout mCoordinatorLayout;
    private Toolbar mToolbar;
    private AppBarLayout mAppBarLayout;
    private ViewGroup mFragmentContainer;
    private ViewGroup mProgressBarContainer;
    private FloatingActionButton mEditButton;
    private FloatingActionButton mDoneButton;
    private IEntitiesAnalyticsPlugin mEntitiesAnalyticsPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The assignment assumes that the plugin registered under this id implements
        // IEntitiesAnalyticsPlugin.
        mEntitiesAnalyticsPlugin =
                mManagerFactory.getAnalyticsManager().getPluginById(R.id.entities_analytics_plugin);

        setContentView(R.layout.single_entity_activity_layout);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_bar_container);
        mFragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);
        // Hidden until onFragmentPrepared, so the progress bar is all that shows while the goal
        // loads.
        mFragmentContainer.setVisibility(View.GONE);

        mEditButton = (FloatingActionButton) findViewById(R.id.menu_edit_button);
        mDoneButton = (FloatingActionButton) findViewById(R.id.menu_done_button);
        mEditButton.setOnClickListener(this);
        mDoneButton.setOnClickListener(this);


        // Read once, this is the mode the screen opened in, not the current mode. It feeds the
        // analytics calls and a newly created fragment.
        mInitialEditMode = getIntent().getBooleanExtra(EXTRA_EDIT_MODE, false);

        SingleGoalFragment goalFragment = findSingleGoalFragment();
        // After recreation the fragment manager restores the fragment under its tag, so a new one
        // is added only on first creation. Adding again would stack two fragments in the
        // container.
        if (goalFragment == null) {
            if (getIntent().hasExtra(EXTRA_GOAL_ID)) {
                long goalId = getIntent().getLongExtra(EXTRA_GOAL_ID, -1);
                goalFragment = SingleGoalFragment.newInstance(goalId, mInitialEditMode);
            } else {
                // Without a goal id, the fragment is built from the activity's selected date
                // rather than from an existing goal.
                goalFragment = SingleGoalFragment.newInstance(mSelectedDate);
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(mFragmentContainer.getId(), goalFragment, SingleGoalFragment.TAG);
            ft.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop report the initial edit mode, so analytics sees how the screen was opened
        // even if the mode changed since.
        mEntitiesAnalyticsPlugin.onSingleGoalStart(mInitialEditMode);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mEntitiesAnalyticsPlugin.onSingleGoalStop(mInitialEditMode);
    }

    @Override
    public void onBackPressed() {
        // The fragment handles the press first; the default back handling runs only when it
        // returns false.
        if (!findSingleGoalFragment().onBackPressed()) {
            super.onBackPressed();
        }
    }

    private SingleGoalFragment findSingleGoalFragment() {
        return (SingleGoalFragment) getSupportFragmentManager().findFragmentByTag(SingleGoalFragment.TAG);
    }

    @Override
    public void onFragmentStartLoad(ISingleEntityController sender) {
        mProgressBarContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFragmentPrepared(ISingleEntityController sender, Object entity, boolean initialEditMode, int colorPrimary, int colorPrimaryDark) {
        mProgressBarContainer.setVisibility(View.GONE);
        mFragmentContainer.setVisibility(View.VISIBLE);
        FullGoal goal = (FullGoal) entity;

        // The edit button appears only when the screen did not open in edit mode and the goal is
        // not read-only. The done button shows only in edit mode.
        ViewUtils.showOrHideFloatingButtons(mEditButton, !initialEditMode && !goal.goal.readonly);
        ViewUtils.showOrHideFloatingButtons(mDoneButton, initialEditMode);

        setAppBarColor(colorPrimary);
        setStatusBarColor(colorPrimaryDark);
        resetSubtitle(goal, initialEditMode);
    }

    @Override
    public void onDeleteClick(ISingleEntityController sender) {
        finish();
    }

    @Override
    public void onChangeColorTheme(ISingleEntityController sender, int colorPrimary, int colorPrimaryDark) {
        setAppBarColor(colorPrimary);
        setStatusBarColor(colorPrimaryDark);
    }

    @Override
    public void onChangeEditMode(ISingleEntityController sender, Object entity, boolean editMode) {
        applyEditMode(editMode);
        // The subtitle switches between the editing label and the goal's date together with the
        // buttons.
        resetSubtitle((FullGoal) entity, editMode);
    }

    @Override
    public void onCancelAddEntityClick(ISingleEntityController sender) {
        // Nothing to do here
    }

    @Override
    public void onConfirmAddEntityClick(ISingleEntityController sender) {
        // Nothing to do here
    }

    @Override
    public void onHandleBackPressed(ISingleEntityController sender) {
        finish();
    }

    @Override
    public void onVideoClick(ISingleEntityController sender, VideoDescriptor videoDescriptor) {
        Intent intent = new Intent(this, VideoActivity.class);
        // The video screen receives the current selected date along with the video's YouTube id.
        intent.putExtra(EXTRA_SELECTED_DATE, mSelectedDate);
        intent.putExtra(VideoActivity.EXTRA_VIDEO_ID, videoDescriptor.youtubeId);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view == mEditButton) {
            // Button visibility is not changed here; it changes in onChangeEditMode.
            findSingleGoalFragment().enterEditMode();
        } else if (view == mDoneButton) {
            findSingleGoalFragment().exitEditMode();
        }
    }

    private void applyEditMode(boolean editMode) {
        ViewUtils.showOrHideFloatingButtons(mEditButton, !editMode);
        ViewUtils.showOrHideFloatingButtons(mDoneButton, editMode);
    }

    private void setAppBarColor(int color) {
        mAppBarLayout.setBackgroundColor(color);
    }

    private void setStatusBarColor(int color) {
        // The coordinator layout's status bar background is set on every version.
        // Window.setStatusBarColor exists only from API 21, hence the version check.
        mCoordinatorLayout.setStatusBarBackgroundColor(color);

        if (VersionCodes.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowStatusBarColor(color);
        }
    }

    /**
     * The annotation only silences the lint API check; the caller's version test is what keeps
     * older devices away from this call.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setWindowStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    private void resetSubtitle(FullGoal goal, boolean editMode) {
        String title;

        if (editMode) {
            title = getString(R.string.editing);
        } else {
            Date date = CalendarHelper.convertDateTimeToDate(goal.goal.date, false);
            Locale currentLocale = getResources().getConfiguration().locale;
            SimpleDateFormat formatter = new SimpleDateFormat(DateFormats.UtilDateFormats.UI_WEEKDAY_DAY_MONTH_FORMAT, currentLocale);
            title = formatter.format(date);

            // A formatted weekday name can begin with a lowercase letter in some locales, so the
            // first letter is raised using the same locale.
            title = AppUtils.uppercaseFirstLetter(title, currentLocale);
        }
        getSupportActionBar().setSubtitle(title);
    }
}
