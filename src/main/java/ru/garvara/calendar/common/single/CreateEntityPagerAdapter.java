/*
 * Supplies the creation screen's ViewPager with a fixed list of pages, goal creation first and
 * event creation second. Each page is built from its descriptor, with the selected date in its
 * arguments. The adapter also keeps a position-to-fragment map, filled when a page is instantiated
 * and cleared when it is destroyed. Through getFragment, the activity reads live fragments for
 * colours and back presses.
 */
package ru.garvara.calendar.common.single;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.events.single.SingleEventFragment;
import ru.garvara.calendar.goals.single.SingleGoalFragment;
import ru.garvara.calendar.lite.R;

/**
 * Адаптер ViewPager-а
 */
public final class CreateEntityPagerAdapter extends FragmentStatePagerAdapter {

    private final Context mContext;
    private final List<CreateEntityDescriptor> mDescriptors;
    private final SparseArray<ISingleEntityController> mFragmentMap;

    public CreateEntityPagerAdapter(FragmentManager fm, Context context, DateTime selectedDate) {
        super(fm);
        mContext = context;
        mDescriptors = createDescriptors(selectedDate);
        mFragmentMap = new SparseArray<>();
    }

    /**
     * Icons are passed as 0, and this order fixes the tab order: position 0 is the goal page and 1
     * the event page.
     */
    private static List<CreateEntityDescriptor> createDescriptors(DateTime selectedDate) {
        List<CreateEntityDescriptor> result = new ArrayList<>();
        result.add(new CreateEntityDescriptor(0, R.string.goal_creation, SingleGoalFragment.class.getCanonicalName(), SingleGoalFragment.newArgs(selectedDate)));
        result.add(new CreateEntityDescriptor(0, R.string.event_creation, SingleEventFragment.class.getCanonicalName(), SingleEventFragment.newArgs(selectedDate)));
        return result;
    }

    @Override
    public int getCount() {
        return mDescriptors.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The super call may return a fragment restored from saved state without calling getItem,
        // so recording it here covers both cases. The cast requires each page fragment to
        // implement ISingleEntityController.
        Object fragment = super.instantiateItem(container, position);
        mFragmentMap.put(position, (ISingleEntityController) fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        CreateEntityDescriptor descriptor = mDescriptors.get(position);
        return Fragment.instantiate(mContext, descriptor.fragmentClassName, descriptor.fragmentArgs);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mFragmentMap.remove(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(mDescriptors.get(position).titleResId);
    }

    /**
     * Returns null for any position whose fragment is not currently instantiated, including
     * positions past the last page.
     */
    public ISingleEntityController getFragment(int position) {
        return mFragmentMap.get(position);
    }
}
