/*
 * Immutable description of one pager page: icon and title resources, plus the fragment class name
 * and argument bundle from which CreateEntityPagerAdapter builds the fragment.
 */
package ru.garvara.calendar.common.single;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * Описатель фрагмента, используемый в ViewPager
 */
public class CreateEntityDescriptor {
    @DrawableRes
    public final int iconId;
    @StringRes
    public final int titleResId;
    public final String fragmentClassName;
    public final Bundle fragmentArgs;

    public CreateEntityDescriptor(@DrawableRes int iconId, @StringRes int titleResId, String fragmentClassName, Bundle fragmentArgs) {
        this.iconId = iconId;
        this.titleResId = titleResId;
        this.fragmentClassName = fragmentClassName;
        this.fragmentArgs = fragmentArgs;
    }
}
