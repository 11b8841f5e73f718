/*
 * Shows each entry of a list of gallery objects as a fixed-size square thumbnail cell in a grid.
 * The constructor turns the cell size from dp into pixels and builds a thread pool and an
 * ImageDownloader rooted at the image directory, giving the downloader the same pixel size.
 * getView then asks that downloader to fill each cell, using a file URL built from the entry's
 * file name. stopDownloads lets the owner cancel pending loads through the same downloader.
 */
package com.zenratra.keosklib.viewer.gallery;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenratra.keosklib.download.AbstractGenericDownloader;
import com.zenratra.keosklib.download.ImageDownloader;
import com.zenratra.keosklib.magazine.MagazineGalleryObject;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GalleryGridAdapter extends BaseAdapter {
    /**
     * Cell edge in dp. The constructor converts it to pixels once.
     */
    private static final int DEFAULT_IMAGE_WIDTH = 200;
    private static final int DEFAULT_IMAGE_HEIGHT = 200;
    private final ImageDownloader mImageDownloader;
    /**
     * Despite the name, this holds pixels: applyDimension turns 200 dp into 400 px at a display
     * density of 2.0.
     */
    private final int mImageWidthInDP;
    private final int mImageHeightInDP;
    private final Context mContext;
    /**
     * The list is kept by reference, so getCount reflects changes the owner makes to it once
     * notifyDataSetChanged is called.
     */
    private final List<MagazineGalleryObject> mContentList;

    public GalleryGridAdapter(Context context, String imageDirPath, List<MagazineGalleryObject> contentList){
        mContext = context;
        mContentList = contentList;
        LinkedBlockingQueue<Runnable> galleryDownloadWorkQueue = new LinkedBlockingQueue<Runnable>();
        // Because the queue is unbounded, the pool never grows past its 25 core threads, whatever
        // the maximum of 128 says.
        ThreadPoolExecutor galleryDownloadExecutor = new ThreadPoolExecutor(25, 128, 1L, TimeUnit.SECONDS, galleryDownloadWorkQueue);
        // Lets even the core threads end after 1 second idle, so the pool holds no threads while
        // nothing is loading.
        galleryDownloadExecutor.allowCoreThreadTimeOut(true);
        mImageHeightInDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_IMAGE_HEIGHT, context.getResources().getDisplayMetrics());
        mImageWidthInDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_IMAGE_WIDTH, context.getResources().getDisplayMetrics());
        mImageDownloader = new ImageDownloader(true, new File(imageDirPath), 50, 30, -1, null);
        mImageDownloader.setCustomExecutor(galleryDownloadExecutor);
        // Passes the same pixel size that getView gives each cell's layout params.
        mImageDownloader.setInSampleSize(0, true, mImageWidthInDP, mImageHeightInDP);
    }

    @Override
    public int getCount() {
        return mContentList.size();
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are never looked up through the adapter; the grid's click listener uses
        // only the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String imageFileName = mContentList.get(position).getFileName();
        ImageView imageView;
        // The cast holds because this adapter only ever returns ImageViews, so any recycled view
        // is one of them.
        if(convertView != null)
            imageView = (ImageView) convertView;
        else
            imageView = new ImageView(mContext);
        // Params, scale type and background are set again on every bind, because a recycled view
        // may come from any position.
        AbsListView.LayoutParams absListViewLayoutParams = new AbsListView.LayoutParams(mImageWidthInDP, mImageHeightInDP);
        imageView.setLayoutParams(absListViewLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.parseColor("#383838"));
        // Runs on every bind, including rebinds of recycled cells, so a reused cell is
        // re-requested with its new entry's file name.
        mImageDownloader.downloadImage(AbstractGenericDownloader.FILE_URL_PREFIX + imageFileName, imageView, null, null, null, 0, 0L);
        return imageView;
    }

    public void stopDownloads(){
        // The adapter never calls this itself; the owner must call it to cancel the loads still
        // queued.
        mImageDownloader.cancelDownloads(false);
    }
}
