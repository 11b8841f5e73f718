/*
 * Starts the animations of the left and right page containers of a spread together once both have
 * reported ready, or starts one alone when the content has a single scene or there is no other
 * container. Callers register containers with the set methods, and each container calls
 * scheduleAnimation when it is ready. The two ready flags are shared state that only reset()
 * clears. So reset() must run before a new pair is scheduled, or an old flag can let one container
 * trigger both.
 */
package com.zenratra.keosklib.viewer.pages.animation;

import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.viewer.pages.MagazineObjectsContainerAbstract;

import java.util.ArrayList;
import java.util.Locale;

public class AnimationSynchronizer {

    private static final String LOG_TAG = AnimationSynchronizer.class.getSimpleName();

    /**
     * Compared by reference in scheduleAnimation, so a container is treated as left or right only
     * if it is the very instance set here.
     */
    private MagazineObjectsContainerAbstract mLeftMagazineObjectsContainer;
    private MagazineObjectsContainerAbstract mRightMagazineObjectsContainer;

    /**
     * Set by scheduleAnimation and cleared only by reset(); removing a container leaves its flag
     * as it was.
     */
    private boolean mLeftContainerReady = false;
    private boolean mRightContainerReady = false;

    /**
     * The container setters and removers also add and remove entries here; the shown code only
     * adds and removes, it never iterates the list.
     */
    private ArrayList<AnimationSynchronizerListener> mListeners = new ArrayList<>();

    /**
     * Passing the container to addListener compiles only because MagazineObjectsContainerAbstract
     * is itself an AnimationSynchronizerListener.
     */
    public void setLeftObjectsContainer(MagazineObjectsContainerAbstract container){
        mLeftMagazineObjectsContainer = container;
        addListener(mLeftMagazineObjectsContainer);
    }

    public void setRightObjectsContainer(MagazineObjectsContainerAbstract container){
        mRightMagazineObjectsContainer = container;
        addListener(mRightMagazineObjectsContainer);
    }

    public void removeLeftObjectsContainer(){
        removeListener(mLeftMagazineObjectsContainer);
        mLeftMagazineObjectsContainer = null;
    }

    public void removeRightObjectsContainer(){
        removeListener(mRightMagazineObjectsContainer);
        mRightMagazineObjectsContainer = null;
    }

    public void addListener(AnimationSynchronizerListener listener){
        mListeners.add(listener);
    }

    public void removeListener(AnimationSynchronizerListener listener){
        mListeners.remove(listener);
    }

    /**
     * Marks the given container as ready and starts the animations once the required containers are ready.
     */
    public void scheduleAnimation(MagazineObjectsContainerAbstract magazineObjectsContainer, boolean isContentWithOnlyOneScene){

        // only containers currently registered as left or right are handled
        if(magazineObjectsContainer == mRightMagazineObjectsContainer){
            // Right is checked first, so if the same instance is set as both left and right it is
            // always handled as the right page.
            Log.d(LOG_TAG, String.format(Locale.US, "scheduling animation for the right page %d", magazineObjectsContainer.getPage().getPageNumber()));
            mRightContainerReady = true;
            // The other side's flag is read at this moment: if the left page is not ready yet,
            // nothing starts now, and the left page's own later call finds this flag set and
            // starts both.
            startAnimations(mRightMagazineObjectsContainer, mLeftMagazineObjectsContainer, mLeftContainerReady, isContentWithOnlyOneScene);
        }
        else if(magazineObjectsContainer == mLeftMagazineObjectsContainer){
            Log.d(LOG_TAG, String.format(Locale.US, "scheduling animation for the left page %d", magazineObjectsContainer.getPage().getPageNumber()));
            mLeftContainerReady = true;
            startAnimations(mLeftMagazineObjectsContainer, mRightMagazineObjectsContainer, mRightContainerReady, isContentWithOnlyOneScene);
        }
    }

    /**
     * Call between spreads; until then a flag that is already set means any later schedule call
     * for the other side starts both containers again.
     */
    public void reset(){
        mLeftContainerReady = false;
        mRightContainerReady = false;
    }

    /**
     * Starts the reporting container alone when the content has only one scene or there is no
     * other container. Otherwise it starts both, but only when the other is flagged ready and both
     * report canStartAnimations.
     */
    private void startAnimations(MagazineObjectsContainerAbstract magazineObjectsContainer, MagazineObjectsContainerAbstract otherMagazineObjectsContainer, boolean otherMagazineObjectsContainerAnimationState, boolean isContentWithOnlyOneScene) {

        if(isContentWithOnlyOneScene || otherMagazineObjectsContainer == null) {
            // with only one scene per page the other container is not taken into account
            if (magazineObjectsContainer.canStartAnimations()) {
                // start animation only if the object is animatable
                if(magazineObjectsContainer instanceof AnimationSynchronizerListener){
                    magazineObjectsContainer.startAnimations();
                }
            }
        }
        else {
            // Example: left reports first with right not ready, so nothing starts. Right then
            // reports with the left flag true, and if both canStartAnimations return true, both
            // are started in one call.
            if ( magazineObjectsContainer.canStartAnimations() && otherMagazineObjectsContainerAnimationState && otherMagazineObjectsContainer.canStartAnimations()) {
                // start animation only if the object is animatable
                if(magazineObjectsContainer instanceof AnimationSynchronizerListener){
                    magazineObjectsContainer.startAnimations();
                }
                if(otherMagazineObjectsContainer instanceof AnimationSynchronizerListener){
                    otherMagazineObjectsContainer.startAnimations();
                }
            }
        }
    }

    public interface AnimationSynchronizerListener{

        void startAnimations();
    }
}
