/*
 * Hosts the full-screen ViewPager opened from the grid. It reads the starting position from its
 * arguments and builds a GalleryPagerAdapter over the activity's gallery list using the child
 * fragment manager. It registers itself with the activity, so a refresh request reaches each page
 * fragment the adapter reports. Here a download-finished notice does nothing.
 */
package com.zenratra.keosklib.viewer.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.magazine.MagazineGalleryObject;
import com.zenratra.keosklib.viewer.gallery.interfaces.GalleryRefreshInterface;

import java.util.List;

public class GalleryPagerFragment extends Fragment implements GalleryRefreshInterface {
    private ViewPager mGalleryPager;
    private GalleryPagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_pager, container, false);

        mGalleryPager = (ViewPager) view.findViewById(R.id.gallery_view_pager);

        Bundle args = getArguments();
        // Without arguments no adapter is set, and onRefreshRequested then does nothing.
        if(args != null){
            initialize(args.getInt(MagazineGalleryActivity.POSITION_TAG), ((MagazineGalleryActivity)getActivity()).getFilenameContainerList());
        }

        // Refresh the gallery pager when file downloads are ready
        ((MagazineGalleryActivity)getActivity()).setFileDownloadCompleted(this);
        return view;
    }

    private void initialize(int position, List<MagazineGalleryObject> galleryObjects){
        // Pages are nested inside this fragment, so they are managed by the child fragment manager
        // rather than the activity's.
        mAdapter = new GalleryPagerAdapter(getChildFragmentManager(), galleryObjects , getActivity());
        mGalleryPager.setAdapter(mAdapter);
        // Jumps straight to the tapped page without a scroll animation; for example, the seventh
        // thumbnail (position 6) opens page 6 directly.
        mGalleryPager.setCurrentItem(position, false);
    }

    @Override
    public void onRefreshRequested() {
        if(mGalleryPager != null && mGalleryPager.getAdapter() != null) {
            // Null entries are skipped. The cast assumes each page is a GalleryImageFragment,
            // which is all the adapter's getItem creates.
            for(Fragment fragment : ((GalleryPagerAdapter)mGalleryPager.getAdapter()).getFragments()){
                if(fragment != null) {
                    ((GalleryImageFragment) fragment).onRefreshRequested();
                }
            }
        }
    }

    @Override
    public void onFileDownloadFinished() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
