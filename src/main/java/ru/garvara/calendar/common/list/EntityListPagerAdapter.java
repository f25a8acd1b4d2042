/*
 * Pages through days, one EntityListFragment per page, with the middle page INITIAL_ITEM showing
 * the initial date. Position and date convert both ways by the day offset from that middle page.
 * Fragments are remembered by position from instantiateItem until destroyItem, and setPrimaryItem
 * tracks the one in view, so refresh, back-press, context-menu dismissal and day-state lookups can
 * reach live pages.
 */
package ru.garvara.calendar.common.list;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import hirondelle.date4j.DateTime;

import ru.garvara.calendar.entities.State;
import ru.garvara.calendar.ui.adapter.DateSourceAdapter;

public class EntityListPagerAdapter extends FragmentPagerAdapter implements DateSourceAdapter {

    /**
     * A large fixed page count lets the user swipe about half a million days either way from the
     * start page.
     */
    public static final int COUNT = 1000000;
    public static final int INITIAL_ITEM = COUNT / 2;

    private final DateTime mInitialDate;
    private EntityListFragment mCurrentFragment;
    private final SparseArray<EntityListFragment> mFragmentsMap;

    public EntityListPagerAdapter(FragmentManager fm, DateTime initialDate) {
        super(fm);
        mInitialDate = initialDate;
        mFragmentsMap = new SparseArray<>();
    }

    /**
     * The sign of the offset picks plus or minus with a non-negative day count; for example,
     * position 499,997 gives three days before mInitialDate.
     */
    @Override
    public DateTime getDateTime(int position) {
        final DateTime dateTime;
        final int dayDiff = position - INITIAL_ITEM;

        if (dayDiff >= 0) {
            dateTime = mInitialDate.plus(0, 0, dayDiff, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        } else {
            dateTime = mInitialDate.minus(0, 0, -dayDiff, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        }
        return dateTime;
    }

    public int getPositionForDateTime(DateTime dateTime) {
        // Counted in calendar days, so a daylight-saving change with its 23-hour day does not
        // shift the position. For example, 3 days later gives position 500,003.
        final int daysDiff = mInitialDate.numDaysFrom(dateTime);
        return INITIAL_ITEM + daysDiff;
    }

    @Override
    public Fragment getItem(int position) {
        final DateTime dateTime = getDateTime(position);
        return EntityListFragment.newInstance(dateTime);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Object item = super.instantiateItem(container, position);
        // The fragment from super may be one the FragmentManager already holds rather than a new
        // one from getItem; either way it is recorded here.
        mFragmentsMap.put(position, ((EntityListFragment) item));
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mFragmentsMap.remove(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentFragment = ((EntityListFragment) object);
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    /**
     * Calls onDataChanged on every live fragment; with includePrimary false, the page in view is
     * skipped.
     */
    public void notifyCalendarContentChanged(boolean includePrimary) {
        final int size = mFragmentsMap.size();
        for(int i = 0 ; i < size; i++) {
            final EntityListFragment fragment = mFragmentsMap.valueAt(i);
            if (includePrimary || fragment != mCurrentFragment) {
                fragment.onDataChanged();
            }
        }
    }

    /**
     * Returns false until some page has been set as primary.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (mCurrentFragment != null) {
            handled = mCurrentFragment.onBackPressed();
        }
        return handled;
    }

    /**
     * Falls back to State.PROCESS when no live fragment exists at that position.
     */
    public State getDayStateForPosition(int position) {
        State state = State.PROCESS;
        final EntityListFragment fragment = mFragmentsMap.get(position);
        if (fragment != null) {
            state = fragment.getDayState();
        }
        return state;
    }

    public void dismissContextMenu() {
        if (mCurrentFragment != null) {
            mCurrentFragment.dismissContextMenu();
        }
    }
}
