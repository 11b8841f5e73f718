/*
 * Shows the storefront inside the CoverManager's container and switches between three panes: the
 * issues view, a list of groups loaded from the server, and a web page. Calls from the
 * CoverManager may arrive before the layout exists. For that reason the cover list, the downloads
 * in progress and the ads are kept in fields and replayed into the issues view in onCreateView;
 * once the view is there, later calls go straight through. The issues view reports its centre
 * cover back, and that triggers a product request through the data source. The shared
 * PaymentHandler then calls back here when prices arrive or a purchase succeeds, and the price and
 * download buttons are reset.
 */
package com.zenratra.keosklib.cover.newstorefront;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.AbstractDefaultViewFragment;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.CoverItemList;
import com.zenratra.keosklib.cover.CoverManager;
import com.zenratra.keosklib.cover.MenuGroupsAdapter;
import com.zenratra.keosklib.cover.interfaces.MagazineOverviewDatasource;
import com.zenratra.keosklib.cover.interfaces.MenuGroupsDelegateInterface;
import com.zenratra.keosklib.cover.newstorefront.customviews.NewStorefrontDefaultView;
import com.zenratra.keosklib.cover.newstorefront.customviews.NewStorefrontWebView;
import com.zenratra.keosklib.cover.newstorefront.interfaces.NewStorefrontEpaperListener;
import com.zenratra.keosklib.cover.newstorefront.payment.PaymentHandler;
import com.zenratra.keosklib.payment.PaymentDispatcher;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.serverapi.article.ArticlesOverviewApiCall;
import com.zenratra.keosklib.serverapi.auth.AuthenticationAppSettings;
import com.zenratra.keosklib.serverapi.overview.GroupWithLatestIssueDownloadApiCall;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The storefront in the CoverManager's main container: the issues ({@link NewStorefrontDefaultView}), the list of
 * groups when the group overview is on, and the web tab ({@link NewStorefrontWebView}) when a web link is set.
 * Covers, download states, products and ads from the CoverManager are handed on to the issues view.
 */
public class NewStorefrontFragment extends AbstractDefaultViewFragment implements NewStorefrontEpaperListener, PaymentHandler.PaymentHandlerPurchaseListener {

    /**
     * Number of covers loaded per page of the archive list.
     */
    public static final int COVERS_PAGE_LENGTH = 20;

    /**
     * Views from the layout stay null until onCreateView, which is why most calls below check
     * mEpaperView first.
     */
    private NewStorefrontDefaultView mEpaperView;
    private NewStorefrontWebView mWebView;
    private RecyclerView mGroupOverview;
    private View mTabs;
    private TextView mEpaperTab;
    private TextView mWebTab;
    private View mPakButton;
    /**
     * Holds the last visibility the issues view asked for on the account button, so showContent
     * can restore it when the issues come back into view after the web tab or the group overview.
     */
    private int mPakButtonVisibility = View.GONE;
    /**
     * The web page of the current group or of the app; null hides the tab strip at the next
     * showContent.
     */
    private String mWebUrl;

    private MenuGroupsDelegateInterface mGroupOverviewDelegate;
    /**
     * Null until the first load finishes, which tells showContent to load the groups. A failed
     * load leaves it null, so the next switch to the overview tries again.
     */
    private ArrayList<GroupWithLatestIssueDownloadApiCall.Group> mOverviewGroups;
    /**
     * Guards loadGroupOverview against a second request while one is running.
     */
    private boolean mGroupsLoading;
    private PaymentHandler mPaymentHandler;

    /**
     * The latest values from the CoverManager, kept so that a view created later starts with them.
     */
    private CoverItemList mCoverItemList;
    private ArrayList<String> mDownloadInProgress;
    private List<String> mAds;
    /**
     * Tells an explicit null ads list (which clears the ads) apart from no call at all, since mAds
     * is null in both cases.
     */
    private boolean mAdsSet;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public NewStorefrontFragment() {
    }

    public void setGroupOverviewDelegate(MenuGroupsDelegateInterface delegate) {
        mGroupOverviewDelegate = delegate;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_storefront_fragment, container, false);
        mEpaperView = view.findViewById(R.id.new_storefront_epaper_view);
        mWebView = view.findViewById(R.id.new_storefront_web_view);
        mGroupOverview = view.findViewById(R.id.new_storefront_group_overview);
        mTabs = view.findViewById(R.id.new_storefront_tabs);
        mEpaperTab = view.findViewById(R.id.new_storefront_tab_epaper);
        mWebTab = view.findViewById(R.id.new_storefront_tab_web);
        mPakButton = view.findViewById(R.id.new_storefront_pak_button);

        // Attached before the data is replayed, because requestProducts returns early without a
        // PaymentHandler, and the centre cover set during the replay would then request no
        // products.
        attachPaymentHandler();
        mEpaperView.setEpaperListener(this);
        // The data source may be set before the view exists, and setDataSource only forwards it
        // when mEpaperView is there.
        if (mDataSource != null) {
            mEpaperView.setDataSource(mDataSource);
        }
        mEpaperView.setFragmentType(mTypeOfFragment);
        if (mDownloadInProgress != null) {
            mEpaperView.downloadInProgressList(mDownloadInProgress);
        }
        if (mCoverItemList != null) {
            mEpaperView.onCoverflowDownload(mCoverItemList);
        }
        if (mAdsSet) {
            mEpaperView.setAdsList(mAds);
        }

        mGroupOverview.setLayoutManager(new LinearLayoutManager(getContext()));
        // Groups loaded earlier survive a rebuilt view; otherwise the adapter is set when
        // loadGroupOverview finishes.
        if (mOverviewGroups != null) {
            mGroupOverview.setAdapter(new MenuGroupsAdapter(mOverviewGroups, getContext(), mGroupOverviewDelegate));
        }

        mEpaperTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent(false);
            }
        });
        mWebTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent(true);
            }
        });
        mPakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ProvidersActivity.class));
            }
        });
        // The app's web link decides whether the tab strip shows; a group page chosen before the
        // view was rebuilt is replaced here by the app's link.
        AuthenticationAppSettings settings = AppConfig.getInstance().getAppSettings();
        mWebUrl = settings != null ? settings.getWeblinkUrl() : null;
        // Starts on the issues, or on the group overview when the fragment type asks for it.
        showContent(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // the viewer's buy view takes the shared PaymentHandler's listener while it is open
        attachPaymentHandler();
        mWebView.onResume();
    }

    private void attachPaymentHandler() {
        // The passer returns the activity the fragment is attached to at the time of the call, and
        // null once the fragment is detached.
        mPaymentHandler = PaymentHandler.getInstance(new PaymentHandler.ActivityPasser() {
            @Override
            public Activity getActivity() {
                return NewStorefrontFragment.this.getActivity();
            }
        });
        mPaymentHandler.setPaymentHandlerPurchaseListener(this);
    }

    @Override
    public void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    /**
     * Shows the web tab, the group overview or the issues; the tabs show only when there is a web page.
     */
    private void showContent(boolean web) {
        if (mEpaperView == null) {
            return;
        }
        // Example: with type GROUP_OVERVIEW, showContent(false) makes overview true, so the group
        // list shows, the issues turn INVISIBLE and the account button GONE. showContent(true)
        // shows the web view whatever the type.
        boolean overview = !web && mTypeOfFragment == TypeOfFragment.GROUP_OVERVIEW;
        if (overview && mOverviewGroups == null) {
            loadGroupOverview();
        }
        mTabs.setVisibility(mWebUrl != null ? View.VISIBLE : View.GONE);
        mWebView.setVisibility(web ? View.VISIBLE : View.GONE);
        mGroupOverview.setVisibility(overview ? View.VISIBLE : View.GONE);
        // hidden but laid out: the issues view sizes its ad boxes from its own height
        mEpaperView.setVisibility(!web && !overview ? View.VISIBLE : View.INVISIBLE);
        // the account button belongs to the issues: shown with them, as last asked for
        mPakButton.setVisibility(!web && !overview ? mPakButtonVisibility : View.GONE);
        mEpaperTab.setSelected(!web);
        mWebTab.setSelected(web);
    }

    /**
     * Loads the groups of the overview: those with at least one issue, as in the side menu.
     */
    private void loadGroupOverview() {
        // Without an activity nothing is sent; mOverviewGroups stays null, so the next showContent
        // tries again.
        if (mGroupsLoading || getActivity() == null) {
            return;
        }
        mGroupsLoading = true;
        GroupWithLatestIssueDownloadApiCall apiCall = new GroupWithLatestIssueDownloadApiCall(getActivity());
        apiCall.setListener(new AbstractGenericAPICall.GenericApiCallListener<List<GroupWithLatestIssueDownloadApiCall.GroupWithLatestIssueResponse>>() {
            @Override
            public void onCallFinished(String callName, List<GroupWithLatestIssueDownloadApiCall.GroupWithLatestIssueResponse> callResult, int statusCode) {
                mGroupsLoading = false;
                ArrayList<GroupWithLatestIssueDownloadApiCall.Group> groups = new ArrayList<>();
                if (callResult != null) {
                    for (GroupWithLatestIssueDownloadApiCall.GroupWithLatestIssueResponse group : callResult) {
                        // Example: three groups whose latest issue lists hold 2, 0 and 1 entries
                        // give an overview of two groups.
                        if (group.getLatest_issues().size() > 0) {
                            groups.add(group.getGroup());
                        }
                    }
                }
                // An empty list is stored too, so an empty result is not fetched again on every
                // switch.
                mOverviewGroups = groups;
                // The answer may arrive after the view is gone; the stored groups are then set in
                // the next onCreateView.
                if (mGroupOverview != null && getContext() != null) {
                    mGroupOverview.setAdapter(new MenuGroupsAdapter(groups, getContext(), mGroupOverviewDelegate));
                }
            }

            @Override
            public void onCallAborted(String callName, boolean showErrorMessage, int statusCode, String errorMessage) {
                mGroupsLoading = false;
            }

            @Override
            public void onCallNeedsToBeSentAgain(String callName) {
                // The flag is cleared first; otherwise the retry would be stopped by its own
                // guard.
                mGroupsLoading = false;
                loadGroupOverview();
            }
        });
        apiCall.executeOnThreadPool();
    }

    private boolean isWebTabShown() {
        return mWebView != null && mWebView.getVisibility() == View.VISIBLE;
    }

    /**
     * Asks for the products of a cover unless they are loaded or requested already.
     */
    private void requestProducts(CoverItem coverItem) {
        // Nothing can be requested before the data source and the PaymentHandler are attached.
        if (coverItem == null || mDataSource == null || mPaymentHandler == null) {
            return;
        }
        ArrayList<CoverItem> items = new ArrayList<>();
        items.add(coverItem);
        // The handler filters a one-item list; an empty result means nothing is left to fetch for
        // this cover.
        if (!mPaymentHandler.getMagazineProductToDownloadList(new CoverItemList(items)).getCoverItems().isEmpty()) {
            // The mark is set before the request goes out and is cleared in
            // onMagazineProductsDownloadAborted if the request fails.
            mPaymentHandler.setProductProcessingForMag(coverItem.getMagazineExternalId());
            mDataSource.onMagazineProductRequested(coverItem, false);
        }
    }

    // MagazineOverviewInterface

    @Override
    public void setDataSource(MagazineOverviewDatasource dataSource) {
        super.setDataSource(dataSource);
        if (mEpaperView != null) {
            mEpaperView.setDataSource(dataSource);
        }
    }

    @Override
    public void setTypeOfFragment(TypeOfFragment typeOfFragment) {
        // The parent stores the type even without a view, and onCreateView applies it later.
        super.setTypeOfFragment(typeOfFragment);
        if (mEpaperView != null) {
            mEpaperView.setFragmentType(typeOfFragment);
            // The overview belongs to no group, so the category title is cleared and the web tab
            // goes back to the app's own page.
            if (typeOfFragment == TypeOfFragment.GROUP_OVERVIEW) {
                if (mDataSource != null) {
                    mDataSource.setCategoryTitle(null);
                }
                showWebUrl(null);
            }
            showContent(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The press is consumed only when the web tab is showing and its page can go back;
        // otherwise the caller handles it.
        return isWebTabShown() && mWebView.onBackPressed();
    }

    @Override
    public void onRefreshRequest() {
        if (mEpaperView != null) {
            mEpaperView.onRefreshRequest();
        }
    }

    @Override
    public void onRefreshRequestWithContext(Activity activity) {
        // The activity passed in is not used; this behaves like onRefreshRequest.
        onRefreshRequest();
    }

    @Override
    public void onCoverflowDownload(CoverItemList coverItemList) {
        mCoverItemList = coverItemList;
        if (mEpaperView != null) {
            // the centre cover takes the same issue's item of the new list (e.g. bought since the last one)
            CoverItem center = mEpaperView.getCenterCover();
            CoverItem reloaded = center != null ? coverItemList.getCoverForMagID(center.getMagId()) : null;
            if (reloaded != null) {
                mEpaperView.setCenterCover(reloaded);
            }
            mEpaperView.onCoverflowDownload(coverItemList);
        }
    }

    @Override
    public void onUndevidedCoverflowDownload(CoverItemList coverItemList) {
        // The list is only stored here: the issues view reads it through getCoverItemList, and
        // onCreateView replays it.
        mCoverItemList = coverItemList;
    }

    @Override
    public void downloadInProgressList(ArrayList<String> downloadInProgress) {
        mDownloadInProgress = downloadInProgress;
        if (mEpaperView != null) {
            mEpaperView.downloadInProgressList(downloadInProgress);
        }
    }

    @Override
    public void downloadStopped(String magId) {
        if (mEpaperView != null) {
            mEpaperView.downloadStopped(magId);
        }
    }

    @Override
    public void downloadFinished(String magId) {
        if (mEpaperView != null) {
            mEpaperView.downloadFinished(magId);
        }
    }

    @Override
    public void downloadFailedNoInternetConnection(String magId) {
        if (mEpaperView != null) {
            mEpaperView.downloadFailedNoInternetConnection(magId);
        }
    }

    @Override
    public void onUnloadFinished(String magId) {
        if (mEpaperView != null) {
            mEpaperView.onUnloadFinished(magId);
        }
    }

    @Override
    public void dataSetChanged(TypeOfFragment fragmentType) {
        // Any change of data set is handled as a full refresh of the issues view, whatever the
        // type.
        onRefreshRequest();
    }

    @Override
    public void onUpdateProgress(String magId, int progress, int max, boolean isBrandedApp) {
        if (mEpaperView != null) {
            // The branded-app flag is not passed on; the issues view takes only the id and the
            // progress.
            mEpaperView.onUpdateProgress(magId, progress, max);
        }
    }

    /**
     * A group's issues replace the list; its newest issue becomes the centre cover.
     */
    @Override
    public void onGroupCoversDownloadFinished(CoverItemList coverItemList) {
        // Stored even when null; getCoverItemList then returns an empty list.
        mCoverItemList = coverItemList;
        if (mEpaperView != null) {
            if (coverItemList != null && !coverItemList.getCoverItems().isEmpty()) {
                // The first item is taken as the newest, and the archive list is scrolled back to
                // its top.
                mEpaperView.setCenterCover(coverItemList.getCoverItems().get(0));
                mEpaperView.archiveScrollToPosition(0);
            }
            mEpaperView.onCoverflowDownload(coverItemList);
        }
    }

    /**
     * A failed group load changes nothing, so the previous covers stay in place.
     */
    @Override
    public void onGroupCoversDownloadFailed() {
    }

    @Override
    public void onArticleIndexDownloadFinished(ArticlesOverviewApiCall.ArticlesOverviewResponse response) {
    }

    @Override
    public void onArticleIndexDownloadFailed() {
    }

    @Override
    public void onArticleIndexCallNeedsToBeSentAgain() {
    }

    /**
     * The products go to the PaymentHandler, which asks the store for their prices; the price buttons are set
     * when the prices are there ({@link #onProductsReceivedSuccess(String)}).
     */
    @Override
    public void onMagazineProductsRecived(MagazineProductsApiCall.MagazineProductsResponse response) {
        // The loading animation is stopped on both the success path and the abort path.
        Util.stopLoadingAnimation();
        if (mPaymentHandler != null) {
            mPaymentHandler.addMagazineProducts(response);
        }
        if (mEpaperView != null) {
            mEpaperView.onMagazineProductsReceived(response);
        }
    }

    @Override
    public void onMagazineProductsDownloadAborted(CoverItem coverItem) {
        Util.stopLoadingAnimation();
        if (coverItem != null && mPaymentHandler != null) {
            // Clears, for this magazine, the processing mark that requestProducts set.
            mPaymentHandler.removeProductProcessingForMag(coverItem.getMagazineExternalId());
        }
    }

    @Override
    public void setAdsList(List<String> ads) {
        mAds = ads;
        mAdsSet = true;
        if (mEpaperView != null) {
            mEpaperView.setAdsList(ads);
        }
    }

    @Override
    public void showEpaperList(String groupName) {
        if (mDataSource != null) {
            // The group name becomes the category title; null means no group is selected.
            mDataSource.setCategoryTitle(groupName);
        }
        showWebUrl(groupName);
        showContent(false);
    }

    /**
     * The web tab shows the group's own page where it has one, else the app's page.
     */
    private void showWebUrl(String groupName) {
        AuthenticationAppSettings settings = AppConfig.getInstance().getAppSettings();
        String webUrl = settings != null ? settings.getWeblinkUrl() : null;
        if (groupName != null && CoverManager.getMenuGroups() != null) {
            // There is no break, so when two groups share a title the last one with a page wins; a
            // group without a page keeps the app's link.
            for (GroupWithLatestIssueDownloadApiCall.Group group : CoverManager.getMenuGroups()) {
                if (groupName.equals(group.getTitle()) && group.getWebsiteTabUrl() != null) {
                    webUrl = group.getWebsiteTabUrl();
                }
            }
        }
        // The page is loaded only when the link changes, so returning to the same group keeps the
        // web view as it was. A null link loads nothing, but it hides the tabs at the next
        // showContent.
        if (mWebView != null && webUrl != null && !webUrl.equals(mWebUrl)) {
            mWebView.loadUrl(webUrl);
        }
        // Stored even when the web view is missing; onCreateView then replaces it with the app's
        // link.
        mWebUrl = webUrl;
    }

    @Override
    public void showCurrentIssue() {
        // With no covers nothing happens; the first cover counts as the current issue.
        if (mEpaperView != null && mCoverItemList != null && !mCoverItemList.getCoverItems().isEmpty()) {
            showContent(false);
            mEpaperView.setCenterCover(mCoverItemList.getCoverItems().get(0));
            mEpaperView.archiveScrollToPosition(0);
        }
    }

    @Override
    public CoverItem getSelectedCoverItem() {
        return mEpaperView != null ? mEpaperView.getCenterCover() : null;
    }

    // NewStorefrontEpaperListener

    @Override
    public void setCenterCoverItem(CoverItem coverItem) {
        // Each new centre cover tries to load its products, so that its price buttons can be
        // filled.
        requestProducts(coverItem);
    }

    @Override
    public void setPakButtonVisibility(int visibility) {
        mPakButtonVisibility = visibility;
        // Reads the issues view's visibility. While the web tab or the group overview covers the
        // issues, the button stays GONE, but the requested value is kept for showContent.
        mPakButton.setVisibility(mEpaperView.getVisibility() == View.VISIBLE ? visibility : View.GONE);
    }

    @Override
    public void setCancelButtonButtonVisibility(int visibility) {
        if (mGroupOverviewDelegate != null) {
            mGroupOverviewDelegate.setCancelButtonButtonVisibility(visibility);
        }
    }

    @Override
    public CoverItemList getCoverItemList() {
        // Before any list arrives, a new empty list is made on each call.
        return mCoverItemList != null ? mCoverItemList : new CoverItemList();
    }

    // PaymentHandlerPurchaseListener

    @Override
    public void onProductsReceivedSuccess(String magazineId) {
        CoverItem center = getSelectedCoverItem();
        // Products for other magazines arrive here too; only the centre cover's price buttons are
        // refreshed.
        if (center != null && center.getMagId().equals(magazineId)) {
            mEpaperView.setPriceButtons();
        }
    }

    @Override
    public void onProductsReceivedFailed() {
    }

    /**
     * A bought issue or subscription changes what the covers offer: the purchases are synchronized, after which
     * the CoverManager loads the covers again.
     */
    @Override
    public void onPurchaseSuccess(int adId) {
        if (getActivity() != null) {
            PaymentDispatcher.synchronizePurchases(getActivity());
        }
        if (mEpaperView != null) {
            // The buttons are reset at once, before the reloaded covers arrive.
            mEpaperView.setDownloadButton();
            mEpaperView.setPriceButtons();
        }
    }
}
