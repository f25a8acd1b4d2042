/*
 * Callbacks a host implements to hear about clicks, checkbox taps, long presses and context-menu
 * taps on goal and event rows, each with its holder and row index, plus day state changes.
 */
package ru.garvara.calendar.common.list;

import ru.garvara.calendar.entities.State;

public interface EntityListEventListener {

    void onItemClick(FullGoalViewHolder holder, int entryIndex);

    boolean onItemCheckboxClick(FullGoalViewHolder holder, int entryIndex);

    void onItemClick(EventViewHolder holder, int entryIndex);

    void onItemLongClick(FullGoalViewHolder holder, int entryIndex);

    void onItemLongClick(EventViewHolder holder, int entryIndex);

    void onItemContextMenuClick(FullGoalViewHolder holder, int entryIndex, boolean contextMenuShown);

    void onItemContextMenuClick(EventViewHolder holder, int entryIndex, boolean contextMenuShown);

    /**
     * Called from EntityListAdapter.onStateChanged with the adapter whose state container changed.
     */
    void onDayStateChange(EntityListAdapter adapter, State newState);
}
