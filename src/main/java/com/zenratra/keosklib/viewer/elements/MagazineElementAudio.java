package com.zenratra.keosklib.viewer.elements;

import android.content.Context;

import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.viewer.audio.MagazineElementAudioAbstract;
import com.zenratra.keosklib.viewer.audio.MagazineElementAudioCircle;
import com.zenratra.keosklib.viewer.audio.MagazineElementAudioSlide;
import com.zenratra.keosklib.viewer.pages.MagazineObjectsContainerAbstract;

/**
 * An audio object of a page. It hosts the player the object asks for: the slide player for
 * player type 1, the circle player otherwise. The player handles its own touches; scale and draw
 * region calls reach it as a zoom content child.
 */
public class MagazineElementAudio extends MagazineElement {

    private final MagazineElementAudioAbstract mPlayer;

    public MagazineElementAudio(Context context, MagazinePageObject pageObject,
                                MagazineObjectsContainerAbstract parent, boolean outerElement,
                                boolean aboveMagazine) {
        super(context, pageObject, parent, outerElement, false, aboveMagazine);

        // Any player type other than TYPE_1 gets the circle player.
        if (pageObject.getPlayerType() == MagazinePageObject.PlayerType.TYPE_1) {
            mPlayer = new MagazineElementAudioSlide(context, pageObject);
        } else {
            mPlayer = new MagazineElementAudioCircle(context, pageObject);
        }
        // The element's own size and position come from the player.
        setLayoutParams(mPlayer.getElementLayoutParams());
        addView(mPlayer);
    }

    @Override
    protected void loadContent() {
        mPlayer.loadContent();
        // Sent as soon as the player's loadContent returns, once per load, as the container
        // expects.
        mObjectLoadedListener.objectLoaded(this);
    }

    /**
     * Nothing to fetch ahead; all work happens in loadContent.
     */
    @Override
    protected void preloadContent() {
    }

    /**
     * Stops and releases the player; its views are inflated again on the next load.
     */
    @Override
    protected void unloadContent() {
        mPlayer.stop();
        mPlayer.removeAllViews();
    }

    @Override
    protected void unloadOuterElementContent() {
        // An outer element unloads the same way as a page element.
        unloadContent();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        mPlayer.onVisibilityChanged(visible);
    }

    @Override
    protected void setAlphaPreHoneycomb(float alpha) {
    }
}
