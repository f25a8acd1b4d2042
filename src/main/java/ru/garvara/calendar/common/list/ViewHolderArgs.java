/*
 * Immutable bundle of the listener and the two shared objects handed to each list view holder, so
 * every holder reacts to the same selection and day state.
 */
package ru.garvara.calendar.common.list;

import ru.garvara.calendar.goals.StateContainer;

public class ViewHolderArgs {

    public final EntityListEventListener eventListener;
    public final StateContainer stateContainer;
    public final ContextMenuEntities contextMenuEntities;

    public ViewHolderArgs(EntityListEventListener eventListener, StateContainer stateContainer, ContextMenuEntities contextMenuEntities) {
        this.eventListener = eventListener;
        this.stateContainer = stateContainer;
        this.contextMenuEntities = contextMenuEntities;
    }
}
