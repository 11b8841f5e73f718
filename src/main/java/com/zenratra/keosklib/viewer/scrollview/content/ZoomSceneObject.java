/*
 * Groups the data for one zoom scene: a scene page number, the magazine scene, which side of the
 * spread it belongs to, and the text shown for it in the zoom tool. The fields are set only by the
 * constructor but are package-private, so code in this package can still change them.
 */
package com.zenratra.keosklib.viewer.scrollview.content;

import com.zenratra.keosklib.magazine.MagazinePageScene;

public class ZoomSceneObject {

    int mScenePageNumber;
    Page mPage;
    MagazinePageScene mMagazineScene;
    String mZoomToolSceneDisplay;

    public ZoomSceneObject(int scenePageNumber, MagazinePageScene magazineScene, Page page, String zoomToolSceneDisplay){
        mScenePageNumber = scenePageNumber;
        mMagazineScene = magazineScene;
        mPage = page;
        mZoomToolSceneDisplay = zoomToolSceneDisplay;
    }

    /**
     * The int field is autoboxed to Integer on each call.
     */
    public Integer getScenePageNumber(){
        return mScenePageNumber;
    }

    public MagazinePageScene getMagazineScene(){
        return mMagazineScene;
    }

    public Page getPage(){
        return mPage;
    }

    public String getZoomToolSceneDisplayText(){
        return mZoomToolSceneDisplay;
    }

    public enum Page{
        LEFT,
        RIGHT
    }
}
