/*
 * Runs the main storefront screen. It places a NewStorefrontFragment in the main container and
 * talks to it through mMagazineOverviewInterface. It binds a magazine download service and a cover
 * tasks service and relays their callbacks (cover lists, progress, completion, products) back to
 * that fragment. Magazine ids being downloaded live in mDownloadInProgress, which both the buttons
 * and the service callbacks update. Cover loading waits until the cover service is bound, and
 * pending downloads restart once the download service connects. It also drives the side drawer
 * menu, starts the magazine viewer for a result, and clears storage except downloaded issues.
 */
package com.zenratra.keosklib.cover;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.zenratra.keosklib.AbstractConnectionMonitoringActivity;
import com.zenratra.keosklib.AsyncTaskThreadPool;
import com.zenratra.keosklib.R;
import com.zenratra.keosklib.WebViewActivity;
import com.zenratra.keosklib.bookmark.BookmarkCustomView;
import com.zenratra.keosklib.bookmark.BookmarkListItem;
import com.zenratra.keosklib.cover.interfaces.MagazineOverviewDatasource;
import com.zenratra.keosklib.cover.interfaces.MagazineOverviewInterface;
import com.zenratra.keosklib.cover.interfaces.MenuGroupsDelegateInterface;
import com.zenratra.keosklib.cover.newstorefront.NewStorefrontFragment;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.DownloadInterface;
import com.zenratra.keosklib.database.interfaces.MagazineCoverAttributesInterface;
import com.zenratra.keosklib.database.interfaces.MagazineInterface;
import com.zenratra.keosklib.magazine.download.ProgressUpdate;
import com.zenratra.keosklib.magazine.download.UnloadDownloadedMagazine;
import com.zenratra.keosklib.magazine.download.service.MagazineDownloadService;
import com.zenratra.keosklib.mainmenu.DownloadsActivity;
import com.zenratra.keosklib.mainmenu.RecommendationsActivity;
import com.zenratra.keosklib.payment.PaymentDispatcher;
import com.zenratra.keosklib.payment.PaymentResponseHandler;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.serverapi.article.ArticleSummaryList;
import com.zenratra.keosklib.serverapi.article.ArticlesOverviewApiCall;
import com.zenratra.keosklib.serverapi.auth.AuthenticationAppSettings;
import com.zenratra.keosklib.serverapi.overview.GroupWithLatestIssueDownloadApiCall;
import com.zenratra.keosklib.serverapi.overview.GroupsAdApiCall;
import com.zenratra.keosklib.serverapi.payment.CancelSubscriptionApiCall;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.CheckForInternetConnection;
import com.zenratra.keosklib.util.CustomFonts;
import com.zenratra.keosklib.util.Dimensions;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.MagazineOverviewAbstract;
import com.zenratra.keosklib.viewer.MagazineViewer;

import database.Bookmark;
import database.Download;
import database.Magazine;
import database.MagazineCoverAttributes;
import database.Purchase;
import database.Temp;
import database.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves the storefront fragment as its datasource, the download service as its progress listener,
 * the cover tasks service as its listener and the menu group list as its delegate. Most interface
 * methods end by forwarding to mMagazineOverviewInterface, so they all depend on that field
 * pointing at the live fragment.
 */
public class CoverManager extends AbstractConnectionMonitoringActivity implements ProgressUpdate, MagazineOverviewDatasource, CoverTasksService.CoverTasksListener, MenuGroupsDelegateInterface {

    private static final String LOG_TAG = CoverManager.class.getName();

    /**
     * Local broadcasts with one of the three actions below carry a CoverItem under
     * COVER_MANAGER_BROADCAST_COVER_ITEM. The receiver registered in onCreate turns them into an
     * open, unload or download of that issue.
     */
    public static final String COVER_MANAGER_BROADCAST_CATEGORY = "cover_manager_category";
    public static final String COVER_MANAGER_BROADCAST_ACTION_OPEN = "cover_manager_action_open";
    public static final String COVER_MANAGER_BROADCAST_ACTION_DELETE = "cover_manager_action_delete";
    public static final String COVER_MANAGER_BROADCAST_ACTION_DOWNLOAD = "cover_manager_action_download";
    public static final String COVER_MANAGER_BROADCAST_COVER_ITEM = "cover_manager_cover_item";

    public static final int INVALID_INDEX = -1;

    /**
     * Assigned in onServiceConnected and cleared in onServiceDisconnected, so it is null before
     * the first connection and after the service drops; downloadMagazine and runPendingDownloads
     * test it before use.
     */
    private MagazineDownloadService mMagazineDownloadService;
    private CoverTasksService mCoverDownloadService;
    /**
     * Magazine ids whose download this activity has started. Its size caps parallel downloads at
     * MAX_SIMULTANEOUS_DOWNLOADS, and the same list object is handed to the fragment through
     * downloadInProgressList and getDownloadInProgressList.
     */
    private ArrayList<String> mDownloadInProgress;
    /**
     * Chosen in onCreate from the group-overview setting and changed by setFragmentType and
     * onFragmentIsVisible. The connection and authentication callbacks reload covers only while it
     * is DEFAULT.
     */
    private AbstractDefaultViewFragment.TypeOfFragment mFragmentType;
    private MagazineInterface mMagazineDatabase;
    private MagazineCoverAttributesInterface mMagazineCoverAttributes;
    private DownloadInterface mDownloadDatabase;
    private RelativeLayout mMainToolbar;
    private DrawerLayout mDrawer;
    private TextView mCategoryTitle;

    private BookmarkCustomView mBookmarkView;

    private RecyclerView.LayoutManager mMenuShopLayoutManager;
    private RecyclerView mMenuShopRecyclerView;
    private MenuGroupsAdapter mMenuShopAdapter;

    /**
     * Copy of the issue last opened through readMagazine or readSmarticle.
     * downloadMagazineProducts uses it when a product request names a magazine id instead of a
     * cover item.
     */
    private CoverItem mCurrentlyViewedMagazineCoverItem;

    private static final String CURRENT_FRAGMENT = "CurrentFragment";
    /**
     * Holds the choice made in the maximum-downloads dialog until OK writes it to preferences.
     * Cancel leaves the stored value as it was.
     */
    private int mNewMaxMagazines;

    private BroadcastReceiver mCoverItemBroadcastReceiver;

    /**
     * True from onServiceConnected until onServiceDisconnected or doUnbindService. It guards
     * unbindService so that each binding is released once.
     */
    private boolean mMagazineDownloadServiceIsBound;
    private ServiceConnection mMagazineDownloadServiceConnection;

    /**
     * Same life cycle as the download service flag. loadData checks it, so no covers are requested
     * before this service is connected.
     */
    private boolean mCoverDownloadServiceIsBound;
    private ServiceConnection mCoverDownloadServiceConnection;

    /**
     * The storefront fragment currently receiving callbacks, set by setFragment and
     * setDefaultViewFragment. Many callbacks call it without a null check, so it has to be set
     * before services or broadcasts deliver.
     */
    protected MagazineOverviewInterface mMagazineOverviewInterface;
    protected int mSelectedCategoryIndex;

    /**
     * Filled from the "mag_ext_id" and "page" extras of the launch or new intent. A pending
     * deeplink uses them once the cover info for that id has been downloaded.
     */
    private String mDeeplinkMagId;
    private int mDeeplinkPage;

    /**
     * Set when a viewer is started and cleared in onActivityResult. Repeated open requests before
     * the viewer returns therefore start only one viewer.
     */
    private boolean mMagazineOpenEventHandled = false;

    /**
     * Shared by every article index call. It is reset on finish or abort, and after three re-sends
     * the call is treated as aborted.
     */
    private int mAuthentificateRetryCounter = 0;

    /**
     * True while the menu's version row shows the app version name, false while it shows the
     * active user's app id. init reads it and versionButtonClicked flips it after each tap.
     */
    private boolean mShowVersionInMenu = true;

    public static final int DOWNLOAD_CATEGORY_ID = Integer.MAX_VALUE;
    public static final int BRANDED_APP_CATEGORY_ID = Integer.MIN_VALUE;
    /**
     * Remember a product request made before the cover service was bound.
     * completeMagazineProductsDownload replays it after the branded covers arrive, trying the
     * cover item before the magazine id.
     */
    private CoverItem mMagazineProductRequestedForCoverItem = null;
    private String mMagazineProductRequestedForMagId;
    private CoverItemList mMagazineProductRequestedForCoverItemList = null;

    /**
     * Article to open in the next viewer, set from a viewer result or a bookmark. It stays set
     * until overwritten and is added to every later viewer intent.
     */
    private String mArticleToOpen;
    private PaymentResponseHandler mPaymentResponseHandler;
    /**
     * Static so getMenuGroups can read it without an instance. loadMenuGroups rebuilds it, and it
     * stays null until that call first finishes.
     */
    private static ArrayList<GroupWithLatestIssueDownloadApiCall.Group> mMenuGroups;
    /**
     * Id of the group whose covers are shown, or null for all groups. It decides which request
     * downloadPartialBrandedAppCovers sends and which ads reach the fragment.
     */
    private String mLoadedGroupId = null;
    /**
     * Last cover limit requested that exceeded one page, or -1 if none. After a purchase sync,
     * covers reload with this count so the visible list keeps its length.
     */
    private int mCurrentDownloadedCoversNumber = -1;

    /**
     * Article list returned by a closing viewer. It is passed to the next viewer only when its
     * external id matches that issue's magazine external id.
     */
    private ArticleSummaryList mArticleSummaryList;
    private boolean mOpenSmarticleFromSwitch;
    /**
     * Pages list from the last smarticle or default viewer result. launchMagazineIntent forwards
     * it whenever it is non-null.
     */
    private int[] mPagesToCheck;
    /**
     * Ads keyed by group id from GroupsAdApiCall. It stays null until that call finishes, and the
     * group and all-group views pick their ads from it.
     */
    private HashMap<String, String> mAdsMap;

    /**
     * With three ids in mDownloadInProgress, a fourth download tap shows the download-limit dialog
     * instead of starting.
     */
    private static final int MAX_SIMULTANEOUS_DOWNLOADS = 3;
    /**
     * Default for the saved-issue limit kept under MAX_DOWNLOADS in the "MyDataDocument"
     * preferences. verifySpaceSize refuses new downloads once the downloaded count reaches the
     * limit.
     */
    public static final int DEFAULT_MAX_DOWNLOAD = 100;
    public static final String MAX_DOWNLOADS = "maxDownloads";

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // The fragment handles back first. The activity's default back handling runs only when the
        // fragment returns false.
        if (!mMagazineOverviewInterface.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns the shared static list itself, which is null until the first menu group call
     * completes.
     */
    public static ArrayList<GroupWithLatestIssueDownloadApiCall.Group> getMenuGroups() {
        return mMenuGroups;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets keep their rotation.
        if (!Dimensions.isTablet(this.getResources())) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Starts a purchase sync at once. The handler registered below receives its started and
        // finished broadcasts, and on the finished one it reloads the covers.
        PaymentDispatcher.synchronizePurchases(this);
        mPaymentResponseHandler = new CoverPaymentResponseHandler(this);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(com.zenratra.keosklib.payment.Constants.PaymentResponseActions.SYNCHRONIZE_PURCHASES_STARTED.getActionString());
        mIntentFilter.addAction(com.zenratra.keosklib.payment.Constants.PaymentResponseActions.SYNCHRONIZE_PURCHASES_FINISHED.getActionString());
        PaymentDispatcher.registerBroadcastReceiver(this, mPaymentResponseHandler, mIntentFilter);

        setContentView(R.layout.main);
        mMainToolbar = (RelativeLayout) findViewById(R.id.main_toolbar);

        mDrawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        // While the drawer slides, content and toolbar move right by drawer width times offset.
        // For example, a 300 px drawer at offset 0.5 shifts them 150 px. The drawer is then
        // brought to the front so it draws above them.
        mDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Moves the content along with the opening drawer
                DrawerLayout drawer = (DrawerLayout) CoverManager.this.findViewById(R.id.drawer_layout);
                View mainContainer = CoverManager.this.findViewById(R.id.main_container);
                View mainToolbar = CoverManager.this.findViewById(R.id.main_toolbar);

                mainContainer.setTranslationX(drawerView.getWidth() * slideOffset);
                mainToolbar.setTranslationX(drawerView.getWidth() * slideOffset);

                drawer.bringChildToFront(drawerView);
                drawer.requestLayout();
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        //setting the default fragment type - either DEFAULT or GROUP_OVERVIEW
        AuthenticationAppSettings settings = AppConfig.getInstance().getAppSettings();
        // Missing app settings fall back to the DEFAULT type.
        if (settings != null && settings.isGroupOverviewEnabled()) {
            mFragmentType = AbstractDefaultViewFragment.TypeOfFragment.GROUP_OVERVIEW;
        } else {
            mFragmentType = AbstractDefaultViewFragment.TypeOfFragment.DEFAULT;
        }

        this.setFragment(getSupportFragmentManager().beginTransaction(), false);

        mSelectedCategoryIndex = 0;
        if (this.mMagazineOverviewInterface != null) {
            this.mMagazineOverviewInterface.setDataSource(this);
        }

        // Extras are optional; without them the deeplink id and page keep their defaults.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // if there is magazine id
            final String magId = extras.getString("mag_ext_id");
            if (magId != null) {
                mDeeplinkMagId = magId;
            }
            // if there is page info
            final String pageNumber = extras.getString("page");
            // For example, "12" gives page 12, while null, "" or "abc" give page 1.
            mDeeplinkPage = (pageNumber != null && !pageNumber.equals("") && Util.isInteger(pageNumber)) ? Integer.parseInt(pageNumber) : 1;
        }

        // The DAOs are fetched once and reused by the unload, pending-download, menu and
        // storage-clearing paths.
        mDownloadDatabase = DatabaseManager.getInstance().getDAOFactory().getDownloadDAO(this);
        mMagazineCoverAttributes = DatabaseManager.getInstance().getDAOFactory().getMagazineCoverAttributesDAO(this);
        mMagazineDatabase = DatabaseManager.getInstance().getDAOFactory().getMagazineDAO(this);
        mDownloadInProgress = new ArrayList<>();

        mCategoryTitle = (TextView) mMainToolbar.findViewById(R.id.category_title_text_view);
        mCategoryTitle.setTypeface(CustomFonts.getCustomFont(this, CustomFonts.CustomFontsType.OSWALD_REGULAR_FONT));
        // On connect the activity registers for progress callbacks, then restarts downloads
        // recorded in the temp table. On disconnect the listener is cleared only if the binding is
        // still marked active, since doUnbindService may have done it already.
        mMagazineDownloadServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(final ComponentName name) {
                if (mMagazineDownloadServiceIsBound) {
                    mMagazineDownloadService.addProgressUpdateListener(null);
                    mMagazineDownloadService = null;
                    mMagazineDownloadServiceIsBound = false;
                }
            }

            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                mMagazineDownloadService = ((MagazineDownloadService.MagazineDownloadBinder) service).getService();
                mMagazineDownloadService.addProgressUpdateListener(CoverManager.this);
                mMagazineDownloadServiceIsBound = true;
                runPendingDownloads();
            }
        };

        // The first cover load happens here, because loadData does nothing until this service is
        // bound. A pending deeplink then requests that issue's cover info, and
        // onCoverInfoDownloadFinished opens it.
        mCoverDownloadServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(final ComponentName name) {
                if (mCoverDownloadServiceIsBound) {
                    mCoverDownloadService.addListener(null);
                    mCoverDownloadService = null;
                    mCoverDownloadServiceIsBound = false;
                }
            }

            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                mCoverDownloadService = ((CoverTasksService.CoverTasksBinder) service).getService();
                mCoverDownloadService.addListener(CoverManager.this);
                mCoverDownloadServiceIsBound = true;

                loadData();

                // if started from deeplink - download the cover info of the deeplinked magazine
                if (AppConfig.getInstance().getIsStartedFromDeeplink()) {
                    mCoverDownloadService.downloadCoverInfo(mDeeplinkMagId);
                }
            }
        };

        // Binding is asynchronous, so both services arrive later through the connections above.
        this.doBindService();

        // Reads the CoverItem extra before checking the action, so each broadcast sent to it is
        // expected to carry extras with that item.
        mCoverItemBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                CoverItem coverItem = (CoverItem) intent.getExtras().get(COVER_MANAGER_BROADCAST_COVER_ITEM);

                if (intent.getAction().equals(COVER_MANAGER_BROADCAST_ACTION_OPEN)) {
                    onReadMagazineRequest(coverItem);
                } else if (intent.getAction().equals(COVER_MANAGER_BROADCAST_ACTION_DELETE)) {
                    onUnloadButtonPressed(coverItem);
                } else if (intent.getAction().equals(COVER_MANAGER_BROADCAST_ACTION_DOWNLOAD)) {
                    downloadMagazine(coverItem);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addCategory(COVER_MANAGER_BROADCAST_CATEGORY);
        filter.addAction(COVER_MANAGER_BROADCAST_ACTION_DELETE);
        filter.addAction(COVER_MANAGER_BROADCAST_ACTION_DOWNLOAD);
        filter.addAction(COVER_MANAGER_BROADCAST_ACTION_OPEN);

        // Registered with LocalBroadcastManager, so only broadcasts sent within this app process
        // reach it. It is unregistered in onDestroy.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(mCoverItemBroadcastReceiver, filter);

        // init needs the drawer views created by setContentView and returns early while app
        // settings are still missing.
        init();
    }

    /**
     * Puts the storefront fragment into the main container
     *
     * @param transaction Transaction
     * @param replace     if true the current fragment is replaced, otherwise the fragment is added
     */
    public void setFragment(final FragmentTransaction transaction, boolean replace) {

        // Always builds a new NewStorefrontFragment, wires it as group overview delegate and hands
        // it the current fragment type if one is set. It then adds or replaces under the
        // CURRENT_FRAGMENT tag.
        AbstractDefaultViewFragment fragment;
        fragment = new NewStorefrontFragment();

        ((NewStorefrontFragment) fragment).setGroupOverviewDelegate(this);

        if (mFragmentType != null) {
            fragment.setTypeOfFragment(mFragmentType);
        }

        if (replace) {
            transaction.replace(R.id.main_container, fragment, CURRENT_FRAGMENT);
        } else {
            transaction.add(R.id.main_container, fragment, CURRENT_FRAGMENT);
        }

        // The field points at the new fragment as soon as the transaction is queued.
        // commitAllowingStateLoss runs it later and does not fail after the state has been saved,
        // so calls made now reach a fragment that may not be attached yet.
        mMagazineOverviewInterface = fragment;

        transaction.commitAllowingStateLoss();

        if (this.mMagazineOverviewInterface != null) {
            this.mMagazineOverviewInterface.setDataSource(this);
        }
    }

    /**
     * Requests the first page of covers without the loading animation. It does nothing until the
     * cover service is bound, which is why the cover service connection calls it again.
     */
    private void loadData() {
        if (mCoverDownloadServiceIsBound) {
            downloadPartialBrandedAppCovers(NewStorefrontFragment.COVERS_PAGE_LENGTH, false); //first run, load first page of covers
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        // if started from deeplink - download the cover info of the deeplinked magazine
        if (AppConfig.getInstance().getIsStartedFromDeeplink() && mCoverDownloadService != null) {
            mCoverDownloadService.downloadCoverInfo(mDeeplinkMagId);
        }

        if (mDownloadInProgress == null) {
            mDownloadInProgress = new ArrayList<>();
        }
        // Does nothing while the download service is unbound. Once bound, every resume re-reads
        // the temp table and starts untracked entries.
        runPendingDownloads();

        // if it has not yet been shown and it is allowed to be shown, show the dialog
        if (!Util.wasInAppRatingDialogShown(getApplicationContext()) && Util.getCanShowInAppRatingDialogAfterWaitingTime(getApplicationContext())) {
            long waitingTime = Util.getInAppRatingDialogWaitingTime(getApplicationContext());
            if (waitingTime == 0) {
                showInAppratingDialog();
            } else {
                long currentTimeStamp = System.currentTimeMillis() / 1000;
                //if the waiting interval (90 days, in seconds) has passed show the in app rating dialog
                if ((currentTimeStamp - waitingTime) > 7776000L) {
                    Util.removeInAppRatingDialogWaitingTime(getApplicationContext());
                    showInAppratingDialog();
                }
            }
        }

        // Each resume refreshes the fragment with this activity as context and reports the
        // callback to AuthServiceManager.
        mMagazineOverviewInterface.onRefreshRequestWithContext(this);
        AuthServiceManager.getInstance().callbackCalled(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // keep the new intent so that a deeplink reaching the running activity is used
        setIntent(intent);

        // New extras are parsed only for a deeplink start. The onResume that follows onNewIntent
        // then requests the cover info for the new id.
        if (AppConfig.getInstance().getIsStartedFromDeeplink()) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                // if there is magazine id
                final String magId = extras.getString("mag_ext_id");
                if (magId != null) {
                    mDeeplinkMagId = magId;
                }
                // if there is page info
                final String pageNumber = extras.getString("page");
                mDeeplinkPage = (pageNumber != null && !pageNumber.equals("") && Util.isInteger(pageNumber)) ? Integer.parseInt(pageNumber) : 1;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Cleared first so the switch below can start the next viewer.
        mMagazineOpenEventHandled = false;

        mMagazineOverviewInterface.onRefreshRequest();

        // Any other request code is a purchase flow result and goes to PaymentDispatcher.
        if (requestCode == MagazineOverviewAbstract.REQUEST_ACTION_ON_CLOSE) {
            //activity response from magazine viewer activity
            if (resultCode == Activity.RESULT_OK) {
                if (resultIntent != null) {
                    // A viewer that closes by asking for another viewer returns the cover, page
                    // and article here. A missing action extra gives -1, which falls to the
                    // default branch and opens nothing.
                    int actionOnClose = resultIntent.getIntExtra(MagazineOverviewAbstract.ACTION_ON_CLOSE_EXTRA, -1);
                    boolean isArticleList = resultIntent.getBooleanExtra(MagazineOverviewAbstract.ACTIVITY_FROM_ARCHIVE, false);
                    // Kept in a field so launchMagazineIntent can pass it on when the next viewer
                    // shows the same issue.
                    mArticleSummaryList = (ArticleSummaryList) resultIntent.getSerializableExtra(MagazineOverviewAbstract.ARTICLE_OVERVIEW_LIST);
                    switch (actionOnClose) {
                        case MagazineOverviewAbstract.ACTION_LAUNCH_PDF:
                            // open the pdf viewer
                            CoverItem coverItemPdf = (CoverItem) resultIntent.getSerializableExtra(MagazineOverviewAbstract.ACTION_LAUNCH_VIEWER_COVER_ITEM_EXTRA);
                            // Without a page extra, the viewer opens at the page last stored for
                            // that issue.
                            int pagePdf = resultIntent.getIntExtra(MagazineOverviewAbstract.ACTION_LAUNCH_VIEWER_PAGE_EXTRA, MagazineViewer.getPreferencesMagPage(this, coverItemPdf.getMagId()));
                            String articleExternalIdPdf = resultIntent.getStringExtra(MagazineOverviewAbstract.ACTION_LAUNCH_VIEWER_ARTICLE_EXTERNAL_ID_EXTRA);
                            toMagazine(pagePdf, articleExternalIdPdf, coverItemPdf, MagazineOverviewAbstract.ViewerType.PDF, isArticleList);
                            break;
                        case MagazineOverviewAbstract.ACTION_LAUNCH_SMARTICLE:
                            // open the smarticle viewer
                            CoverItem coverItemSmarticle = (CoverItem) resultIntent.getSerializableExtra(MagazineOverviewAbstract.ACTION_LAUNCH_VIEWER_COVER_ITEM_EXTRA);
                            int pageSmarticle = resultIntent.getIntExtra(MagazineOverviewAbstract.ACTION_LAUNCH_VIEWER_PAGE_EXTRA, MagazineViewer.getPreferencesMagPage(this, coverItemSmarticle.getMagId()));
                            // Pages to check, the switch flag and the article to open go into
                            // fields because launchMagazineIntent reads them from there, not from
                            // parameters.
                            mPagesToCheck = resultIntent.getIntArrayExtra(MagazineOverviewAbstract.ARTICLE_PAGES_TO_CHECK);
                            String articleExternalIdSmarticle = resultIntent.getStringExtra(MagazineOverviewAbstract.ACTION_LAUNCH_VIEWER_ARTICLE_EXTERNAL_ID_EXTRA);
                            mOpenSmarticleFromSwitch = resultIntent.getBooleanExtra(MagazineOverviewAbstract.ARTICLE_OPEN_FROM_SWITCH, false);
                            mArticleToOpen = resultIntent.getStringExtra(MagazineOverviewAbstract.ARTICLE_TO_OPEN);
                            // Tracks the switch to reading mode with the target page before the
                            // smarticle viewer starts.
                            TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.PDF_READINGMODE_CLICK, coverItemSmarticle, pageSmarticle, null);
                            toMagazine(pageSmarticle, articleExternalIdSmarticle, coverItemSmarticle, MagazineOverviewAbstract.ViewerType.SMARTICLE, isArticleList);
                            break;
                        case MagazineOverviewAbstract.ACTION_LAUNCH_DEFAULT:
                            // open the default magazine viewer
                            CoverItem coverItemFlash = (CoverItem) resultIntent.getSerializableExtra(MagazineOverviewAbstract.ACTION_LAUNCH_VIEWER_COVER_ITEM_EXTRA);
                            int pageFlash = resultIntent.getIntExtra(MagazineOverviewAbstract.ACTION_LAUNCH_VIEWER_PAGE_EXTRA, MagazineViewer.getPreferencesMagPage(this, coverItemFlash.getMagId()));
                            // Only the pages to check are refreshed here; the article-to-open and
                            // switch fields keep their earlier values.
                            mPagesToCheck = resultIntent.getIntArrayExtra(MagazineOverviewAbstract.ARTICLE_PAGES_TO_CHECK);
                            String articleId = resultIntent.getStringExtra(MagazineOverviewAbstract.ACTION_LAUNCH_VIEWER_ARTICLE_EXTERNAL_ID_EXTRA);
                            toMagazine(pageFlash, articleId, coverItemFlash, MagazineOverviewAbstract.ViewerType.DEFAULT, isArticleList);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            PaymentDispatcher.handlePurchaseIntentResult(this, requestCode, resultCode, resultIntent);
        }
    }

    /**
     * Passes the downloaded covers to the overview and stops the loading animation
     *
     * @param coverCnt   Number of downloaded covers
     * @param coverItems List of downloaded CoverItem's
     */
    private void displayCoverItems(int coverCnt, CoverItemList coverItems, CoverItemList mineCoverList, boolean isForNotify) {
        // Sends the same list to both fragment callbacks, then stops the loading animation started
        // by whichever request produced it.
        mMagazineOverviewInterface.onCoverflowDownload(coverItems);
        mMagazineOverviewInterface.onUndevidedCoverflowDownload(coverItems);
        Util.stopLoadingAnimation();
    }

    public void createCoverflowFragment() {
        // Replaces the shown fragment with a fresh storefront built from the current fragment
        // type.
        this.setFragment(getSupportFragmentManager().beginTransaction(), true);
        if (this.mMagazineOverviewInterface != null) {
            this.mMagazineOverviewInterface.setDataSource(this);
        }
    }

    @Override
    public void popRemainingFragments() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Updates the stored type and the fragment together. With group overview enabled, the
     * back-to-overview and current-issue rows are hidden on the group overview and shown on any
     * other type.
     */
    @Override
    public void setFragmentType(AbstractDefaultViewFragment.TypeOfFragment fragmentType) {
        mFragmentType = fragmentType;
        mMagazineOverviewInterface.setTypeOfFragment(fragmentType);
        AuthenticationAppSettings appSettings = AppConfig.getInstance(this).getAppSettings();
        if (appSettings != null && appSettings.isGroupOverviewEnabled()) {
            View backToOverviewButton = findViewById(R.id.menu_back_to_overview);
            findViewById(R.id.menu_shop);
            View currentIssueButton = findViewById(R.id.menu_current_issue);
            if (fragmentType.equals(AbstractDefaultViewFragment.TypeOfFragment.GROUP_OVERVIEW)) {
                backToOverviewButton.setVisibility(View.GONE);
                currentIssueButton.setVisibility(View.GONE);
            } else {
                backToOverviewButton.setVisibility(View.VISIBLE);
                currentIssueButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void toggleMenu() {
        // Tracks the menu button, then opens or closes the drawer through menuHandler.
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MENUBUTTON_CLICK, null, 0, null);
        menuHandler(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStartActivityFromArchive(boolean startFromArchive) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMagazineNumberInCategory() {
        // Reads the size saved under "magazineListSize". A missing value, read as -1, shows a load
        // error toast and returns 0.
        SharedPreferences prefs = getSharedPreferences("MyDataDocument", MODE_PRIVATE);
        int listSize = prefs.getInt("magazineListSize", -1);
        if (listSize == -1) {
            Toast.makeText(getApplicationContext(), R.string.internet_data_load_error, Toast.LENGTH_SHORT).show();
            return 0;
        }
        return listSize;
    }

    @Override
    public void onStartTextOnlyActivity() {
        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {

        // Both receivers are unregistered and both services unbound before the superclass, so no
        // broadcast, progress or cover callback reaches the destroyed activity.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mCoverItemBroadcastReceiver);

        PaymentDispatcher.unregisterBroadcastReceiver(this, mPaymentResponseHandler);

        Util.stopLoadingAnimation();
        this.doUnbindService();
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key is consumed and ignored; all other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStopButtonPressed(CoverItem coverItem) {
        // Acts only for ids this activity is tracking. The service stops the transfer and the
        // fragment is told at once, while the id leaves the list in magazineDownloadStopped.
        if ((mDownloadInProgress.indexOf(coverItem.getMagId()) != -1) && (mDownloadInProgress.size() != 0)) {
            mMagazineDownloadService.stopDownload(coverItem.getMagId());
            mMagazineOverviewInterface.downloadStopped(coverItem.getMagId());
        }
    }

    @Override
    public void onUnloadButtonPressed(CoverItem coverItem) {
        // Deletes the download row for the active user and the magazine row, then removes the
        // files on a pool thread via UnloadDownloadedMagazine. The fragment and the downloads row
        // update without waiting for the file deletion.
        Util.startLoadingAnimation(this);
        UnloadDownloadedMagazine unloadDownloadedMagazine = new UnloadDownloadedMagazine();
        try {
            String dirToDelete = Paths.getPath(this, Paths.PathType.MAGAZINE, String.valueOf(coverItem.getMagId()));
            //Delete in Database
            mDownloadDatabase.delete(DatabaseFacade.getActiveUserID(this), coverItem.getMagId());
            mMagazineDatabase.delete(coverItem.getMagId());

            unloadDownloadedMagazine.executeOnThreadPool(dirToDelete, getCacheDir(), coverItem.getMagId());

            if (mMagazineOverviewInterface != null) {
                mMagazineOverviewInterface.onUnloadFinished(coverItem.getMagId());
                mMagazineOverviewInterface.dataSetChanged(mFragmentType);
            }

            updateMenuDownloadsButtonVisibility();

        } catch (Paths.MediaNotMountedException e) {
            e.printStackTrace();
        }
    }

    public void downloadMagazine(final CoverItem coverItem) {
        // With a connection the service starts the download and the fragment gets the in-progress
        // list. Without one an alert shows, the temp row is deleted and the id untracked, so
        // runPendingDownloads will not pick it up again.
        Util.checkForInternetConnection(new CheckForInternetConnection.InternetConnectionListener() {
            @Override
            public void onInternetConnectionCheckFinished(boolean successful) {
                if (successful) {
                    mMagazineOverviewInterface.downloadInProgressList(mDownloadInProgress);
                    if (mMagazineDownloadService != null) {
                        mMagazineDownloadService.startDownload(coverItem);
                        // Attach progress update listener
                        mMagazineDownloadService.addProgressUpdateListener(CoverManager.this);
                    }
                    mMagazineOverviewInterface.downloadInProgressList(mDownloadInProgress);
                } else {
                    CoverManager.this.showAlertDialog(CoverManager.this.getString(R.string.internet_off), null, getString(R.string.ok_btn_label), null, null, null, null, null, null);
                    DatabaseManager.getInstance().getDAOFactory().getTempDAO(getApplicationContext()).delete(coverItem.getMagId());
                    mDownloadInProgress.remove(coverItem.getMagId());
                    mMagazineOverviewInterface.downloadFailedNoInternetConnection(coverItem.getMagId());
                }
            }
        });
    }

    @Override
    public void onDownloadButtonPressed(final CoverItem coverItem) {

        // Checks run in order: the three-download cap, then the saved-issue limit, then
        // duplicates. A repeated tap on an issue already downloading does nothing.
        if(mDownloadInProgress.size() < MAX_SIMULTANEOUS_DOWNLOADS) {
            // A true result means the limit was reached and its dialog is showing, so the fragment
            // is reset to the not-downloading state.
            if (verifySpaceSize(null)) {
                mMagazineOverviewInterface.downloadStopped(coverItem.getMagId());
                mMagazineOverviewInterface.onRefreshRequest();
            } else {
                if (!mDownloadInProgress.contains(coverItem.getMagId())) {
                    //Insert in Database
                    DatabaseManager.getInstance().getDAOFactory().getTempDAO(getApplicationContext()).insert(coverItem.getMagId(), coverItem.getOwnerId(), coverItem.getDownloadSize());

                    // The temp row and the list entry are written before the download starts, so
                    // runPendingDownloads can restart it after the service reconnects.
                    mDownloadInProgress.add(coverItem.getMagId());
                    // Cover attributes are stored because runPendingDownloads rebuilds the
                    // CoverItem from them by magazine id.
                    this.insertAttributesInDatabase(coverItem);
                    this.downloadMagazine(coverItem);
                }
            }
        } else {
            // At the cap the fragment is reset only after the alert is dismissed, whichever way it
            // closes.
            showAlertDialog(getString(R.string.download_limit), null, getString(R.string.ok_btn_label), null, null, null, null, null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mMagazineOverviewInterface.downloadStopped(coverItem.getMagId());
                    mMagazineOverviewInterface.onRefreshRequest();
                }
            });
        }
    }

    /**
     * Each service is started before it is bound, so it keeps running after this activity unbinds.
     * BIND_AUTO_CREATE creates it if needed.
     */
    private void doBindService() {
        Intent intent = new Intent(this, MagazineDownloadService.class);
        this.startService(intent);
        this.bindService(intent, mMagazineDownloadServiceConnection, Context.BIND_AUTO_CREATE);

        intent = new Intent(this, CoverTasksService.class);
        this.startService(intent);
        this.bindService(intent, mCoverDownloadServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Listeners are removed before unbinding, because unbindService does not trigger
     * onServiceDisconnected. Clearing each flag makes a second call do nothing.
     */
    private void doUnbindService() {
        // Detach progress update listener and unbind from service
        if (mMagazineDownloadServiceIsBound) {
            if (mMagazineDownloadService != null) {
                mMagazineDownloadService.removeListener(this);
            }
            this.unbindService(mMagazineDownloadServiceConnection);
            mMagazineDownloadServiceIsBound = false;
        }

        if (mCoverDownloadServiceIsBound) {
            if (mCoverDownloadService != null) {
                mCoverDownloadService.removeListener(this);
            }
            this.unbindService(mCoverDownloadServiceConnection);
            mCoverDownloadServiceIsBound = false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateProgress(final String magId, final int progress, final int maximum, final boolean isBrandedApp) {
        // Progress is forwarded only while at least one id is tracked. After
        // magazineDownloadInterupted empties the list, further progress is dropped until a new
        // download is tracked.
        if (mDownloadInProgress.size() != 0) {
            mMagazineOverviewInterface.onUpdateProgress(magId, progress, maximum, isBrandedApp);
        }
    }

    /**
     * Go trough database and start all downloads which are there
     */
    @Override
    public void runPendingDownloads() {
        // Rebuilds each temp-table entry into a CoverItem from its stored cover attributes and
        // starts those not yet tracked. Each temp id needs a cover-attributes row, since the first
        // match is taken directly.
        if (mMagazineDownloadService == null) {
            return;
        }
        //Get download process started in service
        List<Temp> temp = DatabaseManager.getInstance().getDAOFactory().getTempDAO(getApplicationContext()).select(null);

        for (int i = 0; i < temp.size(); ++i) {
            MagazineCoverAttributes magAttributes = mMagazineCoverAttributes.select(temp.get(i).getMagID()).get(0);
            CoverItem coverItem = new CoverItem(magAttributes);
            if (!mDownloadInProgress.contains(coverItem.getMagId())) {
                mDownloadInProgress.add(coverItem.getMagId());
                this.downloadMagazine(coverItem);
            }
        }
    }

    /**
     * Null cover items are skipped.
     */
    private void insertAttributesInDatabase(CoverItem coverItem) {
        if (coverItem != null) {
            DatabaseFacade.addMagazineAttribute(this, coverItem);
        }
    }

    /**
     * Checks whether the maximum number of saved issues is reached and asks the user if so
     *
     * @return true if the limit is reached
     */
    private boolean verifySpaceSize(DialogInterface.OnClickListener noClickListener) {
        // Compares the stored maximum (default 100) with the number of downloaded issues. With a
        // maximum of 10 and 10 downloaded, the yes/no dialog shows and true is returned; with 9
        // downloaded, false is returned. The no button runs the given listener.
        SharedPreferences prefs = getSharedPreferences("MyDataDocument", MODE_PRIVATE);
        int maxDownloads = prefs.getInt(MAX_DOWNLOADS, DEFAULT_MAX_DOWNLOAD);
        CoverItemList downloadedCoverItems = DatabaseFacade.getDownloadedCoverItems(null, this);
        DialogInterface.OnClickListener yesClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        if (maxDownloads <= downloadedCoverItems.getCoverItems().size()) {
            showAlertDialog(getString(R.string.out_of_space_dialog), null, getString(R.string.yes), getString(R.string.no), null, yesClickListener, noClickListener, null, null);
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("NonAtomicOperationOnVolatileField")
    @Override
    public void magazineDownloadStopped(final String magId) {
        //Remove magID from list
        mDownloadInProgress.remove(magId);
        mMagazineOverviewInterface.downloadStopped(magId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void magazineDownloadRestarted(final String magId) {
        // The id counts towards the three-download cap again, and the fragment gets the list and a
        // refresh.
        mDownloadInProgress.add(magId);
        mMagazineOverviewInterface.downloadInProgressList(mDownloadInProgress);
        mMagazineOverviewInterface.onRefreshRequest();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void magazineDownloadInterupted(String magazineId) {
        // Clears every tracked id, not only the interrupted one. All download slots become free,
        // and progress updates are ignored until a new download is tracked.
        mDownloadInProgress.clear();

        mMagazineOverviewInterface.downloadInProgressList(mDownloadInProgress);
        mMagazineOverviewInterface.downloadFailedNoInternetConnection(magazineId);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("NonAtomicOperationOnVolatileField")
    @Override
    public void magazineDownloadComplete(final String magId, final int totalBytes) {
        // After the id is removed, the downloads menu row is re-evaluated, since a completed
        // download can make it visible.
        mDownloadInProgress.remove(magId);

        mMagazineOverviewInterface.downloadFinished(magId);
        updateMenuDownloadsButtonVisibility();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReadMagazineRequest(CoverItem item) {
        // Opens the issue at the page last stored for it.
        int page = MagazineViewer.getPreferencesMagPage(this, item.getMagId());
        readMagazine(item, page);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReadSmarticleRequest(CoverItem item, String articleExternalId) {
        readSmarticle(articleExternalId, item);
    }

    @Override
    public void onShowGroupPressed(String groupId) {
        // Requests the group's previous-issue covers with both numeric arguments 0. The result
        // arrives in onPreviousIssuesCoversDownloadFinished.
        mCoverDownloadService.downloadPreviousIssuesCovers(groupId, 0, 0);
    }

    @Override
    public void onMagazineProductRequested(CoverItem cover, boolean isVisibleFromOverview) {
        // The visibility flag doubles as the loading-animation switch for the product request.
        downloadMagazineProducts(cover, null, isVisibleFromOverview);
    }

    public void onFragmentIsVisible(AbstractDefaultViewFragment defaultFragment, AbstractDefaultViewFragment.TypeOfFragment fragmentType) {
        // Records the type of the fragment that became visible. Any type other than DEFAULT
        // receives createCoverItemList's list, which is always empty here.
        mFragmentType = fragmentType;
        if (fragmentType != AbstractDefaultViewFragment.TypeOfFragment.DEFAULT) {
            defaultFragment.onCoverflowDownload(createCoverItemList(fragmentType));
        }
    }

    @Override
    public CoverItemList createCoverItemList(AbstractDefaultViewFragment.TypeOfFragment type) {
        ArrayList<CoverItem> coverItems = new ArrayList<>();
        return new CoverItemList(coverItems);
    }

    @Override
    public ArrayList<String> getDownloadInProgressList() {
        // Returns the live list, so changes made through it affect the cap and duplicate checks
        // here.
        return mDownloadInProgress;
    }

    /***********************************
     *
     * End of interface implementations
     *
     ************************************/

    /**
     * Downloads the covers of all magazines or, if a group is loaded, of that group
     * @param limit download limit (for service)
     * @param showLoadingAnimation if true the loading animation is shown
     */
    @Override
    public void downloadPartialBrandedAppCovers(int limit, boolean showLoadingAnimation) {
        // With a group loaded it reloads that group's first page and ignores limit. Otherwise it
        // asks for limit covers from offset 0 with the "-1" arguments showAllGroupsCovers also
        // uses. Nothing is sent while the service is unbound, though the animation may already be
        // running.
        if (showLoadingAnimation) {
            Util.startLoadingAnimation(this);
        }

        // Only limits above one page are remembered. Say a page is 20: limit 60 is stored for the
        // purchase-sync reload, while 20 leaves the old value.
        if(limit > NewStorefrontFragment.COVERS_PAGE_LENGTH){
            mCurrentDownloadedCoversNumber = limit;
        }

        if (mCoverDownloadService != null) {
            if (mLoadedGroupId != null) {
                mCoverDownloadService.downloadPreviousIssuesCovers(mLoadedGroupId, 0, NewStorefrontFragment.COVERS_PAGE_LENGTH);
            } else {
                mCoverDownloadService.downloadCovers(-1, "-1", 0, limit);
            }
        }
    }

    @Override
    public void onBrandedCoversDownloadFinished(CoverItemList coverItemList) {
        // After the covers are shown, a product request stored while the service was unbound is
        // sent.
        Util.stopLoadingAnimation();
        this.displayCoverItems(Integer.MIN_VALUE, coverItemList, null, false);
        completeMagazineProductsDownload();
    }

    @Override
    public void onBrandedCoversDownloadAborted(boolean sessionExpired) {
        Util.stopLoadingAnimation();
        // An expired session shows no toast; any other abort shows the load error.
        if (!sessionExpired) {
            Toast.makeText(this, getString(R.string.internet_data_load_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCoverInfoDownloadFinished(CoverItem coverItem) {

        // Opens the issue only for a non-null cover with a non-empty external id during a deeplink
        // start. The flag is cleared before opening, so the onResume after the viewer does not
        // request and open it again.
        Util.stopLoadingAnimation();

        // got cover item and is started from deeplink
        if (coverItem != null && !"".equals(coverItem.getMagazineExternalId()) && AppConfig.getInstance().getIsStartedFromDeeplink()) {
            AppConfig.getInstance().setIsStartedFromDeeplink(false);
            readMagazine(coverItem, mDeeplinkPage);
        }
    }

    @Override
    public void onCoverInfoDownloadAborted(boolean sessionExpired) {

        // The deeplink flag is cleared on failure too, so onResume stops requesting the same cover
        // info.
        Util.stopLoadingAnimation();

        // download aborted, reset deeplink settings
        AppConfig.getInstance().setIsStartedFromDeeplink(false);

        if (!sessionExpired) {
            Toast.makeText(this, getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setDefaultViewFragment(AbstractDefaultViewFragment defaultFragment) {
        // Lets a fragment register itself as callback target, replacing the one set by
        // setFragment.
        mMagazineOverviewInterface = defaultFragment;
    }

    @Override
    public void onPreviousIssuesCoversDownloadFinished(CoverItemList coverItemList) {
        Util.stopLoadingAnimation();
        // The animation started by showGroupCovers stops here once the group list arrives.
        mMagazineOverviewInterface.onGroupCoversDownloadFinished(coverItemList);
    }

    @Override
    public void onPreviousIssuesCoversDownloadAborted(boolean sessionExpired) {
        Util.stopLoadingAnimation();
        if (!sessionExpired) {
            Toast.makeText(this, getString(R.string.internet_data_load_error), Toast.LENGTH_SHORT).show();
        }
        // The fragment hears of the failure in every case, even when no toast is shown.
        mMagazineOverviewInterface.onGroupCoversDownloadFailed();
    }

    /**
     * Requests the magazine products; if the cover service is not bound yet, the request is remembered
     */
    private void downloadMagazineProducts(CoverItem coverItem, String magId, boolean showLoadingAnimation) {
        // A magazine id is used only when it matches the currently viewed issue, which is then
        // requested; otherwise the given cover item is used. Before the cover service is bound
        // both arguments are stored, overwriting any earlier pending request.
        if (mCoverDownloadServiceIsBound) {
            if (magId != null && mCurrentlyViewedMagazineCoverItem != null && mCurrentlyViewedMagazineCoverItem.getMagId().equals(magId)) {
                if (showLoadingAnimation) {
                    Util.startLoadingAnimation(this);
                }
                mCoverDownloadService.downloadMagazineProduct(mCurrentlyViewedMagazineCoverItem);
            } else if (coverItem != null) {
                if (showLoadingAnimation) {
                    Util.startLoadingAnimation(this);
                }
                mCoverDownloadService.downloadMagazineProduct(coverItem);
            }
        } else {
            mMagazineProductRequestedForCoverItem = coverItem;
            mMagazineProductRequestedForMagId = magId;
        }
    }

    /**
     * Runs a magazine products request that was remembered while the cover service was not bound
     */
    private void completeMagazineProductsDownload() {
        // Replays the stored request with the loading animation on, cover item first, and then
        // clears the slot that was used.
        if (mMagazineProductRequestedForCoverItem != null) {
            downloadMagazineProducts(mMagazineProductRequestedForCoverItem, null, true);
            mMagazineProductRequestedForCoverItem = null;
        } else if (mMagazineProductRequestedForMagId != null) {
            downloadMagazineProducts(null, mMagazineProductRequestedForMagId, true);
            mMagazineProductRequestedForMagId = null;
        }
    }

    private CoverItemList makePurchasedCoverList(List<Purchase> purchases) {
        List<CoverItem> coverItems = new ArrayList<>();
        for (int i = 0; i < purchases.size(); i++) {
            List<MagazineCoverAttributes> coverList = mMagazineCoverAttributes.select(purchases.get(i).getMagID());
            MagazineCoverAttributes coverAttributes = coverList.get(0);
            CoverItem coverItem = new CoverItem(coverAttributes);
            coverItem.setHasIndex(coverList.get(0).getHasIndex());
            coverItem.setGroupId(coverList.get(0).getGroupID());
            coverItems.add(coverItem);
        }
        return new CoverItemList(coverItems);
    }

    private void readMagazine(CoverItem coverItem, int page) {
        // A copy of the cover is kept so later product requests by magazine id can match it.
        mCurrentlyViewedMagazineCoverItem = new CoverItem(coverItem);
        toMagazine(page, coverItem);
    }

    private void readSmarticle(String articleExternalID, CoverItem coverItem) {
        mCurrentlyViewedMagazineCoverItem = new CoverItem(coverItem);
        // Opens the smarticle viewer with page -1 and the article id, and does not mark it as
        // coming from the articles list.
        toMagazine(-1, articleExternalID, coverItem, MagazineOverviewAbstract.ViewerType.SMARTICLE, false);
    }

    /**
     * Opens the magazine viewer for the given cover item
     *
     * @param currentAt Page to open in the magazine
     * @param coverItem  selected CoverItem
     */
    private void toMagazine(int currentAt, CoverItem coverItem) {
        // This overload lets MagazineOverviewAbstract choose the viewer for the cover; the other
        // names the viewer type explicitly.
        Intent viewerIntent = MagazineOverviewAbstract.getMagazineViewerIntent(this, coverItem);
        launchMagazineIntent(viewerIntent, currentAt, null, coverItem, false);
    }

    private void toMagazine(int currentAt, String articleExternalID, CoverItem coverItem, MagazineOverviewAbstract.ViewerType viewerType, boolean isFromArticlesList) {
        Intent viewerIntent = MagazineOverviewAbstract.getMagazineViewerIntent(this, coverItem, viewerType);
        launchMagazineIntent(viewerIntent, currentAt, articleExternalID, coverItem, isFromArticlesList);
    }

    private void launchMagazineIntent(Intent intent, int currentAt, String articleExternalID, CoverItem coverItem, boolean isFromArticlesList) {
        // Adds cover, page and archive flag. It then carries over state from the previous viewer
        // result: the article list only for the same magazine external id, pages to check and
        // article to open when set, and the switch flag always.
        intent.putExtra(MagazineOverviewAbstract.COVER_ITEM_EXTRA, coverItem);
        intent.putExtra(MagazineOverviewAbstract.PAGE_EXTRA, currentAt);
        intent.putExtra(MagazineOverviewAbstract.OPEN_ARCHIVE_ITEM, isFromArticlesList);
        if (articleExternalID != null) {
            intent.putExtra(MagazineViewer.ARTICLE_ID_EXTRA, articleExternalID);
        }
        if (mArticleSummaryList != null && mArticleSummaryList.getExternalId().equals(coverItem.getMagazineExternalId())) {
            intent.putExtra(MagazineOverviewAbstract.ARTICLE_OVERVIEW_LIST, mArticleSummaryList);
        }
        if (mPagesToCheck != null) {
            intent.putExtra(MagazineOverviewAbstract.ARTICLE_PAGES_TO_CHECK, mPagesToCheck);
        }
        if (mArticleToOpen != null) {
            intent.putExtra(MagazineOverviewAbstract.ARTICLE_TO_OPEN, mArticleToOpen);
        }
        intent.putExtra(MagazineOverviewAbstract.ARTICLE_OPEN_FROM_SWITCH, mOpenSmarticleFromSwitch);

        //use the startActivityForResult to capture the return data from magazine viewer
        if (!mMagazineOpenEventHandled) {
            // The first viewer open records a timestamp only while no rating-dialog state exists
            // yet: no stored open time, dialog not shown, no waiting time and showing not yet
            // allowed.
            if((Util.getMagazineOpenedTime(getApplicationContext()) == 0) && !Util.wasInAppRatingDialogShown(getApplicationContext()) &&
                    (Util.getInAppRatingDialogWaitingTime(getApplicationContext()) == 0) && !Util.getCanShowInAppRatingDialogAfterWaitingTime(getApplicationContext())) {
                Util.setMagazineOpenedTime(this);
            }
            // Started for a result so onActivityResult can chain into another viewer. The flag
            // blocks further launches until that result arrives.
            startActivityForResult(intent, MagazineOverviewAbstract.REQUEST_ACTION_ON_CLOSE);
            mMagazineOpenEventHandled = true;
        }
    }

    /**
     * Requests the Play in-app review flow after a short delay and marks the dialog as shown
     */
    public void showInAppratingDialog() {

        // The Play in-app rating flow is requested two seconds later through a Handler on this
        // thread's looper. A successful request launches the flow; failures are only logged.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Task<ReviewInfo> request = ReviewManagerFactory.create(CoverManager.this).requestReviewFlow();

                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        if(task.isSuccessful()){
                            ReviewInfo reviewInfo = task.getResult();
                            Log.d("debug", reviewInfo.toString());

                            Task<Void> flow = ReviewManagerFactory.create(CoverManager.this).launchReviewFlow(CoverManager.this, reviewInfo);
                            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    Log.d("debug", task.toString());
                                }
                            });

                        }
                        else{
                            Log.d("debug", "error");
                        }
                    }
                });
            }
        },2000);


        //remember that the in-app rating dialog has been requested
        Util.setToShownInAppRatingDialog(getApplicationContext());
    }

    private void showAlertDialog(String title, String message, String btn1Text, String btn2Text, String btn3Text, DialogInterface.OnClickListener btn1ClickListener, DialogInterface.OnClickListener btn2ClickListener, DialogInterface.OnClickListener btn3ClickListener, DialogInterface.OnDismissListener onDismissListener) {
        // Each button is added only when its text is non-null: text 1 as positive, 2 as negative,
        // 3 as neutral. Nothing is shown while the activity is finishing, so no dialog appears
        // over a closing activity.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(title);

        if (message != null) {
            alertDialog.setMessage(message);
        }
        if (btn1Text != null) {
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, btn1Text, btn1ClickListener);
        }
        if (btn2Text != null) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, btn2Text, btn2ClickListener);
        }
        if (btn3Text != null) {
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, btn3Text, btn3ClickListener);
        }
        if (onDismissListener != null) {
            alertDialog.setOnDismissListener(onDismissListener);
        }
        // Setting Icon to Dialog
        alertDialog.setIcon(R.mipmap.ic_launcher);
        if (!this.isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onConnectionLost() {
        Toast.makeText(this, R.string.internet_connection_lost_title, Toast.LENGTH_SHORT).show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onConnectionEstablished() {
        // Connection return reloads the first cover page only for the DEFAULT type; group views
        // are left as they are.
        if (mFragmentType == AbstractDefaultViewFragment.TypeOfFragment.DEFAULT) {
            loadData();
        }
    }

    @Override
    protected void onAuthentificationAborted(boolean isCancelled, String message) {
        //do nothing
    }

    @Override
    protected void onAuthentificationSucceeded() {
        // A successful authentication reloads the first cover page only for the DEFAULT type.
        if (mFragmentType == AbstractDefaultViewFragment.TypeOfFragment.DEFAULT) {
            loadData();
        }
    }

    @Override
    protected void onAuthentificationSucceededWithAppTokenWarning(Date validUntil, String orderCode, String appId) {
        // The token warning is treated like a plain success: the DEFAULT view reloads and the
        // warning details are not used.
        if (mFragmentType == AbstractDefaultViewFragment.TypeOfFragment.DEFAULT) {
            loadData();
        }
    }

    @Override
    protected void onAuthentificationAppTokenExpired(Date validUntil, String orderCode, String appId) {
        //do nothing
    }

    /**
     * Handles article index results. The activity-wide retry counter lets a fresh listener
     * continue the count of a call that is sent again.
     */
    private class ArticlesOverviewResponseListener implements AbstractGenericAPICall.GenericApiCallListener<ArticlesOverviewApiCall.ArticlesOverviewResponse> {
        @Override
        public void onCallFinished(String callName, ArticlesOverviewApiCall.ArticlesOverviewResponse callResult, int statusCode) {
            mAuthentificateRetryCounter = 0;
            // Only an index with at least one fixed article reaches the fragment; null or empty
            // results are dropped without a failure callback.
            if (callResult != null && callResult.getArticleSummaryList() != null && callResult.getArticleSummaryList().getArticleCountFixed() > 0) {
                mMagazineOverviewInterface.onArticleIndexDownloadFinished(callResult);
            }
        }

        @Override
        public void onCallAborted(String s, boolean showErrorMessage, int displayType, String errorMessage) {
            mAuthentificateRetryCounter = 0;
            mMagazineOverviewInterface.onArticleIndexDownloadFailed();
        }

        @Override
        public void onCallNeedsToBeSentAgain(String s) {

            // Counter values 0, 1 and 2 ask the fragment to resend. At 3 the call aborts with the
            // internet error, which resets the counter to 0 and reports failure.
            if (mAuthentificateRetryCounter < 3) {
                mMagazineOverviewInterface.onArticleIndexCallNeedsToBeSentAgain();
                mAuthentificateRetryCounter++;
            } else {
                onCallAborted(s, true, 0, getString(R.string.internet_error));
            }
        }
    }

    @Override
    public void onArticleIndexRequest(CoverItem coverItem) {
        // Runs on the thread pool; results return through ArticlesOverviewResponseListener.
        ArticlesOverviewApiCall articlesOverviewApiCall = new ArticlesOverviewApiCall(this, coverItem.getMagazineExternalId(), coverItem.getMagId());
        articlesOverviewApiCall.setListener(new ArticlesOverviewResponseListener());
        articlesOverviewApiCall.executeOnThreadPool();
    }

    @Override
    public void setCategoryTitle(String categoryTitle) {
        // Upper-cases the title in the default locale; null clears the text.
        if (categoryTitle != null) {
            mCategoryTitle.setText(categoryTitle.toUpperCase(Locale.getDefault()));
        } else {
            mCategoryTitle.setText("");
        }
    }

    @Override
    public void onZoomToolClicked() {

    }

    @Override
    public void replaceFragments(Fragment fragment, boolean addToBackStack) {
        //do nothing
    }

    @Override
    public void onMagazineProductsReceived(MagazineProductsApiCall.MagazineProductsResponse response) {
        mMagazineOverviewInterface.onMagazineProductsRecived(response);
    }

    @Override
    public void onMagazineProductsDownloadAborted(boolean sessionExpired, CoverItem item) {
        mMagazineOverviewInterface.onMagazineProductsDownloadAborted(item);
    }

    @Override
    public void onGridStateChanged(boolean isGridEnabled) {
        //do nothing
    }

    @Override
    public void hideMenuToggleButton() {
        //do nothing
    }

    @Override
    public void showMenuToggleButton() {
        //do nothing
    }

    public void hideMainToolbar() {
        //do nothing
    }

    public void showMainToolbar() {
        //do nothing
    }

    @Override
    public void onBuyButtonPressed(CoverItem coverItem) {
        // not used method in CoverManager
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showAllGroupsCovers() {
        // Clearing the group id first makes later cover reloads and ad updates cover all groups.
        mLoadedGroupId = null;
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_SHOPGROUP_CLICK, null, 0, null);
        setFragmentType(AbstractDefaultViewFragment.TypeOfFragment.DEFAULT);
        Util.startLoadingAnimation(this);

        mCoverDownloadService.downloadCovers(-1, "-1", 0, NewStorefrontFragment.COVERS_PAGE_LENGTH);

        // All groups show every ad; without loaded ads the list is left as it was.
        if (mMagazineOverviewInterface != null && mAdsMap != null) {
            mMagazineOverviewInterface.setAdsList(new ArrayList<String>(mAdsMap.values()));
        }

        if (mDrawer.isDrawerOpen(Gravity.START))
            toggleMenu();

        mMagazineOverviewInterface.showEpaperList(null);
    }

    @Override
    public void showGroupCovers(String groupId, String groupName) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_SHOPGROUP_CLICK, null, 0, null);
        // The group id is stored before the type change, so a late GroupsAdApiCall result shows
        // this group's ad.
        mLoadedGroupId = groupId;
        setFragmentType(AbstractDefaultViewFragment.TypeOfFragment.GROUP);
        Util.startLoadingAnimation(this);

        mCoverDownloadService.downloadPreviousIssuesCovers(groupId, 0, 0);

        // The group's ad becomes the only entry. A group without an ad gets null, which clears the
        // list.
        if (mMagazineOverviewInterface != null && mAdsMap != null) {
            String ad = mAdsMap.get(mLoadedGroupId);
            List<String> adsList = null;
            if (ad != null) {
                adsList = new ArrayList<>();
                adsList.add(ad);
            }

            mMagazineOverviewInterface.setAdsList(adsList);
        }

        if (mDrawer.isDrawerOpen(Gravity.START))
            toggleMenu();

        mMagazineOverviewInterface.showEpaperList(groupName);
    }

    @Override
    public void setCancelButtonButtonVisibility(int visibility) {
        View view = findViewById(R.id.menu_cancel_subscription);
        view.setVisibility(visibility);
    }

    /************************************
     *
     * Implementation of OnClick listeners
     *
     *************************************/

    // Menu buttons

    public void menuHandler(View view) {
        // Before the drawer opens, the bookmarks row is shown only if the bookmark view has
        // entries. That view exists only when init found bookmarks enabled.
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawer(Gravity.START);
        } else {
            if (mBookmarkView != null) {
                View bookmarksButton = findViewById(R.id.menu_bookmarks);
                if (mBookmarkView.hasBookmarks()) {
                    bookmarksButton.setVisibility(View.VISIBLE);
                } else {
                    bookmarksButton.setVisibility(View.GONE);
                }
            }
            mDrawer.openDrawer(Gravity.START);
        }
    }

    public void shareButtonClicked(View view) {
        // Shares this package's store page link as plain text through a chooser.
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_SHARE_CLICK, null, 0, null);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share app"));
    }

    public void shopButtonClicked(View view) {
        // With two or more groups the shop row toggles a submenu of groups and its arrow. With
        // fewer it toggles the drawer and shows the whole e-paper list.
        if (mMenuGroups != null && mMenuGroups.size() >= 2) {
            TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_GROUPTOGGLE_CLICK, null, 0, null);

            View subMenu = findViewById(R.id.menu_shop_child);
            TextView shopArrow = (TextView) findViewById(R.id.menu_shop_arrow);
            if (subMenu.getVisibility() == View.VISIBLE) {
                subMenu.setVisibility(View.GONE);

                shopArrow.setText(getResources().getText(R.string.threedz_arrow_down));
            } else {
                // The recycler view, layout manager and adapter are created on the first open only
                // and reused afterwards.
                if (mMenuShopRecyclerView == null) {
                    mMenuShopRecyclerView = (RecyclerView) findViewById(R.id.menu_shop_groups_recycler_view);

                    mMenuShopLayoutManager = new LinearLayoutManager(this);
                    mMenuShopRecyclerView.setLayoutManager(mMenuShopLayoutManager);

                    mMenuShopAdapter = new MenuGroupsAdapter(mMenuGroups, this, this);
                    mMenuShopRecyclerView.setAdapter(mMenuShopAdapter);
                }

                subMenu.setVisibility(View.VISIBLE);

                shopArrow.setText(getResources().getText(R.string.threedz_arrow_up));

            }
        } else {
            menuHandler(view);
            TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_SHOP_CLICK, null, 0, null);
            mMagazineOverviewInterface.showEpaperList(null);
        }
    }

    public void currentIssueButtonClicked(View view) {
        // Tracks the tap, toggles the drawer and asks the fragment to show the current issue.
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_LATESTISSUE_CLICK, null, 0, null);
        menuHandler(null);
        mMagazineOverviewInterface.showCurrentIssue();
    }

    public void backToOverviewButtonClicked(View view) {
        // Switching to the group overview hides this row through setFragmentType before the drawer
        // toggles.
        this.setFragmentType(AbstractDefaultViewFragment.TypeOfFragment.GROUP_OVERVIEW);
        toggleMenu();
    }

    public void downloadsButtonClicked(View view) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_DOWNLOADEDISSUES_CLICK, null, 0, null);
        Intent downloadsIntent = new Intent(this, DownloadsActivity.class);
        startActivity(downloadsIntent);
    }

    public void bookmarksButtonClicked(View view) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_BOOKMARKS_CLICK, null, 0, null);
        // mBookmarkView is set in init only when bookmarks are enabled; the row is hidden
        // otherwise.
        mBookmarkView.show();
        mBookmarkView.loadData(this);
        toggleMenu();
    }

    public void recommendationsButtonClicked(View view) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_APPRECOMMENDATIONS_CLICK, null, 0, null);
        Intent recommendationsIntent = new Intent(this, RecommendationsActivity.class);
        startActivity(recommendationsIntent);
    }

    public void restorePurchasesButtonClicked(View view) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_RESTORE_CLICK, null, 0, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.RestorePurchasesAlertMessageKey);

        builder.setPositiveButton(R.string.YesKey, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restore runs with the application context once the user confirms.
                PaymentDispatcher.restorePurchases(CoverManager.this.getApplicationContext());
            }
        });
        builder.setNegativeButton(R.string.NoKey, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void cancelPurchasedSubscriptionButtonClicked(View view) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_CANCEL_SUBSCRIPTION_CLICK, null, 0, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.CancelSubscriptionQuestionKey);

        builder.setPositiveButton(R.string.YesKey, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancels the subscription of the group of the cover selected in the fragment;
                // with no selection nothing is sent. Success re-syncs purchases without the
                // checksum check and hides the row. Failures and retry requests are only logged.
                CoverItem coverItem = mMagazineOverviewInterface.getSelectedCoverItem();
                if (coverItem != null) {
                    CancelSubscriptionApiCall cancelSubscriptionApiCall = new CancelSubscriptionApiCall(getActivity(), coverItem.getGroupExternalId());
                    cancelSubscriptionApiCall.setListener(new AbstractGenericAPICall.GenericApiCallListener<HashMap<String, String>>() {
                        @Override
                        public void onCallFinished(String s, HashMap<String, String> stringStringHashMap, int i) {
                            //subscription was canceled, synchronize the purchases
                            PaymentDispatcher.synchronizePurchasesWithoutChecksumCheck(CoverManager.this);
                            setCancelButtonButtonVisibility(View.GONE);
                        }

                        @Override
                        public void onCallAborted(String s, boolean b, int i, String s1) {
                            Log.d(LOG_TAG, "Cancel subscription failed " + s1);
                        }

                        @Override
                        public void onCallNeedsToBeSentAgain(String s) {
                            Log.d(LOG_TAG, "Cancel subscription failed, needs to retry");
                        }
                    });
                    cancelSubscriptionApiCall.executeOnThreadPool();
                }
            }
        });
        builder.setNegativeButton(R.string.NoKey, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void manageMemoryButtonClicked(View view) {
        // Manage Memory
        View manageMemorySubmenu = findViewById(R.id.menu_manage_memory_child);
        TextView manageMemoryArrow = (TextView) findViewById(R.id.menu_manage_memory_arrow);
        // Toggles the submenu and its arrow text. On opening, the row shows the stored maximum
        // followed by " >", for example "100 >" with the default.
        if (manageMemorySubmenu.getVisibility() == View.VISIBLE) {
            manageMemorySubmenu.setVisibility(View.GONE);
            manageMemoryArrow.setText("Y");
        } else {
            SharedPreferences prefs = getSharedPreferences("MyDataDocument", MODE_PRIVATE);
            int savedMaxMagazineNum = prefs.getInt(CoverManager.MAX_DOWNLOADS, CoverManager.DEFAULT_MAX_DOWNLOAD);
            TextView maximumNumberOfDownloadsTextView = (TextView) findViewById(R.id.menu_max_downloads_number);

            maximumNumberOfDownloadsTextView.setText(savedMaxMagazineNum + " >");

            manageMemoryArrow.setText("y");
            manageMemorySubmenu.setVisibility(View.VISIBLE);
        }
    }

    public void maximumDownloadsButtonClicked(View view) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_SAVEISSUES_CLICK, null, 0, null);
        final SharedPreferences prefs = getSharedPreferences("MyDataDocument", MODE_PRIVATE);
        int savedMaxMagazineNum = prefs.getInt(CoverManager.MAX_DOWNLOADS, CoverManager.DEFAULT_MAX_DOWNLOAD);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.MaxNoOfSavedIssuesKey);

        // Choices come from the max_magazines array. The stored value is preselected by its string
        // position, so a value missing from the array gives index -1 and nothing is preselected.
        final String[] magazines = getResources().getStringArray(R.array.max_magazines);
        mNewMaxMagazines = savedMaxMagazineNum;

        List<String> list = Arrays.asList(magazines);
        builder.setSingleChoiceItems(R.array.max_magazines, list.indexOf(Integer.toString(savedMaxMagazineNum)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen entry is parsed as an integer, so the array items are integer
                // strings.
                mNewMaxMagazines = Integer.valueOf(magazines[which]);
            }
        });

        builder.setNegativeButton(R.string.CancelKey, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.OkKey, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK stores the chosen number and updates the menu row. The new limit applies from
                // the next verifySpaceSize check.
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt(MAX_DOWNLOADS, mNewMaxMagazines);
                ed.commit();  // Don't forget to commit your edits!

                TextView maximumNumberOfDownloadsTextView = (TextView) findViewById(R.id.menu_max_downloads_number);
                maximumNumberOfDownloadsTextView.setText(mNewMaxMagazines + " >");

                dialog.dismiss();
            }
        });

        builder.show();
    }

    public void clearStorageButtonClicked(View v) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_CLEANMEMORY_CLICK, null, 0, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.ClearStorageQuestionKey);

        builder.setPositiveButton(R.string.OkKey, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Util.startLoadingAnimation(CoverManager.this);
                    // Deletion runs on a pool thread starting at the app root folder, and
                    // DeleteAsyncronus stops the animation when done.
                    new DeleteAsyncronus().executeOnThreadPool(Paths.createFolder(Paths.getPath(CoverManager.this, Paths.PathType.APP_ROOT, null)));
                } catch (Paths.MediaNotMountedException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.CancelKey, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void autoDownloadButtonClicked(View view) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_AUTODOWNLOAD_TOGGLE, null, 0, null);
        Switch autoDownloadSwitch = (Switch) view;
        Switch autoDownloadMobileSwitch = (Switch) findViewById(R.id.menu_auto_download_mobile_switch);
        View autoDownloadMobileContainer = findViewById(R.id.menu_auto_download_mobile);

        AppConfig appConfig = AppConfig.getInstance(this);

        appConfig.setAutoDownload(autoDownloadSwitch.isChecked());

        // Turning auto-download off also turns off and hides the mobile-data option. The mobile
        // switch is then synced to the stored value.
        if (autoDownloadSwitch.isChecked()) {
            autoDownloadMobileContainer.setVisibility(View.VISIBLE);
        } else {
            autoDownloadMobileContainer.setVisibility(View.GONE);
            appConfig.setAutoDownloadMobile(false);
        }
        autoDownloadMobileSwitch.setChecked(appConfig.isAutoDownloadMobileEnabled());
    }

    public void autoDownloadMobileButtonClicked(View view) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_MOBILEDATA_TOGGLE, null, 0, null);
        Switch autoDownloadMobileSwitch = (Switch) view;

        AppConfig appConfig = AppConfig.getInstance(this);
        // Stores the mobile-data switch state; the row is reachable only while auto-download is
        // on.
        appConfig.setAutoDownloadMobile(autoDownloadMobileSwitch.isChecked());
    }

    public void appDiagnosisButtonClicked(View view) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_DIAGNOSIS_TOGGLE, null, 0, null);
        Switch diagnosisSwitch = (Switch) view;

        AppConfig appConfig = AppConfig.getInstance(this);
        // The switch state is stored as the analytics opt-out value.
        appConfig.setGoogleAnalyticsOptOut(diagnosisSwitch.isChecked());
    }

    public void faqAndSupportButtonClicked(View view) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_TERMS_CLICK, null, 0, null);
        // init shows this row only when the settings hold a FAQ URL.
        showWebView(AppConfig.getInstance().getAppSettings().getFaqURL());
    }

    public void aboutButtonClicked(View view) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_IMPRINT_CLICK, null, 0, null);
        showWebView(AppConfig.getInstance().getAppSettings().getAboutUrl());
    }

    public void privacyButtonClicked(View view) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_PRIVACY_CLICK, null, 0, null);
        showWebView(AppConfig.getInstance().getAppSettings().getPrivacyUrl());
    }

    public void versionButtonClicked(View view) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_VERSION_CLICK, null, 0, null);
        TextView versionTextView = (TextView) findViewById(R.id.menu_version);
        // Shows the content opposite to the flag, then flips it. A tap while the version shows
        // switches to the user's app id, and the next tap switches back.
        if (!mShowVersionInMenu) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                versionTextView.setText(version);
            } catch (PackageManager.NameNotFoundException e) {
                //nothing
            }

        } else {
            User activeUser = DatabaseFacade.getActiveUser(null, getActivity());
            if (activeUser != null) {
                versionTextView.setText(activeUser.getAppID());
            }
        }
        mShowVersionInMenu = !mShowVersionInMenu;
    }

    public void poweredByButtonClicked(View view) {
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.MAINMENU_CREDIT_CLICK, null, 0, null);
        showWebView("https://www.publisher.example");
    }

    /**
     * Show the WebView where the URL provided will be loaded
     *
     * @param urlString URL to be loaded
     */
    private void showWebView(String urlString) {
        Intent webViewIntent = new Intent(this, WebViewActivity.class);
        webViewIntent.putExtra(WebViewActivity.EXTRA_URL_STRING, urlString);
        startActivity(webViewIntent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCurrentPage() {
        return 0;
    }

    private void loadMenuGroups() {
        // Keeps only groups with at least one latest issue; a null result gives an empty list. The
        // shop arrow shows when more than one group remains. A re-send request starts a new call,
        // and an abort keeps the previous list.
        GroupWithLatestIssueDownloadApiCall groupWithLatestIssueDownloadApiCall = new GroupWithLatestIssueDownloadApiCall(getActivity());
        groupWithLatestIssueDownloadApiCall.setListener(new AbstractGenericAPICall.GenericApiCallListener<List<GroupWithLatestIssueDownloadApiCall.GroupWithLatestIssueResponse>>() {
            @Override
            public void onCallFinished(String callName, List<GroupWithLatestIssueDownloadApiCall.GroupWithLatestIssueResponse> callResult, int statusCode) {
                mMenuGroups = new ArrayList<>();
                if(callResult != null) {
                    for (GroupWithLatestIssueDownloadApiCall.GroupWithLatestIssueResponse group : callResult) {
                        if(group.getLatest_issues().size() > 0) {
                            mMenuGroups.add(group.getGroup());
                        }
                    }
                }

                TextView shopArrow = (TextView) findViewById(R.id.menu_shop_arrow);

                if(mMenuGroups.size() > 1) {
                    shopArrow.setVisibility(View.VISIBLE);
                } else {
                    shopArrow.setVisibility(View.GONE);
                }

            }

            @Override
            public void onCallNeedsToBeSentAgain(String callName) {
                loadMenuGroups();
            }

            @Override
            public void onCallAborted(String callName, boolean showErrorMessage, int statusCode, String errorMessage) {

            }
        });
        groupWithLatestIssueDownloadApiCall.executeOnThreadPool();
    }

    private void updateMenuDownloadsButtonVisibility() {
        // The downloads row is visible while the download table holds at least one row.
        View downloadsButton = findViewById(R.id.menu_downloads);
        List<Download> selectAllDownloadedMagazines = mDownloadDatabase.selectAll();
        if (selectAllDownloadedMagazines.size() > 0) {
            downloadsButton.setVisibility(View.VISIBLE);
        } else {
            downloadsButton.setVisibility(View.GONE);
        }
    }

    /************************************
     *
     * End of implementation of OnClick listeners
     *
     *************************************/

    private class DeleteAsyncronus extends AsyncTaskThreadPool<Object, Void, Void> {
        private File mDir;

        @Override
        protected Void doInBackground(Object... params) {
            // Removes non-downloaded data and viewing history off the main thread. onPostExecute
            // stops the animation started by clearStorageButtonClicked.
            mDir = (File) params[0];
            deleteMagazinesExceptDownloaded(mDir);
            deleteHistory();
            return null;
        }

        @Override
        protected void onPostExecute(Void param){
            Util.stopLoadingAnimation();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // init runs again before the superclass, re-applying menu visibility and starting the
        // group and ads calls anew.
        init();
        super.onConfigurationChanged(newConfig);
    }

    private void init() {

        // Configures the drawer rows from app settings. With no settings loaded yet, the menu is
        // left untouched.
        AppConfig appConfig = AppConfig.getInstance(this);
        AuthenticationAppSettings settings = appConfig.getAppSettings();
        if (settings == null) {
            return;
        }

        //Share button
        View shareButton = findViewById(R.id.menu_share);
        // The share row appears only when the setting is exactly "Y".
        if (settings.getShare_function_main_menu() != null && settings.getShare_function_main_menu().equals("Y")) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }

        //Shop button
        AppCompatTextView shopButton = (AppCompatTextView) findViewById(R.id.menu_shop_button);
        String shopCaption = settings.getShopMenuCaption();
        shopButton.setText(shopCaption);
        View shopMenuButton = findViewById(R.id.menu_shop);
        View currentIssueButton = findViewById(R.id.menu_current_issue);
        // With group overview enabled, the shop and current-issue rows start hidden.
        // setFragmentType shows the current-issue row again for non-overview types.
        if ((settings != null) && settings.isGroupOverviewEnabled()) {
            shopMenuButton.setVisibility(View.GONE);
            currentIssueButton.setVisibility(View.GONE);
        } else {
            shopMenuButton.setVisibility(View.VISIBLE);
            currentIssueButton.setVisibility(View.VISIBLE);
        }

        updateMenuDownloadsButtonVisibility();

        //Bookmark button
        View bookmarksButton = findViewById(R.id.menu_bookmarks);
        if (settings.isBookmarksEnabled()) {
            bookmarksButton.setVisibility(View.VISIBLE);

            // A bookmark with an article id sets mArticleToOpen and opens the smarticle viewer.
            // Any other bookmark opens the default viewer at its page. The bookmark view then
            // hides.
            mBookmarkView = (BookmarkCustomView) findViewById(R.id.bookmark_layout);
            mBookmarkView.setListener(new BookmarkListItem.BookmarkActionCallback() {
                @Override
                public void bookmarkAdded() {

                }

                @Override
                public void bookmarkDeleted() {

                }

                @Override
                public void bookmarkClicked(Bookmark bookmark, CoverItem coverItem) {
                    if (bookmark.getArticleId() != null) {
                        mArticleToOpen = bookmark.getArticleId();
                        readSmarticle(bookmark.getArticleId(), coverItem);
                    } else {
                        readMagazine(coverItem, bookmark.getPage());
                    }
                    mBookmarkView.hide();
                }
            });
            mBookmarkView.setMagazineHeaderVisibility(false);
        } else {
            bookmarksButton.setVisibility(View.GONE);
        }

        View recommendationsButton = findViewById(R.id.menu_recommendations);
        if (settings.getRecommendations() != null) {
            recommendationsButton.setVisibility(View.VISIBLE);
        } else {
            recommendationsButton.setVisibility(View.GONE);
        }

        View faqAndSupport = findViewById(R.id.menu_faq);
        if (settings.getFaqURL() != null) {
            faqAndSupport.setVisibility(View.VISIBLE);
        } else {
            faqAndSupport.setVisibility(View.GONE);
        }

        View about = findViewById(R.id.menu_about);
        if (settings.getAboutUrl() != null) {
            about.setVisibility(View.VISIBLE);
        } else {
            about.setVisibility(View.GONE);
        }

        View privacy = findViewById(R.id.menu_privacy);
        if (settings.getPrivacyUrl() != null) {
            privacy.setVisibility(View.VISIBLE);
        } else {
            privacy.setVisibility(View.GONE);
        }
        View restorePurchases = findViewById(R.id.menu_restore);
        if (settings.isHas_paid_content()) {
            restorePurchases.setVisibility(View.VISIBLE);
        } else {
            restorePurchases.setVisibility(View.GONE);
        }

        View cancelPurchases = findViewById(R.id.menu_cancel_subscription);
        // The cancel row starts hidden; setCancelButtonButtonVisibility shows it on request.
        cancelPurchases.setVisibility(View.GONE);

        Switch appDiagnosisSwitch = (Switch) findViewById(R.id.menu_app_diagnosis_switch);
        Switch autoDownloadSwitch = (Switch) findViewById(R.id.menu_auto_download_switch);
        Switch autoDownloadMobileSwitch = (Switch) findViewById(R.id.menu_auto_download_mobile_switch);

        appDiagnosisSwitch.setChecked(appConfig.isGoogleAnalyticsOptOut());
        autoDownloadSwitch.setChecked(appConfig.isAutoDownloadEnabled());

        View autoDownloadMobileContainer = findViewById(R.id.menu_auto_download_mobile);
        if (appConfig.isAutoDownloadEnabled()) {
            autoDownloadMobileContainer.setVisibility(View.VISIBLE);
        } else {
            autoDownloadMobileContainer.setVisibility(View.GONE);
        }
        autoDownloadMobileSwitch.setChecked(appConfig.isAutoDownloadMobileEnabled());

        //setting trackTint works only in API23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All three switches get a green track when checked and the separator color when
            // unchecked.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked}, // checked
                    new int[]{-android.R.attr.state_checked} // unchecked
            };

            int[] colors = new int[]{
                    Color.GREEN,
                    ContextCompat.getColor(getApplicationContext(), R.color.colorMenuSeparator)
            };

            ColorStateList myColorStateList = new ColorStateList(states, colors);
            appDiagnosisSwitch.setTrackTintList(myColorStateList);
            autoDownloadSwitch.setTrackTintList(myColorStateList);
            autoDownloadMobileSwitch.setTrackTintList(myColorStateList);
        }

        // Menu groups

        loadMenuGroups();

        GroupsAdApiCall adsCall = new GroupsAdApiCall(getActivity());
        // When ads arrive with no group loaded, all ads go to the fragment. With a group loaded,
        // only its ad goes, and nothing is sent when that group has none.
        adsCall.setListener(new AbstractGenericAPICall.GenericApiCallListener<HashMap<String, String>>() {
            @Override
            public void onCallFinished(String s, HashMap<String, String> stringStringHashMap, int i) {
                mAdsMap = stringStringHashMap;
                if (mMagazineOverviewInterface != null) {
                    if (mLoadedGroupId == null) {
                        mMagazineOverviewInterface.setAdsList(new ArrayList<String>(mAdsMap.values()));
                    } else {
                        String ad = mAdsMap.get(mLoadedGroupId);
                        if (ad != null) {
                            List<String> adsList = new ArrayList<>();
                            adsList.add(ad);
                            mMagazineOverviewInterface.setAdsList(adsList);
                        }
                    }
                }
            }

            @Override
            public void onCallAborted(String callName, boolean showErrorMessage, int statusCode, String errorMessage) {

            }

            @Override
            public void onCallNeedsToBeSentAgain(String callName) {

            }
        });
        adsCall.executeOnThreadPool();

        //appVersion
        TextView versionTextView = (TextView) findViewById(R.id.menu_version);
        // Shows the version name or the user's app id according to the flag, so a re-run of init
        // keeps what the user last chose.
        if (mShowVersionInMenu) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                versionTextView.setText(version);
            } catch (PackageManager.NameNotFoundException e) {
                //no problem...
            }
        } else {
            User activeUser = DatabaseFacade.getActiveUser(null, getActivity());
            if (activeUser != null) {
                versionTextView.setText(activeUser.getAppID());
            }
        }

        TextView poweredBy = (TextView) findViewById(R.id.menu_powered_by);
        // The powered-by row hides when the settings disable it.
        if (settings.isPoweredByDisabled()) {
            poweredBy.setVisibility(View.GONE);
        } else {
            poweredBy.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delete all magazine and article data which is not downloaded
     */
    private void deleteMagazinesExceptDownloaded(File dir) {
        // Collects downloaded ids and their folder paths, then removes article and magazine rows
        // for each issue not downloaded. It empties the cache folder, then walks dir with clear
        // while keeping the downloaded folders.
        List<Download> mDownloads = mDownloadDatabase.selectAll();
        List<Magazine> mMagazines = mMagazineDatabase.selectAll();
        List<String> downloadsMagId = new ArrayList<>();
        List<String> downloadsPath = new ArrayList<>();
        for (int i = 0; i < mDownloads.size(); ++i) {
            downloadsMagId.add(mDownloads.get(i).getMagID());
            try {
                downloadsPath.add(i, Paths.getPath(this, Paths.PathType.MAGAZINE, String.valueOf(mDownloads.get(i).getMagID())));
            } catch (Paths.MediaNotMountedException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < mMagazines.size(); ++i) {
            if (!downloadsMagId.contains(mMagazines.get(i).getMagID())) {
                DatabaseFacade.deleteArticles(this, mMagazines.get(i).getMagID());
                mMagazineDatabase.delete(mMagazines.get(i).getMagID());
            }
        }

        Paths.deleteFilesAndFolders(getCacheDir());
        try {
            this.clear(dir, downloadsPath);
        } catch (Paths.MediaNotMountedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete history data
     */
    private void deleteHistory() {
        DatabaseManager.getInstance().getDAOFactory().getMagazineViewedDAO(this).deleteAll();
    }

    /**
     * Delete all data except downloaded data
     *
     * @param dir           file or folder to delete
     * @param downloadsPath paths of downloaded magazines which are kept
     * @throws Paths.MediaNotMountedException
     */
    private void clear(File dir, List<String> downloadsPath) throws Paths.MediaNotMountedException {
        // A downloaded issue's folder is kept whole. The covers folder is entered only while a
        // connection is available, and the covers folder itself is never deleted, only its
        // contents. For example, from the root a downloaded folder is skipped and other files and
        // folders are removed bottom-up.
        if (downloadsPath.contains(dir.getAbsolutePath())) {
            return;
        } else if (dir.getAbsolutePath().equals(Paths.getPath(this, Paths.PathType.COVERS, null))) {
            if (!Util.checkForInternetConnection()) {
                return;
            }
        }

        // Children are cleared first, because File.delete removes a folder only when it is empty.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                clear(file, downloadsPath);
            }
        }

        if (!dir.getAbsolutePath().equals(Paths.getPath(this, Paths.PathType.COVERS, null))) {
            dir.delete();
        }
    }

    private class CoverPaymentResponseHandler extends PaymentResponseHandler {

        public CoverPaymentResponseHandler(Activity activity) {
            super(activity);
        }

        @Override
        protected void onPurchaseSynchronizationFinished() {
            super.onPurchaseSynchronizationFinished();
            // After a purchase sync the covers reload, keeping a length above one page. For
            // example, a stored 60 reloads 60, while -1 reloads one page.
            if (mCurrentDownloadedCoversNumber > 0 && mCurrentDownloadedCoversNumber > NewStorefrontFragment.COVERS_PAGE_LENGTH) {
                downloadPartialBrandedAppCovers(mCurrentDownloadedCoversNumber, false);
            } else {
                downloadPartialBrandedAppCovers(NewStorefrontFragment.COVERS_PAGE_LENGTH, false);
            }
        }
    }

    /**
     * Pairs each menu meta-data constant with its key string, read through getDataString.
     */
    public enum MetaDataStrings {
        MAIN_MENU_META_DATA("com.zenratra.cover.menu.main"),
        MINE_MENU_META_DATA("com.zenratra.cover.menu.mine"),
        SETTINGS_MENU_META_DATA("com.zenratra.cover.menu.settings");

        String mDataStrings;

        MetaDataStrings(String string) {
            mDataStrings = string;
        }

        public String getDataString() {
            return mDataStrings;
        }
    }

}
