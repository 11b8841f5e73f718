/*
 * Passes zoom events from a zoom-aware ViewGroup to its direct children. The whole tree is covered
 * because each zoom-aware child's own onScaleChanged or drawRegion calls back in here for its
 * children. A draw region is given in the parent's scaled coordinates. For each child it is
 * clipped to that child's scaled bounds and moved to the child's origin, and the child gets it
 * only if the two overlap.
 */
package com.zenratra.keosklib.viewer.scrollview.content;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.zenratra.keosklib.util.Log;

public class ZoomContentViewGroupHelper {

    public static final String LOG_TAG = ZoomContentViewGroupHelper.class.getSimpleName();

    static public void dispatchScaleChanged(ViewGroup viewGroup, float scale){
        // Calling this with a group that is not zoom-aware logs an error and does nothing.
        if(!(viewGroup instanceof ZoomContentInterface)) {
            Log.e(LOG_TAG,"ViewGroup must implement ZoomContentInterface!");
            return;
        }
        int iChildCount = viewGroup.getChildCount();
        for (int iChild = 0; iChild < iChildCount; iChild++) {
            // getChildAt returns a View, so this picks the private View overload rather than
            // calling this method again. Children that are not zoom-aware are skipped, and so are
            // all views beneath them.
            dispatchScaleChanged(viewGroup.getChildAt(iChild), scale);
        }
    }

    static public void dispatchDrawRegion(ViewGroup viewGroup, Rect r, float scale){
        if(!(viewGroup instanceof ZoomContentInterface)) {
            Log.e(LOG_TAG,"ViewGroup must implement ZoomContentInterface!");
            return;
        }
        int iChildCount = viewGroup.getChildCount();
        for (int iChild = 0; iChild < iChildCount; iChild++) {
            dispatchDrawRegion(viewGroup.getChildAt(iChild), r, scale);
        }
    }

    static private void dispatchScaleChanged(View view, float scale){
        if(!(view instanceof ZoomContentInterface)) {
            return;
        }
        ZoomContentInterface zoomContentInterface = (ZoomContentInterface) view;
        zoomContentInterface.onScaleChanged(scale);
    }

    /**
     * Returns the bounds of the view, multiplied by the given scale.
     */
    static public Rect getRectForView(View view, float scale){
        // Uses the position within the parent plus the measured size, so it depends on a completed
        // measure pass. Example: left 10, top 20, width 100, height 50 at scale 1.5 gives (15, 30,
        // 165, 105); each edge is truncated by the int cast.
        Rect r = new Rect(view.getLeft(),view.getTop(),view.getLeft() + view.getMeasuredWidth(), view.getTop()+view.getMeasuredHeight());
        r.left = (int) (r.left * scale);
        r.top = (int)(r.top * scale);
        r.right = (int) (r.right * scale);
        r.bottom = (int) (r.bottom * scale);
        return r;
    }

    static private void dispatchDrawRegion(View view, Rect r, float scale){

        if(!(view instanceof ZoomContentInterface)) {
            return;
        }
        // The child gets only the part of the region that overlaps it; children outside the region
        // are not asked to draw at all.
        Intersection intersectionRect = getIntersectionRectForView(view, r, scale);
        if(intersectionRect.isIntersection()) {
            ZoomContentInterface zoomContentInterface = (ZoomContentInterface) view;
            zoomContentInterface.drawRegion (intersectionRect.getRect(), scale);
        }
    }

    static private Intersection getIntersectionRectForView(View view, Rect r, float scale){

        Intersection intersection = new Intersection();
        intersection.setIntersection(false);
        // rcScaled is kept unchanged so its origin can be subtracted after rcIs is clipped in
        // place by intersect.
        Rect rcScaled = getRectForView(view, scale);
        Rect rcIs = new Rect(rcScaled);
        // Example: region (0, 0, 100, 100) and child (15, 30, 165, 105) clip to (15, 30, 100,
        // 100), which becomes (0, 0, 85, 70) relative to the child.
        if(rcIs.intersect(r)){
            // make the intersection relative to the view's scaled origin
            rcIs.right = rcIs.right - rcScaled.left;
            rcIs.left = rcIs.left - rcScaled.left;
            rcIs.bottom = rcIs.bottom - rcScaled.top;
            rcIs.top = rcIs.top - rcScaled.top;
            intersection.setRect(rcIs);
            intersection.setIntersection(true);
        }
        return intersection;
    }


    /**
     * Result holder for one child: the rect stays null when there is no overlap, so read it only
     * after isIntersection() returns true.
     */
    static private class Intersection{
        private Rect mRect;
        private boolean mIsIntersection;

        public Rect getRect() {
            return mRect;
        }

        public void setRect(Rect rc) {
            mRect = rc;
        }

        public boolean isIntersection() {
            return mIsIntersection;
        }

        public void setIntersection(boolean isIntersection) {
            mIsIntersection = isIntersection;
        }
    }
}
