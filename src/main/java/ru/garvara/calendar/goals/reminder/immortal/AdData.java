package ru.garvara.calendar.goals.reminder.immortal;

/**
 * One promo card of the immortal reminders screen, as resource ids. iconResId 0 means no icon.
 */
public final class AdData {

    public final int iconResId;
    public final int titleResId;
    public final int descriptionResId;

    public AdData(int iconResId, int titleResId, int descriptionResId) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
    }

}
