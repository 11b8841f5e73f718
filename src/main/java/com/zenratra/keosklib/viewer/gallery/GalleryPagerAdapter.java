/*
 * Feeds the gallery ViewPager one GalleryImageFragment per gallery object, passing the object's
 * file name and sub text as arguments. When the pager destroys a page, it unloads that page's
 * image before the base class handles the rest. The list is kept by reference, so getCount follows
 * its current size.
 */
package com.zenratra.keosklib.viewer.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenratra.keosklib.magazine.MagazineGalleryObject;
import com.zenratra.keosklib.viewer.MagazinePagerAdapter;

import java.util.List;

public class GalleryPagerAdapter extends MagazinePagerAdapter {
    private final List<MagazineGalleryObject> mContent;

    public GalleryPagerAdapter(FragmentManager fm, List<MagazineGalleryObject> content, Context context){
        super(fm);
        mContent =  content;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public Fragment getItem(int position) {
        GalleryImageFragment imageFragment = new GalleryImageFragment();
        Bundle args = new Bundle();
        // These argument keys are the ones GalleryImageFragment reads in onCreateView.
        args.putString(MagazineGalleryActivity.MAGAZINE_GALLERY_IMAGE_FILENAME, mContent.get(position).getFileName());
        args.putString(MagazineGalleryActivity.MAGAZINE_GALLERY_OVERLAY_TEXT, mContent.get(position).getSubText());
        imageFragment.setArguments(args);
        return imageFragment;
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return mContent.size();
    }

    /**
     * Any resources associated with the given page index are unloaded
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast relies on every page object being a GalleryImageFragment, as getItem creates
        // them.
        GalleryImageFragment imageFragment = (GalleryImageFragment)object;
        // Frees the page's image before the base class destroys the page. unload does nothing if
        // the fragment never built its layout.
        imageFragment.unload();
        super.destroyItem(container, position, object);
    }


}
