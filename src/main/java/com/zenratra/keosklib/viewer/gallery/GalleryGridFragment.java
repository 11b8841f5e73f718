/*
 * Shows the gallery as a grid of thumbnails and opens a swipeable pager at the tapped position. It
 * requires its host activity to be a MagazineGalleryActivity, which supplies the image directory
 * and the gallery list. The fragment registers itself with that activity so the activity can ask
 * it to redraw the grid or to hide the progress bar when downloads end. The progress-bar flag may
 * be set before the view exists, and onCreateView applies it.
 */
package com.zenratra.keosklib.viewer.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.viewer.gallery.interfaces.GalleryRefreshInterface;

public class GalleryGridFragment extends Fragment implements GalleryRefreshInterface {
    /**
     * The same tag names both the added pager fragment and its back-stack entry, so pressing back
     * removes the pager again.
     */
    private static final String FRAGMENT_TAG = "galleryPagerFragment";
    private GridView mGalleryGrid;
    private ProgressBar mDownloadsProgressBar;
    /**
     * Starts true, so the bar shows unless setMustShowProgressBar(false) or onFileDownloadFinished
     * ran first. Being a field, it survives view recreation.
     */
    private boolean mMustShowProgressBar = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_grid_layout, container, false);

        // Every later cast of getActivity in this class relies on this check passing first.
        if(!(getActivity() instanceof MagazineGalleryActivity))
            throw new MagazineGalleryActivity.MagazineGalleryException("Activity is not instance of MagazineGalleryActivity");
        ((MagazineGalleryActivity)getActivity()).setFileDownloadCompleted(this);

        mGalleryGrid = (GridView) view.findViewById(R.id.gallery_grid_view);
        // GridView spacing is in pixels, not dp.
        mGalleryGrid.setVerticalSpacing(10);
        mGalleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(view != null){
                    Bundle bundle = new Bundle();
                    // GalleryPagerFragment reads this position to choose its starting page.
                    bundle.putInt(MagazineGalleryActivity.POSITION_TAG, position);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    final GalleryPagerFragment galleryPagerFragment = new GalleryPagerFragment();
                    galleryPagerFragment.setArguments(bundle);
                    // The pager is added rather than replacing the grid, so the grid stays
                    // underneath and shows again when the back stack pops.
                    fragmentTransaction.add(R.id.gallery_container, galleryPagerFragment, FRAGMENT_TAG);
                    fragmentTransaction.addToBackStack(FRAGMENT_TAG);
                    fragmentTransaction.commit();
                }
            }
        });
        // The adapter keeps the list reference the activity returns here, so later changes to that
        // list show after a refresh.
        mGalleryGrid.setAdapter(new GalleryGridAdapter(getActivity(), ((MagazineGalleryActivity)getActivity()).getImageStorageDir(), ((MagazineGalleryActivity)getActivity()).getFilenameContainerList()));

        mDownloadsProgressBar = (ProgressBar) view.findViewById(R.id.gallery_grid_progress_bar);
        // This only ever turns the bar visible; hiding it is left to onFileDownloadFinished.
        if(mMustShowProgressBar)
            mDownloadsProgressBar.setVisibility(View.VISIBLE);

        // Refresh the gallery grid when file downloads are ready
        ((MagazineGalleryActivity)getActivity()).setFileDownloadCompleted(this);
        return view;
    }

    public void setMustShowProgressBar(boolean mustShow){
        mMustShowProgressBar = mustShow;
    }

    @Override
    public void onRefreshRequested() {
        // Ignores requests that arrive before onCreateView has built the grid.
        // notifyDataSetChanged makes the grid rebind its visible cells, which calls getView and
        // requests each image again.
        if(mGalleryGrid != null && mGalleryGrid.getAdapter() != null){
            ((GalleryGridAdapter)mGalleryGrid.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onFileDownloadFinished() {
        // Clearing the flag keeps a later recreated view from showing the bar. The bar field is
        // set only in onCreateView, so this needs the view to have been created.
        mMustShowProgressBar = false;
        mDownloadsProgressBar.setVisibility(View.INVISIBLE);
    }
}
