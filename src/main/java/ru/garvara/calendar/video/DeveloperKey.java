package ru.garvara.calendar.video;

/**
 * Static container class for holding a reference to your YouTube Developer Key.
 */
public final class DeveloperKey {

    /**
     * The YouTube Developer Key.
     */
    public static final String KEY = "YOUR_YOUTUBE_API_KEY";
}
