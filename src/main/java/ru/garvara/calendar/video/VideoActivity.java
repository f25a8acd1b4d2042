/*
 * Plays one YouTube video, whose id arrives in the launching intent, inside a support player
 * fragment. onCreate shows a progress container, finds or adds the player fragment under a fixed
 * tag, and initializes it with the developer key and this activity as listener. The player library
 * then calls back either onInitializationSuccess, which hides the progress and cues the video on a
 * fresh player, or onInitializationFailure, which shows a recovery dialog or a toast. A recovery
 * dialog's result comes back through onActivityResult, which initializes the same tagged fragment
 * again.
 */
package ru.garvara.calendar.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import ru.garvara.calendar.lite.R;
import ru.garvara.core.BaseActivity;

public final class VideoActivity extends BaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Id видео на YouTube.
     */
    public static final String EXTRA_VIDEO_ID = "ru.garvara.calendar.training.video.extra.VIDEO_ID";

    /**
     * Passed to the library's error dialog and matched in onActivityResult, so that only results
     * from that dialog start a new initialization.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    /**
     * Used both when adding the fragment and when looking it up, so onCreate and
     * findYouTubeFragment must use this same value.
     */
    private static final String YOUTUBE_FRAGMENT_TAG = YouTubePlayerSupportFragment.class.getSimpleName();

    private ViewGroup mProgressBarContainer;
    private ViewGroup mFragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_layout);

        mProgressBarContainer = (ViewGroup) findViewById(R.id.progress_bar_container);
        mFragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);

        // Shown while the player initializes; onInitializationSuccess hides it.
        mProgressBarContainer.setVisibility(View.VISIBLE);

        YouTubePlayerSupportFragment fragment = (YouTubePlayerSupportFragment) getSupportFragmentManager()
                .findFragmentByTag(YOUTUBE_FRAGMENT_TAG);
        // Only a new fragment is added; a restored one is already in the container, and adding it
        // again would put a second player there. Both are initialized, since a restored fragment
        // keeps no key or listener.
        if (fragment == null) {
            fragment = YouTubePlayerSupportFragment.newInstance();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(mFragmentContainer.getId(), fragment, YOUTUBE_FRAGMENT_TAG);
            transaction.commit();
        }
        fragment.initialize(DeveloperKey.KEY, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // The fragment is found by its tag instead of being kept in a field, so the lookup
            // still works after the activity has been recreated.
            YouTubePlayerSupportFragment fragment = findYouTubeFragment();
            fragment.initialize(DeveloperKey.KEY, this);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // User-recoverable errors get the library's dialog, whose result arrives with
        // RECOVERY_DIALOG_REQUEST; any other error formats its reason into R.string.error_player
        // and shows it as a long toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format(
                    getString(R.string.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        mProgressBarContainer.setVisibility(View.GONE);
        // A restored player already holds its video, so the id is cued only on a first
        // initialization; cueVideo loads the video without starting playback.
        if (!wasRestored) {
            String videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
            player.cueVideo(videoId);
        }
    }

    /**
     * Returns null when no fragment carries YOUTUBE_FRAGMENT_TAG.
     */
    private YouTubePlayerSupportFragment findYouTubeFragment() {
        YouTubePlayerSupportFragment fragment = (YouTubePlayerSupportFragment) getSupportFragmentManager()
                .findFragmentByTag(YOUTUBE_FRAGMENT_TAG);
        return fragment;
    }

}
