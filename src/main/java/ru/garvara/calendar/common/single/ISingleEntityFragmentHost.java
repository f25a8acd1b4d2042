/*
 * Callbacks from entity fragments to the activity hosting them. Each passes the sending controller
 * so the host can tell which page reported, as CreateEntityActivity does to ignore colour updates
 * from pages the user cannot see.
 */
package ru.garvara.calendar.common.single;

import ru.garvara.calendar.entities.VideoDescriptor;

/**
 * Общий интерфейс хоста фрагментов событий и целей.
 * Используется для ViewPager.
 */
public interface ISingleEntityFragmentHost {

    void onFragmentStartLoad(ISingleEntityController sender);

    void onFragmentPrepared(ISingleEntityController sender, Object entity, boolean editMode,  int color, int darkColor);

    void onDeleteClick(ISingleEntityController sender);

    void onChangeEditMode(ISingleEntityController sender, Object entity, boolean editMode);

    void onChangeColorTheme(ISingleEntityController sender, int color, int darkColor);

    void onCancelAddEntityClick(ISingleEntityController sender);

    void onConfirmAddEntityClick(ISingleEntityController sender);

    void onHandleBackPressed(ISingleEntityController sender);

    void onVideoClick(ISingleEntityController sender, VideoDescriptor videoDescriptor);
}
