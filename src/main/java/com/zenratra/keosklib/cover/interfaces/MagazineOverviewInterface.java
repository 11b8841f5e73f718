package com.zenratra.keosklib.cover.interfaces;

import android.app.Activity;

import com.zenratra.keosklib.cover.AbstractDefaultViewFragment;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.CoverItemList;
import com.zenratra.keosklib.serverapi.article.ArticlesOverviewApiCall;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall;

import java.util.ArrayList;
import java.util.List;

/**
 * The storefront view as the {@link com.zenratra.keosklib.cover.CoverManager} sees it: covers, download states,
 * products and ads are handed in through these calls.
 */
public interface MagazineOverviewInterface {

    /**
     * May come before or after the view's layout exists. The storefront keeps the source and
     * passes it to its issues view once that view is there.
     */
    void setDataSource(MagazineOverviewDatasource dataSource);

    /**
     * @return true if the back press was consumed
     */
    boolean onBackPressed();

    void onRefreshRequest();

    void onRefreshRequestWithContext(Activity activity);

    /**
     * The list replaces the one shown. It may arrive before the view is created, so
     * implementations keep it and apply it later.
     */
    void onCoverflowDownload(CoverItemList coverItemList);

    void onUndevidedCoverflowDownload(CoverItemList coverItemList);

    void downloadInProgressList(ArrayList<String> downloadInProgress);

    void downloadStopped(String magId);

    void downloadFinished(String magId);

    void downloadFailedNoInternetConnection(String magId);

    void onUnloadFinished(String magId);

    void dataSetChanged(AbstractDefaultViewFragment.TypeOfFragment fragmentType);

    void onUpdateProgress(String magId, int progress, int max, boolean isBrandedApp);

    void setTypeOfFragment(AbstractDefaultViewFragment.TypeOfFragment fragmentType);

    void onGroupCoversDownloadFinished(CoverItemList coverItemList);

    void onGroupCoversDownloadFailed();

    void onArticleIndexDownloadFinished(ArticlesOverviewApiCall.ArticlesOverviewResponse response);

    void onArticleIndexDownloadFailed();

    void onArticleIndexCallNeedsToBeSentAgain();

    /**
     * Implementations override this name exactly as spelled.
     */
    void onMagazineProductsRecived(MagazineProductsApiCall.MagazineProductsResponse response);

    void onMagazineProductsDownloadAborted(CoverItem coverItem);

    /**
     * @param ads URLs of the ad pages, null clears them
     */
    void setAdsList(List<String> ads);

    /**
     * Shows the list of issues, of one group when a group name is given.
     */
    void showEpaperList(String groupName);

    void showCurrentIssue();

    /**
     * Null while there are no views to hold a selection.
     */
    CoverItem getSelectedCoverItem();
}
