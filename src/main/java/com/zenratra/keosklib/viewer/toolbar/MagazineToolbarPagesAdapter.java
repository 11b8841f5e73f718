/*
 * Binds ThumbnailItem entries, each with a left and a right page image, to ThumbnailItemView rows
 * in a RecyclerView. The constructor picks the image folder and the ImageDownloader settings once,
 * depending on whether thumbnails exist. Every bind then reuses that single downloader through the
 * view holder. Each row stores its item as its tag and shares one click listener, so the listener
 * can read the tapped item from the view. If no folder is obtained, rows are still listed but show
 * only the placeholder.
 */
package com.zenratra.keosklib.viewer.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.download.AbstractGenericDownloader;
import com.zenratra.keosklib.download.ImageDownloader;
import com.zenratra.keosklib.thumbnail.ThumbnailItem;
import com.zenratra.keosklib.thumbnail.ThumbnailItemView;
import com.zenratra.keosklib.util.Paths;

import java.io.File;
import java.util.ArrayList;

public class MagazineToolbarPagesAdapter extends RecyclerView.Adapter<MagazineToolbarPagesAdapter.MagazineToolbarPagesViewHolder> {

    View.OnClickListener mClickListener;
    private final Context mContext;
    ArrayList<ThumbnailItem> mData;

    private static final String THUMBNAIL_IMAGE_FILE_EXTENSION = "jpg";
    private ImageDownloader mImageDownloader;
    /**
     * Transparent drawable passed for both placeholder arguments of each download, so a side
     * without an image shows as empty space.
     */
    private final Drawable mThumbnailsLoadingImage;
    /**
     * True when the magazine has a thumbnail folder. It selects the folder, the downloader
     * settings and whether binding prefixes URLs with the file URL prefix.
     */
    private boolean mHasThumbs = false;

    MagazineToolbarPagesAdapter(Context context, boolean hasThumbs, ArrayList<ThumbnailItem> data, String magazineId, View.OnClickListener onClickListener) {
        mContext = context;
        mData = data;
        mHasThumbs = hasThumbs;
        this.mClickListener = onClickListener;

        // Initialize image downloader

        mThumbnailsLoadingImage = context.getResources().getDrawable(android.R.color.transparent);
        File path = null;
        try {
            // Thumbnail mode uses the magazine's thumbnail folder. Otherwise the magazine folder
            // itself is used, with a separator appended.
            if (hasThumbs) {
                path = Paths.createFolder(Paths.getPath(context, Paths.PathType.MAG_THUMBNAILS, magazineId));
            } else {
                path = Paths.createFolder(Paths.getPath(context, Paths.PathType.MAGAZINE, magazineId) + File.separator);
            }
        } catch (Paths.MediaNotMountedException e) {
            e.printStackTrace();
        }
        // Without a folder, mImageDownloader stays null. Binding then passes null to the holder,
        // which shows placeholders on both sides.
        if (path == null) {
            return;
        }
        // Thumbnail mode stores files with the jpg extension; the other mode passes null for the
        // extension.
        if (hasThumbs) {
            mImageDownloader = new ImageDownloader(true, path, 50, 30, -1, THUMBNAIL_IMAGE_FILE_EXTENSION);
        } else {
            mImageDownloader = new ImageDownloader(false, path, 0, 1, -1, null);
        }
    }

    @NonNull
    @Override
    public MagazineToolbarPagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.magazine_toolbar_pages_item, parent, false);
        // The layout's root must be a ThumbnailItemView, or this cast throws.
        return new MagazineToolbarPagesViewHolder((ThumbnailItemView) view);
    }

    @Override
    public void onBindViewHolder(@NonNull MagazineToolbarPagesViewHolder holder, int position) {
        holder.setDataInView(mData.get(position), mImageDownloader, mThumbnailsLoadingImage, mHasThumbs, mClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return (mData != null) ? mData.size() : 0;
    }

    public static class MagazineToolbarPagesViewHolder extends RecyclerView.ViewHolder {

        ThumbnailItemView mItem;

        public MagazineToolbarPagesViewHolder(ThumbnailItemView item) {
            super(item);
            mItem = item;
        }

        public void setDataInView(ThumbnailItem data, ImageDownloader imageDownloader, Drawable loadingImage, boolean isThumbnails, View.OnClickListener onClickListener) {
            // Storing the item as the tag lets the shared click listener tell which row was
            // tapped.
            mItem.setTag(data);
            mItem.showThumbnailItem(data);
            mItem.setOnClickListener(onClickListener);
            // In thumbnail mode, image URLs get the downloader's file URL prefix; otherwise they
            // are used as given.
            String filePrefix = isThumbnails ? AbstractGenericDownloader.FILE_URL_PREFIX : "";
            if (imageDownloader != null && data.getLeftImageUrl() != null) {
                // The file name passed to the downloader is derived from the unprefixed URL by
                // Paths.getFilenameFromPath.
                imageDownloader.downloadImage(filePrefix + data.getLeftImageUrl(),
                        mItem.getLeftImageView(), loadingImage, loadingImage, null,
                        Paths.getFilenameFromPath(data.getLeftImageUrl()), 0, 0L);
            } else {
                // A side without an image, or without a downloader (storage not mounted), cancels
                // any load still running for the reused view, so an old page cannot arrive late,
                // and then shows the placeholder.
                ImageDownloader.cancelImageDownload(mItem.getLeftImageView());
                mItem.getLeftImageView().setImageDrawable(loadingImage);
            }
            // The right side is handled independently by the same rule. A row can therefore show
            // an image on the left and the placeholder on the right.
            if (imageDownloader != null && data.getRightImageUrl() != null) {
                imageDownloader.downloadImage(filePrefix + data.getRightImageUrl(),
                        mItem.getRightImageView(), loadingImage, loadingImage, null,
                        Paths.getFilenameFromPath(data.getRightImageUrl()), 0, 0L);
            } else {
                ImageDownloader.cancelImageDownload(mItem.getRightImageView());
                mItem.getRightImageView().setImageDrawable(loadingImage);
            }
        }

    }


}
