/*
 * Shows a fixed list of five menu entries and forwards a tap on any of them to the hosting
 * activity. The activity is taken as the OnEventListener when the fragment attaches, and the
 * entries are built at the same time. Each entry pairs a string resource for its label with a
 * Runnable that calls one listener method with this fragment as sender. onCreateView binds that
 * list to the ListView through an ArrayAdapter, and a click looks up the entry at the tapped
 * position and runs its action.
 */
package ru.garvara.calendar.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.lite.R;
import ru.garvara.core.BaseFragment;

public final class MenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = MenuFragment.class.getSimpleName();

    private OnEventListener mOnEventListener;
    private List<MenuItem> mMenuItemList;
    private ListView mListView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the hosting activity doesn't implement
        // OnEventListener, so every activity that adds this fragment must implement it.
        mOnEventListener = (OnEventListener) activity;
        // Built here rather than in onCreateView, so the list exists before the adapter needs it;
        // it is rebuilt each time the fragment attaches.
        mMenuItemList = createMenuItems();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = (ListView) inflater.inflate(R.layout.menu_fragment_layout, container, false);
        // ArrayAdapter fills the text_view of each simple_list_item row with the item's toString,
        // which is why MenuItem overrides toString to return its label.
        ArrayAdapter<MenuItem> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, R.id.text_view, mMenuItemList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        return mListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds mMenuItemList in order, so position 0 is the first entry added in
        // createMenuItems and position 4 is the settings entry.
        MenuItem item = (MenuItem) mListView.getAdapter().getItem(position);
        item.action.run();
    }

    /**
     * Entry order here is the on-screen order, from top to bottom.
     */
    private List<MenuItem> createMenuItems() {
        List<MenuItem> result = new ArrayList<>();

        result.add(new MenuItem(R.string.immortal_reminders_title, new Runnable() { //Комплект напоминаний
            @Override
            public void run() {
                mOnEventListener.onPremiumItemClick(MenuFragment.this);
            }
        }));

        result.add(new MenuItem(R.string.trainings, new Runnable() { //Тренировки
            @Override
            public void run() {
                mOnEventListener.onTrainingsItemClick(MenuFragment.this);
            }
        }));

        result.add(new MenuItem(R.string.tamagotchi, new Runnable() { //Тамагочи
            @Override
            public void run() {
                mOnEventListener.onTamagotchiItemClick(MenuFragment.this);
            }
        }));

        result.add(new MenuItem(R.string.stats, new Runnable() { //Статистика
            @Override
            public void run() {
                mOnEventListener.onStatsItemClick(MenuFragment.this);
            }
        }));

        result.add(new MenuItem(R.string.settings, new Runnable() { //Настройки
            @Override
            public void run() {
                mOnEventListener.onSettingsItemClick(MenuFragment.this);
            }
        }));

        return result;
    }

    private class MenuItem {
        public final int textResId;
        public final Runnable action;

        private MenuItem(int textResId, Runnable action) {
            this.textResId = textResId;
            this.action = action;
        }

        @Override
        public String toString() {
            // Fragment.getString needs the fragment to be attached to an activity; the adapter
            // calls this when it draws each row.
            return getString(textResId);
        }
    }

    /**
     * Implemented by the host activity; each method matches one menu entry and receives the
     * fragment whose entry was tapped.
     */
    public interface OnEventListener {
        void onPremiumItemClick(MenuFragment sender);

        void onTrainingsItemClick(MenuFragment sender);

        void onTamagotchiItemClick(MenuFragment sender);

        void onStatsItemClick(MenuFragment sender);

        void onSettingsItemClick(MenuFragment sender);
    }
}
