/*
 * Shows one magazine page by forwarding page work to a private objects container. setPage, init,
 * load, preload, unload and visibility calls go to that container. The container calls back into
 * this view to attach, remove and recolour child views and to report load progress. Progress
 * leaves the view only through the listener given to setListener, and is dropped while none is
 * set. The container is created once in the constructor, and getObjectsContainer exposes it so
 * other code can work on the same instance.
 */
package com.zenratra.keosklib.viewer.pages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.magazine.MagazinePage;
import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.magazine.MagazineSettings;
import com.zenratra.keosklib.viewer.contentbox.MagazineContentBox;
import com.zenratra.keosklib.viewer.pages.animation.AnimationSynchronizer;
import com.zenratra.keosklib.viewer.scrollview.content.ZoomContentFrameLayout;

import java.util.ArrayList;

/**
 * Frame layout showing the objects of a magazine page.
 */
public class MagazinePageView extends ZoomContentFrameLayout implements
        MagazineObjectsContainerAbstract.MagazineObjectsContainerInterface,
        MagazineObjectsContainerAbstract.MagazineObjectsContainerListener {

    private final MagazineObjectsContainer mObjectsContainer;
    private MagazinePageViewListener mListener;

    /**
     * The container is built before any page is set, and this view registers as its listener so
     * container events reach the overridden callbacks below.
     */
    public MagazinePageView(Context context, MagazinePageObject po) {
        super(context);
        mObjectsContainer = new MagazineObjectsContainer(po);
        mObjectsContainer.setListener(this);
    }

    /**
     * Passes a null page object, so the page has to arrive later through setPage.
     */
    public MagazinePageView(Context context) {
        this(context, null);
    }

    public void setListener(MagazinePageViewListener ml) {
        mListener = ml;
    }

    @Override
    public void init(int side, MagazineSettings.AnimationType type) {
        mObjectsContainer.init(side, type);
    }

    @Override
    public void setPage(MagazinePage p) {
        mObjectsContainer.setPage(p);
    }

    @Override
    public MagazinePage getPage() {
        return mObjectsContainer.getPage();
    }

    @Override
    public MagazinePageObject getPageObject() {
        return mObjectsContainer.getPageObject();
    }

    @Override
    public ArrayList<MagazineContentBox> getContentBoxes() {
        return mObjectsContainer.getContentBoxes();
    }

    public MagazineObjectsContainerAbstract getObjectsContainer() {
        return mObjectsContainer;
    }

    public void setAnimationSynchronizer(AnimationSynchronizer as) {
        mObjectsContainer.setAnimationSynchronizer(as);
    }

    @Override
    public void load() {
        mObjectsContainer.load();
    }

    @Override
    public void preload() {
        mObjectsContainer.preload();
    }

    @Override
    public void unload() {
        mObjectsContainer.unload();
    }

    @Override
    public void setElementsVisible(boolean visible) {
        mObjectsContainer.setElementsVisible(visible);
    }

    @Override
    public void onPageObjectsLoaded() {

    }

    @Override
    public boolean containsContentBoxForID(String hid) {
        return mObjectsContainer.containsContentBoxForID(hid);
    }

    /**
     * Returns false, so the container treats this view as a plain page; subclasses can override it
     * to report a content box container.
     */
    protected boolean isContentBox() {
        return false;
    }

    public static interface MagazinePageViewListener {
        void onPageObjectLoaded(int progress, int loadItems);
    }

    private class MagazineObjectsContainer extends
            MagazineObjectsContainerAbstract {

        public MagazineObjectsContainer(MagazinePageObject po) {
            super(po, false);
        }

        /**
         * Adds nothing; children of this view are attached only through doAddView.
         */
        @Override
        protected void doAddToLeftView(View v, int zIndex) {

        }

        @Override
        protected void doAddToRightView(View v, int zIndex) {

        }

        @Override
        protected void doAddView(View v, int zIndex) {
            // A child that still has a parent must be detached first, because ViewGroup.addView
            // throws IllegalStateException for such a child.
            if (v.getParent() != null)
                ((ViewGroup) v.getParent()).removeView(v);

            // The z index is kept as a tag under R.id.z_order; addView below appends the child at
            // the end and does not read it.
            v.setTag(R.id.z_order, zIndex);
            MagazinePageView.this.addView(v);
        }

        @Override
        protected void doRemoveView(View v) {
            MagazinePageView.this.removeView(v);
        }

        @Override
        protected void doSetBackgroundColor(int color) {
            MagazinePageView.this.setBackgroundColor(color);
        }

        @Override
        protected Context doGetContext() {
            return MagazinePageView.this.getContext();
        }

        @Override
        protected boolean doIsContentBoxContainer() {
            return MagazinePageView.this.isContentBox();
        }

        @Override
        protected void onPageObjectLoaded(int progress, int loadItems) {
            // Progress is forwarded only while a listener is set; with none, the update is lost.
            if (mListener != null)
                mListener.onPageObjectLoaded(progress, loadItems);
        }

    }
}
