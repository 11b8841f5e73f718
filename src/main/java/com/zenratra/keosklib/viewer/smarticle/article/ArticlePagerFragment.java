/*
 * Shows an issue's articles as a swipeable ViewPager of ArticleFragments, one per ArticleSummary
 * in the list set before the view is created. The adapter builds fragments in getItem and preloads
 * each one; it fully loads only the jump-to fragment and those marked for reload. When a swipe
 * settles on a new page, the page-change listener hides the old fragment, loads and shows the new
 * one, stores its magazine page in preferences and loads both neighbours. mCurrentFragment, shared
 * by the listener, the adapter and the lifecycle, back and share forwarders, is the fragment that
 * receives those calls. reloadArticles makes the adapter recreate every fragment, and
 * onConfigurationChanged uses mCurrentFragmentIndex and mRealCurrentArticle to keep the current
 * article across that.
 */
package com.zenratra.keosklib.viewer.smarticle.article;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.serverapi.article.ArticleSummary;
import com.zenratra.keosklib.serverapi.article.ArticleSummaryList;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.viewer.MagazineOverviewAbstract;
import com.zenratra.keosklib.viewer.smarticle.SmarticleContainerInterface;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class shows a pager with ArticleFragments
 */
public class ArticlePagerFragment extends Fragment {


    /**
     * Consumed by getItem: the first fragment created at this position is fully loaded, then the
     * value becomes -1.
     */
    private int mJumpToArticleIndex;
    private ViewPager mViewPager;
    private ArticleSummaryList mArticleSummaryList;
    private SmarticleContainerInterface mSmarticleContainerInterface;
    private ArticleFragment mCurrentFragment;
    /**
     * Position remembered by onConfigurationChanged so getItem can spot the recreated current
     * fragment; -1 means nothing is pending.
     */
    private int mCurrentFragmentIndex = -1;
    /**
     * Filled by getItem with the fragment recreated at mCurrentFragmentIndex, then moved into
     * mCurrentFragment.
     */
    private ArticleFragment mRealCurrentArticle = null;
    /**
     * Last position reported by onPageSelected.
     */
    private int mCurrentPage = 0;

    /**
     * Callback interface for changes of the visible article.
     */
    public interface ArticlePagerListener {
        public void onVisibleArticleChanged(int pageNumber);
    }

    /**
     * Stores the container interface passed in; the activity itself must also implement it, which
     * onCreateView checks.
     */
    public ArticlePagerFragment(SmarticleContainerInterface smarticleContainerInterface) {
        super();
        mSmarticleContainerInterface = smarticleContainerInterface;
        mJumpToArticleIndex = 0;
    }

    public void setArticleSummaryList(ArticleSummaryList articleSummaryList) {
        mArticleSummaryList = articleSummaryList;
    }


    public void setJumpToArticleIndex(int index) {
        mJumpToArticleIndex = index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!(getActivity() instanceof SmarticleContainerInterface)) {
            throw new RuntimeException("Activity must implement the SmarticleContainerInterface");
        }
        // The adapter is created with this pager because its constructor also registers the
        // page-change listener on it; an offscreen limit of 1 keeps one neighbour on each side
        // alive.
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.smarticle_article_pager_fragment_layout, null);
        mViewPager = (ViewPager) view.findViewById(R.id.article_pager);
        mViewPager.setAdapter(new ArticlePagerAdapter(getFragmentManager(), mViewPager));
        mViewPager.setOffscreenPageLimit(1);
        // Jumping without animation puts the start article in place before getItem runs for it.
        mViewPager.setCurrentItem(mJumpToArticleIndex, false);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mCurrentFragment != null) {
            mCurrentFragment.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCurrentFragment != null) {
            mCurrentFragment.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unload releases the visible article's resources when this fragment goes away.
        if (mCurrentFragment != null) {
            mCurrentFragment.unload();
            mCurrentFragment = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // remember the index of the current fragment to restore it after reloading
        if (mCurrentFragment != null) {
            // The custom tag is the adapter position set in getItem.
            Integer currentItem = (Integer) mCurrentFragment.getCustomTag();
            mCurrentFragmentIndex = currentItem;
        }
        // If the remembered position is recreated by getItem during the reload,
        // mRealCurrentArticle now holds that new fragment and replaces the old one.
        reloadArticles();
        if (mRealCurrentArticle != null) {
            mCurrentFragment = mRealCurrentArticle;
            mRealCurrentArticle = null;
        }
    }

    public boolean handleBackPressed() {
        if (mCurrentFragment != null) {
            // Returns whatever the visible article returns, and false when none is shown.
            return mCurrentFragment.handleBackPressed();
        }
        return false;
    }

    /**
     * Handle sharing and return the arguments for the system sharing facility.
     */
    public String[] handleOnShareClick(final View view) {
        if (mCurrentFragment != null) {
            return mCurrentFragment.handleOnShareClick(view);
        }
        return null;
    }

    /**
     * Get the pager index of the visible article.
     */
    public int getVisibleArticleIndex() {
        // This is the pager position, not a magazine page number.
        return mCurrentPage;
    }

    /**
     * Get the page number of the first article page in the magazine, or 1 if there is none.
     */
    public int getVisibleArticleMagazinePageNumber() {
        if (mCurrentFragment != null) {
            ArticleSummary articleSummary = mCurrentFragment.getArticleSummary();
            if (articleSummary != null) {
                return articleSummary.getFromPage();
            }
        }
        return 1;
    }

    public ArticleSummary getVisibleArticleSummary() {
        if (mCurrentFragment != null) {
            return mCurrentFragment.getArticleSummary();
        }
        return null;
    }

    public void showArticleWithMagazinePage(int magazinePage) {
        // Linear search for the first article whose page range contains the page; with ranges 1-3
        // and 4-6, page 5 gives index 1. A page outside every range leaves the pager where it is.
        Iterator<ArticleSummary> iterator = mArticleSummaryList.getArticles().iterator();
        int articleIndex = -1;
        boolean showArticle = false;
        while (iterator.hasNext()) {
            ArticleSummary articleSummary = iterator.next();
            articleIndex++;
            if (articleSummary.getFromPage() <= magazinePage && articleSummary.getToPage() >= magazinePage) {
                showArticle = true;
                break;
            }
        }
        if (showArticle) {
            mViewPager.setCurrentItem(articleIndex, true);
        }
    }

    public void showArticleWithArticleId(String articleId) {
        Iterator<ArticleSummary> iterator = mArticleSummaryList.getArticles().iterator();
        int articleIndex = -1;
        boolean showArticle = false;
        while (iterator.hasNext()) {
            ArticleSummary articleSummary = iterator.next();
            articleIndex++;
            // The match is by exact, case-sensitive string equality on the external id; an unknown
            // id changes nothing.
            if (articleSummary.getExternalId().equals(articleId)) {
                showArticle = true;
                break;
            }
        }
        if (showArticle) {
            mViewPager.setCurrentItem(articleIndex, true);
        }
    }

    public void reloadArticles() {
        // Triggers getItemPosition for every existing fragment, which marks them all for reload.
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    private class ArticlePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Positions whose fragments were dropped by getItemPosition; getItem fully loads and
         * removes an entry when it recreates that position.
         */
        private final ArrayList<Integer> mReloadFragmentsAtPositions = new ArrayList<Integer>();


        public ArticlePagerAdapter(FragmentManager fm, final ViewPager vPager) {
            super(fm);
            vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                private boolean mPageWasReallyChanged = false;  // is true after a page changed (not only the page, when the finger held the page in its middle)
                private int mPrevPosition = -1;
                private boolean mMagazineEndReached = false;

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Selecting the page that is already current does not count as a change, so
                    // the settle step below does nothing.
                    if (position != mCurrentPage) {
                        mPageWasReallyChanged = true;
                        mCurrentPage = position;
                    } else {
                        mPageWasReallyChanged = false;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Work waits until scrolling is idle so a half-finished drag does not load or
                    // switch articles.
                    if(state == ViewPager.SCROLL_STATE_IDLE && mPageWasReallyChanged) {
                        mPageWasReallyChanged = false;

                        // hide the previous
                        if (mCurrentFragment != null) {
                            mCurrentFragment.setVisible(false);
                        }
                        // show the current
                        mCurrentFragment = (ArticleFragment) ArticlePagerAdapter.super.instantiateItem(vPager, mCurrentPage);
                        mCurrentFragment.load(getActivity());
                        mCurrentFragment.setVisible(true);

                        // store the current magazine page
                        MagazineOverviewAbstract.setPreferencesMagPage(getActivity(), mSmarticleContainerInterface.getCoverItem().getMagId(), mCurrentFragment.getArticleSummary().getFromPage());

                        // preload left and right article
                        if (mCurrentPage - 1 >= 0) {
                            ArticleFragment articleFragment = (ArticleFragment) ArticlePagerAdapter.super.instantiateItem(vPager, mCurrentPage - 1);
                            articleFragment.load(getActivity());
                        }
                        if (mCurrentPage + 1 < getCount()) {
                            ArticleFragment articleFragment = (ArticleFragment) ArticlePagerAdapter.super.instantiateItem(vPager, mCurrentPage + 1);
                            articleFragment.load(getActivity());
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // An offset of 0 means the pager rests exactly on a page.
                    if (positionOffset == 0) {
                        // last page reached
                        if (mPrevPosition == position && position == getCount() -1) {
                            if (!mMagazineEndReached) {
                                mMagazineEndReached = true;
                                mSmarticleContainerInterface.onSmarticleEndReached();
                            }
                        } else {
                            mMagazineEndReached = false;
                        }
                    }
                    // Tracking fires whenever the reported position differs from the previous one;
                    // on the first call mPrevPosition is -1, so any position counts as a swipe to
                    // the next article.
                    if (mPrevPosition != position) {
                        CoverItem coverItem = mSmarticleContainerInterface.getCoverItem();
                        ArticleSummary articleSummary = mArticleSummaryList.getArticles().get(position);
                        // track the swipe to the NEXT article
                        if (mPrevPosition < position) {
                            TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.ARTICLE_NEXTARTICLE_SWIPE,
                                    coverItem, 0, articleSummary.getTitleNonFormatted());
                        } else {
                            // track the swipe to the PREVIOUS article
                            TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.ARTICLE_PREVIOUSARTICLE_SWIPE,
                                    coverItem, 0, articleSummary.getTitleNonFormatted());
                        }
                    }
                    mPrevPosition = position;
                }
            });
        }

        @Override
        public Fragment getItem(int position) {
            ArticleSummary articleSummary = mArticleSummaryList.getArticles().get(position);
            // Each fragment gets the summary and cover item both through setters and in its
            // argument bundle.
            ArticleFragment articleFragment = new ArticleFragment(mSmarticleContainerInterface);
            Bundle bundle = new Bundle();
            bundle.putSerializable("article_summary", articleSummary);
            bundle.putSerializable("article_coverItem", mSmarticleContainerInterface.getCoverItem());
            articleFragment.setArticleSummary(articleSummary);
            articleFragment.setCoverItem(mSmarticleContainerInterface.getCoverItem());
            articleFragment.setArguments(bundle);
            // The position tag is read back by getItemPosition and onConfigurationChanged.
            articleFragment.setCustomTag(position);
            boolean reload = false;
            boolean preload = true;
            Integer fragmentIndex = new Integer(position);
            // the jump to article index can be the same index as the index marked to reload,
            // so it must be checked first
            if (position == mJumpToArticleIndex) {
                reload = true;
                mJumpToArticleIndex = -1;
                // The jump-to fragment is preloaded, while a fragment recreated after a reload
                // skips preloading, since it is loaded fully right after.
                preload = true;
            } else if (mReloadFragmentsAtPositions.contains(fragmentIndex)) {
                reload = true;
                mReloadFragmentsAtPositions.remove(fragmentIndex);
                preload = false;
            }
            articleFragment.preload(getActivity(), preload);

            // if the fragment is the one to jump to or was marked for reloading, load it
            if (reload) {
                // remember the fragment that replaces the current one after a reload
                if (mCurrentFragmentIndex != -1) {
                    if (mCurrentFragmentIndex == position) {
                        mRealCurrentArticle = articleFragment;
                        mCurrentFragmentIndex = -1;
                    }
                }
                articleFragment.load(getActivity());
                // If the reloaded fragment is at the pager's current position it becomes the
                // visible article at once, because no page change will follow to show it.
                if (position == mViewPager.getCurrentItem()) {
                    mCurrentFragment = articleFragment;
                    mCurrentFragment.setVisible(true);
                    // store the current magazine page
                    MagazineOverviewAbstract.setPreferencesMagPage(getActivity(), mSmarticleContainerInterface.getCoverItem().getMagId(), mCurrentFragment.getArticleSummary().getFromPage());
                }
            }
            return articleFragment;
        }

        /**
         * Called when the data set changed; marks the fragment's position to be reloaded.
         */
        @Override
        public int getItemPosition(Object object)   {
            ArticleFragment articleFragment = (ArticleFragment) object;
            Integer customTag = (Integer) articleFragment.getCustomTag();
            mReloadFragmentsAtPositions.add(customTag);
            // POSITION_NONE makes the pager destroy this fragment and request a new one from
            // getItem, and the added tag makes that new one load fully.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ArticleFragment fragment = (ArticleFragment) object;
            // The fragment is unloaded before the state adapter removes it.
            fragment.unload();
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Without a summary list the pager is empty.
            if (mArticleSummaryList != null) {
                return mArticleSummaryList.getArticles().size();
            }
            return 0;
        }


    }


}
