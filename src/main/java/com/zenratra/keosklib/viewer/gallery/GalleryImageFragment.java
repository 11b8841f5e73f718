/*
 * One full-screen page of the gallery pager. It reads a file name and optional overlay text from
 * its arguments, builds a GalleryImageLayout for that file and attaches it to the inflated frame.
 * It then makes the image visible at once. preload, unload and onRefreshRequested forward to the
 * layout, so the pager adapter and pager fragment can free or reload a page's image.
 */
package com.zenratra.keosklib.viewer.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenratra.keosklib.R;

public class GalleryImageFragment extends Fragment {
    private FrameLayout mView;
    private GalleryImageLayout mGalleryImageLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView must be assigned before initialize runs, because initialize looks up the overlay
        // TextView inside it.
        mView = (FrameLayout ) inflater.inflate(R.layout.gallery_zoom_scrollview_container, container, false);
        // Get fields from bundle
        String filename = null;
        String overlayText = null;
        Bundle args = getArguments();
        // Without arguments both values stay null, and the layout is still built with a null file
        // name.
        if(args != null){
            filename = args.getString(MagazineGalleryActivity.MAGAZINE_GALLERY_IMAGE_FILENAME);
            overlayText = args.getString(MagazineGalleryActivity.MAGAZINE_GALLERY_OVERLAY_TEXT);
        }

        // Set up the image layout
        initialize(getActivity(), filename, overlayText);

        // Immediately start showing the gallery image
        preload();

        // Add the image layout to the rootView
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The layout is set whenever initialize returned normally, so this check only matters if
        // no layout was ever built.
        if(mGalleryImageLayout != null){
            mView.addView(mGalleryImageLayout, params);
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void initialize(Context context, String filename, String overlayText){
        // Null, empty or whitespace-only text, such as "  ", which trims to length 0, leaves the
        // overlay as the layout file defines it.
        if(overlayText != null && overlayText.trim().length() > 0){
            final TextView overlayView = (TextView) mView.findViewById(R.id.gallery_overlay_text);
            overlayView.setText(overlayText);
            overlayView.setVisibility(View.VISIBLE);
        }
        // The context must be a MagazineGalleryActivity, or this cast throws ClassCastException.
        mGalleryImageLayout = new GalleryImageLayout(context, ((MagazineGalleryActivity)context).getImageStorageDir(), filename);
    }

    public void preload(){
        if(mGalleryImageLayout != null){
            mGalleryImageLayout.preload();
        }
    }

    public void unload(){
        if(mGalleryImageLayout != null){
            mGalleryImageLayout.unload();
        }
    }

    public void onRefreshRequested(){
        // Requires onCreateView to have built mGalleryImageLayout first.
        mGalleryImageLayout.onRefreshRequested();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
