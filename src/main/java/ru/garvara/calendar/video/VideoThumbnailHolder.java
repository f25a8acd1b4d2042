/*
 * Holds one row's YouTube thumbnail view. On creation it sets the view up through the shared
 * helper and makes the whole row clickable. On bind it asks the helper to show the given id, and a
 * click reports the holder's current adapter position to the listener.
 */
package ru.garvara.calendar.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.youtube.player.YouTubeThumbnailView;

import ru.garvara.calendar.lite.R;

public class VideoThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final YouTubeThumbnailView mThumbnailView;
    private final ThumbnailHelper mThumbnailHelper;
    private final VideoEventListener mVideoEventListener;

    public VideoThumbnailHolder(View itemView, VideoEventListener videoEventListener,
                                ThumbnailHelper thumbnailHelper) {
        super(itemView);
        mVideoEventListener = videoEventListener;
        mThumbnailHelper = thumbnailHelper;
        mThumbnailView = (YouTubeThumbnailView) itemView.findViewById(R.id.video_thumbnail_view);
        // The view is set up once per holder here, while bindView only changes the video shown,
        // because RecyclerView reuses holders across positions.
        mThumbnailHelper.initializeView(mThumbnailView);
        itemView.setOnClickListener(this);
    }

    public void bindView(String videoId) {
        mThumbnailHelper.bindView(mThumbnailView, videoId);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition gives the row's current position rather than the one it had at bind
        // time, so it stays correct after items shift.
        mVideoEventListener.onVideoClick(getAdapterPosition());
    }
}
