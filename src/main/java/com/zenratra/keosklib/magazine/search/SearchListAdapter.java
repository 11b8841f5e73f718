/*
 * Turns a list of search hits into rows that show the preview text and the thumbnails of the
 * two-page spread holding each hit. The thumbnails load from the magazine's thumbnail folder by
 * the names page_N. Which pages pair up depends on whether the magazine starts with a two-page
 * spread. The adapter also serves as the thumbnail download listener and redraws all rows when the
 * images arrive, so rows first drawn with the transparent placeholder get reloaded.
 */
package com.zenratra.keosklib.magazine.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.download.ImageDownloader;
import com.zenratra.keosklib.magazine.search.interfaces.SearchImagesDownloadListener;
import com.zenratra.keosklib.util.Paths;

import java.io.File;
import java.util.List;

public class SearchListAdapter extends BaseAdapter implements SearchImagesDownloadListener {
    private final List<SearchItem> mSearchItemList;
    private final LayoutInflater mInflater;
    private final ImageDownloader mImageDownloader;
    private final Drawable mTempImage;
    /**
     * When false, an even page pairs with the next odd page (2 with 3). When true, an odd page
     * pairs with the next even page (3 with 4).
     */
    private final boolean mStartsWith2Pages;

    public SearchListAdapter(Context pContext, List<SearchItem> pSearchItemList, String magId, boolean startsWith2Pages) {
        mInflater = LayoutInflater.from(pContext);
        mStartsWith2Pages = startsWith2Pages;
        mSearchItemList = pSearchItemList;

        /** get an ImageDownloader instance **/
        File rootFolder = null;
        try {
            rootFolder = Paths.createFolder(Paths.getPath(pContext, Paths.PathType.MAG_THUMBNAILS, magId));
        } catch (Paths.MediaNotMountedException e) {
            // The exception is only logged, and rootFolder stays null.
            e.printStackTrace();
        }
        mImageDownloader = new ImageDownloader(true, rootFolder, 50, 30, -1, "jpg");
        // Used as the placeholder drawable in both downloadImage calls for every row.
        mTempImage = pContext.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public int getCount() {
        return mSearchItemList.size();
    }

    @Override
    public Object getItem(int pPosition) {
        // Always null; the row's SearchItem is set as the view's tag in getView instead.
        return null;
    }

    @Override
    public long getItemId(int pPosition) {
        return pPosition;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        SearchItem searchItem = mSearchItemList.get(pPosition);
        final SearchItemView searchItemView;
        if (pConvertView != null) {
            searchItemView = (SearchItemView) pConvertView;
        } else {
            // Only newly inflated rows need setup; recycled rows already have their view fields
            // bound.
            searchItemView = (SearchItemView) mInflater.inflate(R.layout.search_item_list_layout, null);
            searchItemView.setup();
        }
        searchItemView.setTag(searchItem);
        searchItemView.showSearchItem(searchItem);

        /** Get thumbnails for the site(s) **/
        int left, right;
        int[] pages = new int[2];

        if (!mStartsWith2Pages) {
            // Example: page 4 gives pages {4,5}; page 5 gives {4,5}; page 1 gives {0,1}.
            if (searchItem.getPageNumber() % 2 == 0) {
                left = searchItem.getPageNumber();
                right = searchItem.getPageNumber() + 1;
                pages[0] = left;
                pages[1] = right;
            } else {
                left = searchItem.getPageNumber() - 1;
                right = searchItem.getPageNumber();
                pages[1] = right;
                if (left > 0) {
                    pages[0] = left;
                } else {
                    // Reached when left is 0 or below, so page 1 pairs with page_0.
                    pages[0] = 0;
                }
            }
        } else { //start with page2
            // Example: page 3 gives pages {3,4}; page 4 gives {3,4}; page 2 gives {1,2}; page 0
            // gives {0,0}.
            if (searchItem.getPageNumber() % 2 != 0) {
                right = searchItem.getPageNumber();
                left = searchItem.getPageNumber() + 1;
                pages[0] = right;
                pages[1] = left;
            } else {
                right = searchItem.getPageNumber();
                left = searchItem.getPageNumber() - 1;
                pages[1] = right;
                if (left > 0) {
                    pages[0] = left;
                } else {
                    pages[0] = 0;
                }
            }
        }
        // pages[0], the lower page of the pair, always goes to the left view and pages[1] to the
        // right one.
        mImageDownloader.downloadImage("file:page_" + pages[0], searchItemView.getLeftImageView(), mTempImage, null, null, 0, 0);
        mImageDownloader.downloadImage("file:page_" + pages[1], searchItemView.getRightImageView(), mTempImage, null, null, 0, 0);
        return searchItemView;
    }

    @Override
    public void onImagesDownloadFinished() {
        // Redraws the rows so that getView requests the thumbnails again now that the download has
        // finished.
        notifyDataSetChanged();
    }
}
