package com.zenratra.keosklib.viewer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;
import com.zenratra.keosklib.download.BaseDataDownloadListener;
import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.magazine.MagazinePage;
import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.magazine.MagazineXmlDownloader;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.serverapi.article.ArticleArea;
import com.zenratra.keosklib.serverapi.article.ArticleSummary;
import com.zenratra.keosklib.serverapi.article.ArticlesOverviewApiCall;
import com.zenratra.keosklib.serverapi.viewer.AbstractGenericViewerApiCall;
import com.zenratra.keosklib.serverapi.viewer.PdfFileItemIdList;
import com.zenratra.keosklib.statistics.SendTrackingEvent;
import com.zenratra.keosklib.statistics.Statistics;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;
import com.zenratra.keosklib.viewer.loadprogress.LoadProgressHandler;
import com.zenratra.keosklib.viewer.pages.DoublePageFragment;
import com.zenratra.keosklib.viewer.pages.DoublePageLayout;
import com.zenratra.keosklib.viewer.pages.MagazineObjectsContainerAbstract;
import com.zenratra.keosklib.viewer.scrollview.ZoomScrollView;
import com.zenratra.keosklib.viewer.text.MagazineTextViewer;

import database.MagListXML;
import database.Magazine;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.core.Persister;

/**
 * The page viewer of an issue: a pager of spreads (DoublePageFragment) with zoom, the zoom tool,
 * the page objects, the toolbar and, at the end of an issue for sale, the buy view.
 * <p>
 * Page numbers are the 1-based numbers of the pages; pager positions count spreads.
 * Spread n holds the page indices 2n and 2n+1, or 2n-1 and 2n when the issue does not start
 * with two pages (then the first spread holds the cover alone, on the right).
 */
public class MagazineViewer extends MagazineOverviewAbstract implements MagazineContainerInterface {

    private static final String LOG_TAG = MagazineViewer.class.getSimpleName();

    /** Optional extra of CoverManager: the external id of an article to show. */
    public static final String ARTICLE_ID_EXTRA = "ArticleIdExtra";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mUpdatePagesRunnable = new Runnable() {
        @Override
        public void run() {
            updatePages();
        }
    };
    /** Fragments whose pages were preloaded and loaded; a fragment leaves on destroyItem. */
    private final Set<Fragment> mLoadedFragments = Collections.newSetFromMap(new IdentityHashMap<Fragment, Boolean>());

    private ViewPager mViewPager;
    private DoublePageAdapter mPagerAdapter;
    private TextView mZoomToolLabel;
    private TextView mTextButton;
    private LoadManager mLoadManager;
    private LoadProgressHandler mLoadProgressHandler;
    private OuterObjectsContainer mOuterObjects;

    /** Page number to open once the content is there. */
    private int mStartPage;
    private String mArticleIdToShow;
    /** The spread last made visible, or -1. */
    private int mShownPosition = -1;
    /** Show the right page of the spread that is shown next (portrait). */
    private boolean mShowRightPageNext = false;
    private boolean mRightPageVisible = false;
    private boolean mInZoomTool = false;
    /** Set once the statistics visit of this reading is open: pages are reported from then on. */
    private boolean mVisitOpened = false;
    /** Set while the zoom tool follows its scenes onto the next or previous spread. */
    private ZoomScrollView.ZoomToolSceneMove mPendingZoomToolMove;

    public static Intent getViewerIntent(Context ctx) {
        return new Intent(ctx, MagazineViewer.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final View contentView = getLayoutInflater().inflate(R.layout.magazine_viewer, null);
        // The viewer builds its pages again from the content, so fragments of an earlier
        // instance are not restored.
        super.onCreate(null, contentView);
        setContentView(contentView);

        mViewPager = (ViewPager) contentView.findViewById(R.id.magazine_viewer_pager);
        mViewPager.setOffscreenPageLimit(1);
        mZoomToolLabel = (TextView) contentView.findViewById(R.id.magazine_viewer_zoom_tool_label);
        mTextButton = (TextView) contentView.findViewById(R.id.magazine_viewer_text_button);
        mTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartTextOnlyActivity();
            }
        });
        mLoadProgressHandler = new LoadProgressHandler((ProgressBar) contentView.findViewById(R.id.magazine_viewer_load_progress));
        mLoadProgressHandler.setIsInPortrait(mIsInPortraitMode);
        mLoadManager = new LoadManager();

        final Bundle extras = getIntent().getExtras();
        mStartPage = extras.getInt(PAGE_EXTRA, -1);
        mArticleIdToShow = extras.getString(ARTICLE_ID_EXTRA);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onSpreadSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // a spread coming in from the left shows its right page
                final DoublePageFragment fragment = getFragment(position);
                if (fragment != null && fragment.getView() != null) {
                    fragment.setPageScrollValues();
                }
            }
        });

        // A close from the toolbar finishes without passing the back button, so the result is
        // set from the start.
        setResultInfo();
        loadMagazineContent();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mOuterObjects != null) {
            mOuterObjects.unloadOutsideObjects();
        }
        if (mMagazineContent != null) {
            Statistics.getInstance().magazineCloseEvent(this, String.valueOf(mMagazineContent.getOwnerId()), mMagazineContent.getMagId());
        }
        super.onDestroy();
        // after the pages were unloaded with the fragments
        mLoadManager.stopAllTasks();
    }

    @Override
    public void onBackPressed() {
        if (mInZoomTool && getCurrentFragment() != null) {
            getCurrentFragment().closeZoomTool(true);
            return;
        }
        if (!handleBackPressed()) {
            super.onBackPressed();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Content

    /**
     * The content XML comes from the server, or, when it can't be had, from the copy the
     * database keeps of the last one (also written when the issue is downloaded).
     */
    private void loadMagazineContent() {
        final MagazineXmlDownloader downloader = new MagazineXmlDownloader(getCacheDir(), this,
                mCoverItem.getMagazineExternalId());
        Util.startLoadingAnimation(this);
        downloader.downloadXml(Util.getMagazineContentXmlUrl(), new BaseDataDownloadListener<MagazineContent>() {
            @Override
            public void onDownloadComplete(MagazineContent result, boolean fromCache, String fileName) {
                onContentLoaded(result != null ? result : readStoredContent());
            }

            @Override
            public void onDownloadAbort(boolean cancelled, String message) {
                onContentLoaded(readStoredContent());
            }
        });
    }

    private MagazineContent readStoredContent() {
        try {
            final Magazine magazine = DatabaseManager.getInstance().getDAOFactory().getMagazineDAO(this)
                    .select(mCoverItem.getMagId());
            if (magazine == null || magazine.getMagXML() == null) {
                return null;
            }
            final MagazineContent content = new Persister(new MagazineXmlDownloader.CustomEnumMatcher())
                    .read(MagazineContent.class, new ByteArrayInputStream(magazine.getMagXML()), false);
            content.setUpContentBoxRelations();
            return content;
        } catch (Exception e) {
            Log.w(LOG_TAG, "stored content of " + mCoverItem.getMagId() + " not readable", e);
            return null;
        }
    }

    private void onContentLoaded(MagazineContent content) {
        if (isFinishing()) {
            return;
        }
        if (content == null || content.getPageList() == null || content.getPageList().isEmpty()) {
            Util.stopLoadingAnimation();
            showInternetConnectionLostAlert(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            return;
        }
        // a reload (after a purchase) goes on with the reading's visit
        final boolean opening = mMagazineContent == null;
        mMagazineContent = content;
        mStartsWith2Pages = content.getSettings().startsWith2Pages();
        if (opening) {
            Statistics.getInstance().magazineOpenedEvent(this, content.getMagId(), String.valueOf(content.getOwnerId()),
                    getIsForSale(), new SendTrackingEvent.SendTrackingEventListener() {
                        @Override
                        public void onSendTrackingEventFinished() {
                            mVisitOpened = true;
                            if (mShownPosition != -1) {
                                reportPagesShown();
                            }
                        }
                    });
        }
        loadPdfFileItems();
    }

    /**
     * Each PDF page needs its file item to ask for its tiles.
     */
    private void loadPdfFileItems() {
        final LibraryItemsApiCall call = new LibraryItemsApiCall(this, mCoverItem.getMagazineExternalId());
        call.setListener(new AbstractGenericAPICall.GenericApiCallListener<Map<String, PdfFileItemIdList.PdfFileItem>>() {
            @Override
            public void onCallFinished(String requestUrl, Map<String, PdfFileItemIdList.PdfFileItem> response, int statusCode) {
                if (response != null) {
                    attachPdfFileItems(response);
                }
                loadArticleAreas();
            }

            @Override
            public void onCallAborted(String requestUrl, boolean cancelled, int statusCode, String errorMessage) {
                loadArticleAreas();
            }

            @Override
            public void onCallNeedsToBeSentAgain(String requestUrl) {
                loadPdfFileItems();
            }
        });
        call.executeOnThreadPool();
    }

    private void attachPdfFileItems(Map<String, PdfFileItemIdList.PdfFileItem> itemsByFileName) {
        for (MagazinePage page : mMagazineContent.getPageList()) {
            if (page.getObjectList() == null) {
                continue;
            }
            for (MagazinePageObject object : page.getObjectList()) {
                if (object.getFileName() != null && object.getFileName().endsWith(".pdf")
                        && itemsByFileName.containsKey(object.getFileName())) {
                    object.setPdfFileItem(itemsByFileName.get(object.getFileName()));
                }
            }
        }
    }

    /**
     * Issues with articles get an article area object on every page an article covers.
     */
    private void loadArticleAreas() {
        if (!mCoverItem.isArticlesEnabled()) {
            setUpPager();
            return;
        }
        if (mArticleSummaryList != null) {
            attachArticleAreas();
            setUpPager();
            return;
        }
        downloadArticlesOverview(mCoverItem.getMagazineExternalId(),
                new AbstractGenericAPICall.GenericApiCallListener<ArticlesOverviewApiCall.ArticlesOverviewResponse>() {
                    @Override
                    public void onCallFinished(String requestUrl, ArticlesOverviewApiCall.ArticlesOverviewResponse response, int statusCode) {
                        if (response != null && response.getArticleSummaryList() != null) {
                            mArticleSummaryList = response.getArticleSummaryList();
                            attachArticleAreas();
                        }
                        setUpPager();
                    }

                    @Override
                    public void onCallAborted(String requestUrl, boolean cancelled, int statusCode, String errorMessage) {
                        setUpPager();
                    }

                    @Override
                    public void onCallNeedsToBeSentAgain(String requestUrl) {
                        mArticleSummaryList = null;
                        loadArticleAreas();
                    }
                });
    }

    private void attachArticleAreas() {
        final int pageWidth = mMagazineContent.getSettings().getPageWidth();
        final int pageHeight = mMagazineContent.getSettings().getPageHeight();
        for (ArticleSummary article : mArticleSummaryList.getArticles()) {
            article.mergeArticleAreas(pageWidth, pageHeight);
            for (MagazinePage page : mMagazineContent.getPageList()) {
                ArrayList<ArticleArea> areas;
                try {
                    areas = article.getArticleAreasForPage(page.getPageNumber());
                } catch (NullPointerException e) {
                    // an article without areas
                    break;
                }
                if (areas == null) {
                    continue;
                }
                if (page.getObjectList() == null) {
                    page.setObjectList(new ArrayList<MagazinePageObject>());
                }
                for (ArticleArea area : areas) {
                    final MagazinePageObject areaObject = new MagazinePageObject();
                    areaObject.setObjectType(MagazinePageObject.ObjectType.ARTICLE_AREA);
                    areaObject.setArticleArea(area);
                    page.getObjectList().add(areaObject);
                    page.setHasArticle(true);
                }
            }
        }
    }

    private void setUpPager() {
        Util.stopLoadingAnimation();
        if (isFinishing()) {
            return;
        }
        for (int i = 0; i < mMagazineContent.getPageList().size(); i++) {
            mMagazineContent.getPageList().get(i).setPageGroupNumber(getPositionForPageIndex(i));
        }
        if (mMagazineContent.getBackObjects() != null) {
            mOuterObjects = new OuterObjectsContainer(mMagazineContent.getBackObjects());
        }
        mLoadedFragments.clear();
        mShownPosition = -1;
        mPagerAdapter = new DoublePageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        if (mArticleIdToShow != null) {
            final String articleId = mArticleIdToShow;
            mArticleIdToShow = null;
            jumpToArticleFunctionAbstract(articleId);
        } else {
            jumpToMagazinePage(mStartPage > 0 ? mStartPage : 1);
        }
        mHandler.post(mUpdatePagesRunnable);
    }

    // ---------------------------------------------------------------------------------------
    // Pages and spreads

    private int getPageIndexCount() {
        return mMagazineContent != null ? mMagazineContent.getPageList().size() : 0;
    }

    private int getSpreadCount() {
        final int pages = getPageIndexCount();
        if (pages == 0) {
            return 0;
        }
        return mStartsWith2Pages ? (pages + 1) / 2 : pages / 2 + 1;
    }

    private int getPositionForPageIndex(int pageIndex) {
        return mStartsWith2Pages ? pageIndex / 2 : (pageIndex + 1) / 2;
    }

    /**
     * The left and right page index of a spread; -1 where the spread has no page.
     */
    private int[] getPageIndicesForPosition(int position) {
        int left = position * 2 - (mStartsWith2Pages ? 0 : 1);
        int right = left + 1;
        final int pages = getPageIndexCount();
        return new int[]{left >= 0 && left < pages ? left : -1, right >= 0 && right < pages ? right : -1};
    }

    @Override
    public int[] convertPagerPageToMagazinePage(int pagerPage) {
        final int[] indices = getPageIndicesForPosition(pagerPage);
        return new int[]{indices[0] != -1 ? indices[0] + 1 : -1, indices[1] != -1 ? indices[1] + 1 : -1};
    }

    @Override
    public int returnCurrentMagazinePage() {
        return mViewPager.getCurrentItem();
    }

    /**
     * The page the reader looks at: in portrait the visible half of the spread, else its first
     * page.
     */
    private int getReadPageNumber() {
        final int[] pages = convertPagerPageToMagazinePage(mViewPager.getCurrentItem());
        if (pages[1] != -1 && (pages[0] == -1 || (mIsInPortraitMode && mRightPageVisible))) {
            return pages[1];
        }
        return pages[0];
    }

    private DoublePageFragment getFragment(int position) {
        return mPagerAdapter != null ? (DoublePageFragment) mPagerAdapter.getFragment(position) : null;
    }

    private DoublePageFragment getCurrentFragment() {
        return getFragment(mViewPager.getCurrentItem());
    }

    private void onSpreadSelected(int position) {
        final DoublePageFragment previous = getFragment(mShownPosition);
        if (previous != null && previous.getView() != null && mShownPosition != position) {
            if (mInZoomTool) {
                previous.closeZoomTool(false);
            }
            previous.resetScale();
        }
        mHandler.removeCallbacks(mUpdatePagesRunnable);
        mHandler.post(mUpdatePagesRunnable);
    }

    /**
     * Loads the spread shown and its neighbours, makes only the shown one visible and places the
     * magazine's outer objects. Runs after the pager has added or removed fragments.
     */
    private void updatePages() {
        if (mPagerAdapter == null) {
            return;
        }
        final int current = mViewPager.getCurrentItem();
        final List<Fragment> fragments = mPagerAdapter.getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            final DoublePageFragment fragment = (DoublePageFragment) fragments.get(i);
            if (fragment == null) {
                continue;
            }
            if (Math.abs(i - current) <= 1 && mLoadedFragments.add(fragment)) {
                fragment.preload();
                fragment.load();
            }
            if (i != current && fragment.getView() != null && fragment.getElementsVisible()) {
                fragment.setElementsVisible(false);
            }
        }
        final DoublePageFragment fragment = getFragment(current);
        if (fragment != null && fragment.getView() != null && !fragment.getElementsVisible()) {
            // a kept spread still shows the half it was left on
            mRightPageVisible = fragment.checkIsRightPage();
            fragment.setElementsVisible(true);
            // also a spread that a swipe back has scrolled to its right half: that page's elements show
            if (mShowRightPageNext || mRightPageVisible) {
                mShowRightPageNext = false;
                // a spread loaded in this pass is measured by the next layout: the scroll waits for it
                fragment.getView().post(fragment::scrollToRightPage);
                mRightPageVisible = true;
            }
            mShownPosition = current;
            placeOuterObjects();
            onSpreadShown(current, fragment);
        }
    }

    private void onSpreadShown(int position, DoublePageFragment fragment) {
        setPreferencesMagPage(this, mCoverItem.getMagId(), getReadPageNumber());
        reportPagesShown();
        mTextButton.setVisibility(fragment.getTextOnlyPagesIndicator() != 0 ? View.VISIBLE : View.GONE);
        if (mPendingZoomToolMove != null) {
            final ZoomScrollView.ZoomToolSceneMove move = mPendingZoomToolMove;
            mPendingZoomToolMove = null;
            openZoomTool(move);
        }
        if (position == getSpreadCount() - 1) {
            onMagazineEndReached();
        }
    }

    /**
     * Reports the pages the reader sees to the statistics: in portrait the visible half of the
     * spread, else the spread.
     */
    private void reportPagesShown() {
        if (!mVisitOpened) {
            return;
        }
        int[] pages = convertPagerPageToMagazinePage(mViewPager.getCurrentItem());
        if (mIsInPortraitMode) {
            pages = getReadPageNumber() == pages[1] ? new int[]{-1, pages[1]} : new int[]{pages[0], -1};
        }
        Statistics.getInstance().magazinePageOpenedEvent(pages[0], pages[1], this, mMagazineContent.getMagId(),
                String.valueOf(mMagazineContent.getOwnerId()), getIsForSale());
    }

    private void placeOuterObjects() {
        final DoublePageFragment current = getCurrentFragment();
        if (mOuterObjects == null || current == null || current.getView() == null) {
            return;
        }
        final Configuration configuration = getResources().getConfiguration();
        mOuterObjects.removeElementsFromViewGroup();
        mOuterObjects.removeLeftRightElementsFromViewGroups();
        mOuterObjects.addElementsToViewGroup();
        mOuterObjects.addLeftElementsToViewGroup();
        mOuterObjects.addRightElementsToViewGroup();
        mOuterObjects.updateOriginForConfiguration(configuration, current.getDoublePageConfiguration());
        final DoublePageFragment left = getFragment(mViewPager.getCurrentItem() - 1);
        if (left != null && left.getView() != null) {
            mOuterObjects.updateLeftElementsOriginForConfiguration(configuration, left.getDoublePageConfiguration());
        }
        final DoublePageFragment right = getFragment(mViewPager.getCurrentItem() + 1);
        if (right != null && right.getView() != null) {
            mOuterObjects.updateRightElementsOriginForConfiguration(configuration, right.getDoublePageConfiguration());
        }
        mOuterObjects.preload();
        mOuterObjects.load();
        mOuterObjects.setElementsVisible(true);
    }

    // ---------------------------------------------------------------------------------------
    // Jumps

    @Override
    public boolean jumpToPage(int page, boolean acceptLoadingPage) {
        if (mPagerAdapter == null || page < 0 || page >= getSpreadCount()) {
            return false;
        }
        mViewPager.setCurrentItem(page, false);
        return true;
    }

    @Override
    public boolean jumpToMagazinePage(int page) {
        if (getPageIndexCount() == 0) {
            return false;
        }
        final int pageIndex = Math.max(0, Math.min(page - 1, getPageIndexCount() - 1));
        final int position = getPositionForPageIndex(pageIndex);
        final int[] indices = getPageIndicesForPosition(position);
        final boolean rightPage = indices[0] != -1 && indices[1] == pageIndex;
        if (position == mViewPager.getCurrentItem() && getCurrentFragment() != null) {
            if (rightPage) {
                getCurrentFragment().scrollToRightPage();
            } else {
                getCurrentFragment().scrollToLeftPage();
            }
            onPageSideChanged(rightPage);
            return true;
        }
        mShowRightPageNext = rightPage;
        if (!rightPage && getFragment(position) != null) {
            // a kept spread may still show the right page it was left on
            getFragment(position).scrollToLeftPage();
        }
        return jumpToPage(position, true);
    }

    @Override
    public void jumpToPageFunctionAbstract(int pageNumber) {
        jumpToMagazinePage(pageNumber);
    }

    @Override
    public void indexFunctionalityAbstract(int index) {
        jumpToMagazinePage(index);
    }

    /**
     * Shows the first page of the article.
     */
    @Override
    public void jumpToArticleFunctionAbstract(String articleId) {
        int page = mStartPage > 0 ? mStartPage : 1;
        if (mArticleSummaryList != null && articleId != null) {
            for (ArticleSummary article : mArticleSummaryList.getArticles()) {
                if (articleId.equals(article.getExternalId())) {
                    page = article.getFromPage();
                    break;
                }
            }
        }
        jumpToMagazinePage(page);
    }

    @Override
    protected void readMagazine(CoverItem coverItem, int page) {
        if (coverItem.getMagId().equals(mCoverItem.getMagId()) && mPagerAdapter != null) {
            jumpToMagazinePage(page);
        } else {
            launchViewerType(ViewerType.PDF, coverItem, page, null);
        }
    }

    @Override
    protected void readMagazine(CoverItem coverItem) {
        readMagazine(coverItem, getPreferencesMagPage(this, coverItem.getMagId()));
    }

    @Override
    public void doSwitchViewerActivity(CoverItem coverItem) {
        mOpenSmarticleFromSwitch = true;
        launchViewerType(ViewerType.SMARTICLE, coverItem, getReadPageNumber(), null);
    }

    @Override
    public String[] handleOnShareClick(View view) {
        return new String[]{mCoverItem.getTitle(), mCoverItem.getShareUrl() + "/page/" + getReadPageNumber()};
    }

    /**
     * Opens the text of the spread's text page(s) in the text view, which shows the text of the
     * page saved as read.
     */
    public void onStartTextOnlyActivity() {
        final DoublePageFragment fragment = getCurrentFragment();
        if (fragment == null || fragment.getTextOnlyPagesIndicator() == 0) {
            return;
        }
        final int[] pages = convertPagerPageToMagazinePage(mViewPager.getCurrentItem());
        int page = getReadPageNumber();
        if (fragment.getTextOnlyPagesIndicator() == 2) {
            page = pages[0];
        } else if (fragment.getTextOnlyPagesIndicator() == 1) {
            page = pages[1];
        }
        setPreferencesMagPage(this, mCoverItem.getMagId(), page);
        final Intent intent = new Intent(this, MagazineTextViewer.class);
        intent.putExtra(MagazineTextViewer.BUNDLE_MAG_ID, mCoverItem.getMagId());
        startActivity(intent);
    }

    /**
     * The kept spreads are refitted here, before the layout at the new size: their scroll views
     * rescale when their size changes. The rest follows in onOrientationChanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPagerAdapter == null) {
            return;
        }
        for (Fragment fragment : mPagerAdapter.getFragments()) {
            if (fragment != null && fragment.getView() != null) {
                ((DoublePageFragment) fragment).configurationChanged(newConfig);
            }
        }
    }

    @Override
    public void onOrientationChanged(boolean isInPortraitMode) {
        mLoadProgressHandler.setIsInPortrait(isInPortraitMode);
        if (mPagerAdapter == null) {
            return;
        }
        for (Fragment fragment : mPagerAdapter.getFragments()) {
            if (fragment != null && fragment.getView() != null) {
                ((DoublePageFragment) fragment).onConfigurationChangeOccured(isInPortraitMode);
            }
        }
        if (isInPortraitMode) {
            // a turn shows the left page of the spread (DoublePageFragment.updateScale)
            onPageSideChanged(false);
        }
        placeOuterObjects();
        reportPagesShown();
    }

    @Override
    public void reloadMagazine() {
        if (mMagazineContent != null && mPagerAdapter != null) {
            mStartPage = getReadPageNumber();
        }
        mViewPager.setAdapter(null);
        mPagerAdapter = null;
        if (mOuterObjects != null) {
            mOuterObjects.unloadOutsideObjects();
            mOuterObjects = null;
        }
        loadMagazineContent();
    }

    // ---------------------------------------------------------------------------------------
    // MagazineContainerInterface

    @Override
    public String getMagazinePath() {
        try {
            return Paths.getPath(this, Paths.PathType.MAGAZINE, mCoverItem.getMagId());
        } catch (Paths.MediaNotMountedException e) {
            return null;
        }
    }

    @Override
    public CoverItem getCoverItem() {
        return mCoverItem;
    }

    @Override
    public LoadManager getLoadManager() {
        return mLoadManager;
    }

    @Override
    public LoadManager getDecryptPdfLoadManager() {
        return mLoadManager;
    }

    @Override
    public void scrollToNextPage() {
        final int current = mViewPager.getCurrentItem();
        if (current >= getSpreadCount() - 1) {
            onMagazineEndReached();
            return;
        }
        if (mInZoomTool) {
            mPendingZoomToolMove = ZoomScrollView.ZoomToolSceneMove.USE_FIRST_POSITION;
        }
        mViewPager.setCurrentItem(current + 1, true);
    }

    @Override
    public void scrollToPreviousPage() {
        final int current = mViewPager.getCurrentItem();
        if (current <= 0) {
            return;
        }
        if (mInZoomTool) {
            mPendingZoomToolMove = ZoomScrollView.ZoomToolSceneMove.USE_LAST_POSITION;
        }
        mViewPager.setCurrentItem(current - 1, true);
    }

    @Override
    public void resetScale() {
        final DoublePageFragment fragment = getCurrentFragment();
        if (fragment != null && fragment.getView() != null) {
            fragment.resetScale();
        }
    }

    @Override
    public int getGroupId() {
        return mMagazineContent != null ? mMagazineContent.getGroupId() : 0;
    }

    @Override
    public String getMagazineExternalMagID() {
        return mCoverItem.getMagazineExternalId();
    }

    @Override
    public LoadProgressHandler getLoadProgressHandler() {
        return mLoadProgressHandler;
    }

    @Override
    public int getPagerCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    @Override
    public boolean getIsForSale() {
        return mCoverItem.isForSale();
    }

    @Override
    public MagazineContent getMagazineContent() {
        return mMagazineContent;
    }

    /**
     * A tap on the page shows or hides the toolbar.
     */
    @Override
    public void onSingleTapUp(Object event) {
        if (mMagazineToolbar.getVisibility() == View.VISIBLE) {
            mMagazineToolbar.hideToolbar();
        } else {
            mMagazineToolbar.showToolbar();
        }
    }

    @Override
    public void onZoomToolEntered() {
        mInZoomTool = true;
        mMagazineToolbar.hideToolbar();
    }

    @Override
    public void onZoomToolClosed(boolean byScroll) {
        mInZoomTool = false;
        mZoomToolLabel.setVisibility(View.GONE);
    }

    @Override
    public boolean isInZoomTool() {
        return mInZoomTool;
    }

    @Override
    public void onZoomToolSceneChanged(String currentSceneName) {
        mZoomToolLabel.setText(currentSceneName);
        mZoomToolLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageSideChanged(boolean onRightSide) {
        mRightPageVisible = onRightSide;
        if (mMagazineContent != null) {
            setPreferencesMagPage(this, mCoverItem.getMagId(), getReadPageNumber());
            reportPagesShown();
        }
    }

    @Override
    public void openSmarticleForArticleId(String articleId) {
        mOpenArticle = true;
        launchViewerType(ViewerType.SMARTICLE, mCoverItem, getReadPageNumber(), articleId);
    }

    /**
     * Opens the zoom tool on the spread shown; a spread without scenes ends it.
     */
    @Override
    public void openZoomTool(ZoomScrollView.ZoomToolSceneMove animation) {
        final DoublePageFragment fragment = getCurrentFragment();
        if (fragment == null || fragment.getView() == null || !fragment.hasZoomScenes()) {
            if (mInZoomTool) {
                onZoomToolClosed(false);
            }
            return;
        }
        onZoomToolEntered();
        fragment.openZoomTool(0, animation);
    }

    // ---------------------------------------------------------------------------------------

    private class DoublePageAdapter extends MagazinePagerAdapter {

        DoublePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            final DoublePageFragment fragment = new DoublePageFragment();
            final Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return getSpreadCount();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mLoadedFragments.remove(object);
            super.destroyItem(container, position, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            mHandler.removeCallbacks(mUpdatePagesRunnable);
            mHandler.post(mUpdatePagesRunnable);
        }
    }

    /**
     * The magazine's outer ("back") objects, which lie beside the pages. They are placed on the
     * spread shown, with copies on its neighbours so they move in with a swipe.
     */
    private class OuterObjectsContainer extends MagazineObjectsContainerAbstract {

        OuterObjectsContainer(MagazinePage backObjects) {
            super(null, true);
            setPage(backObjects);
            init(DoublePageLayout.NO_PAGE, mMagazineContent.getSettings().getAnimationType());
        }

        @Override
        protected Context doGetContext() {
            return MagazineViewer.this;
        }

        @Override
        protected boolean doIsContentBoxContainer() {
            return false;
        }

        @Override
        protected void doSetBackgroundColor(int backgroundColor) {
        }

        @Override
        protected void doAddView(View view, int index) {
            addTo(getFragment(mViewPager.getCurrentItem()), view, index);
        }

        @Override
        protected void doRemoveView(View view) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        @Override
        protected void doAddToRightView(View view, int index) {
            addTo(getFragment(mViewPager.getCurrentItem() + 1), view, index);
        }

        @Override
        protected void doAddToLeftView(View view, int index) {
            addTo(getFragment(mViewPager.getCurrentItem() - 1), view, index);
        }

        @Override
        protected void onPageObjectLoaded(int objectsLoaded, int objectsTotal) {
            mLoadProgressHandler.updateOuterObjectsProgress(objectsLoaded, objectsTotal);
        }

        private void addTo(DoublePageFragment fragment, View view, int index) {
            if (fragment != null && fragment.getView() != null) {
                fragment.addElementOrContentBoxView(view, index);
            }
        }
    }

    /**
     * The library items: the PDF file item of each PDF page, by the page's file name.
     * A downloaded issue brings the answer in MagListXML under the URL, so it is read from there
     * when present.
     */
    private static class LibraryItemsApiCall extends AbstractGenericViewerApiCall<Map<String, PdfFileItemIdList.PdfFileItem>> {

        private final MagListXMLInterface mMagListXML;

        LibraryItemsApiCall(Context context, String magazineExternalId) {
            super(context);
            mMagListXML = DatabaseManager.getInstance().getDAOFactory().getMagListXMLDAO(context);
            setUrlString(String.format(Locale.US, Util.getServerUrlBase() + "/clientapi/v2/magazines/%s/libraryitems", magazineExternalId));
        }

        @Override
        protected boolean shouldDownloadData() {
            return mMagListXML.select(getUrlString()).size() == 0;
        }

        @Override
        protected void onViewerApiCallResponseReceived(String response, int status) {
            Map<String, PdfFileItemIdList.PdfFileItem> items = null;
            try {
                String json = null;
                if ("".equals(response)) {
                    final List<MagListXML> cached = mMagListXML.select(getUrlString());
                    if (cached.size() != 0) {
                        json = new String(cached.get(0).getXml());
                    }
                } else if (status / 100 == 2) {
                    json = response;
                    mMagListXML.delete(getUrlString());
                    mMagListXML.insert(getUrlString(), response.getBytes(), 0, new Date());
                }
                if (json != null) {
                    items = new HashMap<>();
                    final Gson gson = new Gson();
                    for (JsonElement element : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("items")) {
                        final JsonObject item = element.getAsJsonObject();
                        if (item.has("file_name")) {
                            items.put(item.get("file_name").getAsString(), gson.fromJson(item, PdfFileItemIdList.PdfFileItem.class));
                        }
                    }
                }
            } catch (RuntimeException e) {
                Log.w(LOG_TAG, "library items not readable", e);
                items = null;
            }
            if (getGenericListener() != null) {
                if (items != null) {
                    getGenericListener().onCallFinished(getUrlString(), items, status);
                } else {
                    getGenericListener().onCallAborted(getUrlString(), false, status, "no library items");
                }
            }
        }
    }
}
