/*
 * A FrameLayout that shows one chosen magazine issue with its large cover, title and action
 * buttons, above a horizontal archive list and a column of ad web views. Data comes in through
 * onCoverflowDownload, onRefreshRequest and the download and product callbacks, and user actions
 * go out through MagazineOverviewDatasource, NewStorefrontEpaperListener, PaymentHandler or new
 * activities. setCenterCover is the hub: it loads the cover and then setDownloadButton and
 * setPriceButtons rebuild the buttons from purchase flags, the download database, the in-progress
 * id list and cached product data. setCenterCover and setPriceButtons call mEpaperLister without a
 * null check, so setEpaperListener and setDataSource must run before a cover is set or a button is
 * pressed. Tapping an archive thumbnail animates a copy of it into the cover slot, guarded by
 * mCoverIsSetting.
 */
package com.zenratra.keosklib.cover.newstorefront.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.AbstractDefaultViewFragment;
import com.zenratra.keosklib.cover.AuthServiceManager;
import com.zenratra.keosklib.cover.AuthServiceManagerCallback;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.CoverItemList;
import com.zenratra.keosklib.cover.interfaces.MagazineOverviewDatasource;
import com.zenratra.keosklib.cover.newstorefront.PromotionCodeActivity;
import com.zenratra.keosklib.cover.newstorefront.ProvidersActivity;
import com.zenratra.keosklib.cover.newstorefront.SubscriptionActivity;
import com.zenratra.keosklib.cover.newstorefront.interfaces.NewStorefrontEpaperListener;
import com.zenratra.keosklib.cover.newstorefront.interfaces.NewStorefrontHorizontalListClickListener;
import com.zenratra.keosklib.cover.newstorefront.list.StorefrontListAdapter;
import com.zenratra.keosklib.cover.newstorefront.payment.PaymentHandler;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.DownloadInterface;
import com.zenratra.keosklib.download.ImageDownloader;
import com.zenratra.keosklib.mainmenu.AspectRatioImageView;
import com.zenratra.keosklib.payment.Constants;
import com.zenratra.keosklib.payment.ProductInfoResult;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Dimensions;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewStorefrontDefaultView extends FrameLayout implements NewStorefrontHorizontalListClickListener {

    /**
     * Context from the constructor, used for dialogs and starting activities; the Auth0 path casts
     * it to Activity, so the view has to be created with an Activity context.
     */
    private Context mContext;
    /**
     * Placeholder passed to every cover download: a gray drawable at alpha 150 at first, later
     * replaced by the tapped archive thumbnail so the large cover never goes blank while the full
     * image loads.
     */
    private Drawable mCoverLoadingImage;
    private ScrollView mScrollView;
    /**
     * Issue currently shown in the cover slot; null until the first setCenterCover, and most
     * handlers return early or skip their center-cover work while it is null.
     */
    private CoverItem mCenterCoverItem;
    private TextView mTitleView;
    private RelativeLayout mCoverImageContainerLayout;
    private ImageView mCoverImageView;
    private AppCompatTextView mReadButton;
    private AppCompatTextView mPreviewButton;
    private AppCompatTextView mDownloadButton;
    private AppCompatTextView mSingleButton;
    private AppCompatTextView mSubscriptionButton;
    private AppCompatTextView mMySubscriptionButton;
    private AppCompatTextView mPakButton;
    private AppCompatTextView mPromoCodeButton;
    private NewStorefrontProgressView mDownloadProgressBar;
    /**
     * Horizontal scroll offset recorded at the last idle snap; a smaller new offset means the user
     * swiped left.
     */
    private int mLastArchiveScrollOffset = 0;
    private RecyclerView mArchiveRecyclerView;
    private TextView mArchiveLeftButton;
    private TextView mArchiveRightButton;
    private LinearSmoothScroller mArchiveSmoothScroller;
    private LinearLayoutManager mArchiveLinearLayoutManager;
    private StorefrontListAdapter mStorefrontListAdapter;
    /**
     * Archive item count read from the "MyDataDocument" preferences key "magazineListSize"; -1
     * means not stored yet, and setArchiveButtonsVisibility re-reads it while it is still -1.
     */
    private int mArchiveMagListSize;
    /**
     * Ids of magazines whose download is running, supplied from outside through
     * downloadInProgressList; may be null, in which case no issue gets the stop label from
     * setDownloadButton.
     */
    private ArrayList<String> mDownloadInProgressList;
    /**
     * True from the start of the archive-to-cover animation until its end; it blocks further
     * thumbnail selections and keeps onUpdateProgress from drawing into the big progress bar
     * meanwhile.
     */
    private boolean mCoverIsSetting = false;
    /**
     * Temporary overlay holding the animated thumbnail copy; it is a direct child of this
     * FrameLayout and is removed 100 ms after the animation ends or when a new animation starts.
     */
    private RelativeLayout mAnimationView;
    private AbstractDefaultViewFragment.TypeOfFragment mFragmentType;
    private MagazineOverviewDatasource mMagazineOverviewDatasource;
    private NewStorefrontEpaperListener mEpaperLister;
    private ImageDownloader mImageDownloader;
    private DownloadInterface mDownloadDatabase;
    private PaymentHandler mPaymentHandler;
    private int mPreviousScroll = 0;

    private LinearLayout mHtmlContainerView;

    /**
     * One listener for the download button whose action is chosen by the button's current label,
     * so the label set in setDownloadButton is the only download state the button keeps.
     */
    private View.OnClickListener mDownloadButtonClickListener;

    /**
     * Both constructors build the whole view tree at once, so every view field is set when
     * construction returns, while the data source and epaper listener stay null until their
     * setters run.
     */
    public NewStorefrontDefaultView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public NewStorefrontDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Re-sizes the cover for the new screen configuration from the drawable already shown,
        // applying the layout params rather than only computing them.
        computeCenterImageDimensions(null, false);
    }

    private void initView() {
        // Inflated without a parent and attached later with addView, so the layout root's own
        // layout_ attributes are not applied.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.new_storefront_epaper_fragment, null, false);
        mCoverLoadingImage = ContextCompat.getDrawable(getContext(), android.R.color.darker_gray);
        // Alpha 150 of 255 leaves the gray placeholder a little over half opaque.
        mCoverLoadingImage.setAlpha(150);
        mScrollView = (ScrollView) view.findViewById(R.id.new_storefront_scrollview);
        mTitleView = mScrollView.findViewById(R.id.new_storefront_title);
        AppConfig appConfig = AppConfig.getInstance(getContext());

        // The title is shown only when app settings exist and ask for the title above the cover;
        // missing settings hide it.
        if(appConfig.getAppSettings() != null && appConfig.getAppSettings().isTitleAboveCover()) {
            mTitleView.setVisibility(VISIBLE);
        } else {
            mTitleView.setVisibility(GONE);
        }

        // Half-cover mode gives the top container extra padding, 50dp top and 150dp bottom on
        // tablets or 20dp and 50dp on phones, keeping its side padding.
        if(appConfig.getAppSettings() != null && appConfig.getAppSettings().isHalfCoverUsed()) {
            View topContainer = mScrollView.findViewById(R.id.new_storefront_top_container);
            if( Dimensions.isTablet(getResources()) ) {
                topContainer.setPadding(topContainer.getPaddingLeft(), Util.dpToPx(50), topContainer.getPaddingRight(), Util.dpToPx(150));
            } else {
                topContainer.setPadding(topContainer.getPaddingLeft(), Util.dpToPx(20), topContainer.getPaddingRight(), Util.dpToPx(50));
            }
        }

        mDownloadDatabase = DatabaseManager.getInstance().getDAOFactory().getDownloadDAO(getContext());

        File coverFolder = null;

        // When external media is not mounted the exception is only printed and coverFolder stays
        // null, which is then handed to the ImageDownloader as is.
        try {
            coverFolder = Paths.createFolder(Paths.getPath(getContext(), Paths.PathType.COVERS, null));
        } catch (Paths.MediaNotMountedException e) {
            e.printStackTrace();
        }

        // The ActivityPasser casts getContext() to Activity each time PaymentHandler asks, not
        // once here.
        mPaymentHandler = PaymentHandler.getInstance(new PaymentHandler.ActivityPasser() {
            @Override
            public Activity getActivity() {
                return (Activity)getContext();
            }
        });
        mImageDownloader = new ImageDownloader(true, coverFolder, 50, 30, -1, null);

        mCoverImageContainerLayout = (RelativeLayout)view.findViewById(R.id.new_storefront_epaper_cover_container);
        mCoverImageView = (ImageView)view.findViewById(R.id.new_storefront_epaper_cover);
        mDownloadProgressBar = (NewStorefrontProgressView)view.findViewById(R.id.new_storefront_download_progressbar);

        LinearLayout buttonContaier = mScrollView.findViewById(R.id.new_storefront_buttons_container);
        mReadButton = (AppCompatTextView) buttonContaier.findViewById(R.id.new_storefront_epaper_read_button);
        mPreviewButton = (AppCompatTextView) buttonContaier.findViewById(R.id.new_storefront_epaper_preview_button);
        mDownloadButton = (AppCompatTextView) buttonContaier.findViewById(R.id.new_storefront_epaper_download_button);
        mSingleButton = (AppCompatTextView) buttonContaier.findViewById(R.id.new_storefront_epaper_single_button);
        mSubscriptionButton = (AppCompatTextView) buttonContaier.findViewById(R.id.new_storefront_epaper_subscribe_button);
        mMySubscriptionButton = (AppCompatTextView) buttonContaier.findViewById(R.id.new_storefront_epaper_my_subscription_button);
        mPakButton = (AppCompatTextView) buttonContaier.findViewById(R.id.new_storefront_epaper_pak_button);
        mPromoCodeButton = (AppCompatTextView) buttonContaier.findViewById(R.id.new_storefront_epaper_promo_code_button);

        Util.setNewStorefrontPrimaryButtonColor(mReadButton);
        Util.setNewStorefrontPrimaryButtonColor(mPreviewButton);
        Util.setNewStorefrontSecondaryButtonColor(mDownloadButton);
        Util.setNewStorefrontSecondaryButtonColor(mSingleButton);
        Util.setNewStorefrontSecondaryButtonColor(mSubscriptionButton);
        Util.setNewStorefrontSecondaryButtonColor(mMySubscriptionButton);
        Util.setNewStorefrontSecondaryButtonColor(mPakButton);
        Util.setNewStorefrontSecondaryButtonColor(mPromoCodeButton);

        // Tapping the cover opens the center issue through the same data source call the read
        // button uses, after tracking the tap.
        mCoverImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCenterCoverItem == null) {
                    return;
                }
                TrackingManager.getInstance().trackEvent(
                        TrackingManager.TrackingEventType.STOREFRONT_COVER_CLICK, mCenterCoverItem, 0, null);
                mMagazineOverviewDatasource.onReadMagazineRequest(mCenterCoverItem);
            }
        });

        initArchiveView(view);

        // The three labels act as states: download asks the data source to start, switches to stop
        // and shows the progress bar; stop asks it to cancel and switches back; unload first asks
        // for confirmation. A label matching none of them does nothing.
        mDownloadButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextView downloadButton = (TextView)v;
                if (mCenterCoverItem == null) {
                    return;
                }
                if (downloadButton.getText().equals(getContext().getString(R.string.download_btn))) {
                    TrackingManager.getInstance().trackEvent(
                            TrackingManager.TrackingEventType.STOREFRONT_DOWNLOAD_CLICK, mCenterCoverItem,
                            0, null);
                    mMagazineOverviewDatasource.onDownloadButtonPressed(mCenterCoverItem);
                    downloadButton.setText(getContext().getString(R.string.stop_btn));
                    if(mDownloadProgressBar.getVisibility() != VISIBLE)
                        mDownloadProgressBar.setVisibility(VISIBLE);
                } else if (downloadButton.getText().equals(getContext().getString(R.string.stop_btn))) {
                    TrackingManager.getInstance().trackEvent(
                            TrackingManager.TrackingEventType.STOREFRONT_CANCELDOWNLOAD_CLICK, mCenterCoverItem,
                            0, null);
                    mMagazineOverviewDatasource.onStopButtonPressed(mCenterCoverItem);
                    downloadButton.setText(getContext().getString(R.string.download_btn));
                } else if (downloadButton.getText().toString().equals(getContext().getString(R.string.unload_btn))) {
                    TrackingManager.getInstance().trackEvent(
                            TrackingManager.TrackingEventType.STOREFRONT_DELETE_CLICK, mCenterCoverItem,
                            0, null);
                    // The unload request and the label reset happen only on the positive button;
                    // cancelling leaves the issue and the label unchanged.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.DeleteMagazineQuestionKey);
                    builder.setPositiveButton(R.string.OkKey, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMagazineOverviewDatasource.onUnloadButtonPressed(mCenterCoverItem);
                            downloadButton.setText(getContext().getString(R.string.download_btn));
                        }
                    });
                    builder.setNegativeButton(R.string.CancelKey, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing, close dialog
                        }
                    });
                    builder.show();
                }
            }
        };

        // Opens PromotionCodeActivity with a bundle holding the promo code object and the
        // magazine's external id, itself stored under the same "promotion_code_product" key. The
        // products response is read without a null check; setPriceButtons makes this button
        // visible only when that response carries a promo code.
        mPromoCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().trackEvent(
                        TrackingManager.TrackingEventType.STOREFRONT_COUPON_CLICK, mCenterCoverItem, 0, null);
                MagazineProductsApiCall.MagazineProductsResponse productsApiResponse =
                        mPaymentHandler.getMagazineProducts(mCenterCoverItem.getMagId());

                Intent badgeClickIntent = new Intent(mContext, PromotionCodeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("promotion_code_product", productsApiResponse.getPromoCode());
                bundle.putString("magazine_id", mCenterCoverItem.getMagazineExternalId());
                badgeClickIntent.putExtra("promotion_code_product", bundle);
                mContext.startActivity(badgeClickIntent);
            }
        });

        // Shared by the read and preview buttons: only the tracked event differs by isForSale, and
        // both hand the same onReadMagazineRequest to the data source.
        final View.OnClickListener readOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCenterCoverItem.isForSale()) {
                    TrackingManager.getInstance().trackEvent(
                            TrackingManager.TrackingEventType.STOREFRONT_PREVIEW_CLICK, mCenterCoverItem,
                            0, null);
                } else {
                    TrackingManager.getInstance().trackEvent(
                            TrackingManager.TrackingEventType.STOREFRONT_READ_CLICK, mCenterCoverItem,
                            0, null);
                }

                mMagazineOverviewDatasource.onReadMagazineRequest(mCenterCoverItem);
            }
        };

        // Passes the whole CoverItem as an intent extra, so CoverItem has to be Serializable or
        // Parcelable for putExtra to accept it.
        mSubscriptionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().trackEvent(
                        TrackingManager.TrackingEventType.STOREFRONT_SUBSCRIPTION_CLICK, mCenterCoverItem,
                        0, null);

                Intent subscriptionIntent = new Intent(mContext, SubscriptionActivity.class);
                subscriptionIntent.putExtra("coverItem", mCenterCoverItem);
                mContext.startActivity(subscriptionIntent);
            }
        });

        // Opens the same subscription screen as the subscribe button with "only_bought_prices" set
        // to true, and tracks the same subscription event.
        mMySubscriptionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().trackEvent(
                        TrackingManager.TrackingEventType.STOREFRONT_SUBSCRIPTION_CLICK, mCenterCoverItem,
                        0, null);

                Intent subscriptionIntent = new Intent(mContext, SubscriptionActivity.class);
                subscriptionIntent.putExtra("coverItem", mCenterCoverItem);
                subscriptionIntent.putExtra("only_bought_prices", true);
                mContext.startActivity(subscriptionIntent);
            }
        });

        mPreviewButton.setOnClickListener(readOnClickListener);
        mReadButton.setOnClickListener(readOnClickListener);

        // With Auth0 enabled, a logged-in user goes straight to ProvidersActivity; otherwise login
        // status is checked first, opening providers on success or clearing the Auth0 group ids
        // and starting login on failure. Without Auth0 the issue's group external id is passed as
        // "group_id".
        mPakButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().trackEvent(
                        TrackingManager.TrackingEventType.STOREFRONT_PAK_CLICK, mCenterCoverItem,
                        0, null);

                if(AppConfig.getInstance().getUseAuth0()) {
                    if (AuthServiceManager.getInstance().getIsLoggedIn()) {
                        Intent providersActivityIntent = new Intent(mContext, ProvidersActivity.class);
                        mContext.startActivity(providersActivityIntent);
                    } else {
                        final AuthServiceManager authServiceManager = AuthServiceManager.getInstance();
                        authServiceManager.checkLoginStatus((Activity)mContext, false, new AuthServiceManagerCallback() {
                            @Override
                            public void loginStatus(boolean loggedIn, Map<String, Object> params) {
                                if(loggedIn) {
                                    Intent providersActivityIntent = new Intent(mContext, ProvidersActivity.class);
                                    mContext.startActivity(providersActivityIntent);
                                } else {
                                    Util.setAuth0GroupIds(null);
                                    authServiceManager.login(mContext);
                                }
                            }
                        });
                    }
                } else {
                    Intent providersActivityIntent = new Intent(mContext, ProvidersActivity.class);
                    providersActivityIntent.putExtra("group_id", mCenterCoverItem.getGroupExternalId());
                    mContext.startActivity(providersActivityIntent);
                }
            }
        });

        // The download listener is attached last because it is built above as a field instead of
        // inline.
        mDownloadButton.setOnClickListener(mDownloadButtonClickListener);

        mHtmlContainerView = (LinearLayout)mScrollView.findViewById(R.id.newstorefront_html_container);
        addView(view);
    }

    private void initArchiveView(View rootView) {

        // -1 is stored when the preference is absent, which setArchiveButtonsVisibility treats as
        // unknown size.
        mArchiveMagListSize = getContext().getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE).getInt("magazineListSize", -1);
        mArchiveLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mArchiveSmoothScroller = new LinearSmoothScroller(getContext());
        mArchiveLinearLayoutManager.setSmoothScrollbarEnabled(true);

        mArchiveLeftButton = (TextView)rootView.findViewById(R.id.newstorefront_archive_left_button);
        mArchiveRightButton = (TextView)rootView.findViewById(R.id.newstorefront_archive_right_button);

        mArchiveRecyclerView = (RecyclerView)rootView.findViewById(R.id.newstorefront_archive_recycler_view);
        mArchiveRecyclerView.setHasFixedSize(true);
        // Snaps the archive after each fling or drag so that items line up: if more than one item
        // is visible, a smaller offset than last time snaps to the first visible item and
        // otherwise to the last. With the last offset at 600 and the new one at 420, it tracks a
        // left swipe and scrolls to the first visible item.
        mArchiveRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getFirstVisibleArchiveItemPosition() != getLastVisibleArchiveItemPosition()) {
                        int scrollOffset = recyclerView.computeHorizontalScrollOffset();

                        if (scrollOffset < mLastArchiveScrollOffset) {
                            TrackingManager.getInstance().trackEvent(
                                    TrackingManager.TrackingEventType.STOREFRONT_LEFTSCROLL_SWIPE, null, 0, null);
                            archiveScrollToPosition(getFirstVisibleArchiveItemPosition());
                        } else {
                            TrackingManager.getInstance().trackEvent(
                                    TrackingManager.TrackingEventType.STOREFRONT_RIGHTSCROLL_SWIPE, null, 0, null);
                            archiveScrollToPosition(getLastVisibleArchiveItemPosition());
                        }

                        mLastArchiveScrollOffset = scrollOffset;

                    }
                    // Arrow visibility is refreshed on every idle state, even when no snap
                    // happened.
                    setArchiveButtonsVisibility();
                }
            }
        });

        // The arrows step one item beyond the visible range and clamp to the list ends: first
        // visible 0 gives -1, clamped to 0; with 10 items and last visible 9, 10 is clamped to 9.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int newPosition;

                if (v == mArchiveLeftButton) {
                    TrackingManager.getInstance().trackEvent(
                            TrackingManager.TrackingEventType.STOREFRONT_LEFTSCROLL_CLICK, null,
                            0, null);
                    newPosition = getFirstVisibleArchiveItemPosition() - 1;
                    if (newPosition < 0) {
                        newPosition = 0;
                    }
                } else {
                    TrackingManager.getInstance().trackEvent(
                            TrackingManager.TrackingEventType.STOREFRONT_RIGHTSCROLL_CLICK, null,
                            0, null);
                    newPosition = getLastVisibleArchiveItemPosition() + 1;
                    if (newPosition > mArchiveRecyclerView.getAdapter().getItemCount() - 1) {
                        newPosition = mArchiveRecyclerView.getAdapter().getItemCount() - 1;
                    }
                }
                archiveScrollToPosition(newPosition);
            }
        };

        mArchiveLeftButton.setOnClickListener(onClickListener);
        mArchiveRightButton.setOnClickListener(onClickListener);

        // The adapter starts with no cover list and reports taps back to this view; the list
        // arrives later through onCoverflowDownload or onRefreshRequest.
        mStorefrontListAdapter = new StorefrontListAdapter(getContext(), null, this);
        // At this point the in-progress list is still null, because construction runs before
        // downloadInProgressList can be called.
        mStorefrontListAdapter.setDownloadInProgressList(mDownloadInProgressList);
        mArchiveRecyclerView.setAdapter(mStorefrontListAdapter);
        mArchiveRecyclerView.setLayoutManager(mArchiveLinearLayoutManager);

        // Runs before any item is laid out, when the position lookups return -1, so the left arrow
        // starts hidden.
        setArchiveButtonsVisibility();
    }

    /**
     * Prefers the first fully visible item and falls back to the first partly visible one when
     * none is complete, for example when one item is wider than the list; -1 when nothing is laid
     * out.
     */
    private int getFirstVisibleArchiveItemPosition() {
        int firstItemPosition = mArchiveLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstItemPosition == -1) {
            return mArchiveLinearLayoutManager.findFirstVisibleItemPosition();
        } else {
            return firstItemPosition;
        }

    }

    /**
     * Mirror of getFirstVisibleArchiveItemPosition for the right end, with the same fallback and
     * the same -1 for an empty layout.
     */
    private int getLastVisibleArchiveItemPosition() {
        int lastItemPosition = mArchiveLinearLayoutManager.findLastCompletelyVisibleItemPosition();
        if (lastItemPosition == -1) {
            return mArchiveLinearLayoutManager.findLastVisibleItemPosition();
        } else {
            return lastItemPosition;
        }

    }

    /**
     * Replaces the ad column with one AdsWebView per URL. While this view still has height 0 it
     * re-posts itself every 100 ms until a height exists. Each web view is as tall as this view on
     * phones and half as tall on tablets, with a 30px top margin; at height 1600 a tablet gets
     * 800px per ad. A null list just clears the column.
     */
    public void setAdsList(final List<String> ads) {
        if (mHtmlContainerView != null && ads != null) {
            if (getHeight() == 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setAdsList(ads);
                    }
                }, 100);
            } else {
                mHtmlContainerView.removeAllViews();
                int height;
                if(Dimensions.isTablet(getResources()))
                    height = getHeight()/2;
                else
                    height = getHeight();

                // One LayoutParams instance is shared by all web views, so they all get the same
                // size and margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        height);
                params.topMargin = 30;
                for (String adUrl : ads) {
                    AdsWebView webView = new AdsWebView(mContext);
                    webView.setLayoutParams(params);
                    webView.loadAdUrl(adUrl);
                    mHtmlContainerView.addView(webView);
                }
            }
        } else if (mHtmlContainerView != null) {
            mHtmlContainerView.removeAllViews();
        }
    }

    /**
     * Hides the left arrow when the first visible position is 0 or less, and the right arrow when
     * the last visible position reaches listSize - 1 with listSize positive. With 12 items and
     * last visible 11 the right arrow hides; with an unknown size of -1 it stays visible. GROUP
     * fragments use the adapter's item count instead of the stored size.
     */
    public void setArchiveButtonsVisibility() {
        if(mArchiveMagListSize == -1)
            mArchiveMagListSize = getContext().getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE).getInt("magazineListSize", -1);

        if (getFirstVisibleArchiveItemPosition() <= 0) {
            mArchiveLeftButton.setVisibility(INVISIBLE);
        } else {
            mArchiveLeftButton.setVisibility(VISIBLE);
        }

        int listSize = mArchiveMagListSize;
        if(mFragmentType == AbstractDefaultViewFragment.TypeOfFragment.GROUP)
            listSize = mStorefrontListAdapter.getItemCount();

        if (getLastVisibleArchiveItemPosition() >= listSize - 1 && listSize > 0) {
            mArchiveRightButton.setVisibility(INVISIBLE);
        } else {
            mArchiveRightButton.setVisibility(VISIBLE);
        }

        // Seeds the adapter's branded list size once, only while the adapter still reports a
        // negative value.
        if(mArchiveRecyclerView.getAdapter() != null) {
            if (((StorefrontListAdapter) mArchiveRecyclerView.getAdapter()).getBrandedMagazinesListSize() < 0)
                ((StorefrontListAdapter) mArchiveRecyclerView.getAdapter()).setBrandedMagazinesListSize(listSize);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's space in the layout, so the archive list does
     * not shift.
     */
    public void setLeftButtonBisibility(boolean b) {
        if(b) {
            mArchiveLeftButton.setVisibility(VISIBLE);
        } else {
            mArchiveLeftButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * One LinearSmoothScroller is reused for every archive scroll; each call sets a new target and
     * starts it on the layout manager.
     */
    public void archiveScrollToPosition(int position) {
        mArchiveSmoothScroller.setTargetPosition(position);
        mArchiveLinearLayoutManager.startSmoothScroll(mArchiveSmoothScroller);
    }

    public CoverItem getCenterCover() {
        return mCenterCoverItem;
    }

    /**
     * Compares by object identity, so a new object for the same issue reloads everything. The
     * listener is told first, then the title is set and the large cover downloads with the current
     * placeholder, and the cover is re-sized once the download finishes. The progress bar is reset
     * to 0 of 1 before both button sets are rebuilt. The item must not be null.
     */
    public void setCenterCover(CoverItem item) {
        if (mCenterCoverItem == item) return;

        mEpaperLister.setCenterCoverItem(item);

        mCenterCoverItem = item;
        mTitleView.setText(mCenterCoverItem.getTitle());
        mImageDownloader.downloadImage(
                mCenterCoverItem.getLargeCoverUrl(),
                mCoverImageView,
                mCoverLoadingImage,
                null,
                new ImageDownloader.SimpleImageDownloadListener() {
                    @Override
                    public void onDownloadStarted() {

                    }

                    @Override
                    public void onDownloadAborted(boolean cancelled, String statusData) {

                    }

                    @Override
                    public void onDownloadFinished(ImageView imageView) {
                        computeCenterImageDimensions(null, false);
                    }
                }, 0, mCenterCoverItem.getUpdateTimestamp());

        mDownloadProgressBar.setMaxProgress(1);
        mDownloadProgressBar.setProgress(0);

        setDownloadButton();
        setPriceButtons();
    }
    /**
     * The issue counts as owned when it is purchased, not for sale, or recorded as purchased in
     * the database. Owned issues show read and download, with the label stop if the id is in the
     * in-progress list, unload if the download table has rows for the active user, and download
     * otherwise. Issues not owned show only preview and hide the progress bar.
     */
    public void setDownloadButton() {
        if (mCenterCoverItem == null) {
            return;
        }
        if (mCenterCoverItem.isPurchased() || mCenterCoverItem.isForSale() == false
                || DatabaseFacade.wasMagazinePurchased(null, getContext(), mCenterCoverItem.getMagId())) {
            if (mDownloadInProgressList != null && mDownloadInProgressList.contains(mCenterCoverItem.getMagId())) {
                mDownloadButton.setText(R.string.stop_btn);
                if(mDownloadProgressBar.getVisibility() != VISIBLE)
                    mDownloadProgressBar.setVisibility(VISIBLE);
            } else if (mDownloadDatabase.select(DatabaseFacade.getActiveUserID(getContext()), mCenterCoverItem.getMagId()).size() != 0) {
                mDownloadButton.setText(R.string.unload_btn);
                if(mDownloadProgressBar.getVisibility() != INVISIBLE)
                    mDownloadProgressBar.setVisibility(INVISIBLE);
            } else {
                // The download label is posted to the next message loop pass instead of being set
                // at once; the progress bar is hidden right away.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadButton.setText(R.string.download_btn);
                    }
                });

                if(mDownloadProgressBar.getVisibility() != INVISIBLE)
                    mDownloadProgressBar.setVisibility(INVISIBLE);
            }

            mPreviewButton.setVisibility(GONE);
            mReadButton.setVisibility(VISIBLE);
            mDownloadButton.setVisibility(VISIBLE);

        } else {
            mPreviewButton.setVisibility(VISIBLE);
            mReadButton.setVisibility(GONE);
            mDownloadButton.setVisibility(GONE);

            if(mDownloadProgressBar.getVisibility() != INVISIBLE)
                mDownloadProgressBar.setVisibility(INVISIBLE);
        }
    }

    /**
     * Rebuilds every purchase-related button from PaymentHandler's cached product response and
     * store product info for the center issue. A null response hides all five buttons and returns,
     * leaving the listener's pak button hidden by the first step.
     */
    public void setPriceButtons() {
        if (mEpaperLister != null)
            mEpaperLister.setPakButtonVisibility(View.GONE);

        MagazineProductsApiCall.MagazineProductsResponse magazineProductsApiResponse = mPaymentHandler.getMagazineProducts(mCenterCoverItem.getMagId());
        ArrayList<ProductInfoResult> productInfoList = mPaymentHandler.getProductInfo(mCenterCoverItem.getMagId());

        if (magazineProductsApiResponse == null) {
            mSingleButton.setVisibility(GONE);
            mSubscriptionButton.setVisibility(GONE);
            mMySubscriptionButton.setVisibility(GONE);
            mPakButton.setVisibility(GONE);
            mPromoCodeButton.setVisibility(GONE);
            return;
        }

        // The flags collect what the product loop finds: single and subscription purchasability,
        // and whether a subscription is owned and canceled.
        boolean singlePurchaseAvailable = false;
        boolean subscriptionPurchaseAvailable = false;
        boolean subscriptionPurchased = false;
        boolean subscriptionCanceled = false;

        // Sale of single magazine
        if (mCenterCoverItem.isPurchased() || !mCenterCoverItem.isForSale() ||
                magazineProductsApiResponse.getProducts() == null || magazineProductsApiResponse.getProducts().size() == 0
                || productInfoList.size() == 0) {
            // The single-purchase button needs an issue that is for sale, not purchased, at least
            // one server product and at least one store product info.
            mSingleButton.setVisibility(GONE);
        } else {
            mSingleButton.setVisibility(VISIBLE);
            singlePurchaseAvailable = true;
        }

        // Subscriptions
        mSubscriptionButton.setVisibility(GONE);
        mMySubscriptionButton.setVisibility(GONE);
        mPakButton.setVisibility(GONE);
        mPromoCodeButton.setVisibility(GONE);

        if (magazineProductsApiResponse.getProducts() != null) {
            for (MagazineProductsApiCall.MagazineProductItem paymentInfo :
                    magazineProductsApiResponse.getProducts()) {
                // Pairs each server product with store info of the same product id and a non-empty
                // price. A matching non-consumable sets the buy label with the localized price and
                // a click that starts a single-issue purchase; if several match, the last one's
                // label and listener win. Subscription types only mark a subscription as
                // available.
                for (final ProductInfoResult productInfoResult : productInfoList) {
                    if (productInfoResult.productInfo.productID.equals(paymentInfo.getProduct_id()) &&
                            productInfoResult.productInfo.price != null &&
                            !"".equals(productInfoResult.productInfo.price)) {
                        if (paymentInfo.getType().equals("non-consumable")) {
                            if (mCenterCoverItem.isForSale()) {
                                String format = getResources().getString(R.string.new_storefront_buy_label);
                                String buyText = String.format(format, productInfoResult.productInfo.price);
                                mSingleButton.setText(buyText);

                                final MagazineProductsApiCall.MagazineProductItem paymentInfoFinal = paymentInfo;
                                mSingleButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TrackingManager.getInstance().trackEvent(
                                                TrackingManager.TrackingEventType.STOREFRONT_SINGLEPURCHASE_CLICK, mCenterCoverItem,
                                                0, null);

                                        mPaymentHandler.startPurchase(productInfoResult.magazineID,
                                                mCenterCoverItem.getMagazineExternalId(), productInfoResult.productInfo.productID,
                                                mCenterCoverItem.getTitle(), paymentInfoFinal.getSubscriptionId(),
                                                mCenterCoverItem.getOwnerId(),
                                                Constants.PurchaseType.SINGLE_ISSUE);
                                    }
                                });
                            }
                        } else if (paymentInfo.getType().equals("subscription") ||
                                paymentInfo.getType().equals("autorenewable-subscription")) {
                            subscriptionPurchaseAvailable = true;
                        }
                    }
                }
            }

            // An owned subscription clears singlePurchaseAvailable, which keeps the subscribe
            // button hidden below, and then checks whether that subscription was canceled.
            if (subscriptionPurchaseAvailable &&
                    DatabaseFacade.wasSubscriptionPurchased(null, magazineProductsApiResponse)) {
                subscriptionPurchased = true;
                singlePurchaseAvailable = false;
                subscriptionCanceled =
                        DatabaseFacade.wasSubscriptionCanceled(null, magazineProductsApiResponse);
            }
        }

        // The listener's cancel button shows only for an owned subscription that is not canceled.
        if (!subscriptionPurchased || subscriptionCanceled) {
            mEpaperLister.setCancelButtonButtonVisibility(View.GONE);
        } else {
            mEpaperLister.setCancelButtonButtonVisibility(View.VISIBLE);
        }

        // Sale of subscription
        if (mCenterCoverItem.isForSale() && mCenterCoverItem.isPurchased() == false) {
            if (singlePurchaseAvailable && subscriptionPurchaseAvailable) {
                mSubscriptionButton.setVisibility(VISIBLE);
            }

            if(AppConfig.getInstance().getUseAuth0()) {
                mPakButton.setVisibility(VISIBLE);
                mPakButton.setText(getContext().getString(R.string.auth_button_label));
            } else if (magazineProductsApiResponse.getExtsub() != null) {
                mPakButton.setText(magazineProductsApiResponse.getExtsub().getButtonLabel());
                mPakButton.setVisibility(VISIBLE);
            }

            if (magazineProductsApiResponse.getPromoCode() != null) {
                mPromoCodeButton.setText(magazineProductsApiResponse.getPromoCode().getButtonLabel());
                mPromoCodeButton.setVisibility(VISIBLE);
            }
        } else if (DatabaseFacade.wasMagazinePurchased(null, mContext,
                mCenterCoverItem.getMagId()) && subscriptionPurchased) {
            mMySubscriptionButton.setVisibility(VISIBLE);
        }

        // The listener's pak button follows only whether an external subscription exists,
        // regardless of the Auth0 setting.
        if (mEpaperLister != null)
            mEpaperLister.setPakButtonVisibility(magazineProductsApiResponse.getExtsub() != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Delete from an archive row goes straight to the data source; the center buttons catch up
     * later in onUnloadFinished.
     */
    @Override
    public void onHorizontalListDeleteClick(CoverItem item, int position, View v) {
        mMagazineOverviewDatasource.onUnloadButtonPressed(item);
    }

    /**
     * Starts the download of an archive item, and when it is the center issue, compared by
     * external id, flips the big button to stop and shows the progress bar at once, as the big
     * button itself would.
     */
    @Override
    public void onHorizontalListDownloadClick(CoverItem item, int position, View v) {
        mMagazineOverviewDatasource.onDownloadButtonPressed(item);
        if (mCenterCoverItem.getMagazineExternalId().equals(item.getMagazineExternalId())) {
            mDownloadButton.setText(getContext().getString(R.string.stop_btn));
            if(mDownloadProgressBar.getVisibility() != VISIBLE)
                mDownloadProgressBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Always scrolls the archive to the tapped row, then returns if the tapped issue is already
     * the center one or an animation is still running. Otherwise it computes where the thumbnail's
     * parent sits on screen and where the resized cover will sit, converts both into this view's
     * coordinates and animates a copy between them.
     */
    @Override
    public void onHorizontalListItemClick(final CoverItem item, int position, final View v) {
        archiveScrollToPosition(position);
        if (mCenterCoverItem == item) {
            return;
        }

        if (mCoverIsSetting) return;
        mCoverIsSetting = true;

        final Rect fromRect = new Rect();
        final Rect toCoverFrameRect = new Rect();
        final Rect fromCoverFrameRect = new Rect();
        final Rect archiveViewFrameRect = new Rect();

        RelativeLayout layout = (RelativeLayout)v.getParent();
        layout.getGlobalVisibleRect(fromCoverFrameRect);
        mCoverImageContainerLayout.getGlobalVisibleRect(toCoverFrameRect);
        mArchiveRecyclerView.getGlobalVisibleRect(archiveViewFrameRect);

        Rect thisGlobalRect = new Rect();
        getGlobalVisibleRect(thisGlobalRect);

        final Drawable drawable = ((ImageView)v).getDrawable();

        // Compute-only mode sizes the cover for the tapped thumbnail without applying it,
        // returning the container params in half-cover mode and the image params otherwise.
        RelativeLayout.LayoutParams layoutParams = computeCenterImageDimensions(drawable, true);

        // Centers the new cover horizontally in its container: an 800px container and a 600px
        // cover give a 100px left offset.
        int offsetLeft = (toCoverFrameRect.width() - layoutParams.width) / 2;
        fromRect.left = fromCoverFrameRect.left;
        fromRect.top = fromCoverFrameRect.top;
        // The start rectangle takes its size from the thumbnail parent's layout params, not from
        // its visible part, so a partly scrolled-off thumbnail still animates at full size.
        fromRect.right = fromRect.left + layout.getLayoutParams().width;
        fromRect.bottom = fromRect.top + layout.getLayoutParams().height;

        final Rect toRect = new Rect();
        toRect.left = toCoverFrameRect.left + offsetLeft;
        toRect.top = toCoverFrameRect.top;

        // Global screen coordinates become coordinates inside this view by subtracting its own
        // global origin, and the target top also moves up by the page's scroll amount.
        toRect.left -= thisGlobalRect.left;
        toRect.top -= thisGlobalRect.top;
        toRect.top -= mScrollView.getScrollY();

        // When the page is scrolled at all, the target top is pushed 50dp lower.
        if(mScrollView.getScrollY() != 0)
            toRect.top += Util.dpToPx(50);

        toRect.right = toRect.left + layoutParams.width;
        toRect.bottom = toRect.top + layoutParams.height;

        fromRect.left -= thisGlobalRect.left;
        fromRect.top -= thisGlobalRect.top;
        fromRect.right -= thisGlobalRect.left;
        fromRect.bottom -= thisGlobalRect.top;

        animateCenterCover(fromRect, toRect, drawable, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On animation end the cover is sized for the thumbnail and shows it at once; the
                // thumbnail also becomes the placeholder before setCenterCover starts the full
                // download, so the swap never flashes gray. The flag is cleared last.
                computeCenterImageDimensions(drawable, false);
                mCoverLoadingImage = drawable;
                mCoverImageView.setImageDrawable(drawable);
                setCenterCover(item);
                mCoverIsSetting = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Derives the cover size from the drawable's aspect ratio: 290dp wide up to 450dp high on
     * tablets narrower than 720dp, 410dp and 550dp on wider tablets, 267dp and 356dp on phones. A
     * taller result is clamped to the maximum height and the width rescaled: on a phone at density
     * 1, a 1000x1500 image gives height 400.5, clamped to 356 with width 237. Returns null when
     * there is no drawable to measure.
     */
    private RelativeLayout.LayoutParams computeCenterImageDimensions(Drawable drawable, boolean onlyCompute) {
        Drawable drawableToMeasure = mCoverImageView.getDrawable();

        if (drawable != null) {
            drawableToMeasure = drawable;
        }

        if (drawableToMeasure == null) {
            return null;
        }

        float imageHeightFactor = drawableToMeasure.getIntrinsicHeight() / (float)drawableToMeasure.getIntrinsicWidth();
        float maxHeight;
        float width;
        float height;

        if( Dimensions.isTablet(getResources()) ) {
            if( Dimensions.getSmallestWidthDpi(getResources()) < 720 ) {
                width = Util.dpToPx(290);
                maxHeight = Util.dpToPx(450);
            } else {
                width = Util.dpToPx(410);
                maxHeight = Util.dpToPx(550);
            }
            height = width  * imageHeightFactor;
        } else {
            width = Util.dpToPx(267);
            height = width * imageHeightFactor;
            maxHeight = Util.dpToPx(356);
        }

        if (height > maxHeight) {
            height = maxHeight;
            width = maxHeight * (drawableToMeasure.getIntrinsicWidth() / (float)drawableToMeasure.getIntrinsicHeight());
        }

        AppConfig appConfig = AppConfig.getInstance(mContext);

        // In half-cover mode the container is as wide as the image but only width / 1.34 high, so
        // a 400px width gives a 299px container while the image keeps its full height.
        if(appConfig.getAppSettings() != null && appConfig.getAppSettings().isHalfCoverUsed()) {
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mCoverImageContainerLayout.getLayoutParams();
            if (containerParams != null) {
                containerParams.topMargin = Util.dpToPx(50);
                containerParams.width = Math.round(width);
                containerParams.height = Math.round(width / 1.34f);

                // The LayoutParams edited here are the views' live objects; compute-only mode
                // skips setLayoutParams, so no new layout is requested until a later applying
                // call.
                if (onlyCompute == false) {
                    mCoverImageContainerLayout.setLayoutParams(containerParams);
                }
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCoverImageView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = Math.round(width);
                layoutParams.height = Math.round(height);

                if (onlyCompute == false) {
                    mCoverImageView.setLayoutParams(layoutParams);
                }
            }

            if (onlyCompute == true && containerParams != null) {
                return containerParams;
            }
        } else {
            // Outside half-cover mode the container and the image get the same size, and
            // compute-only mode returns the image params; both params must exist for anything to
            // change.
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mCoverImageContainerLayout.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCoverImageView.getLayoutParams();
            if (layoutParams != null && containerParams != null) {
                layoutParams.width = Math.round(width);
                layoutParams.height = Math.round(height);

                containerParams.topMargin = Util.dpToPx(50);
                containerParams.width = Math.round(width);
                containerParams.height = Math.round(height);

                if (onlyCompute == false) {
                    mCoverImageContainerLayout.setLayoutParams(containerParams);
                    mCoverImageView.setLayoutParams(layoutParams);
                } else {
                    return layoutParams;
                }
            }
        }

        // Applying mode, or missing layout params, ends here with null.
        return null;
    }

    /**
     * The adapter gets the same data source so archive rows can trigger downloads and reads
     * directly.
     */
    public void setDataSource(MagazineOverviewDatasource DataSource) {
        mMagazineOverviewDatasource = DataSource;
        mStorefrontListAdapter.setMagazineOverviewDatasource(mMagazineOverviewDatasource);
    }

    /**
     * Scales and moves an overlay copy of the drawable from fromRect to toRect in 500 ms. The
     * scale factors are the size ratios, so a 200x300 start and a 600x900 target both give 3.
     * Scaling pivots on the overlay's top-left corner while the translation moves that corner from
     * the start origin to the target origin; the overlay sits at this view's top-left, so the
     * absolute values are positions within this view.
     */
    private void animateCenterCover(
            Rect fromRect, final Rect toRect, Drawable drawable, final Animation.AnimationListener animationListener) {

        float widthFactor = (float) toRect.width() / fromRect.width();
        float heightFactor = (float) toRect.height() / fromRect.height();

        // Only one overlay exists at a time; a leftover one is removed before a new one is made.
        if (mAnimationView != null) {
            removeView(mAnimationView);
            mAnimationView = null;
        }
        mAnimationView = new RelativeLayout(getContext());
        mAnimationView.setLayoutParams(new RelativeLayout.LayoutParams(fromRect.width(), fromRect.height()));

        // The inner image keeps the drawable's aspect ratio at the start width, which can differ
        // from the start rectangle's height.
        float heightFactor2 = drawable.getIntrinsicHeight() / (float)drawable.getIntrinsicWidth();

        float height = fromRect.width() * heightFactor2;

        AspectRatioImageView img = new AspectRatioImageView(getContext());
        img.setImageDrawable(drawable);
        img.setLayoutParams(new RelativeLayout.LayoutParams(fromRect.width(), (int)height));

        mAnimationView.addView(img);

        addView(mAnimationView);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(
                new ScaleAnimation(1.0f, widthFactor, 1.0f, heightFactor,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0));
        animationSet.addAnimation(
                new TranslateAnimation(Animation.ABSOLUTE, fromRect.left, Animation.ABSOLUTE, toRect.left,
                        Animation.ABSOLUTE, fromRect.top, Animation.ABSOLUTE, toRect.top));
        animationSet.setDuration(500);

        // Fill-after keeps the last frame on screen so the copy does not jump back before the
        // overlay is removed.
        animationSet.setFillEnabled(true);
        animationSet.setFillAfter(true);

        mAnimationView.setAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationEnd(animation);
                }
                // The overlay is removed 100 ms after the caller's end callback, giving the real
                // cover time to draw underneath, and the page scrolls back to the top.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeView(mAnimationView);
                        mAnimationView = null;
                        mScrollView.scrollTo(0, 0);
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationRepeat(animation);
                }
            }
        });
        animationSet.startNow();
    }

    /**
     * Picks the first cover as center when none is chosen yet, asks the data source for that
     * issue's products, and shows or hides the big cover on the next loop pass depending on
     * whether the list has items, before handing the list to the archive adapter.
     */
    public void onCoverflowDownload(final CoverItemList coverItemList) {
        if (mCenterCoverItem == null && coverItemList.getCoverItems().size() > 0) {
            setCenterCover(coverItemList.getCoverItems().get(0));
        }

        mMagazineOverviewDatasource.onMagazineProductRequested(mCenterCoverItem, false);

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (coverItemList != null && coverItemList.getCoverItems().size() > 0) {
                    if(mCoverImageView.getVisibility() != VISIBLE)
                        mCoverImageView.setVisibility(VISIBLE);
                } else {
                    mCoverImageView.setVisibility(INVISIBLE);
                }
            }
        });

        mStorefrontListAdapter.setCoverItemList(coverItemList);
    }

    public void setEpaperListener(NewStorefrontEpaperListener epaperListener) {
        this.mEpaperLister = epaperListener;
    }

    /**
     * Stores the in-progress id list read by setDownloadButton and forwards it to the adapter when
     * one exists.
     */
    public void downloadInProgressList(ArrayList<String> list) {
        this.mDownloadInProgressList = list;
        if(mStorefrontListAdapter != null)
            mStorefrontListAdapter.setDownloadInProgressList(list);
    }

    /**
     * A GROUP fragment type makes setArchiveButtonsVisibility count items from the adapter instead
     * of the stored preference.
     */
    public void setFragmentType(AbstractDefaultViewFragment.TypeOfFragment fragmentType) {
        this.mFragmentType = fragmentType;
        if(mStorefrontListAdapter != null)
            mStorefrontListAdapter.setTypeOfFragment(fragmentType);
    }

    /**
     * For the center issue, hides the progress bar and rebuilds both button sets; the archive is
     * reloaded for every magazine id.
     */
    public void downloadFailedNoInternetConnection(String magId) {
        if (mCenterCoverItem != null && mCenterCoverItem.getMagId().equals(magId)) {
            if(mDownloadProgressBar.getVisibility() != INVISIBLE)
                mDownloadProgressBar.setVisibility(INVISIBLE);

            setDownloadButton();
            setPriceButtons();
        }
        if(mStorefrontListAdapter != null)
            mStorefrontListAdapter.reloadList();
    }

    /**
     * Same handling as a lost connection: the center buttons are rebuilt for the affected issue
     * and the archive rows reload.
     */
    public void downloadFailedXmlCorrupt(String magId) {
        if (mCenterCoverItem != null && mCenterCoverItem.getMagId().equals(magId)) {
            if(mDownloadProgressBar.getVisibility() != INVISIBLE)
                mDownloadProgressBar.setVisibility(INVISIBLE);

            setDownloadButton();
            setPriceButtons();
        }
        if(mStorefrontListAdapter != null)
            mStorefrontListAdapter.reloadList();
    }

    /**
     * A finished download hides the bar; setDownloadButton then finds rows in the download table
     * and shows unload, unless the id is still in the in-progress list.
     */
    public void downloadFinished(String magId) {
        if (mCenterCoverItem != null && mCenterCoverItem.getMagId().equals(magId)) {
            if(mDownloadProgressBar.getVisibility() != INVISIBLE)
                mDownloadProgressBar.setVisibility(INVISIBLE);

            setDownloadButton();
            setPriceButtons();
        }
        if(mStorefrontListAdapter != null)
            mStorefrontListAdapter.reloadList();
    }

    /**
     * After a stop the bar hides and the buttons are recomputed from the current in-progress list
     * and download table.
     */
    public void downloadStopped(String magId) {
        if (mCenterCoverItem != null && mCenterCoverItem.getMagId().equals(magId)) {
            if(mDownloadProgressBar.getVisibility() != INVISIBLE)
                mDownloadProgressBar.setVisibility(INVISIBLE);

            setDownloadButton();
            setPriceButtons();
        }
        if(mStorefrontListAdapter != null)
            mStorefrontListAdapter.reloadList();
    }

    /**
     * Unlike the download callbacks, unloading leaves the progress bar alone, since it is already
     * hidden for a downloaded issue.
     */
    public void onUnloadFinished(String magId) {
        if (mCenterCoverItem != null && mCenterCoverItem.getMagId().equals(magId)) {
            setDownloadButton();
            setPriceButtons();
        }
        if(mStorefrontListAdapter != null)
            mStorefrontListAdapter.reloadList();
    }

    /**
     * Gives the archive the listener's current cover list and rebinds the center issue to the
     * fresh object with the same external id, so later flag checks read new data; with no match
     * the old object is kept. setCenterCover is bypassed, so no cover reload or animation happens.
     */
    public void onRefreshRequest() {
        if (mStorefrontListAdapter != null) {
            mStorefrontListAdapter.setCoverItemList(mEpaperLister.getCoverItemList());
        }

        if (mCenterCoverItem != null) {
            for (CoverItem item : mEpaperLister.getCoverItemList().getCoverItems()) {
                if (item.getMagazineExternalId().equals(mCenterCoverItem.getMagazineExternalId())) {
                    mCenterCoverItem = item;
                    break;
                }
            }

            setDownloadButton();
            setPriceButtons();
        }
    }

    /**
     * The big bar follows progress only for the center issue and not during the cover animation.
     * Archive rows are searched by position, and only rows currently laid out have a holder; the
     * first matching row is updated and the search stops.
     */
    public void onUpdateProgress(String magId, int progress, int maxProgress) {

        if (mCenterCoverItem != null && mCenterCoverItem.getMagId().equals(magId) && !mCoverIsSetting) {
            mDownloadProgressBar.setMaxProgress(maxProgress);
            mDownloadProgressBar.setProgress(progress);
            if(mDownloadProgressBar.getVisibility() != VISIBLE)
                mDownloadProgressBar.setVisibility(VISIBLE);
        }

        for (int i = 0; i < mStorefrontListAdapter.getItemCount(); i++) {
            StorefrontListAdapter.ViewHolder holder = (StorefrontListAdapter.ViewHolder)
                    mArchiveRecyclerView.findViewHolderForLayoutPosition(i);
            if (holder != null && holder.mCoverItem != null && holder.mCoverItem.getMagId().equals(magId)) {
                holder.updateprogress(progress, maxProgress);
                break;
            }
        }

    }

    /**
     * Responses for other issues are ignored here; the buttons rebuild only when the response
     * belongs to the center issue.
     */
    public void onMagazineProductsReceived(MagazineProductsApiCall.MagazineProductsResponse response) {
        if (response != null &&
                mCenterCoverItem != null &&
                response.getCoverItem().getMagId().equals(mCenterCoverItem.getMagId())) {
            setPriceButtons();
        }
    }
}
