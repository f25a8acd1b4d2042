/*
 * Shows thumbnails for a list of YouTube ids passed in the intent and opens VideoActivity for the
 * one tapped. onCreate builds the adapter from EXTRA_VIDEO_IDS and registers this activity as its
 * click listener. onVideoClick turns the clicked position back into an id through the adapter and
 * forwards both the id and the selected date.
 */
package ru.garvara.calendar.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import java.util.List;

import ru.garvara.calendar.lite.R;
import ru.garvara.core.BaseActivity;

public final class VideoListActivity extends BaseActivity implements VideoEventListener {

    /**
     * Список Id видео на YouTube.
     */
    public static final String EXTRA_VIDEO_IDS = "ru.garvara.calendar.training.video.extra.VIDEO_IDS";

    private VideoThumbnailAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_list_activity_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        List<String> videoIds = getIntent().getStringArrayListExtra(VideoListActivity.EXTRA_VIDEO_IDS);
        // The adapter works on its own copy of the list, so later changes to the intent's list do
        // not reach the displayed rows.
        mAdapter = new VideoThumbnailAdapter(videoIds, this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onVideoClick(int videoPosition) {
        String videoId = mAdapter.getItem(videoPosition);
        Intent intent = new Intent(this, VideoActivity.class);
        // Passes on the date resolved by BaseActivity, so the video screen starts with the same
        // selected date.
        intent.putExtra(EXTRA_SELECTED_DATE, mSelectedDate);
        intent.putExtra(VideoActivity.EXTRA_VIDEO_ID, videoId);
        startActivity(intent);
    }
}
