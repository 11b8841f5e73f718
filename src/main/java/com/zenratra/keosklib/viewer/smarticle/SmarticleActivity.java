package com.zenratra.keosklib.viewer.smarticle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.download.BaseDataDownloadListener;
import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.magazine.MagazineXmlDownloader;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.serverapi.article.ArticleSummary;
import com.zenratra.keosklib.serverapi.article.ArticleSummaryList;
import com.zenratra.keosklib.serverapi.article.ArticlesOverviewApiCall;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.MagazineOverviewAbstract;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;
import com.zenratra.keosklib.viewer.smarticle.article.ArticlePagerFragment;

import java.io.File;
import java.util.List;

/**
 * The article viewer: a pager with one article each, under the viewer toolbar. CoverManager opens
 * it with the extras of MagazineOverviewAbstract.getMagazineViewerIntent; it shows the article of
 * ArticleIdExtra or ArticleToOpen, else the one holding the page extra, else the first. Switching
 * to the page viewer, and closing, go back to CoverManager with the result extras of
 * launchViewerType and setResultInfo.
 */
public class SmarticleActivity extends MagazineOverviewAbstract implements SmarticleContainerInterface {

    private static final String LOG_TAG = SmarticleActivity.class.getSimpleName();

    private static final String ARTICLE_ID_EXTRA = "ArticleIdExtra";

    private static final int MAX_OVERVIEW_RETRIES = 3;

    private ArticlePagerFragment mArticlePagerFragment;
    private LoadManager mLoadManager;
    private File mDestinationDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View contentView = getLayoutInflater().inflate(R.layout.smarticle_activity_layout, null);
        // The fragments are built anew from the extras, so no saved fragment state is restored
        // (the pager's fragments take their container in their constructors).
        super.onCreate(null, contentView);
        setContentView(contentView);

        mLoadManager = new LoadManager();
        try {
            mDestinationDir = Paths.createFolder(Paths.getPath(this, Paths.PathType.MAG_ARTICLE_VIEWER, mCoverItem.getMagId()));
        } catch (Paths.MediaNotMountedException e) {
            Log.e(LOG_TAG, "no storage for the articles: " + e.getMessage());
            mDestinationDir = new File(getCacheDir(), "magazine_" + mCoverItem.getMagId() + File.separator + "articles");
            mDestinationDir.mkdirs();
        }

        // the PDF button exists once the toolbar is attached
        mMagazineToolbar.post(new Runnable() {
            @Override
            public void run() {
                mMagazineToolbar.setPdfButtonVisible(true);
            }
        });

        loadMagazineContent();

        if (mArticleSummaryList != null) {
            showArticles(getIntent());
        } else {
            loadArticleSummaryList();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (mArticlePagerFragment != null && mArticleSummaryList != null) {
            int index = getArticleIndexToOpen(intent);
            if (index >= 0) {
                mArticlePagerFragment.showArticleWithArticleId(mArticleSummaryList.getArticles().get(index).getExternalId());
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mLoadManager != null) {
            mLoadManager.stopAllTasks();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mArticlePagerFragment != null && mArticlePagerFragment.handleBackPressed()) {
            return;
        }
        handleBackPressed();
        finish();
    }

    /**
     * The content XML, which the toolbar's page strip lists the pages from.
     */
    private void loadMagazineContent() {
        new MagazineXmlDownloader(getCacheDir(), this, mCoverItem.getMagazineExternalId()).downloadXml(Util.getMagazineContentXmlUrl(),
                new BaseDataDownloadListener<MagazineContent>() {
                    @Override
                    public void onDownloadComplete(MagazineContent magazineContent, boolean fromCache, String fileName) {
                        if (magazineContent != null) {
                            mMagazineContent = magazineContent;
                        }
                    }
                });
    }

    private void loadArticleSummaryList() {
        downloadArticlesOverview(mCoverItem.getMagazineExternalId(), new AbstractGenericAPICall.GenericApiCallListener<ArticlesOverviewApiCall.ArticlesOverviewResponse>() {
            @Override
            public void onCallFinished(String requestUrl, ArticlesOverviewApiCall.ArticlesOverviewResponse response, int statusCode) {
                Util.stopLoadingAnimation();
                if (isFinishing()) {
                    return;
                }
                if (response == null || response.getArticleSummaryList() == null) {
                    onCallAborted(requestUrl, false, statusCode, null);
                    return;
                }
                mArticleSummaryList = response.getArticleSummaryList();
                showArticles(getIntent());
            }

            @Override
            public void onCallAborted(String requestUrl, boolean cancelled, int statusCode, String errorMessage) {
                Util.stopLoadingAnimation();
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(SmarticleActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();
                handleBackPressed();
                finish();
            }

            @Override
            public void onCallNeedsToBeSentAgain(String requestUrl) {
                Util.stopLoadingAnimation();
                if (mAuthentificateRetryCounter++ < MAX_OVERVIEW_RETRIES) {
                    loadArticleSummaryList();
                } else {
                    onCallAborted(requestUrl, false, 0, null);
                }
            }
        });
    }

    private void showArticles(Intent intent) {
        if (mArticleSummaryList.getArticles() == null || mArticleSummaryList.getArticles().isEmpty()) {
            Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show();
            handleBackPressed();
            finish();
            return;
        }
        mArticlePagerFragment = new ArticlePagerFragment(this);
        mArticlePagerFragment.setArticleSummaryList(mArticleSummaryList);
        mArticlePagerFragment.setJumpToArticleIndex(Math.max(0, getArticleIndexToOpen(intent)));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.smarticle_article_container, mArticlePagerFragment)
                .commit();
    }

    /**
     * The index of the article named by ArticleIdExtra or ArticleToOpen, else of the first
     * article holding the page extra; -1 when none matches.
     */
    private int getArticleIndexToOpen(Intent intent) {
        List<ArticleSummary> articles = mArticleSummaryList.getArticles();
        String articleId = intent.getStringExtra(ARTICLE_ID_EXTRA);
        if (articleId == null) {
            articleId = intent.getStringExtra(ARTICLE_TO_OPEN);
        }
        if (articleId != null) {
            for (int i = 0; i < articles.size(); i++) {
                if (articleId.equals(articles.get(i).getExternalId())) {
                    return i;
                }
            }
        }
        int page = intent.getIntExtra(PAGE_EXTRA, -1);
        if (page > 0) {
            for (int i = 0; i < articles.size(); i++) {
                if (articles.get(i).getFromPage() <= page && articles.get(i).getToPage() >= page) {
                    return i;
                }
            }
        }
        return -1;
    }

    // SmarticleContainerInterface

    @Override
    public CoverItem getCoverItem() {
        return mCoverItem;
    }

    @Override
    public void onSmarticleEndReached() {
        onMagazineEndReached();
    }

    @Override
    public File getDestinationDir() {
        return mDestinationDir;
    }

    @Override
    public LoadManager getLoadManager() {
        return mLoadManager;
    }

    // MagazineOverviewAbstract

    @Override
    protected String getCurrentArticleId() {
        ArticleSummary articleSummary = mArticlePagerFragment != null ? mArticlePagerFragment.getVisibleArticleSummary() : null;
        mCurrentArticleId = articleSummary != null ? articleSummary.getExternalId() : null;
        return mCurrentArticleId;
    }

    @Override
    protected String getCurrentArticleTitle() {
        ArticleSummary articleSummary = mArticlePagerFragment != null ? mArticlePagerFragment.getVisibleArticleSummary() : null;
        mCurrentArticleTitle = articleSummary != null ? articleSummary.getTitleNonFormatted() : null;
        return mCurrentArticleTitle;
    }

    @Override
    protected void readMagazine(CoverItem coverItem, int page) {
        launchViewerType(ViewerType.PDF, coverItem, page, null);
    }

    @Override
    protected void readMagazine(CoverItem coverItem) {
        launchViewerType(ViewerType.PDF, coverItem, returnCurrentMagazinePage(), null);
    }

    /**
     * An article stands for its first magazine page.
     */
    @Override
    public int[] convertPagerPageToMagazinePage(int pagerPage) {
        return new int[]{pagerPage, -1};
    }

    @Override
    public void doSwitchViewerActivity(CoverItem coverItem) {
        readMagazine(coverItem);
    }

    @Override
    public String[] handleOnShareClick(View view) {
        return mArticlePagerFragment != null ? mArticlePagerFragment.handleOnShareClick(view) : null;
    }

    /**
     * Shows the article at that position of the article list.
     */
    @Override
    public void indexFunctionalityAbstract(int index) {
        if (mArticlePagerFragment != null && index >= 0 && index < mArticleSummaryList.getArticles().size()) {
            mArticlePagerFragment.showArticleWithArticleId(mArticleSummaryList.getArticles().get(index).getExternalId());
        }
    }

    @Override
    public void jumpToArticleFunctionAbstract(String articleId) {
        if (mArticlePagerFragment != null) {
            mArticlePagerFragment.showArticleWithArticleId(articleId);
        }
    }

    @Override
    public void jumpToPageFunctionAbstract(int pageNumber) {
        if (mArticlePagerFragment != null) {
            mArticlePagerFragment.showArticleWithMagazinePage(pageNumber);
        }
    }

    /**
     * The article pager lays itself out again on configuration changes.
     */
    @Override
    public void onOrientationChanged(boolean isInPortraitMode) {
    }

    @Override
    public void reloadMagazine() {
        if (mArticlePagerFragment != null && mArticlePagerFragment.getView() != null) {
            mArticlePagerFragment.reloadArticles();
        }
    }

    @Override
    public int returnCurrentMagazinePage() {
        return mArticlePagerFragment != null ? mArticlePagerFragment.getVisibleArticleMagazinePageNumber() : 1;
    }
}
