/*
 * Draws a translucent gray box over one article's region of a page and opens that article when
 * tapped. The box stays transparent until a toggle broadcast fades it in. Size and position come
 * from the page object's ArticleArea. loadContent registers a receiver for the toggle and hide
 * actions and unloadContent unregisters it. The receiver keeps a shown-or-hidden flag and fades
 * the box to match. The toggle is sent by MagazineElement's touch handling when another element
 * with no link or action is tapped.
 */
package com.zenratra.keosklib.viewer.elements;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.serverapi.article.ArticleArea;
import com.zenratra.keosklib.viewer.MagazineContainerInterface;
import com.zenratra.keosklib.viewer.pages.MagazineObjectsContainerAbstract;

public class MagazineElementArticleArea extends MagazineElement {

    private static int ANIMATION_DURATION = 300;

    public static String ARTICLE_AREAS_FILTER = "articleAreasFilter";
    public static String TOGGLE_ARTICLE_AREAS = "toggleArticleAreas";
    public static String HIDE_ARTICLE_AREAS = "hideArticleAreas";

    /**
     * Broadcast receiver for toggle/hide article area events.
     */
    private BroadcastReceiver mBroadcastReceiver;
    private boolean mAreaVisible = false;


    /**
     * Constructor
     *
     * @param context                           The Context from the calling Activity
     * @param pageObject                        The MagazinePageObject that has been decodeded from the JSON
     * @param magazineObjectsContainerParent    The view this MagazineElement is added to
     * @param outerElement                      This element is placed on the outside of the magazine
     * @param aboveMagazine                     This element is placed above the magazine
     */
    public MagazineElementArticleArea(Context context, final MagazinePageObject pageObject,
                                         MagazineObjectsContainerAbstract magazineObjectsContainerParent,
                                         boolean outerElement, boolean aboveMagazine) {
        // Passing touchable as true attaches the parent's touch listener. For an object of this
        // type with no link or action, that listener returns false without sending the toggle
        // broadcast, so the click listener set below still gets the tap.
        super(context, pageObject, magazineObjectsContainerParent, outerElement, true, aboveMagazine);

        final ArticleArea area = mPageObject.getArticleArea();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int)area.getWidth(), (int)area.getHeight());
        params.leftMargin = (int)area.getX();
        params.topMargin = (int)area.getY();
        params.gravity = Gravity.TOP;
        this.setLayoutParams(params);
        // The box starts fully transparent; only the receiver raises its alpha.
        this.setAlpha(0);
        // The gray is about 62% opaque (158 of 255), so the page stays readable underneath.
        this.setBackgroundColor(Color.argb(158,181,181,181));
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MagazineContainerInterface)getContext()).openSmarticleForArticleId(area.getArticleExternalId());
            }
        });
    }

    @Override
    protected void setAlphaPreHoneycomb(float alpha) {

    }

    @Override
    protected void unloadOuterElementContent() {

    }

    @Override
    protected void unloadContent() {
        // Registered while loaded: each load registers once and each unload releases it.
        if (mBroadcastReceiver != null) {
            getContext().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    @Override
    protected void loadContent() {
        // The null check stops a second registration if loadContent runs again before
        // unloadContent. unloadContent clears the field so a later load registers anew.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new ArticleAreaBroadcastReceiver();
            IntentFilter localIntentFilter = new IntentFilter(ARTICLE_AREAS_FILTER);
            localIntentFilter.addAction(TOGGLE_ARTICLE_AREAS);
            localIntentFilter.addAction(HIDE_ARTICLE_AREAS);
            getContext().registerReceiver(
                    mBroadcastReceiver, localIntentFilter);
        }
    }

    @Override
    protected void preloadContent() {

    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    private class ArticleAreaBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TOGGLE_ARTICLE_AREAS.equals(intent.getAction())) {
                // The flag flips even when the element is not visible. If mVisible is false, the
                // else branch runs and the box stays transparent even though the flag now reads
                // true. The next toggle then flips the flag back to false.
                mAreaVisible = !mAreaVisible;
                if (mAreaVisible && mVisible) {
                    setAlpha(1f);
                    AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                    anim.setDuration(ANIMATION_DURATION);
                    startAnimation(anim);
                } else {
                    AlphaAnimation anim = new AlphaAnimation(1f, 0f);
                    anim.setDuration(ANIMATION_DURATION);
                    startAnimation(anim);
                    setAlpha(0f);
                }
            }
            // Acts only while the box is shown. Clearing the flag means the next toggle fades the
            // box in again.
            if (HIDE_ARTICLE_AREAS.equals(intent.getAction()) && mAreaVisible) {
                AlphaAnimation anim = new AlphaAnimation(1f, 0f);
                anim.setDuration(ANIMATION_DURATION);
                startAnimation(anim);
                setAlpha(0f);
                mAreaVisible = false;
            }
        }
    }
}
