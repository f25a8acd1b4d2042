package ru.garvara.calendar.video;

import com.google.android.youtube.player.YouTubeThumbnailView;

import ru.garvara.calendar.lite.R;

/**
 * Prepares video thumbnails. No thumbnail service is at hand, so each view shows the loading
 * placeholder whatever its video.
 */
public final class ThumbnailHelper {

    public void initializeView(YouTubeThumbnailView view) {
        view.setImageResource(R.drawable.loading_thumbnail);
    }

    public void bindView(YouTubeThumbnailView view, String videoId) {
    }

}
