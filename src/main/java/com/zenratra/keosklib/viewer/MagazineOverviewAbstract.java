/*
 * Base activity for the magazine viewers. It reads the cover item and related state from the
 * launching intent, records the magazine as viewed, binds the magazine download service and the
 * cover tasks service, and wires the toolbar to the subclass's page and article navigation through
 * an anonymous interface. Download events from the download service are kept in
 * mDownloadInProgress and passed on to every registered MagazineOverViewInterface listener.
 * Purchase state comes from the database and decides whether the buy view appears at the end of a
 * magazine; prices come through PaymentHandler or the cover tasks service. Switching viewers works
 * by finishing with a result intent that tells the launcher what to open next. Subclasses must
 * call onCreate(Bundle, View) with a content view that holds the toolbar, and optionally the buy
 * view, before any instance member is used.
 */
package com.zenratra.keosklib.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenratra.keosklib.AsyncTaskThreadPool;
import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.AbstractDefaultViewFragment;
import com.zenratra.keosklib.cover.AuthServiceManager;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.CoverItemList;
import com.zenratra.keosklib.cover.CoverTasksService;
import com.zenratra.keosklib.cover.interfaces.MagazineOverviewDatasource;
import com.zenratra.keosklib.cover.newstorefront.payment.PaymentHandler;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.DownloadInterface;
import com.zenratra.keosklib.database.interfaces.MagazineCoverAttributesInterface;
import com.zenratra.keosklib.database.interfaces.MagazineInterface;
import com.zenratra.keosklib.database.interfaces.MagazineViewedInterface;
import com.zenratra.keosklib.download.AbstractGenericDownloader;
import com.zenratra.keosklib.download.BaseDataDownloadListener;
import com.zenratra.keosklib.download.DataDownloadListener;
import com.zenratra.keosklib.index.IndexListView;
import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.magazine.download.ProgressUpdate;
import com.zenratra.keosklib.magazine.download.UnloadDownloadedMagazine;
import com.zenratra.keosklib.magazine.download.service.MagazineDownloadService;
import com.zenratra.keosklib.magazine.search.MagazineSearch;
import com.zenratra.keosklib.magazine.search.MagazineTextXmlDownloader;
import com.zenratra.keosklib.magazine.search.TextXmlMap;
import com.zenratra.keosklib.magazine.search.interfaces.SearchImagesDownloadListener;
import com.zenratra.keosklib.offline.MagazineOfflineTextCheck;
import com.zenratra.keosklib.payment.Constants;
import com.zenratra.keosklib.payment.PaymentDispatcher;
import com.zenratra.keosklib.payment.PaymentResponseHandler;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.serverapi.article.ArticleSummaryList;
import com.zenratra.keosklib.serverapi.article.ArticlesOverviewApiCall;
import com.zenratra.keosklib.serverapi.auth.Authentificator;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Dimensions;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.elements.MagazineElementArticleArea;
import com.zenratra.keosklib.viewer.smarticle.SmarticleActivity;
import com.zenratra.keosklib.viewer.toolbar.MagazineToolbar;

import database.Purchase;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * Subclasses supply the actual page display through the abstract hooks near the end. This class
 * keeps the shared state, services and purchase logic, and implements the
 * MagazineOverviewDatasource callbacks, several of which are left empty here.
 */
public abstract class MagazineOverviewAbstract extends FragmentActivity implements ProgressUpdate, MagazineOverviewDatasource{


	/**
	 * Intent extra keys. COVER_ITEM_EXTRA, OPEN_ARCHIVE_ITEM, ARTICLE_OVERVIEW_LIST,
	 * ARTICLE_PAGES_TO_CHECK and ARTICLE_OPEN_FROM_SWITCH are read from the launching intent in
	 * onCreate. The close-action, launch, page, article and reload keys are written into the
	 * result intent by launchViewerType and setResultInfo.
	 */
	public static final String COVER_ITEM_EXTRA = "coverItem";
	public static final String ACTIVITY_FROM_ARCHIVE = "StartActivityFromArchive";
	public static final String ACTION_ON_CLOSE_EXTRA = "ActionOnCloseExtra";
	public static final String ARTICLE_OVERVIEW_LIST = "articleOverviewList";
	public static final String ARTICLE_PAGES_TO_CHECK = "pagesToCheck";
	public static final String IN_MAGAZINE_SHARING_DISABLED = "com.zenratra.viewer.sharingDisabled";
	public static final String RELOAD_GRID_EXTRA = "ActionReloadGrid";
	public static final String ACTION_LAUNCH_VIEWER_COVER_ITEM_EXTRA = "ActionLaunchViewerCoverItem";
	public static final String ACTION_LAUNCH_VIEWER_ARTICLE_EXTERNAL_ID_EXTRA = "ActionLaunchViewerArticleExternalId";
	public static final String ACTION_LAUNCH_VIEWER_PAGE_EXTRA = "ActionLaunchViewerPage";
	public static final String ARTICLE_OPEN_FROM_SWITCH = "openedFromSwitch";
	public static final String ARTICLE_TO_OPEN = "ArticleToOpen";

	public static final String PAGE_EXTRA = "page";
	public static final int REQUEST_ACTION_ON_CLOSE = 101;

	/**
	 * Codes that launchViewerType puts under ACTION_ON_CLOSE_EXTRA: DEFAULT maps to 3, PDF to 4
	 * and SMARTICLE to 5.
	 */
	public static final int ACTION_SHOW_RESTORE = 1;
	public static final int ACTION_LAUNCH_DEFAULT = 3;
    public static final int ACTION_LAUNCH_PDF = 4;
    public static final int ACTION_LAUNCH_SMARTICLE = 5;
	public static final String OPEN_ARCHIVE_ITEM = "openMenuArchive";
	/**
	 * Same value that List.indexOf returns for a missing entry, which is how
	 * magazineDownloadComplete uses it.
	 */
	public static final int INVALID_INDEX = -1;

    /**
     * Results of getPurchaseState. onMagazineEndReached acts only on PURCHASE_STATE_FOR_SALE.
     */
    public static final int PURCHASE_STATE_PURCHASED_OR_FREE = 0;
    public static final int PURCHASE_STATE_FOR_SALE = 1;
    public static final int PURCHASE_STATE_PURCHASED_NOT_REGISTERED = 2;

	public final static int MAX_SIMULTANEOUS_DOWNLOADS = 3;
    private static final int MIN_SEARCH_CHARS = 3;
    /**
     * Selects which intent getMagazineViewerIntent builds and which close-action code
     * launchViewerType writes.
     */
    public enum ViewerType{DEFAULT, PDF, SMARTICLE}
    public MagazineOverviewAbstract() {}

    /**
     * Cache shared by every instance of every subclass. The first getSharedPreferences call fills
     * it from whatever Context is passed, and later calls reuse it.
     */
    private static SharedPreferences sSharedPreferences;
    /**
     * Static flag that updateMagazinePurchasedState sets when a purchase row exists but is not
     * registered. While it is true, getPurchaseState never returns PURCHASE_STATE_FOR_SALE.
     * Because it is static, the instance that refreshed it last decides its value for all
     * instances.
     */
    private static boolean sShouldShowRestoreDialog = false;
    

	/**
	 * mIsPurchaseRegistered changes only when the database lookup in updatePurchaseRegisteredState
	 * succeeds. mIsInPortraitMode is refreshed at the end of onCreate and 500 ms after each
	 * configuration change.
	 */
	protected boolean mIsInPortraitMode,mIsPurchaseRegistered = false, mStartsWith2Pages = false;
	/**
	 * Magazine ids of running downloads. Listeners receive this same list object, so they see
	 * later changes. magazineDownloadRestarted adds an id without checking for an existing entry,
	 * and remove(Object) drops only the first match.
	 */
	protected ArrayList<String> mDownloadInProgress;

	/**
	 * onCreate sets a two-element default, then replaces it with the ARTICLE_PAGES_TO_CHECK extra.
	 * Bundle.getIntArray returns null when that extra is absent; launchViewerType forwards the
	 * array only when it is non-null.
	 */
	protected int[] mPagesToCheck;
	protected String mCurrentArticleTitle,mCurrentArticleId;
	protected CoverItem mCoverItem;
	protected MagazineContent mMagazineContent = null;
	protected MagazineToolbar mMagazineToolbar;
	protected TrackingManager mTrackingManager;
	protected ArticleSummaryList mArticleSummaryList;
	private MagazineDownloadService mMagazineDownloadService;
	private DownloadInterface mDownloadDatabase;
	private MagazineCoverAttributesInterface mMagazineCoverAttributes;
	private MagazineInterface mMagazineDatabase;
	private PopupWindow mIndexListPopupWindow;
	private int mPopupWindowListWidth;
	private IndexListView mIndexListView;
	private View mContentView; //The entire underlying view
	/**
	 * Volatile because ThumbnailsArchiveCheck writes it on a worker thread while the toolbar's
	 * getMagazineContent reads it on the UI thread. When offline, it also becomes true if a local
	 * thumbnail folder exists.
	 */
	private volatile boolean mHasThumbnailsOnServer;
	private boolean mPurchaseAlertShown = false, mGridStateChanged,mActivityFromArchive,mMagazineDownloadServiceIsBound,mCoverDownloadServiceIsBound,mBuyButtonPressed;
	private CoverTasksService mCoverDownloadService ;
	private PaymentResponseHandler mPaymentResponseHandler;
	private MagazineViewerBuyView mMagazineViewerBuyView;
	private ServiceConnection mMagazineDownloadServiceConnection,mCoverDownloadServiceConnection;
	private CoverTasksService.CoverTasksListener mCoverTaskListener;
	private Boolean mIsStartedFromArchive;
	private Locale mLocale = null;
	/**
	 * True while a product request runs on the cover tasks service. onBuyButtonPressed returns
	 * early during that time, and onMagazineProductsReceived clears the flag on both success and
	 * failure.
	 */
	private boolean mMagazineProductsAreLoading = false;
	/**
	 * Listeners notified of download and unload events. addMagazineOverviewInterface rejects null
	 * and duplicates, and onDestroy clears the list.
	 */
	private List<MagazineOverViewInterface> mMagazineOverviewInterface;
	private ListView mArchiveListView;
	protected boolean mOpenSmarticleFromSwitch = false, mOpenArticle = false;
	private List<String> mVisibleMagazines;
	/**
	 * Bound to the main thread's looper, since activities are constructed there. It is used only
	 * for the delayed orientation update.
	 */
	private final Handler mHandler = new Handler();
	public boolean pageItemTouched;
	protected int mAuthentificateRetryCounter = 0;
    /**
     * Get current page.
     * @return current page
     */
    @Override
    public int getCurrentPage() {
        // Returns the subclass's pager position unconverted. The toolbar's getCurrentMagazinePage,
        // by contrast, maps the position through convertPagerPageToMagazinePage.
        return returnCurrentMagazinePage();
    }

    /**
     * PDF and SMARTICLE first store the chosen type under "type" + magId via setViewerType, then
     * build their intent. DEFAULT stores nothing and defers to the two-argument overload.
     * SINGLE_TOP lets an existing SmarticleActivity at the top of the task receive the intent
     * instead of a second copy starting.
     */
    public static Intent getMagazineViewerIntent(Context ctx, CoverItem coverItem, final ViewerType viewerType) {
        Intent intent = null;
        switch (viewerType) {
            case DEFAULT: intent = getMagazineViewerIntent(ctx, coverItem); break;
            case PDF: {
                setViewerType(ctx, viewerType, coverItem.getMagId());
                intent = MagazineViewer.getViewerIntent(ctx);
            } break;
            case SMARTICLE: {
                setViewerType(ctx, viewerType, coverItem.getMagId());
                intent = new Intent(ctx, SmarticleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } break;
            default:
                return null;
        }
        return intent;
    }

    /**
     * A SmarticleActivity intent is built only when the stored type is SMARTICLE and the cover has
     * articles enabled. Every other case gets the MagazineViewer intent.
     */
    public static Intent getMagazineViewerIntent(Context ctx, CoverItem coverItem) {
        Intent intent = null;
        final ViewerType viewerType = MagazineOverviewAbstract.getViewerType(ctx, coverItem.getMagId());
        if (viewerType == ViewerType.SMARTICLE && coverItem.isArticlesEnabled()) {
            intent = new Intent(ctx, SmarticleActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent = MagazineViewer.getViewerIntent(ctx);
        }
        return intent;
    }

    /**
     * Stores the last page under "mag" + magId in the shared preferences file. commit writes
     * synchronously before returning.
     */
    public static void setPreferencesMagPage(Context ctx, String magId, int page) {
        SharedPreferences sharedPref = MagazineOverviewAbstract.getSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("mag" + magId, page);
        editor.commit();
    }

    /**
     * Returns -1 when no page was stored for this magazine id.
     */
    public static int getPreferencesMagPage(Context ctx, String magId) {
        SharedPreferences sharedPref = MagazineOverviewAbstract.getSharedPreferences(ctx);
        return sharedPref.getInt("mag" + magId,-1);
    }

	/**
	 * An overload, not an override: subclasses must call it from their own onCreate with the
	 * inflated content view. The launching intent must carry extras with a CoverItem under
	 * COVER_ITEM_EXTRA, because getExtras() and mCoverItem are dereferenced directly. Order
	 * matters here: the cover item is set before the purchase and history updates, the toolbar is
	 * found before its interface is installed, and both service connections exist before binding.
	 */
	public void onCreate(Bundle savedInstanceState, View contentView){
		super.onCreate(savedInstanceState);

        // set to Portrait only for mobile devices
        if (!Dimensions.isTablet(this.getResources())) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mPagesToCheck = new int[]{-1,-1};
		// The locale is captured here so that onConfigurationChanged can notice a language change.
		mLocale = MagazineOverviewAbstract.this.getResources().getConfiguration().locale;
		mActivityFromArchive = false;
        mGridStateChanged = false;
        pageItemTouched = false;

		mContentView = contentView;
		mDownloadInProgress = new ArrayList<String>();
		mMagazineOverviewInterface = new ArrayList<MagazineOverViewInterface>();
		final Bundle extras = getIntent().getExtras();

		mCoverItem = (CoverItem) extras
				.getSerializable(MagazineOverviewAbstract.COVER_ITEM_EXTRA);
		mIsStartedFromArchive = extras.getBoolean(MagazineOverviewAbstract.OPEN_ARCHIVE_ITEM,false);
		mArticleSummaryList = (ArticleSummaryList) extras.getSerializable(MagazineOverviewAbstract.ARTICLE_OVERVIEW_LIST);
        mPagesToCheck = extras.getIntArray(MagazineOverviewAbstract.ARTICLE_PAGES_TO_CHECK);
        mOpenSmarticleFromSwitch = extras.getBoolean(MagazineOverviewAbstract.ARTICLE_OPEN_FROM_SWITCH, false);
		// Depends on mCoverItem being set just above. It marks the cover not for sale when
		// purchased and refreshes the restore and registered flags.
		updateMagazinePurchasedState();
		insertMagazineInHistoryDatabase();
		// Starting with true means setResultInfo asks the launcher to reload its grid unless
		// onGridStateChanged later resets the flag.
		onGridStateChanged(true);
		mPopupWindowListWidth = Dimensions.getPopupWindowWidth(getResources());
		mTrackingManager = TrackingManager.getInstance();
		DatabaseManager.getInstance().getDAOFactory().getUsersDAO(this);
		mDownloadDatabase = DatabaseManager.getInstance().getDAOFactory().getDownloadDAO(this);
		mMagazineCoverAttributes = DatabaseManager.getInstance().getDAOFactory().getMagazineCoverAttributesDAO(this);
		mMagazineDatabase = DatabaseManager.getInstance().getDAOFactory().getMagazineDAO(this);
		mVisibleMagazines = new ArrayList<>();
		// Once bound, this connection registers the activity as progress listener. Binding is
		// asynchronous, so mMagazineDownloadService stays null until onServiceConnected runs.
		mMagazineDownloadServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(final ComponentName name) {
				// The bound flag guards against a disconnect arriving before any connect, when the
				// service field is still null.
				if (mMagazineDownloadServiceIsBound) {
					mMagazineDownloadService.addProgressUpdateListener(null);
					mMagazineDownloadService = null;
					mMagazineDownloadServiceIsBound = false;
				}
			}

			@Override
			public void onServiceConnected(final ComponentName name, final IBinder service) {
				mMagazineDownloadService = ((MagazineDownloadService.MagazineDownloadBinder) service).getService();
				mMagazineDownloadService.addProgressUpdateListener(MagazineOverviewAbstract.this);
				mMagazineDownloadServiceIsBound = true;
			}

		};
		// This receiver gets the purchase synchronization start and finish broadcasts, and
		// onDestroy unregisters it first.
		mPaymentResponseHandler = new MagazineOverviewPaymentResponseHandler(this);
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.PaymentResponseActions.SYNCHRONIZE_PURCHASES_STARTED.getActionString());
		intentFilter.addAction(Constants.PaymentResponseActions.SYNCHRONIZE_PURCHASES_FINISHED.getActionString());
		PaymentDispatcher.registerBroadcastReceiver(this, mPaymentResponseHandler, intentFilter);
		// The content view must contain this id and that view must be a MagazineToolbar; otherwise
		// the cast or the calls below fail.
		mMagazineToolbar = (MagazineToolbar) mContentView.findViewById(R.id.magazine_toolbar_container);
		mMagazineToolbar.mActivityContext = MagazineOverviewAbstract.this;
		// The toolbar asks through this interface for page, cover and article data and for
		// navigation, so each toolbar action ends in this activity or its subclass.
		mMagazineToolbar.setToolbarInterface(new MagazineToolbar.MagazineToolbarInterface() {
            @Override
            public int getCurrentMagazinePage() {
                // The conversion yields two magazine pages for the current pager position, with -1
                // meaning none, and the first real page wins. For example, {4, 5} gives 4, {-1, 7}
                // gives 7 and {-1, -1} gives -1.
                final int[] page = convertPagerPageToMagazinePage(returnCurrentMagazinePage());

                if(page[0] != -1){
                    return page[0];
                }

                if(page[1] != -1){
                    return page[1];
                }

                return -1;
            }

            @Override
            public CoverItem getCoverItem() {
                return mCoverItem;
            }

            @Override
            public ArticleSummaryList getArticleSummaryList() { return mArticleSummaryList; }

            @Override
            public String getArticleId(){
                return MagazineOverviewAbstract.this.getCurrentArticleId();
            }

            @Override
            public String getArticleTitle(){
                return MagazineOverviewAbstract.this.getCurrentArticleTitle();
            }

            @Override
            public Activity getActivity() {
                return MagazineOverviewAbstract.this;
            }

            @Override
            public void closeMagazine() {
                // The in-app rating flag is considered only when the dialog was never shown, no
                // waiting time is set and the flag is not already set. The stored opened time is
                // compared with the current time in seconds. Opened at 1000 and closed at 1700
                // gives 700, which is above 600, so the flag is set; a start of 0 or less is
                // ignored.
                if (!Util.wasInAppRatingDialogShown(
                    getActivity().getApplicationContext()) &&
                    Util.getInAppRatingDialogWaitingTime(
                        getActivity().getApplicationContext()) == 0 &&
                    !Util.getCanShowInAppRatingDialogAfterWaitingTime(
                        getActivity().getApplicationContext())) {
                    long _start_time = Util.getMagazineOpenedTime(
                        getActivity().getApplicationContext());
                    long _end_time = (System.currentTimeMillis() / 1000);
                    if (_start_time > 0 && (_end_time - _start_time) > 600) {
                        Util.setCanShowInAppRatingDialogAfterWaitingTime(
                            getActivity().getApplicationContext());
                    }
                }
                // The opened time is removed on every close, whether or not the rating flag was
                // set.
                Util.removeMagazineOpenedTime(getActivity().getApplicationContext());
                MagazineOverviewAbstract.this.finish();
            }

            @Override
            public void jumpToPage(int pageNumber) { jumpToPageFunctionAbstract(pageNumber); }

            @Override
            public void jumpToArticle(String articleId) { jumpToArticleFunctionAbstract(articleId); mMagazineToolbar.hideOpenedViews();}

            @Override
            public MagazineContent getMagazineContent() {
                // The thumbnail check can finish after the content was created, so the flag is
                // copied onto the content on each request rather than once.
                if (mMagazineContent != null && mHasThumbnailsOnServer && !mMagazineContent.hasThumbnails()) {
                    mMagazineContent.setHasThumbs(true);
                }
                return mMagazineContent;
            }

            @Override
            public void downloadThumbnailsZip(final BaseDataDownloadListener<Void> thumbnailsDownloadListener) {

                // If the download service is not bound yet, the request is dropped and the
                // listener is never called.
                if (mMagazineDownloadService != null) {
                    mMagazineDownloadService.
                            downloadThumbnails(mCoverItem.getMagId(), mCoverItem.getOwnerId(), thumbnailsDownloadListener);
                }
            }

            @Override
            public void openArticleViewer (CoverItem item, String articleToShowID){
                // Setting mOpenArticle makes launchViewerType also pass the article id under
                // ARTICLE_TO_OPEN.
                mOpenArticle = true;
                onReadSmarticleRequest(item, articleToShowID);
            }

            @Override
            public void openMagazineViewer (CoverItem item,int currentPage){
                readMagazine(item, currentPage);
            }


            @Override
            public void toolbarViewClosed() {
                mMagazineToolbar.deselectIcons();
            }

            @Override
            public void closePriceView() {
                if (mMagazineViewerBuyView != null){
                    mMagazineViewerBuyView.hide();
                }
            }
		});

		// The buy view is optional in the layout, and every later use checks it for null.
		mMagazineViewerBuyView = (MagazineViewerBuyView) mContentView
				.findViewById(R.id.magazine_viewer_buy_view);
		if (mMagazineViewerBuyView != null) {
			mMagazineViewerBuyView.setActivity(this);
			mMagazineViewerBuyView.setCoverItem(mCoverItem);
		}

		// Both services are started and bound here, but their connections arrive later, so the
		// service fields may still be null after onCreate returns.
		doBindService();
		connectToMagDownloadService();
		// Without a connection, an existing local thumbnail folder counts as having thumbnails. If
		// the media is not mounted, the folder stays null and the flag stays false.
		if(!Util.checkForInternetConnection()) {
			File thumbnailFolder = null;
			try {
				thumbnailFolder = new File(Paths.getPath(this,
						Paths.PathType.MAG_THUMBNAILS,
						mCoverItem.getMagId()));
			} catch (Paths.MediaNotMountedException e) {
				e.printStackTrace();
			}
            if (thumbnailFolder != null && thumbnailFolder.exists() && thumbnailFolder.isDirectory()) {
				mHasThumbnailsOnServer = true;
			}
		}else {
			ThumbnailsArchiveCheck thumbnailsArchiveCheck =
					new ThumbnailsArchiveCheck(mCoverItem.getOwnerId(), mCoverItem.getMagId());
			// The HEAD check runs in the background and sets mHasThumbnailsOnServer when the
			// archive is found; until then, or on failure, it stays false.
			thumbnailsArchiveCheck.executeOnThreadPool();
		}
        mIsInPortraitMode = Util.deviceIsInPortrait(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Authentication is requested on every resume, not only when the activity is created.
		new Authentificator().authentificate(MagazineOverviewAbstract.this);
		PaymentHandler.getInstance(new PaymentHandler.ActivityPasser() {
			@Override
			public Activity getActivity() {
				return MagazineOverviewAbstract.this;
			}
		});
		AuthServiceManager.getInstance().callbackCalled(this);

	}

	/**
	 * Open the passed magazine at the passed page. Implemented by subclasses.
	 * @param coverItem The magazine to be displayed
	 * @param page The page to be displayed
	 */
	protected abstract void readMagazine(CoverItem coverItem, int page);

	/**
	 * Open the passed magazine. Implemented by subclasses.
	 * @param coverItem The magazine to be displayed
     */

	protected abstract void readMagazine(CoverItem coverItem);

	/**
	 * Sends a plain broadcast with the TOGGLE_ARTICLE_AREAS action and no extras; the effect
	 * depends on the receivers registered for that action.
	 */
	protected void showArticleAreas(){
		final Intent intent = new Intent();
		intent.setAction(MagazineElementArticleArea.TOGGLE_ARTICLE_AREAS);
		sendBroadcast(intent);
	}

	/**
	 * Get id of the article shown in the currently opened dialog in the Smarticle viewer. Null if
	 * no article is currently displayed
	 * @return Id or null
     */
	protected String getCurrentArticleId() {
		return mCurrentArticleId;
	}

	/**
	 * Counterpart of getCurrentArticleId. This class never assigns either field.
	 */
	protected String getCurrentArticleTitle() {
		return mCurrentArticleTitle;
	}

	/**
	 * Lazily caches the "MyDataDocument" preferences. The page and viewer-type helpers use this
	 * cache, while verifySpaceSize opens the same file directly.
	 */
	protected static SharedPreferences getSharedPreferences(final Context ctx) {
        if (sSharedPreferences == null) {
            sSharedPreferences = ctx.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE);
        }
        return sSharedPreferences;
	}

	/**
	 * Stores the enum name under "type" + magId; commit is synchronous.
	 */
	protected static void setViewerType(final Context ctx, final ViewerType viewerType, String magId) {
        final SharedPreferences sharedPref = MagazineOverviewAbstract.getSharedPreferences(ctx);
        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("type" + magId, viewerType.name());
        editor.commit();
	}

	protected static ViewerType getViewerType(final Context ctx, String magId) {
        final SharedPreferences sharedPref = MagazineOverviewAbstract.getSharedPreferences(ctx);
        sharedPref.getString("type" + magId, AppConfig.getInstance().getMagDefaultStartView().name());
        // the stored viewer type is not used, the PDF viewer is always returned
        return ViewerType.PDF;
	}

	/**
	 * Updates the existing history row for this magazine, or inserts a new one with a null second
	 * value and 0. It then stores the cover's attributes through DatabaseFacade.
	 */
	private void insertMagazineInHistoryDatabase() {

		final MagazineViewedInterface magazineViewedDao = DatabaseManager.getInstance().getDAOFactory().getMagazineViewedDAO(this);

		if (magazineViewedDao.select(mCoverItem.getMagId()).size() != 0) {
			magazineViewedDao.update(mCoverItem.getMagId());
		} else {
			magazineViewedDao.insert(mCoverItem.getMagId(), null, 0);
		}

		if (mCoverItem != null) {
			insertAttributesInDatabase(mCoverItem);
		}
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        //this is to be sure that UI elements are updated after orientation change
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsInPortraitMode = Util.deviceIsInPortrait(MagazineOverviewAbstract.this);
                onOrientationChanged(mIsInPortraitMode);
            }
        },500);
        super.onConfigurationChanged(newConfig);
		// Only the stored locale is updated; nothing is reloaded on a language change.
		if (mLocale != null && !mLocale.equals(newConfig.locale)) {
			mLocale = newConfig.locale;
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown order: stop the payment broadcasts, stop the loading animation, cancel index
		// thumbnail downloads and dismiss the popup, unbind both services (each only if its bound
		// flag is set), then drop all listeners.
		PaymentDispatcher.unregisterBroadcastReceiver(this, mPaymentResponseHandler);
		Util.stopLoadingAnimation();
		if (mIndexListView != null) {
			mIndexListView.cancelAllDownloads();
		}
		if (mIndexListPopupWindow != null) {
			mIndexListPopupWindow.dismiss();
		}
		doUnbindService();
		unbindDownloadService();
		mMagazineOverviewInterface.clear();
        super.onDestroy();
	}

	/**
	 * Called in subclass if user presses back button. The method has to call the implementation of
	 * this class because the information if the grid has changed changes in this class and should
	 * be returned.
	 * @return flag if event was already handled by the base class or if the subclass has to handle
	 * the back button
     */
	public boolean handleBackPressed() {
        // Always returns false, so the subclass still performs the back navigation itself after
        // the result is set.
        setResultInfo();
		return false;
	}

    /**
     * The result carries the current grid flag, which is true from onCreate unless
     * onGridStateChanged changed it.
     */
    public void setResultInfo() {
        final Intent resultIntent = new Intent();
        resultIntent.putExtra(RELOAD_GRID_EXTRA, mGridStateChanged);
        this.setResult(RESULT_OK, resultIntent);
    }


	/**
	 * The loading animation starts here but is not stopped here, so the passed listener's handling
	 * is where it must end. The API call runs on the thread pool.
	 */
	public void downloadArticlesOverview(String articleOverviewId, AbstractGenericAPICall.GenericApiCallListener<ArticlesOverviewApiCall.ArticlesOverviewResponse> generic_api_call_listener) {
		Util.startLoadingAnimation(this);
        ArticlesOverviewApiCall articlesOverviewApiCall = new ArticlesOverviewApiCall(this, articleOverviewId,
				mCoverItem.getMagId());

		articlesOverviewApiCall.setListener(generic_api_call_listener);

		articlesOverviewApiCall.executeOnThreadPool();

	}

	protected void showInternetConnectionLostAlert(
			final DialogInterface.OnDismissListener dismissListener) {
		final AlertDialog dia = new AlertDialog.Builder(this).create();
		dia.setTitle(R.string.internet_connection_lost_title);
		dia.setMessage(getString(R.string.internet_connection_lost_message));
		dia.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok_btn_label), (DialogInterface.OnClickListener) null);
		dia.setOnDismissListener(dismissListener);
		// The dialog is skipped while the activity is finishing, since its window may already be
		// gone.
		if (!isFinishing()) {
			dia.show();
		}
	}

	@Override
	public void magazineDownloadStopped(final String magId) {
		// Drops the first matching entry, then hands the updated list to each listener.
		mDownloadInProgress.remove(magId);
		for (final MagazineOverViewInterface i : mMagazineOverviewInterface) {
			i.downloadInProgressList(mDownloadInProgress);
		}

	}

    @Override
	public void magazineDownloadRestarted(final String magId) {
		// Appends the id without checking for a duplicate, then notifies each listener.
		mDownloadInProgress.add(magId);
		for (final MagazineOverViewInterface i : mMagazineOverviewInterface) {
			i.downloadInProgressList(mDownloadInProgress);
		}
	}

    @Override
    public void magazineDownloadInterupted(final String magId) {
		// An interruption clears every tracked download, not only magId. It then refreshes the
		// archive list and reports the failure for magId to each listener.
		mDownloadInProgress.clear();
		for (final MagazineOverViewInterface i : mMagazineOverviewInterface) {
			i.downloadInProgressList(mDownloadInProgress);
		}

		if (mArchiveListView != null && mArchiveListView.getAdapter() != null) {
			((BaseAdapter) mArchiveListView.getAdapter()).notifyDataSetChanged();
		}

		for (final MagazineOverViewInterface i : mMagazineOverviewInterface) {
			i.downloadFailedNoInternetConnection(magId);
		}

	}

	@Override
	public void magazineDownloadComplete(final String magId, final int totalBytes) {

		// An id that is not in the list leaves the list unchanged; the archive adapter and the
		// listeners are notified either way.
		final int index = mDownloadInProgress.indexOf(magId);
		if (index != INVALID_INDEX) {
			mDownloadInProgress.remove(index);
		}


		if (mArchiveListView != null && mArchiveListView.getAdapter() != null) {
			((BaseAdapter) mArchiveListView.getAdapter()).notifyDataSetChanged();

		}

		for (final MagazineOverViewInterface i : mMagazineOverviewInterface) {
			i.downloadFinished(magId);
		}
	}

	@Override
	public void updateProgress(final String magId, final int progress, final int max, final boolean entireDownload) {

		// Progress is forwarded only while at least one download is tracked. With one download
		// tracked, progress for a different id is still passed on.
		if (mDownloadInProgress.size() != 0) {
			for (final MagazineOverViewInterface i : mMagazineOverviewInterface) {
				i.onUpdateProgress(magId, progress, max, entireDownload);
			}
		}
	}

	@Override
	public void onBuyButtonPressed(final CoverItem coverItem) {
        // Presses are ignored while a product request is pending, so repeated taps start only one
        // request.
        if (mMagazineProductsAreLoading) {
            return;
        }
		// If the active user has a purchase row for this magazine that is not yet registered, the
		// product must be restored first, so a dialog is shown instead of fetching prices.
		final Purchase purchase = DatabaseManager.getInstance().getDAOFactory().getPurchaseDAO(this)
				.select(DatabaseFacade.getActiveUserID(this), coverItem.getMagId());
		if (purchase != null && !purchase.getRegistered()) {
			new AlertDialog.Builder(this).setTitle(coverItem.getTitle()).setIcon(R.mipmap.ic_launcher)
					.setMessage(R.string.restore_purchase_to_verify_product)
					.setPositiveButton(R.string.ok_btn_label, null).show();
		} else {
			mBuyButtonPressed = true;
			downloadMagazinePrices(coverItem, true);
		}

	}

	@Override
	public void onStopButtonPressed(final CoverItem coverItem) {
		// Only a tracked download is stopped. The id is not removed from mDownloadInProgress here;
		// removal is left to magazineDownloadStopped.
		if (mDownloadInProgress.indexOf(coverItem.getMagId()) != -1 && mDownloadInProgress.size() != 0) {
			mMagazineDownloadService.stopDownload(coverItem.getMagId());
			for (final MagazineOverViewInterface i : mMagazineOverviewInterface) {

				i.downloadStopped(coverItem.getMagId());
			}
		}

	}

	@Override
	public void onUnloadButtonPressed(final CoverItem coverItem) {
		// The active user's download row and the magazine row are deleted before the files are
		// removed on the thread pool. Listeners are told right after the task starts, not when it
		// finishes. If the media is not mounted, the exception also skips the deletes and the
		// listener calls.
		Util.startLoadingAnimation(this);
		String path = null;
		final UnloadDownloadedMagazine unloadDownloadedMagazine = new UnloadDownloadedMagazine();
		try {
			path = Paths.getPath(this, Paths.PathType.MAGAZINE, String.valueOf(coverItem.getMagId()));

			mDownloadDatabase.delete(DatabaseFacade.getActiveUserID(this), coverItem.getMagId());
			mMagazineDatabase.delete(coverItem.getMagId());

			unloadDownloadedMagazine.executeOnThreadPool(path, getCacheDir(), coverItem.getMagId(), null);
			for (final MagazineOverViewInterface i : mMagazineOverviewInterface) {
				i.onUnloadFinished(coverItem.getMagId());
			}

		} catch (final Paths.MediaNotMountedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connect to CoverTaskService so that a download can be run
	 */
	private void connectToMagDownloadService() {
		// Once bound, the cover tasks connection may prefetch prices and installs a listener that
		// handles product results and refreshed cover lists.
		mCoverDownloadServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName componentname) {
				if (mCoverDownloadServiceIsBound) {
					mCoverDownloadService.addListener(null);
					mCoverDownloadService = null;
					mCoverDownloadServiceIsBound = false;
				}
			}

			@Override
			public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
				mCoverDownloadService = ((CoverTasksService.CoverTasksBinder) ibinder).getService();

				// A cover that is not for sale but has a registered purchase gets its prices
				// fetched without the loading animation.
				if (!mCoverItem.isForSale()
						&& DatabaseFacade.wasPurchaseRegistered(null, MagazineOverviewAbstract.this,
						mCoverItem.getMagId())) {
					downloadMagazinePrices(mCoverItem, false);
				}
				mCoverTaskListener = new CoverTasksService.CoverTasksListener() {
					// The abort and cover-info callbacks take no action in the viewer.
					@Override
					public void onMagazineProductsDownloadAborted(boolean b, CoverItem coverItem) {

					}

					@Override
					public void onCoverInfoDownloadAborted(boolean b) {

					}

					@Override
					public void onCoverInfoDownloadFinished(CoverItem coverItem) {

					}

					@Override
					public void onPreviousIssuesCoversDownloadAborted(boolean b) {
						
					}

					@Override
					public void onBrandedCoversDownloadAborted(boolean b) {

					}

					@Override
					public void onMagazineProductsReceived(MagazineProductsApiCall.MagazineProductsResponse res) {
                        // The loading flag and the animation are cleared on failure too, so the
                        // next buy press can retry. mBuyButtonPressed is reset only on success.
                        mMagazineProductsAreLoading = false;
						Util.stopLoadingAnimation();
						if (res == null || res.getError() != null) {
							Toast.makeText(MagazineOverviewAbstract.this, R.string.magazine_product_load_failed, Toast.LENGTH_SHORT)
									.show();
						} else {
							if (mMagazineViewerBuyView != null) {
								mMagazineViewerBuyView.setMagazineProducts(res);
							}
							mBuyButtonPressed = false;

						}

					}

					@Override
					public void onPreviousIssuesCoversDownloadFinished(final CoverItemList covers) {
                        // When the refreshed list contains this magazine, that cover replaces
                        // mCoverItem. The purchase state is then recomputed, the buy view hidden
                        // and the subclass reloads the content; otherwise nothing changes.
                        final CoverItem coverItemFromList = covers.getCoverForMagID(mCoverItem.getMagId());
                        if (coverItemFromList != null) {
                            mCoverItem = coverItemFromList;
                            updateMagazinePurchasedState();
                            if (mMagazineViewerBuyView != null) {
                                mMagazineViewerBuyView.hide();
                            }
                            reloadMagazine();
                        }
					}

					@Override
					public void onBrandedCoversDownloadFinished(CoverItemList covers) {
                        // Same handling as for previous-issue covers, applied to the branded
                        // covers list.
                        final CoverItem coverItemFromList = covers.getCoverForMagID(mCoverItem.getMagId());
                        if (coverItemFromList != null) {
                            mCoverItem = coverItemFromList;
                            updateMagazinePurchasedState();
                            if (mMagazineViewerBuyView != null) {
                                mMagazineViewerBuyView.hide();
                            }
                            reloadMagazine();
                        }
					}
				};
				mCoverDownloadService.addListener(mCoverTaskListener);
				mCoverDownloadServiceIsBound = true;
			}
		};

		bindDownloadService();
	}

	private void unbindDownloadService() {
		if (mCoverDownloadServiceIsBound) {
			// The listener is removed before unbinding so the service no longer calls into this
			// activity.
			mCoverDownloadService.removeListener(mCoverTaskListener);
			unbindService(mCoverDownloadServiceConnection);
			mCoverDownloadServiceIsBound = false;
		}
	}
	/**
	 * Connect to CoverTaskService so that a download can be run
	 */
	private void bindDownloadService() {
		// Starting the service before binding keeps it running after this activity unbinds, since
		// a started service lives until it is stopped.
		Intent intent = new Intent(this, CoverTasksService.class);

		startService(intent);
		bindService(intent, mCoverDownloadServiceConnection, Context.BIND_AUTO_CREATE);
	}
	/**
	 * Connect to MagazineDownloadService so that a download can be run
	 */
	private void doBindService() {

		// Same start-then-bind pattern as bindDownloadService. onServiceConnected of the magazine
		// download connection then registers the progress listener.
		final Intent service = new Intent(this, MagazineDownloadService.class);
		startService(service);
		bindService(service, mMagazineDownloadServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void doUnbindService() {
		// Guarded by the bound flag, so nothing happens when the connection never arrived.
		if (mMagazineDownloadServiceIsBound) {
			mMagazineDownloadService.removeListener(this);
			unbindService(mMagazineDownloadServiceConnection);
			mMagazineDownloadServiceIsBound = false;
		}

	}

	protected boolean verifySpaceSize(final DialogInterface.OnClickListener listener) {
		// The limit defaults to 100 when unset. With the default limit and 100 downloaded
		// magazines, 100 <= 100, so the alert is shown and true is returned; true signals that the
		// limit was reached.
		final SharedPreferences data = getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE);
		final int maximum = data.getInt("maxDownloads", 100);
		final int downloadedMagazines = DatabaseFacade.getDownloadedCoverItems(null, this).getCoverItems().size();
		if (maximum <= downloadedMagazines) {
			showAlertDialog(getString(R.string.out_of_space_dialog), getString(R.string.ok_btn_label),
					null, null, null, listener, null, null);
			return true;
		}
		return false;
	}

	/**
	 * Walks the input one character at a time. A character that matches an entry in the characters
	 * table is replaced by the entry at the same index in the replacement table; any other
	 * character is copied as is. For example, "a b/c?" becomes "a_b_c%3F", since space and slash
	 * both map to an underscore. Replacements never cascade, because no replacement string appears
	 * in the characters table.
	 */
	protected String keoskEncode(final String input) {
		final String[] characters = { ";", "/", "?", ":", "@", "&", "=", "+", "$",
				",", "[", "]", "#", "!", "\'", "(", ")", "*", " ", "" };
		// # ;/?:@&=+$,[]#!'()* with space
		final String characters_replace[] = { "%3B", "_", "%3F", "%3A", "%40",
				"%26", "%3D", "%2B", "%24", "%2C", "%5B", "%5D", "%23", "%21",
				"%27", "%28", "%29", "%2A", "_", "%C3%A4" };
		// # ;/?:@&=+$,[]#!'()* with underscore
		String output = "";
		for (int i = 0; i < input.length(); i++) {
			String s = input.charAt(i) + "";
			for (int j = 0; j < 20; j++) {
				if (s.equals(characters[j])) {
					s = characters_replace[j];
				}
			}
			output = output.concat(s);
		}
		return output;
	}

	/**
	 * Three steps: a recorded purchase clears the cover's for-sale flag; the static restore flag
	 * is reset and set again only for an unregistered purchase row of the active user; finally
	 * mIsPurchaseRegistered is refreshed.
	 */
	protected void updateMagazinePurchasedState() {
        if (DatabaseFacade.wasMagazinePurchased(null, this, mCoverItem.getMagId())) {
            mCoverItem.setForSale(false);
        }
        sShouldShowRestoreDialog = false;
		final Purchase purchase = DatabaseManager.getInstance().getDAOFactory().getPurchaseDAO(this)
				.select(DatabaseFacade.getActiveUserID(this), mCoverItem.getMagId());
		if (purchase != null && !purchase.getRegistered()) {
			sShouldShowRestoreDialog = true;
		}
        updatePurchaseRegisteredState();
	}

    private void updatePurchaseRegisteredState() {
		final DatabaseFacade.DatabaseResponse dbresponse = new DatabaseFacade.DatabaseResponse();
		final boolean isPurchaseRegistered = DatabaseFacade.wasPurchaseRegistered(dbresponse, this,
				mCoverItem.getMagId());
		// On a failed lookup the previous value is kept, so a database error cannot flip the
		// registered state.
		if (dbresponse.status == DatabaseFacade.Status.SUCCESS) {
			mIsPurchaseRegistered = isPurchaseRegistered;
		}
    }

    private void insertAttributesInDatabase(final CoverItem coverItem) {
		if (coverItem != null) {
			DatabaseFacade.addMagazineAttribute(this, coverItem);
		}

	}

	/**
	 * A null URL is ignored. Otherwise the previous-issue covers are requested with both numeric
	 * arguments set to 0, and the answer arrives in onPreviousIssuesCoversDownloadFinished, which
	 * may replace mCoverItem. The cover tasks service must already be bound.
	 */
	private void showGroup(String apiCallURl) {

		if (apiCallURl != null) {
			Util.startLoadingAnimation(this);

			mCoverDownloadService.downloadPreviousIssuesCovers(apiCallURl, 0,0);

		}
	}

	/**
	 * The datasource callbacks from here on have no role in the viewer and are left empty or
	 * return 0 or null.
	 */
	@Override
	public void downloadPartialBrandedAppCovers(final int page, final boolean clearPreviousCovers) {
	}

	@Override
	public int getMagazineNumberInCategory() {
		return 0;
	}

	@Override
	public void onMagazineProductRequested(final CoverItem item, final boolean isSendToTracking) {
	}

	@Override
	public void popRemainingFragments() {
	}

	@Override
	public void setFragmentType(final AbstractDefaultViewFragment.TypeOfFragment fragmentType) {
	}

	@Override
	public void setDefaultViewFragment(final AbstractDefaultViewFragment defaultViewFragment) {
	}

	@Override
	public CoverItemList createCoverItemList(final AbstractDefaultViewFragment.TypeOfFragment fragmentType) {
		return null;
	}

	@Override
	public void setCategoryTitle(final String category) {
	}

	@Override
	public void onZoomToolClicked() {
	}


	@Override
	public void hideMenuToggleButton() {
	}

	@Override
	public void showMenuToggleButton() {
	}


	@Override
	public Activity getActivity (){return this;}

	public void addMagazineOverviewInterface(final MagazineOverViewInterface mag_overview) {
		// Null and already registered listeners are ignored, so each listener is notified once per
		// event.
		if (!mMagazineOverviewInterface.contains(mag_overview) && mag_overview != null) {
			mMagazineOverviewInterface.add(mag_overview);
		}
	}

	public void removeMagazineOverviewInterface(final MagazineOverViewInterface mag_overview) {

		// Removing a listener that was never registered does nothing.
		if (mMagazineOverviewInterface.contains(mag_overview) && mag_overview != null) {
			mMagazineOverviewInterface.remove(mag_overview);
		}
	}

	/**
	 * Each button is added only when its caption is non-null, so a null caption also discards that
	 * button's callback. The dialog always uses the launcher icon.
	 */
	private void showAlertDialog(final String title, final String buttonOkCaption,
								 final String buttonCancelCaption, final String buttonNeutralCaption,
								 final DialogInterface.OnClickListener okCallback, final DialogInterface.OnClickListener cancelCallback,
								 final DialogInterface.OnClickListener neutralCallback, final DialogInterface.OnDismissListener dismiss) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(title);
		if (buttonOkCaption != null) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonOkCaption, okCallback);
		}
		if (buttonCancelCaption != null) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonCancelCaption, cancelCallback);
		}
		if (buttonNeutralCaption != null) {
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttonNeutralCaption, neutralCallback);
		}
		if (dismiss != null) {
			dialog.setOnDismissListener(dismiss);
		}
		dialog.setIcon(R.mipmap.ic_launcher);
		dialog.show();
	}

    /**
     * Evaluates the purchase state based on the passed arguments.
     * @param forSale
     * @param isPurchased
     * @param isPurchaseRegistered
     * @return The purchase state
     */
    public int getPurchaseState(final boolean forSale, final boolean isPurchased, final boolean isPurchaseRegistered) {
        // check if item is purchased
        if (forSale && !isPurchased && !sShouldShowRestoreDialog) {
            // Worked cases: for sale, not purchased and no pending restore gives FOR_SALE. A
            // purchase the database knows of but that is not registered gives
            // PURCHASED_NOT_REGISTERED. A free item or a registered purchase gives
            // PURCHASED_OR_FREE. An unregistered purchase row sets the static restore flag, which
            // skips the first branch even while the item is still for sale.
            return PURCHASE_STATE_FOR_SALE;
        } else if (!isPurchaseRegistered && DatabaseFacade.wasMagazinePurchased(null, this, mCoverItem.getMagId())) {
            return PURCHASE_STATE_PURCHASED_NOT_REGISTERED;
        } else {
            return PURCHASE_STATE_PURCHASED_OR_FREE;
        }
    }

    /**
     * Get purchase state for current magazine.
     * @return The purchase state
     */
    protected int getPurchaseState() {
        // Refreshing first makes the flags read below match the database at this moment.
        updateMagazinePurchasedState();
        return getPurchaseState(mCoverItem.isForSale(), mCoverItem.isPurchased(), mIsPurchaseRegistered);
    }

    /**
     * At the end of a magazine, only a for-sale item can show the buy view, and only when its
     * products are already cached. With no cached products, nothing is shown on this call.
     */
    protected void onMagazineEndReached() {
        int purchaseState = getPurchaseState();
        switch (purchaseState) {
            case PURCHASE_STATE_FOR_SALE:
                if( mMagazineViewerBuyView != null) {
                    final PaymentHandler paymentHandler = PaymentHandler.getInstance(new PaymentHandler.ActivityPasser() {
                        @Override
                        public Activity getActivity() {
                            return MagazineOverviewAbstract.this;
                        }
                    });
                    final MagazineProductsApiCall.MagazineProductsResponse mp = paymentHandler.getMagazineProducts(mCoverItem.getMagId());
                    if(mp==null){
                          paymentHandler.getMagazineProducts(mCoverItem.getMagId());
                    }else {
                        mMagazineViewerBuyView.setMagazineProducts(mp);
                        // The toolbar is pinned visible while the buy view is shown, and its open
                        // panels are closed so they do not cover the buy view.
                        mMagazineToolbar.setCanHideToolbar(false);
                        mMagazineToolbar.showToolbar();
                        mMagazineViewerBuyView.show();
                        mMagazineToolbar.hideOpenedViews();
                    }
                }
                break;
            default: break;
        }
    }

    protected void showRightMenuWithBuy() {
        onBuyButtonPressed(mCoverItem);
    }

    /**
     * Cached products only reset mBuyButtonPressed; the buy view is not updated here. Without
     * cached products, the cover tasks service fetches them and onMagazineProductsReceived hands
     * them to the buy view. The service must be bound, which holds when this is called from
     * onServiceConnected.
     */
    public void downloadMagazinePrices(CoverItem coverItem, boolean showLoadingAnimation) {
		PaymentHandler paymentHandler = PaymentHandler.getInstance(new PaymentHandler.ActivityPasser() {
			@Override
			public Activity getActivity() {
				return MagazineOverviewAbstract.this;
			}
		});
        MagazineProductsApiCall.MagazineProductsResponse mp = paymentHandler.getMagazineProducts(coverItem.getMagId());

        if(mp != null) {
            mBuyButtonPressed = false;
        } else {
			mCoverDownloadService.downloadMagazineProduct(coverItem);
            mMagazineProductsAreLoading = true;
            if (showLoadingAnimation) {
                Util.startLoadingAnimation(this);
            }
        }
    }

	/**
	 * Stores in the result which viewer type shall be launched for the passed magazine, page and
	 * article, and finishes this activity.
	 */
	protected void launchViewerType(ViewerType viewerType, CoverItem coverItem, int page, String articleToLaunchId) {
		// Instead of starting the next viewer, this finishes with a result that the launcher
		// reads. For a SMARTICLE switch with page -1, article "A1" and mOpenArticle set, the
		// result holds close action 5, the cover item and "A1" under both article keys, but no
		// page extra.
		Util.startLoadingAnimation(this);
		final Intent intent = new Intent();
		//store which viewer shall be launched after closing the current viewer
		switch(viewerType){
			case DEFAULT: {
				intent.putExtra(MagazineOverviewAbstract.ACTION_ON_CLOSE_EXTRA, MagazineOverviewAbstract.ACTION_LAUNCH_DEFAULT);
				intent.putExtra(MagazineOverviewAbstract.ACTIVITY_FROM_ARCHIVE, mActivityFromArchive);
			} break;
			case PDF: {
				intent.putExtra(MagazineOverviewAbstract.ACTION_ON_CLOSE_EXTRA, MagazineOverviewAbstract.ACTION_LAUNCH_PDF);
				intent.putExtra(MagazineOverviewAbstract.ACTIVITY_FROM_ARCHIVE, mActivityFromArchive);
			} break;
			case SMARTICLE: {
				intent.putExtra(MagazineOverviewAbstract.ACTION_ON_CLOSE_EXTRA, MagazineOverviewAbstract.ACTION_LAUNCH_SMARTICLE);
				intent.putExtra(MagazineOverviewAbstract.ACTIVITY_FROM_ARCHIVE, mActivityFromArchive);
			} break;
			default:
				break;
		}
		//store info if it is necessary to reload the content
		if (getGridState()) {
			intent.putExtra(MagazineOverviewAbstract.RELOAD_GRID_EXTRA, true);
		}
		//store the article summary list so that it can later be restored
		if(mArticleSummaryList != null){
			intent.putExtra(MagazineOverviewAbstract.ARTICLE_OVERVIEW_LIST, mArticleSummaryList);
		}
        if(mOpenSmarticleFromSwitch){
            intent.putExtra(MagazineOverviewAbstract.ARTICLE_OPEN_FROM_SWITCH, mOpenSmarticleFromSwitch);
        }
        //store the pages which shall be evaluated for smarticles so that they can later be restored
        if(mPagesToCheck != null){
            intent.putExtra(MagazineOverviewAbstract.ARTICLE_PAGES_TO_CHECK,mPagesToCheck);
        }
		intent.putExtra(MagazineOverviewAbstract.ACTION_LAUNCH_VIEWER_COVER_ITEM_EXTRA, coverItem);
		// Pages of 0 or less are left out, so the -1 sent by onReadSmarticleRequest adds no page
		// extra.
		if (page > 0) {
			intent.putExtra(MagazineOverviewAbstract.ACTION_LAUNCH_VIEWER_PAGE_EXTRA, page);
		}
		if (articleToLaunchId != null) {
			intent.putExtra(MagazineOverviewAbstract.ACTION_LAUNCH_VIEWER_ARTICLE_EXTERNAL_ID_EXTRA, articleToLaunchId);
		}
		if(mOpenArticle && articleToLaunchId != null){
			intent.putExtra(MagazineOverviewAbstract.ARTICLE_TO_OPEN, articleToLaunchId);
		}

		setResult(RESULT_OK, intent);
		finish();

	}

    /**
     * Callback for in-app billing purchase result.
     * @param requestCode
     * @param resultCode
     * @param data
     */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Every activity result is handed to PaymentDispatcher unfiltered.
		PaymentDispatcher.handlePurchaseIntentResult(this, requestCode, resultCode, data);
	}

	/**
	 * A text map found offline is searched at once. Otherwise the XML is downloaded, and its
	 * completion callback runs no search.
	 */
	private void searchForText(final String searchString) {

		final MagazineSearch magSearch = new MagazineSearch(
				this,
				mCoverItem.getMagId(),
				mCoverItem.getOwnerId());
		magSearch.setSearchImagesDownloadListener(new SearchImagesDownloadListener(){
			@Override
			public void onImagesDownloadFinished() {

			}
		});
		final MagazineTextXmlDownloader textXmlDownloader = new MagazineTextXmlDownloader(
				getCacheDir(),
				this);

		final MagazineOfflineTextCheck textOfflineCheck = new MagazineOfflineTextCheck(this,
				Util.getMagazineSearchPath(mCoverItem.getMagId()));
		final TextXmlMap textXmlMap = textOfflineCheck.getTextXml();
		if (textXmlMap == null) {

			textXmlDownloader.downloadXml(Util.getMagazineSearchPath(mCoverItem.getMagId()),
					new DataDownloadListener<TextXmlMap>() {
						@Override
						public void onDownloadStart(final AbstractGenericDownloader.DataDownloaderTask dataDownloaderTask) {
							Util.startLoadingAnimation(MagazineOverviewAbstract.this);
						}

						@Override
						public void onBytesReceived(final int bytesReceived, final int contentLength) {

						}

						@Override
						public void onDownloadAbort(final boolean cancelled, final String message) {

						}

						@Override
						public void onDownloadComplete(final TextXmlMap textXmlMap,
													   final boolean fromCache, final String fileName) {

						}
					});
		} else {
			magSearch.getItemList(textXmlMap, searchString);
		}
	}

	private void createIndexListView() {
		// Created with the application context and full-size layout parameters, so it fills the
		// popup built in createIndexListPopupWindow.
		mIndexListView = new IndexListView(getApplicationContext());
		mIndexListView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT)
		);
	}

	// creates Index List Popup Window
	private void createIndexListPopupWindow() {
		// The width comes from Dimensions.getPopupWindowWidth and the height matches the parent.
		// Being outside-touchable and focusable lets a tap outside or the back key dismiss the
		// popup.
		mIndexListPopupWindow = new PopupWindow(
				mIndexListView,
				mPopupWindowListWidth,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		mIndexListPopupWindow.setOutsideTouchable(true);
		mIndexListPopupWindow.setFocusable(true);
		mIndexListPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_full_dark));
		mIndexListPopupWindow.setAnimationStyle( R.style.Animation_Popup_CoverFlow_Right);
		mIndexListPopupWindow.setOnDismissListener( new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Abort Index thumbnails downloads when Pop Up Window closes
				mIndexListView.cancelAllDownloads();
			}
		});
	}

	@Override
	public void setStartActivityFromArchive(final boolean activityFromLibrary) {
		mActivityFromArchive = activityFromLibrary;
	}

	@Override
	public void onReadSmarticleRequest(final CoverItem coverItem, final String articleId) {
		// Page -1 keeps the page extra out of the result; only the article id is passed.
		launchViewerType(ViewerType.SMARTICLE, coverItem, -1, articleId);
	}

	@Override
	public void onReadMagazineRequest(final CoverItem coverItem) {
		readMagazine(coverItem);
	}

	@Override
	public void onShowGroupPressed(final String apiCallUrl) {
		showGroup(apiCallUrl);
	}

	@Override
	public ArrayList<String> getDownloadInProgressList() {
		// Returns the live list, so callers see, and can change, the tracked downloads.
		return mDownloadInProgress;
	}

	@Override
	public void onGridStateChanged(final boolean gridStateChanged) {
		mGridStateChanged = gridStateChanged;
	}

	public boolean getGridState() {
		return mGridStateChanged;
	}

	/**
	 * convertPagerPageToMagazinePage must return two entries, with -1 for an absent page, because
	 * the toolbar's getCurrentMagazinePage reads both. The other hooks carry out navigation,
	 * sharing, reload and orientation changes for the concrete viewer.
	 */
	public abstract int[] convertPagerPageToMagazinePage(int pagerPage);

	public abstract void doSwitchViewerActivity(CoverItem coverItem);

	public abstract String[] handleOnShareClick(View view);

	public abstract void indexFunctionalityAbstract(int index);

	public abstract void jumpToArticleFunctionAbstract(String articleId);

	public abstract void jumpToPageFunctionAbstract(int pageNumber);

	public abstract void onOrientationChanged(boolean isInPortraitMode);

	public abstract void reloadMagazine();

	public abstract int returnCurrentMagazinePage();

	@Override
	public void onArticleIndexRequest(final CoverItem coverItem) {
	}

	public boolean onCloseByBackButton() {
		return false;
	}

	@Override
	public void onDownloadButtonPressed(final CoverItem coverItem) {
	}

	@Override
	public void replaceFragments(final Fragment fragment, final boolean addToBackStack) {
	}

	@Override
	public void runPendingDownloads() {
	}

	/**
	 * Asks the server with a HEAD request whether the thumbnails zip exists, without downloading
	 * it. Only a 200 answer sets the flag, and the returned Boolean is not read by this class.
	 */
	private class ThumbnailsArchiveCheck extends AsyncTaskThreadPool<Void, Void, Boolean> {

		final private int mOwnerId;
		final private String mMagID;

		public ThumbnailsArchiveCheck(final int ownerId, final String magId) {
			mOwnerId = ownerId;
			mMagID = magId;
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			try {
				final URL url = new URL(Util.getThumbnailsZipFileUrl(mOwnerId, mMagID));
				final HttpsURLConnection http = (HttpsURLConnection) url.openConnection();
				// Redirect following is turned off for this connection only, and a redirect then
				// reports a 3xx code, which counts as false.
				http.setInstanceFollowRedirects(false);
				http.setRequestMethod("HEAD");
				final int response = http.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK) {
					mHasThumbnailsOnServer = true;
					return true;
				}
			} catch (final IOException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Handles the purchase synchronization broadcasts registered in onCreate; its only override
	 * defers to PaymentResponseHandler.
	 */
	private class MagazineOverviewPaymentResponseHandler extends PaymentResponseHandler {

		public MagazineOverviewPaymentResponseHandler(final Activity activity) {
			super(activity);
		}

		@Override
		protected void onPurchaseSynchronizationFinished() {
			super.onPurchaseSynchronizationFinished();
		}
	}

}
