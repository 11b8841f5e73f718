/*
 * Declares the calls a storefront view makes back to its host activity. The host answers with
 * state, such as the current page, the magazine number in the category and the downloads in
 * progress, and it acts on button presses, product requests and fragment changes.
 */
package com.zenratra.keosklib.cover.interfaces;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.zenratra.keosklib.cover.AbstractDefaultViewFragment;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.cover.CoverItemList;

import java.util.ArrayList;

/**
 * What the storefront views ask of the activity that shows them (the storefront or the viewer): covers, downloads,
 * reading, products and fragment handling.
 */
public interface MagazineOverviewDatasource {

    Activity getActivity();

    int getCurrentPage();

    int getMagazineNumberInCategory();

    /**
     * Loads the first covers of the list, up to limit.
     */
    void downloadPartialBrandedAppCovers(int limit, boolean showLoadingAnimation);

    void onReadMagazineRequest(CoverItem coverItem);

    void onReadSmarticleRequest(CoverItem coverItem, String articleExternalId);

    void onDownloadButtonPressed(CoverItem coverItem);

    void onStopButtonPressed(CoverItem coverItem);

    void onUnloadButtonPressed(CoverItem coverItem);

    void onBuyButtonPressed(CoverItem coverItem);

    /**
     * The storefront fragment calls this with showLoading false, after marking the magazine's
     * products as processing in the PaymentHandler.
     */
    void onMagazineProductRequested(CoverItem coverItem, boolean showLoading);

    void onArticleIndexRequest(CoverItem coverItem);

    void onShowGroupPressed(String groupId);

    void runPendingDownloads();

    ArrayList<String> getDownloadInProgressList();

    CoverItemList createCoverItemList(AbstractDefaultViewFragment.TypeOfFragment fragmentType);

    void setFragmentType(AbstractDefaultViewFragment.TypeOfFragment fragmentType);

    void setDefaultViewFragment(AbstractDefaultViewFragment defaultViewFragment);

    void popRemainingFragments();

    void replaceFragments(Fragment fragment, boolean addToBackStack);

    /**
     * The storefront fragment passes the group name when a group's issues are shown, and null when
     * it switches to the group overview.
     */
    void setCategoryTitle(String categoryTitle);

    void setStartActivityFromArchive(boolean startFromArchive);

    void onGridStateChanged(boolean isGridEnabled);

    void onZoomToolClicked();

    void hideMenuToggleButton();

    void showMenuToggleButton();
}
