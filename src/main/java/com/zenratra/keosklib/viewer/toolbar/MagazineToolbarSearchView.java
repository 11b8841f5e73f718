/*
 * Runs the in-magazine search panel: a search bar and a result list below it. showSearch makes the
 * panel visible and, on first use, wires the field's search action and the close button. A search
 * of three or more characters either reuses the cached results for identical terms or starts a
 * SearchContentsApiCall. Tapping a result hides the panel and then asks the toolbar interface to
 * jump to that result's page. init runs after inflation and must have found the child views before
 * showSearch or hideSearch are called.
 */
package com.zenratra.keosklib.viewer.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.serverapi.viewer.SearchContentsApiCall;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.util.Util;

import java.util.ArrayList;

public class MagazineToolbarSearchView extends RelativeLayout {

    private View mSearchBar;
    private View mCloseButton;
    private EditText mSearchField;
    /**
     * Terms of the last search that returned results, paired with mLastSearchResult. Both become
     * null when a search finds nothing.
     */
    private String mLastSearchTerms = "";

    private Context mContext;

    /**
     * Latest search call; a new one replaces it for each search that is not served from the cache.
     */
    private SearchContentsApiCall mSearchContents;
    private ArrayList<SearchContentsApiCall.SearchContent> mLastSearchResult;

    private View mSearchResultContainerView;
    private RecyclerView mSearchResultView;

    public MagazineToolbarSearchView(Context context) {
        super(context);
        mContext = context;
    }

    public MagazineToolbarSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MagazineToolbarSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views exist only after inflation, so lookups happen here rather than in the
        // constructors.
        init();
    }

    public void showSearch(final MagazineToolbar.MagazineToolbarInterface magazineToolbarInterface) {
        magazineToolbarInterface.getCoverItem().getMagazineExternalId();
        setVisibility(View.VISIBLE);
        // When the bar is already visible, the panel is already set up and the method returns at
        // once.
        if (mSearchBar.getVisibility() != View.VISIBLE) {
            // Animate in search header
            Util.translateAnimation(mSearchBar, 0.0f, 0.0f, -1.0f, 0.0f, true, false, null);
        } else {
            return;
        }

        // The listener is built on each call but attached only once, below. The field therefore
        // keeps using the interface passed to the first showSearch.
        final TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // SearchContentsApiCall matches the terms literally against the plain text, so
                // they are passed as typed; anything shorter than three characters is consumed
                // without searching.
                final String searchTerms = textView.getText().toString();
                if (searchTerms.length() < 3) {
                    return true;
                }
                // For any other editor action, false is returned so the default handling still
                // applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Repeating the last successful terms shows the cached results again without a
                    // new request.
                    if ((mLastSearchTerms != null) && (mLastSearchTerms.equals(searchTerms))) {
                        showSearchResults(mLastSearchResult, magazineToolbarInterface);
                    } else {
                        // Each new search gets its own call, bound to the magazine's cover item.
                        mSearchContents = new SearchContentsApiCall(getContext(), magazineToolbarInterface.getCoverItem());
                        mSearchContents.setSearchListener(new SearchContentsApiCall.SearchContentsInterface() {
                            @Override
                            public void onSearchFinished(ArrayList<SearchContentsApiCall.SearchContent> results) {
                                // The terms are kept only with their own results.
                                mLastSearchTerms = searchTerms;
                                mLastSearchResult = results;
                                // An empty result clears the cache, so the same terms are sent
                                // again next time, and a toast reports that nothing was found.
                                if (mLastSearchResult.size() > 0) {
                                    showSearchResults(results, magazineToolbarInterface);
                                } else {
                                    mLastSearchTerms = null;
                                    mLastSearchResult = null;
                                    Toast.makeText(getContext(), R.string.search_no_results, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        mSearchContents.startSearch(searchTerms);
                    }
                    // hide the keyboard
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden for cached searches and for new searches alike.
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                }
                return false;
            }

        };
        if (mSearchField == null) {
            mSearchField = mSearchBar.findViewById(R.id.magazine_toolbar_search_field);
            mSearchField.setOnEditorActionListener(editListener);
            mCloseButton = findViewById(R.id.magazine_toolbar_search_close);
            mCloseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tracking event fires on every tap. A non-empty field is only cleared; a
                    // tap on an empty field hides the panel and reports the close to the toolbar.
                    TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.SEARCHRESULT_DELETE_CLICK, magazineToolbarInterface.getCoverItem(), 0, null);
                    if (mSearchField.getText().toString().length() > 0) {
                        mSearchField.setText("");
                    } else {
                        hideSearch(null);
                        magazineToolbarInterface.toolbarViewClosed();
                    }
                }
            });
        }
    }

    public void hideSearch(Animation.AnimationListener onAnimationFinished) {
        // With no listener given, a default one sets this whole view to GONE once the bar's
        // slide-out ends.
        if (onAnimationFinished == null) {
            onAnimationFinished = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };
        }

        if (mSearchResultContainerView.getVisibility() == View.VISIBLE) {
            Util.translateAnimation(mSearchResultContainerView, 0.0f, 0.0f, 0.0f, -1.0f, false, true, null);
        }
        // The listener is attached only to the bar's animation, so it runs only when the bar was
        // visible.
        if (mSearchBar.getVisibility() == View.VISIBLE) {
            // Animate out search header
            Util.translateAnimation(mSearchBar, 0.0f, 0.0f, 0.0f, -1.0f, false, true, onAnimationFinished);
        }
    }

    private void showSearchResults(ArrayList<SearchContentsApiCall.SearchContent> results, final MagazineToolbar.MagazineToolbarInterface magazineToolbarInterface) {
        MagazineToolbarSearchAdapter adapter = new MagazineToolbarSearchAdapter(results, new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result comes from the row's tag, set by the adapter on bind.
                SearchContentsApiCall.SearchContent data = (SearchContentsApiCall.SearchContent) view.getTag();
                hideSearch(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Tracking and the page jump wait until the slide-out has ended, so the
                        // jump happens with the panel already out of the way.
                        TrackingManager.getInstance().trackEvent(TrackingManager.TrackingEventType.SEARCHRESULT_ARTICLE_CLICK, magazineToolbarInterface.getCoverItem(), 0, null);

                        magazineToolbarInterface.jumpToPage(data.getFromPage());
                        // A custom listener replaces hideSearch's default one, so the view must be
                        // hidden here as well.
                        setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });
        // A new adapter is created for each result set, including a cached one shown again.
        mSearchResultView.setAdapter(adapter);
        Util.translateAnimation(mSearchResultContainerView, 0.0f, 0.0f, -1.0f, 0.0f, true, false, null);
    }

    private void init() {
        mSearchBar = findViewById(R.id.magazine_toolbar_search_bar);
        mSearchResultContainerView = findViewById(R.id.magazine_toolbar_search_result_container);
        mSearchResultView = findViewById(R.id.magazine_toolbar_search_result);
        mSearchResultView.setNestedScrollingEnabled(false);
        // Results are listed one below another by a plain LinearLayoutManager, with nested
        // scrolling turned off above.
        mSearchResultView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

}
