/*
 * A RecyclerView adapter that shows one row per cover in a CoverItemList: a cover image fetched by
 * an ImageDownloader on its own thread pool, a title, download and delete buttons, and a progress
 * view. Each bind picks which controls show from the purchase state, the caller's list of magIds
 * being downloaded and the active user's rows in the download database. Clicks are tracked and
 * passed to the click listener, with delete passed on only after a confirmation dialog. When the
 * fragment type is DEFAULT and fewer covers are loaded than the branded total, binding the last
 * row asks the datasource for more covers.
 */
package com.zenratra.keosklib.cover.newstorefront.list;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.AbstractDefaultViewFragment;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.CoverItemList;
import com.zenratra.keosklib.cover.interfaces.MagazineOverviewDatasource;
import com.zenratra.keosklib.cover.newstorefront.NewStorefrontFragment;
import com.zenratra.keosklib.cover.newstorefront.customviews.NewStorefrontProgressView;
import com.zenratra.keosklib.cover.newstorefront.interfaces.NewStorefrontHorizontalListClickListener;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.DownloadInterface;
import com.zenratra.keosklib.download.ImageDownloader;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Dimensions;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Custom adapter class for the {@link RecyclerView} in the list-layout of the magazine library.
 */
public class StorefrontListAdapter extends RecyclerView.Adapter<StorefrontListAdapter.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports 0; onBindViewHolder reads it without a null
     * check.
     */
    CoverItemList mCoverItemList;
    Context mContext;
    MagazineOverviewDatasource mMagazineOverviewDatasource;
    /**
     * Expected total count of covers, used for paging. It is -1 when nothing is stored, and then
     * paging never runs because no list size is below -1.
     */
    int mBrandedMagazinesListSize;
    private NewStorefrontHorizontalListClickListener mClickListener;
    private DownloadInterface mDownloadDatabase;
    /**
     * Gray placeholder at alpha 150 of 255, shown while a cover downloads and shared by every row.
     */
    private final Drawable mCoverLoadingImage;
    private final ImageDownloader mImageDownloader;
    /**
     * MagIds of magazines being downloaded, held by reference from the caller. While it is null,
     * no row is shown as downloading.
     */
    private ArrayList<String> mDownloadInProgressList;
    /**
     * Null until setTypeOfFragment is called, which keeps paging off.
     */
    private AbstractDefaultViewFragment.TypeOfFragment mTypeOfFragment;

    public StorefrontListAdapter(Context context, CoverItemList coverItemList, NewStorefrontHorizontalListClickListener clickListener) {
        mContext = context;
        mCoverItemList = coverItemList;
        mClickListener = clickListener;
        mDownloadDatabase = DatabaseManager.getInstance().getDAOFactory().getDownloadDAO(mContext);
        mCoverLoadingImage = ContextCompat.getDrawable(mContext, android.R.color.darker_gray);
        mCoverLoadingImage.setAlpha(150);
        // Initial total comes from the "magazineListSize" entry of the "MyDataDocument"
        // preferences, with -1 as the default.
        mBrandedMagazinesListSize = context.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE).getInt("magazineListSize", -1);
        File downloadDir = null;
        try {
            // If media is not mounted, the exception is only printed and the downloader receives a
            // null directory.
            downloadDir = Paths.createFolder(Paths.getPath(context, Paths.PathType.COVERS, null));
        } catch (Paths.MediaNotMountedException e) {
            e.printStackTrace();
        }
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
        // Because the work queue is unbounded, the executor runs at most its 25 core threads and
        // queues further downloads. allowCoreThreadTimeOut lets even those threads end after 1
        // second idle.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(25, 128, 1, TimeUnit.SECONDS, workQueue);
        pool.allowCoreThreadTimeOut(true);

        mImageDownloader = new ImageDownloader(true, downloadDir, 50, 30, -1, null);
        mImageDownloader.setCustomExecutor(pool);

    }

    /**
     * Rebinds every row so that button and progress states match the new list.
     */
    public void setDownloadInProgressList(ArrayList<String> _downloadInProgressList) {
        mDownloadInProgressList = _downloadInProgressList;
        notifyDataSetChanged();
    }

    public void setCoverItemList(CoverItemList coverItemList) {
        mCoverItemList = coverItemList;
        notifyDataSetChanged();
    }

    /**
     * Must be set before the last row of a DEFAULT list binds while covers are still pending,
     * because paging calls it without a null check.
     */
    public void setMagazineOverviewDatasource(MagazineOverviewDatasource magazineOverviewDatasource) {
        mMagazineOverviewDatasource = magazineOverviewDatasource;

    }

    /**
     * No refresh; the value only affects paging checks in later binds.
     */
    public void setBrandedMagazinesListSize(int size) {
        mBrandedMagazinesListSize = size;
    }

    public void reloadList() {
        notifyDataSetChanged();
    }

    public int getBrandedMagazinesListSize() {
        return mBrandedMagazinesListSize;
    }

    /**
     * Runs after a cover download finishes and sizes the image view and its RelativeLayout
     * container from the drawable's intrinsic aspect ratio. Both the view's and its parent's
     * params must be RelativeLayout.LayoutParams.
     */
    private void computeCenterImageDimensions(ImageView imageView) {
        if (imageView != null && imageView.getDrawable() != null) {
            AppConfig config = AppConfig.getInstance(mContext);
            if (config.getAppSettings() != null && config
                    .getAppSettings().isHalfCoverUsed()) {
                // Half-cover mode fixes the width at 222dp on tablets or 130dp on phones. The
                // container height is width/1.34, and the image height keeps the cover's own
                // ratio. For example, if dpToPx(130) gives 390, the container height is 291 and a
                // 3:4 cover gets an image height of 520.
                int width;
                if (Dimensions.isTablet(mContext.getResources())) {
                    width = Util.dpToPx(222);
                } else {
                    width = Util.dpToPx(130);
                }
                int height = (int) (width / 1.34);
                float coverHeight = (float) imageView.getDrawable().getIntrinsicHeight() / (float) imageView.getDrawable()
                        .getIntrinsicWidth();
                float centerImageHeight = width * coverHeight;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                if (params != null) {
                    params.width = width;
                    params.height = (int) centerImageHeight;
                    imageView.setLayoutParams(params);
                }

                params = (RelativeLayout.LayoutParams)
                        ((RelativeLayout) imageView.getParent()).getLayoutParams();
                params.width = width;
                params.height = height;
            } else {
                // Full-cover mode starts from width = 0.63 × maxHeight and derives the height from
                // the aspect ratio, capping it at maxHeight. For example, with a maxHeight of 660
                // the width is 415. A ratio of 1.5 gives height 622, which is kept. A ratio of 1.8
                // gives 747, so the height becomes 660 and the width 660/1.8 ≈ 366.
                float coverAspectRatio = (float) imageView.getDrawable()
                        .getIntrinsicHeight() / (float) imageView.getDrawable().getIntrinsicWidth();
                float maxHeight;
                if (Dimensions.isTablet(mContext.getResources())) {
                    maxHeight = Util.dpToPx(222);
                } else {
                    maxHeight = Util.dpToPx(220);
                }

                float width = (int) (0.63f * maxHeight);
                float height = coverAspectRatio * width;
                if (height > maxHeight) {
                    height = maxHeight;
                    width = height * ((float) imageView.getDrawable().getIntrinsicWidth() / (float) imageView
                            .getDrawable().getIntrinsicHeight());
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                if (params != null) {
                    params.width = (int) width;
                    params.height = (int) height;
                    imageView.setLayoutParams(params);
                    params = (RelativeLayout.LayoutParams)
                            ((RelativeLayout) imageView.getParent()).getLayoutParams();
                    // The container is 2 pixels larger than the image in each dimension.
                    params.width = (int) width + 2;
                    params.height = (int) height + 2;
                    ((RelativeLayout) imageView.getParent()).setLayoutParams(params);
                }
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItemView = layoutInflater.inflate(R.layout.storefront_archive_list_item, parent, false);
        return new ViewHolder(listItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final CoverItem coverItem = mCoverItemList.getCoverItems().get(position);
        // Shows the placeholder until the medium cover arrives, then resizes the view through the
        // listener below.
        mImageDownloader.downloadImage(coverItem.getMediumCoverUrl(),
                holder.getImageView(),
                mCoverLoadingImage,
                null,
                new ImageDownloader.SimpleImageDownloadListener() {
                    @Override
                    public void onDownloadFinished(ImageView imageView) {
                        // Sizing waits for the real image because it uses the drawable's intrinsic
                        // dimensions.
                        computeCenterImageDimensions(imageView);
                    }

                    @Override
                    public void onDownloadAborted(boolean cancelled, String
                            statusData) {
                        // not used
                    }

                    @Override
                    public void onDownloadStarted() {
                        // not used
                    }
                },
                0,
                coverItem.getUpdateTimestamp());

        holder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType
                            .STOREFRONT_ARCHIVECOVER_CLICK, coverItem, 0, null);
                    mClickListener.onHorizontalListItemClick(coverItem, position, v);
                }
            }
        });

        holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete tap is tracked before confirmation. The listener is called only on
                // "yes", and cancel just dismisses the dialog.
                TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType
                        .STOREFRONT_ARCHIVEDELETE_CLICK, coverItem, 0, null);
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setMessage(R.string.DeleteMagazineQuestionKey2);
                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int _which) {
                        if (mClickListener != null) {
                            mClickListener.onHorizontalListDeleteClick
                                    (coverItem, position, holder.getDeleteButton());
                        }
                    }
                });
                alert.setNegativeButton(R.string.CancelKey, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int _which) {
                        return;
                    }
                });
                alert.show();
            }
        });

        holder.getDownloadButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener
                        != null) {
                    TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType
                            .STOREFRONT_ARCHIVEDOWNLOAD_CLICK, coverItem, 0, null);
                    mClickListener.onHorizontalListDownloadClick
                            (coverItem, position, v);
                    // Shows the bar at once at 0 of 1, before the caller reports any real
                    // progress.
                    holder.setDownloadProgressBarVisibility(true);
                }
            }
        });

        // Not purchased, for sale and not recorded as purchased means no buttons are shown, and a
        // right margin of 0 lets the title use the full width.
        if (!coverItem.isPurchased()&& coverItem.isForSale()&& !DatabaseFacade.wasMagazinePurchased(null, mContext, coverItem.getMagId())) {
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) holder.mTitleView.getLayoutParams());
            params.rightMargin = 0;
            holder.mTitleView.setLayoutParams(params);
            holder.setDownloadButtonVisibility(false);
            holder.setDeleteButtonVisibility(false);
            holder.setDownloadProgressBarVisibility(false);

        } else {
            // Otherwise there are three states. A magId in the in-progress list shows progress
            // plus the download button. Any database row for the active user shows only delete. No
            // row shows only download. The 40dp right margin leaves room for the buttons.
            if (mDownloadInProgressList != null && mDownloadInProgressList.contains(coverItem.getMagId())) {
                holder.setDownloadProgressBarVisibility(true);
                holder.setDownloadButtonVisibility(true);
                holder.setDeleteButtonVisibility(false);
            } else {
                int rowCount = mDownloadDatabase.select
                        (DatabaseFacade.getActiveUserID(mContext), coverItem
                                .getMagId()).size();

                if (rowCount != 0) {
                    holder.setDeleteButtonVisibility(true);
                    holder.setDownloadButtonVisibility(false);
                    holder.setDownloadProgressBarVisibility(false);
                } else {
                    holder.setDownloadProgressBarVisibility(false);
                    holder.setDownloadButtonVisibility(true);
                    holder.setDeleteButtonVisibility(false);
                }
            }
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) holder.mTitleView.getLayoutParams());
            params.rightMargin = Util.dpToPx(40);
            holder.mTitleView.setLayoutParams(params);
        }

        holder.setTitle(coverItem.getTitle());
        // save the coveritem of the list item so that we can later easily access it during
        // progressbar updates
        holder.mCoverItem = coverItem;
        // Paging example: with 20 of 50 covers loaded, binding position 19 requests offset 20 +
        // COVERS_PAGE_LENGTH. Each later bind of that last row repeats the request until the list
        // grows.
        if (mTypeOfFragment == AbstractDefaultViewFragment.TypeOfFragment.DEFAULT) {
            if (mCoverItemList.getCoverItems().size() < mBrandedMagazinesListSize) {
                if (position == mCoverItemList.getCoverItems().size() - 1) {
                    int OffsetValue = mCoverItemList.getCoverItems().size() + NewStorefrontFragment.COVERS_PAGE_LENGTH;
                    mMagazineOverviewDatasource.downloadPartialBrandedAppCovers(OffsetValue, true);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        if (mCoverItemList != null) {
            return mCoverItemList.getCoverItems().size();
        } else {
            return 0;
        }
    }

    /**
     * Only DEFAULT enables paging, and nothing is refreshed here.
     */
    public void setTypeOfFragment(AbstractDefaultViewFragment.TypeOfFragment typeOfFragment) {
        this.mTypeOfFragment = typeOfFragment;
    }


    /**
     * Holds one row's views. The public progress view and mCoverItem let outside code find the row
     * for a cover and update its progress.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mImageView;
        private TextView mTitleView;
        private TextView mDeleteButton;
        private TextView mDownloadButton;
        private RelativeLayout mImageViewContainer;
        public NewStorefrontProgressView mDownloadProgressBar;
        public CoverItem mCoverItem;

        public ViewHolder(View view) {
            super(view);

            mImageViewContainer = view.findViewById(R.id.archive_cover_image_view_base_container);
            mImageView = view.findViewById(R.id.archive_cover_image_view);
            mTitleView = view.findViewById(R.id.archive_cover_title);
            mDeleteButton = view.findViewById(R.id.archive_cover_delete);
            mDownloadButton = view.findViewById(R.id.archive_cover_download);
            mDownloadProgressBar = view.findViewById(R.id.archive_cover_download_progressbar);
            mDownloadProgressBar.useSmallRect(true);
            // The buttons start GONE and the progress view starts INVISIBLE, so the progress view
            // keeps its layout space while hidden.
            mDeleteButton.setVisibility(View.GONE);
            mDownloadButton.setVisibility(View.GONE);
            mDownloadProgressBar.setVisibility(View.INVISIBLE);
        }

        public TextView getDeleteButton() {
            return mDeleteButton;
        }


        public TextView getDownloadButton() {
            return mDownloadButton;
        }


        public ImageView getImageView() {
            return mImageView;
        }

        public void setDeleteButtonVisibility(boolean visible) {
            if (visible) {
                mDeleteButton.setVisibility(View.VISIBLE);
            } else {
                mDeleteButton.setVisibility(View.GONE);
            }
        }

        public void setDownloadButtonVisibility(boolean visible) {
            if (visible) {
                mDownloadButton.setVisibility(View.VISIBLE);
            } else {
                mDownloadButton.setVisibility(View.GONE);
            }
        }

        /**
         * Showing the bar resets it to 0 of 1 only when it was hidden, so a rebind does not wipe
         * ongoing progress. Hiding uses INVISIBLE, unlike the buttons.
         */
        public void setDownloadProgressBarVisibility(boolean visible) {
            if (visible) {
                if (mDownloadProgressBar.getVisibility() != View.VISIBLE) {
                    mDownloadProgressBar.setVisibility(View.VISIBLE);
                    mDownloadProgressBar.setMaxProgress(1);
                    mDownloadProgressBar.setProgress(0);
                }

            } else {
                mDownloadProgressBar.setVisibility(View.INVISIBLE);
            }
        }

        public void setTitle(String title) {
            mTitleView.setText(title);

        }

        /**
         * Applies the new range and value, and makes the bar visible if it was hidden.
         */
        public void updateprogress(int progress, int max) {
            mDownloadProgressBar.setMaxProgress(max);
            mDownloadProgressBar.setProgress(progress);
            if (mDownloadProgressBar.getVisibility() != View.VISIBLE) {
                mDownloadProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
