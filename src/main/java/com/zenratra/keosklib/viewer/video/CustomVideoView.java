package com.zenratra.keosklib.viewer.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that remembers the URI it was given, so a player can tell whether a video was
 * already set before starting it.
 */
public class CustomVideoView extends VideoView {

    private Uri mVideoUri;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVideoURI(Uri uri) {
        // Stored before the player gets it, even when uri is null. getVideoURI then returns null
        // again.
        mVideoUri = uri;
        super.setVideoURI(uri);
    }

    /**
     * The URI last passed to setVideoURI, or null when none was set.
     */
    public Uri getVideoURI() {
        return mVideoUri;
    }
}
