package com.zenratra.keosklib.viewer.audio;

import com.zenratra.keosklib.viewer.util.VisibilityChangeListener;

/**
 * The controls of an audio player on a page.
 */
public interface MagazineElementAudioInterface extends VisibilityChangeListener {

    void loadContent();

    /** Starts playing at the given position in milliseconds. */
    void start(int position);

    /**
     * Ends playback; MagazineElementAudio calls it before it drops the player's views.
     */
    void stop();
}
