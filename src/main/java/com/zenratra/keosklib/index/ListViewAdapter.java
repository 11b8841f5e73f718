/*
 * Adapter that turns an IndexItemList into IndexItemView rows. Rows alternate black and dark grey
 * backgrounds, and each entry's picture is loaded from the magazine's local index folder through
 * an ImageDownloader. The folder is chosen from the magazine id of the first entry, so the list
 * must not be empty; IndexListView only builds an adapter after checking that. stopDownloads
 * cancels pending image loads, and IndexListView calls it whenever the list is reloaded or
 * cancelled.
 */
package com.zenratra.keosklib.index;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.download.AbstractGenericDownloader;
import com.zenratra.keosklib.download.ImageDownloader;
import com.zenratra.keosklib.util.Paths;

import java.io.File;

public class ListViewAdapter extends BaseAdapter {

    private final IndexItemList mIndexItemList;
    private final LayoutInflater mInflater;
    private final ImageDownloader mImageDownloader;
    private static final int LIST_ITEM_EVEN_BACKGROUND = Color.BLACK;
    private static final int LIST_ITEM_ODD_BACKGROUND = Color.rgb(46, 46, 46);

    private final Drawable mIndexLoadingImage;

    public ListViewAdapter(Context context, IndexItemList indexItemList) {
        mInflater = LayoutInflater.from(context);
        mIndexItemList = indexItemList;
        // get(0) throws on an empty list; the id is the string set by IndexXmlDownloader.
        String magId = indexItemList.getIndexItemList().get(0).getMagId();
        File indexFolder = null;
        try {
            // On MediaNotMountedException the stack trace is printed and the downloader is given a
            // null folder.
            indexFolder = Paths.createFolder(Paths.getPath(context, Paths.PathType.MAG_INDEX, String.valueOf(magId)));
        } catch (Paths.MediaNotMountedException e) {
            e.printStackTrace();
        }
        mImageDownloader = new ImageDownloader(true,
                indexFolder,
                30,
                30,
                -1, null);
        // A black color drawable is handed to downloadImage along with each row's image view.
        mIndexLoadingImage = context.getResources()
                .getDrawable(android.R.color.black);
    }

    @Override
    public int getCount() {
        return mIndexItemList.getIndexItemList().size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned; each row view carries its IndexItem in its tag instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final IndexItem indexItem = mIndexItemList.getIndexItemList().get(position);

        IndexItemView indexItemView;
        // Recycled rows were already set up, so only freshly inflated rows call setup.
        if (convertView != null) {
            indexItemView = (IndexItemView) convertView;
        } else {
            indexItemView = (IndexItemView) mInflater.inflate(R.layout.index_item_layout, null);
            indexItemView.setup();
        }
        indexItemView.setTag(indexItem);
        // Even positions get black and odd positions get dark grey (46, 46, 46); for example, rows
        // 0, 2 and 4 are black.
        if (position % 2 == 0) {
            indexItemView.setBackgroundColor(LIST_ITEM_EVEN_BACKGROUND);
        } else {
            indexItemView.setBackgroundColor(LIST_ITEM_ODD_BACKGROUND);
        }
        indexItemView.showIndexItem(indexItem);
        // The entry's image file name is prefixed with FILE_URL_PREFIX and loaded into the row's
        // image view. This runs on every getView call, including for recycled rows.
        mImageDownloader.downloadImage(
                AbstractGenericDownloader.FILE_URL_PREFIX + indexItem.getImageFileName(),
                indexItemView.getItemImageView(), mIndexLoadingImage, null, null, 0, 0);

        return indexItemView;
    }

    /**
     * Cancels pending image loads through the shared ImageDownloader, so rows already drawn keep
     * whatever image they have.
     */
    public void stopDownloads() {
        mImageDownloader.cancelDownloads(false);
    }
}
