// Stand-in for the YouTube Android Player API's
// com.google.android.youtube.player.YouTubePlayerSupportFragment: no player is rebuilt here; its
// view is a text that shows which video is cued.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener mListener;
    private TextView mView;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /**
     * The player lives in the fragment's view: before the view exists, success is reported once
     * it is created.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        mListener = listener;
        if (mView != null) onPlayerReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new TextView(inflater.getContext());
        // A player is drawn on black, as the screen around it is.
        mView.setTextColor(Color.WHITE);
        mView.setGravity(Gravity.CENTER);
        if (mListener != null) onPlayerReady();
        return mView;
    }

    private void onPlayerReady() {
        final YouTubePlayer.OnInitializedListener listener = mListener;
        mListener = null;
        listener.onInitializationSuccess(this, new Player(), false);
    }

    private final class Player implements YouTubePlayer {
        @Override
        public void cueVideo(String videoId) {
            mView.setText("YouTube video " + videoId);
        }
    }
}
