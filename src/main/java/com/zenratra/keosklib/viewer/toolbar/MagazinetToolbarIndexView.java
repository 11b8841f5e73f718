/*
 * A slide-in panel for a magazine viewer's toolbar with two tabs: a sectioned article index and a
 * list of page-thumbnail spreads. Callers pass a toolbar interface to showIndex, which then
 * supplies the article summaries, the cover item, the magazine content, the thumbnail download and
 * page jumps. That call must come before any tab or close click, because those listeners read the
 * interface. When there is at most one article, the tabs are hidden and only the pages list is
 * shown. Thumbnails come from a downloaded thumbnails zip when the content has one and the
 * download completes, and otherwise from each page's file2 URL. Tapping a spread slides the panel
 * out and jumps to the touched page once that animation ends.
 */
package com.zenratra.keosklib.viewer.toolbar;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.download.BaseDataDownloadListener;
import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.magazine.MagazinePage;
import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.serverapi.article.ArticleSummary;
import com.zenratra.keosklib.serverapi.article.ArticleSummaryList;
import com.zenratra.keosklib.thumbnail.ThumbnailItem;
import com.zenratra.keosklib.thumbnail.ThumbnailItemView;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.util.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The child view fields are filled only in onFinishInflate, so they are set only when this view is
 * inflated from a layout that contains the ids read in init.
 */
public class MagazinetToolbarIndexView extends RelativeLayout {
    private TextView mCloseButton;
    private TextView mIndexButton;
    private TextView mPagesButton;
    private TextView mPagesTitle;
    private RelativeLayout mIndexItemsContainer;
    private RelativeLayout mPageItemsContainer;
    private RecyclerView mIndexItemsRecyclerView;
    private RecyclerView mPageItemsRecyclerView;
    /**
     * Stays null until the public showIndex stores it; showPages and every click listener read it
     * afterwards, while hideIndex checks it for null.
     */
    private MagazineToolbar.MagazineToolbarInterface mMagazineToolbarInterface;
    private Context mContext;

    public MagazinetToolbarIndexView(Context context) {
        super(context);
        mContext = context;
    }

    public MagazinetToolbarIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MagazinetToolbarIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public void showIndex(final MagazineToolbar.MagazineToolbarInterface magazineToolbarInterface) {
        // The interface is stored first because the private overload and showPages read it
        // immediately.
        mMagazineToolbarInterface = magazineToolbarInterface;
        showIndex(true);
    }

    private void showIndex(boolean animate) {
        ArticleSummaryList summaryList = mMagazineToolbarInterface.getArticleSummaryList();
        // The index tab is used only for two or more articles; a null list, or zero or one
        // article, falls through to pages-only mode, which hides both tab buttons and shows the
        // pages title.
        if (summaryList != null && summaryList.getArticles().size() > 1) {
            TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.TOC_MENU_INDEX_CLICK, mMagazineToolbarInterface.getCoverItem(), 0, null);
            mIndexButton.setVisibility(View.VISIBLE);
            mPagesButton.setVisibility(View.VISIBLE);
            mPagesTitle.setVisibility(GONE);
            mIndexItemsContainer.setVisibility(View.VISIBLE);
            mPageItemsContainer.setVisibility(GONE);
            mIndexButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorStorefrontToolbarTabButtonSelected));
            mPagesButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorStorefrontToolbarTabButton));
            // OR-ing the flag keeps the existing paint flags; the tab listener removes the
            // underline from the other tab by setting its flags to 0.
            mIndexButton.setPaintFlags(mIndexButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The LinkedHashMap keeps sections in the order the summary list built them, so the
            // index adapter lists sections in that order.
            final LinkedHashMap<String, ArrayList<ArticleSummary>> sectionArticlespair=summaryList.getArticlesBySection();
            final MagazineToolbarIndexAdapter adapter = new MagazineToolbarIndexAdapter(sectionArticlespair, mMagazineToolbarInterface);
            mIndexItemsRecyclerView.setAdapter(adapter);
        } else {
            mIndexButton.setVisibility(View.GONE);
            mPagesButton.setVisibility(View.GONE);
            mPagesTitle.setVisibility(VISIBLE);
            mPageItemsContainer.setVisibility(View.VISIBLE);
            showPages();
        }
        // The tab listener passes false, so switching tabs never replays the slide-in, and a call
        // while the panel is already showing skips it as well.
        if (animate && this.getVisibility() == View.GONE)
            Util.translateAnimation(this, 1f, 0f, 0f, 0f, true, false, null);
    }

    /**
     * If the panel is not visible, no animation runs and the given listener is never called;
     * toolbarViewClosed is still reported right away rather than after the slide-out ends.
     */
    public void hideIndex(Animation.AnimationListener animationListener) {
        if (this.getVisibility() == View.VISIBLE)
            Util.translateAnimation(this, 0f, 1f, 0f, 0f, false, true, animationListener);
        if (mMagazineToolbarInterface != null) mMagazineToolbarInterface.toolbarViewClosed();
    }

    private void init() {
        mCloseButton = (TextView) findViewById(R.id.index_header_close_button);
        mIndexButton = (TextView) findViewById(R.id.index_header_index_button);
        mPagesButton = (TextView) findViewById(R.id.index_header_pages_button);
        mPagesTitle = (TextView) findViewById(R.id.index_header_pages_title);
        mIndexItemsContainer = (RelativeLayout) findViewById(R.id.magazine_toolbar_index_items_container);
        mPageItemsContainer = (RelativeLayout) findViewById(R.id.magazine_toolbar_page_items_container);
        mIndexItemsRecyclerView = (RecyclerView) findViewById(R.id.magazine_toolbar_index_items);
        mPageItemsRecyclerView = (RecyclerView) findViewById(R.id.magazine_toolbar_pages_items);
        // Both lists are vertical and need a layout manager before their adapters, which are set
        // later, can lay out rows.
        mIndexItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPageItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the panel with no animation listener, so no page jump follows.
                TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.TOC_MENU_CLOSE_CLICK, mMagazineToolbarInterface.getCoverItem(), 0, null);
                hideIndex(null);
            }
        });

        // One listener serves both tabs and tells them apart by view identity.
        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) v).setPaintFlags(((TextView) v).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                if (v == mIndexButton) {
                    // Setting the flags to 0 clears every paint flag on the other tab, not only
                    // its underline.
                    mPagesButton.setPaintFlags(0);
                    mIndexItemsContainer.setVisibility(VISIBLE);
                    mPageItemsContainer.setVisibility(GONE);
                    mIndexButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorStorefrontToolbarTabButtonSelected));
                    mPagesButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorStorefrontToolbarTabButton));
                    // showIndex(false) builds a new index adapter each time this tab is chosen and
                    // repeats the visibility and color setup; if the article list has shrunk to
                    // one, it switches to pages-only mode instead.
                    showIndex(false);
                } else {
                    mIndexButton.setPaintFlags(0);
                    mIndexItemsContainer.setVisibility(GONE);
                    mPageItemsContainer.setVisibility(VISIBLE);
                    mIndexButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorStorefrontToolbarTabButton));
                    mPagesButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorStorefrontToolbarTabButtonSelected));
                    // Each switch to the pages tab rebuilds the adapter, which also logs the pages
                    // event again and may request the thumbnails zip again.
                    showPages();
                }
            }
        };
        mIndexButton.setOnClickListener(tabClickListener);
        mPagesButton.setOnClickListener(tabClickListener);
    }

    private void showPages() {
        final MagazineContent magazineContent = mMagazineToolbarInterface.getMagazineContent();
        // magazineContent may be null here and then counts as a single-cover start.
        final boolean startWith2Pages = (magazineContent != null && magazineContent.getSettings().startsWith2Pages());
        // The page count comes from the cover item rather than from the content's page list, and
        // both thumbnail builders use it.
        final int magazinePageCount = mMagazineToolbarInterface.getCoverItem().getNumPages();
        final String magazineInternalId = mMagazineToolbarInterface.getCoverItem().getMagId();

        // Logged on every showPages call, including the pages-only path from showIndex.
        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.TOC_MENU_PAGES_CLICK, mMagazineToolbarInterface.getCoverItem(), 0, null);

        final View.OnClickListener pagesClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views without a tag are ignored; a tagged view must be a ThumbnailItemView whose
                // tag is a ThumbnailItem, or the casts fail.
                if (v.getTag() != null) {
                    final ThumbnailItem thumbnailItem = (ThumbnailItem) v.getTag();
                    int pageNumber = 0;
                    // The touched side picks its page, and -1 (no page on that side) falls back to
                    // the other side; touching the left half of a cover spread (-1, 1) gives page
                    // 1.
                    if (((ThumbnailItemView) v).getTouchSide() == ThumbnailItemView.TouchSide.LEFT_SIDE_TOUCH) {
                        pageNumber = thumbnailItem.getLeftPageNumber();
                        if (pageNumber == -1) pageNumber = thumbnailItem.getRightPageNumber();
                    } else {
                        pageNumber = thumbnailItem.getRightPageNumber();
                        if (pageNumber == -1) pageNumber = thumbnailItem.getLeftPageNumber();
                    }
                    TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.TOC_PAGE_CLICK, mMagazineToolbarInterface.getCoverItem(), pageNumber, null);
                    final int finalPageNr = pageNumber;
                    // The jump waits for the slide-out to finish, so it never happens if the panel
                    // was already hidden.
                    hideIndex(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mMagazineToolbarInterface.jumpToPage(finalPageNr);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
            }
        };

        // Without the content XML (not parsed yet) there are no pages to list.
        if (magazineContent == null) return;
        // With thumbnails, the adapter is set only in the download callback, which passes true for
        // zip entry names; without them, it is set at once and false is passed with URLs.
        if (magazineContent.hasThumbnails()) {
            mMagazineToolbarInterface.downloadThumbnailsZip(new BaseDataDownloadListener<Void>() {
                @Override
                public void onDownloadComplete(Void v, boolean resumed, String fileName) {
                    ArrayList<ThumbnailItem> thumbnailItems = createThumbnailListForZip(startWith2Pages, magazinePageCount);
                    MagazineToolbarPagesAdapter pagesAdapter = new MagazineToolbarPagesAdapter(MagazinetToolbarIndexView.this.getContext(), true, thumbnailItems, magazineInternalId, pagesClickListener);
                    mPageItemsRecyclerView.setAdapter(pagesAdapter);
                }

                @Override
                public void onDownloadAbort(boolean cancelled, String message) {
                    // A failed or cancelled download falls back to the same file2 URL list used
                    // when the content has no thumbnails.
                    ArrayList<ThumbnailItem> thumbnailItems = createThumbnailListForFile2(startWith2Pages, magazinePageCount, magazineContent);
                    MagazineToolbarPagesAdapter pagesAdapter = new MagazineToolbarPagesAdapter(MagazinetToolbarIndexView.this.getContext(), false, thumbnailItems, magazineInternalId, pagesClickListener);
                    mPageItemsRecyclerView.setAdapter(pagesAdapter);
                }
            });
        } else {
            ArrayList<ThumbnailItem> thumbnailItems = createThumbnailListForFile2(startWith2Pages, magazinePageCount, magazineContent);
            MagazineToolbarPagesAdapter pagesAdapter = new MagazineToolbarPagesAdapter(getContext(), false, thumbnailItems, magazineInternalId, pagesClickListener);
            mPageItemsRecyclerView.setAdapter(pagesAdapter);
        }
    }


    /**
     * Create a list with items given the thumbnails.zip file
     */
    private ArrayList<ThumbnailItem> createThumbnailListForZip(boolean startWith2Pages, int magazinePageCount) {
        // Labels and page numbers are one-based; with startWith2Pages and 5 pages this gives
        // (1,2),(3,4),(5,-), and otherwise with 4 pages it gives (-,1),(2,3),(4,-).
        ArrayList<ThumbnailItem> list = new ArrayList<>();
        // Even a page count of 0 still yields the cover item, because the loop below simply does
        // not run.
        int index = 1;
        //first item for the cover page
        if (startWith2Pages && magazinePageCount > 1) {
            list.add(new ThumbnailItem(getThumbsZipFileName(index), getThumbsZipFileName(index + 1), Integer.toString(index), Integer.toString(index + 1),index,index+1));
            index = index + 2;
        } else {
            list.add(new ThumbnailItem(null, getThumbsZipFileName(index), "", Integer.toString(index),-1,1));
            index++;
        }
        while (index <= magazinePageCount) {
            if (index + 1 <= magazinePageCount) {
                list.add(new ThumbnailItem(getThumbsZipFileName(index), getThumbsZipFileName(index + 1), Integer.toString(index), Integer.toString(index + 1), index, index+1));
                index = index + 2;
            } else {
                list.add(new ThumbnailItem(getThumbsZipFileName(index), null, Integer.toString(index), "", index, -1));
                index++;
            }
        }
        return list;
    }

    /**
     * Create the thumbnail list from the file2 url of each page
     */

    private ArrayList<ThumbnailItem> createThumbnailListForFile2(boolean startWith2Pages, int magazinePageCount, MagazineContent magazineContent) {
        // Produces the same pairing as the zip builder, but URLs use zero-based indexes while
        // labels and page numbers stay one-based.
        ArrayList<ThumbnailItem> list = new ArrayList<>();
        int index = 1;
        //first item for the cover page; index then holds the zero-based index of the next page
        if (startWith2Pages && magazinePageCount > 1) {
            list.add(new ThumbnailItem(getThumbnailUrl(magazineContent, 0), getThumbnailUrl(magazineContent, 1), Integer.toString(index), Integer.toString(index + 1), index, index+1));
            index = index + 1;
        } else {
            list.add(new ThumbnailItem(null, getThumbnailUrl(magazineContent, 0), "", Integer.toString(index),-1,1));
        }
        // Without startWith2Pages, index stays 1 because zero-based page 1 is next; with 4 pages
        // the loop adds urls 1,2 labelled 2,3 and then url 3 labelled 4.
        while (index < magazinePageCount) {
            if (index + 1 < magazinePageCount) {
                list.add(new ThumbnailItem(getThumbnailUrl(magazineContent, index), getThumbnailUrl(magazineContent, index + 1), Integer.toString(index + 1), Integer.toString(index + 2), index+1, index+2));
                index = index + 2;
            } else {
                list.add(new ThumbnailItem(getThumbnailUrl(magazineContent, index), null, Integer.toString(index + 1), "", index+1, -1));
                index++;
            }
        }
        return list;
    }

    /**
     * Page URLs are the content path for the owner and magazine id followed by a file2 name, or
     * null when none is found.
     */
    private String getThumbnailUrl(MagazineContent magazineContent, int i) {
        String urlPrefix = Util.getContentFilePathUrl(magazineContent.getOwnerId(), magazineContent.getMagId());
        // Indexes past the parsed page list are derived from the cover page's file2 name.
        if (i >= magazineContent.getPageList().size()) {
            final MagazinePage coverPage = magazineContent.getPageList().get(0);
            String file2Name = "";
            for (int index = 0; index < coverPage.getObjectList().size(); index++) {
                MagazinePageObject mo = coverPage.getObjectList().get(index);
                // The first object whose file name ends in .pdf and that has a non-empty file2
                // supplies the name.
                if (mo.getFileName() != null && !mo.getFileName().equals("") && mo.getFileName().endsWith(".pdf") && mo.getFile2() != null && !mo.getFile2().equals("")) {
                    file2Name = mo.getFile2();
                    break;
                }
            }
            // Exactly one character after the last underscore is replaced, so a cover name like
            // x_1.jpg with i = 11 gives x_12.jpg; a name without an underscore loses its first
            // character.
            if (!file2Name.equals("")) {
                //replace the character after the last "_" of the cover's file name with i+1
                return urlPrefix + file2Name.substring(0, file2Name.lastIndexOf("_") + 1) + (i + 1) + file2Name.substring(file2Name.lastIndexOf("_") + 2);
            } else {
                return null;
            }
        } else {
            final MagazinePage magazinePage = magazineContent.getPageList().get(i);
            // A null page or object list, or a page with no matching PDF object, yields a null URL
            // for that slot.
            if (magazinePage != null && magazinePage.getObjectList() != null) {
                for (int index = 0; index < magazinePage.getObjectList().size(); index++) {
                    MagazinePageObject mo = magazinePage.getObjectList().get(index);
                    if (mo.getFileName() != null && !mo.getFileName().equals("") && mo.getFileName().endsWith(".pdf") && mo.getFile2() != null && !mo.getFile2().equals("")) {
                        return urlPrefix + mo.getFile2();
                    }
                }
            }
            return null;
        }
    }

    /**
     * get page filename in thumbnails.zip file
     */
    private String getThumbsZipFileName(int pageIndex) {
        // Entry names are one-based with no extension; page 3 maps to page_3.
        return "page_" + pageIndex;
    }

}
