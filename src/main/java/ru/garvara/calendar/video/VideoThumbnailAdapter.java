/*
 * Supplies thumbnail rows for a fixed list of video ids to a RecyclerView. One ThumbnailHelper is
 * created per adapter and shared by every holder it creates. Each holder uses the helper once to
 * set up its view and again on each bind to load an id. Clicks are passed to the listener given in
 * the constructor.
 */
package ru.garvara.calendar.video;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.lite.R;

public final class VideoThumbnailAdapter extends RecyclerView.Adapter<VideoThumbnailHolder> {

    private final ThumbnailHelper mThumbnailHelper;
    private final List<String> mVideoIds;
    private final VideoEventListener mVideoEventListener;

    public VideoThumbnailAdapter(List<String> videoIds, VideoEventListener videoEventListener) {
        mVideoEventListener = videoEventListener;
        // Copied so that changes to the caller's list cannot make getItemCount disagree with the
        // rows already bound.
        mVideoIds = new ArrayList<String>(videoIds);
        mThumbnailHelper = new ThumbnailHelper();
    }

    @Override
    public int getItemCount() {
        return mVideoIds.size();
    }

    /**
     * Lets the click listener map a position back to its id; any position outside 0 to size-1
     * throws IndexOutOfBoundsException.
     */
    public String getItem(int position) {
        return mVideoIds.get(position);
    }

    @Override
    public VideoThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_list_item, parent, false);
        VideoThumbnailHolder holder = new VideoThumbnailHolder(view, mVideoEventListener, mThumbnailHelper);
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoThumbnailHolder holder, int position) {
        String videoId = mVideoIds.get(position);
        holder.bindView(videoId);
    }

}
