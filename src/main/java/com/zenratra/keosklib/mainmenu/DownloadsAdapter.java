/*
 * Binds downloaded issues to grid cells that show a cover image, a title and a delete button.
 * Covers are loaded by an ImageDownloader into the covers folder. Tapping a cover broadcasts an
 * open request carrying the item through LocalBroadcastManager and finishes the hosting activity.
 * Deleting asks for confirmation, broadcasts a delete request and then reloads the list through
 * the activity. The context passed in must be a DownloadsActivity, since both actions cast it.
 */
package com.zenratra.keosklib.mainmenu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.CoverManager;
import com.zenratra.keosklib.download.ImageDownloader;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.util.Paths;

import java.io.File;
import java.util.List;

public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.DownloadsViewHolder> {

    private List<CoverItem> mCoverItems;
    private ImageDownloader mImageDownloader;
    private Context mContext;

    /**
     * Holders are reused, so the click listeners read mCoverItem and mContext at click time;
     * onBindViewHolder sets both for the row now shown.
     */
    public class DownloadsViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public TextView mTitleView;
        public TextView mDeleteView;
        public CoverItem mCoverItem;
        public Context mContext;

        public DownloadsViewHolder(View v) {
            super(v);
            mImageView = v.findViewById(R.id.downloads_image_view);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening is left to receivers registered for the cover manager action and
                    // category; this row only sends the item and closes the screen.
                    TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.DOWNLOADEDISSUES_COVER_CLICK, null, 0, null);
                    Intent intent = new Intent(CoverManager.COVER_MANAGER_BROADCAST_ACTION_OPEN);
                    intent.addCategory(CoverManager.COVER_MANAGER_BROADCAST_CATEGORY);
                    intent.putExtra(CoverManager.COVER_MANAGER_BROADCAST_COVER_ITEM, mCoverItem);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    ((Activity)mContext).finish();
                }
            });
            mTitleView = v.findViewById(R.id.downloads_title);
            mDeleteView = v.findViewById(R.id.downloads_delete);
            mDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.DOWNLOADEDISSUES_DELETE_CLICK, null, 0, null);
                    // Nothing is deleted unless the user confirms; the negative button only closes
                    // the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.DeleteMagazineQuestionKey);
                    builder.setPositiveButton(R.string.OkKey, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(CoverManager.COVER_MANAGER_BROADCAST_ACTION_DELETE);
                            intent.addCategory(CoverManager.COVER_MANAGER_BROADCAST_CATEGORY);
                            intent.putExtra(CoverManager.COVER_MANAGER_BROADCAST_COVER_ITEM, mCoverItem);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            // LocalBroadcastManager delivers sendBroadcast asynchronously, so an
                            // immediate re-query could run before any receiver had handled the
                            // delete. The reload is therefore posted 100 ms later on this thread's
                            // looper.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((DownloadsActivity)mContext).reloadList();
                                }
                            }, 100);
                        }
                    });
                    builder.setNegativeButton(R.string.CancelKey, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    /**
     * If storage is not mounted, the folder stays null and is still passed to the downloader.
     */
    public DownloadsAdapter(List<CoverItem> coverItems, Context context){
        mCoverItems = coverItems;
        mContext = context;
        File downloadDir = null;
        try {
            downloadDir = Paths.createFolder(Paths.getPath(context, Paths.PathType.COVERS, null));
        } catch (Paths.MediaNotMountedException e) {
            e.printStackTrace();
        }
        mImageDownloader = new ImageDownloader(true, downloadDir, Gravity.CENTER, 30, Color.WHITE, null);
    }

    /**
     * Swaps the whole list and redraws every row; the list must not be null, since getItemCount
     * reads its size.
     */
    public void updateList(List<CoverItem> coverItems) {
        mCoverItems = coverItems;
        notifyDataSetChanged();
    }

    @Override
    public DownloadsAdapter.DownloadsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloads_item, parent, false);
        return new DownloadsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DownloadsAdapter.DownloadsViewHolder holder, int position) {
        CoverItem coverItem = mCoverItems.get(position);
        holder.mTitleView.setText(coverItem.getTitle());
        holder.mContext = mContext;
        holder.mCoverItem = coverItem;
        // The cover load starts on every bind, including when a recycled holder is rebound to
        // another item.
        mImageDownloader.downloadImage(coverItem.getMediumCoverUrl(), holder.mImageView, null, null, null, 0, 0);
    }

    @Override
    public int getItemCount() {
        return mCoverItems.size();
    }

}
