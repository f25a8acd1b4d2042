/*
 * Screen for creating either a goal or an event. The two creation fragments sit in a tabbed
 * ViewPager built by CreateEntityPagerAdapter around the selected date. The activity colours its
 * app bar and status bar to match whichever fragment is shown. Fragments report back through
 * ISingleEntityFragmentHost: colour reports count only from the visible fragment, cancel, confirm
 * and handled-back reports close the screen, and the rest are ignored. Analytics calls follow
 * onStart and onStop, and a back press reaches the current fragment before the activity.
 */
package ru.garvara.calendar.common.single;

import android.animation.ArgbEvaluator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import ru.garvara.calendar.common.analytics.IEntitiesAnalyticsPlugin;
import ru.garvara.calendar.entities.VideoDescriptor;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.VersionCodes;
import ru.garvara.core.BaseActivity;

/**
 * Экран добавления событий и целей
 */
public class CreateEntityActivity extends BaseActivity implements ISingleEntityFragmentHost,
        ViewPager.OnPageChangeListener{

    /**
     * Full page offset; subtracting ViewPager's offset from it turns a backward drag into progress
     * from the current page toward the previous one.
     */
    private static final float MAX_POSITION_OFFSET = 1;

    private ArgbEvaluator mArgbEvaluator;
    private CoordinatorLayout mCoordinatorLayout;
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private CreateEntityPagerAdapter mPagerAdapter;

    private IEntitiesAnalyticsPlugin mEntitiesAnalyticsPlugin;

    //region *==*========== Overrides ==========*==*

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The assignment requires the plugin registered under this id to implement
        // IEntitiesAnalyticsPlugin. It is fetched here so onStart can call it.
        mEntitiesAnalyticsPlugin = mManagerFactory.getAnalyticsManager().getPluginById(R.id.entities_analytics_plugin);
        setContentView(R.layout.create_entity_activity_layout);

        mArgbEvaluator = new ArgbEvaluator();

        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter receives the inherited selected date, so both page fragments get it in their
        // arguments. The page-change listener is added only after the adapter and tabs are set up.
        mPagerAdapter = new CreateEntityPagerAdapter(getSupportFragmentManager(), this, mSelectedDate);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onAddEntityStop in onStop, so each visible period of the screen gives one
        // start and one stop call.
        mEntitiesAnalyticsPlugin.onAddEntityStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mEntitiesAnalyticsPlugin.onAddEntityStop();
    }

    @Override
    public void onBackPressed() {
        int currentPosition = mViewPager.getCurrentItem();
        ISingleEntityController fragment = mPagerAdapter.getFragment(currentPosition);
        // The visible fragment gets the back press first; only when it returns false does the
        // default behaviour run and close the screen.
        boolean handled = fragment.onBackPressed();
        if (!handled) {
            super.onBackPressed();
        }
    }
    //endregion


    //region *==*========== Переопределённые методы ISingleEntityFragmentHost ==========*==*

    @Override
    public void onFragmentStartLoad(ISingleEntityController sender) {
        // Не используется
    }

    @Override
    public void onFragmentPrepared(ISingleEntityController sender, Object entity, boolean editMode, int color, int darkColor) {
        // Fragments behind the visible page also report when ready, but only the page the user
        // sees may set the colours. The others' colours are applied by onPageSelected or
        // onPageScrolled when they come into view.
        if (sender.getUserVisibleHint()) {
            setAppBarColor(color);
            setStatusBarColor(darkColor);
        }
    }

    @Override
    public void onDeleteClick(ISingleEntityController sender) {
        //Не используется
    }

    @Override
    public void onChangeEditMode(ISingleEntityController sender, Object entity, boolean editMode) {
        // не исопльзуется
    }

    @Override
    public void onChangeColorTheme(ISingleEntityController sender, int color, int darkColor) {
        if (sender.getUserVisibleHint()) {
            setAppBarColor(color);
            setStatusBarColor(darkColor);
        }
    }

    @Override
    public void onCancelAddEntityClick(ISingleEntityController sender) {
        finish();
    }

    @Override
    public void onConfirmAddEntityClick(ISingleEntityController sender) {
        finish();
    }

    @Override
    public void onHandleBackPressed(ISingleEntityController sender) {
        finish();
    }

    @Override
    public void onVideoClick(ISingleEntityController sender, VideoDescriptor videoDescriptor) {
        // Не используется.
    }
    //endregion


    //region *==*========== Переопределённые методы ViewPager.OnPageChangeListener ==========*==*

    @Override
    public void onPageSelected(int position) {
        // Null while the fragment at this position is not instantiated; the colours then stay as
        // they are.
        ISingleEntityController fragment = mPagerAdapter.getFragment(position);
        if (fragment != null) {
            setAppBarColor(fragment.getColor());
            setStatusBarColor(fragment.getDarkColor());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Ничего не делаем
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager reports as position the left one of the two pages on screen. If it equals the
        // current page, the drag moves toward the next page and the offset is used as is.
        // Otherwise the current page is the right one and the drag moves back, so the offset is
        // inverted. Example: current 1, position 0, offset 0.25 gives endColorPosition 0 and 0.75,
        // three quarters of the way to page 0's colours.
        int currentPosition = mViewPager.getCurrentItem();
        int startColorPosition = currentPosition;
        int endColorPosition;
        float actualPositionOffset;
        if (currentPosition == position) {
            endColorPosition = position + 1;
            actualPositionOffset = positionOffset;
        } else {
            endColorPosition = position;
            actualPositionOffset = MAX_POSITION_OFFSET - positionOffset;
        }

        //Получаем фрагменты
        ISingleEntityController startFragment = mPagerAdapter.getFragment(startColorPosition);
        ISingleEntityController endFragment = mPagerAdapter.getFragment(endColorPosition);
        // At the last page, position + 1 has no fragment, and pages not yet created are null too,
        // so no blend is attempted.
        if(startFragment == null || endFragment == null){
            return;
        }

        // Цвета
        int startColor = startFragment.getColor();
        int startDarkColor = startFragment.getDarkColor();
        int endColor = endFragment.getColor();
        int endDarkColor = endFragment.getDarkColor();

        // Вычисляем
        int color = (int) mArgbEvaluator.evaluate(actualPositionOffset, startColor, endColor);
        int darkColor = (int) mArgbEvaluator.evaluate(actualPositionOffset, startDarkColor, endDarkColor);

        // Устанавливаем
        setAppBarColor(color);
        setStatusBarColor(darkColor);
    }
    //endregion

    private void setAppBarColor(int color) {
        mAppBarLayout.setBackgroundColor(color);
    }

    private void setStatusBarColor(int color) {
        // The CoordinatorLayout's status bar background is set on every version. The window's own
        // status bar colour exists only from Lollipop, so it is set behind this check.
        mCoordinatorLayout.setStatusBarBackgroundColor(color);
        if (VersionCodes.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowStatusBarColor(color);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setWindowStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }
}
