// Stand-in for the YouTube Android Player API's
// com.google.android.youtube.player.YouTubeThumbnailView: a plain ImageView that holds a
// placeholder instead of a loaded thumbnail.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
