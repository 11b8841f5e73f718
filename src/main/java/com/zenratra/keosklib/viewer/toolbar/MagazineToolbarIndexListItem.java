/*
 * Fills one row of the magazine index list from an ArticleSummary. setMagazineId should be called
 * before setDataInView, because setDataInView passes the magazine id to the cover image download.
 * setDataInView looks up its child views on the first call only. It then chooses between a cover
 * image and a separator line, and fills the deck, title and teaser views from the summary's items.
 * Every visibility it touches is set again on each call, so a reused row does not keep anything
 * from an earlier summary.
 */
package com.zenratra.keosklib.viewer.toolbar;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.download.ArticleImageDownloader;
import com.zenratra.keosklib.serverapi.article.ArticleSummary;
import com.zenratra.keosklib.serverapi.article.ArticleSummaryItem;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.smarticle.helper.HtmlHelper;
import com.zenratra.keosklib.viewer.smarticle.helper.ImageHelper;

public class MagazineToolbarIndexListItem extends RelativeLayout {


    private String mMagazineId;
    /**
     * Context kept from whichever constructor ran; it is handed to the cover download and to the
     * dp conversion for the image box.
     */
    private Context mContext;
    private AppCompatTextView mTitleView, mDeckView, mTeaserView;
    private View mLineView;
    private ImageView mImageView;
    /**
     * Summary most recently bound by setDataInView; it is replaced on each call.
     */
    public ArticleSummary mArticleSummary;
    private LinearLayout mImageViewContainer;

    public MagazineToolbarIndexListItem(Context context) {
        super(context);
        mContext = context;
    }

    public MagazineToolbarIndexListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MagazineToolbarIndexListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setMagazineId(String magazineId) {
        mMagazineId = magazineId;
    }


    public void setDataInView(ArticleSummary articleSummary) {
        mArticleSummary = articleSummary;

        // Children are looked up lazily on the first bind, after the layout is inflated.
        // mImageView doubles as the marker that this lookup has already run.
        if (mImageView == null) {
            mImageViewContainer = findViewById(R.id.index_list_item_cover_container);
            mImageView = findViewById(R.id.index_list_item_cover);
            mDeckView = findViewById(R.id.index_list_item_deck);
            mTitleView = findViewById(R.id.index_list_item_title);
            mTeaserView = findViewById(R.id.index_list_item_teaser);
            mLineView = findViewById(R.id.index_list_item_line);
        }
        // Minimum side length in pixels, 128 dp converted, that a cover must reach on both axes.
        // If this yields 256, a 300 by 200 cover fails because its height is under 256, and the
        // row shows the line instead.
        int REQUEST_MIN_IMAGE_PX = Util.dpToPx(128);
        // A cover is shown only when all of these hold: its URL is non-null and non-empty, the
        // featured value is present and not "small", and both stored dimensions reach the minimum.
        // In every other case the separator line takes its place.
        if ((mArticleSummary.getCoverImageUrl() != null) &&
                (!mArticleSummary.getCoverImageUrl().equals("")) &&
                (mArticleSummary.getFeatured() != null) &&
                (!mArticleSummary.getFeatured().equals("small"))&&
                ( (mArticleSummary.getCoverImageInfo().getWidth()>=REQUEST_MIN_IMAGE_PX) &&
                        (mArticleSummary.getCoverImageInfo().getHeight()>=REQUEST_MIN_IMAGE_PX))) {
            mImageViewContainer.setVisibility(View.VISIBLE);
            mLineView.setVisibility(View.GONE);
            String coverImage = mArticleSummary.getCoverImageUrl();
            // The download targets this row's own image view, using the magazine id set earlier.
            ArticleImageDownloader.getInstance().downloadImage(mContext, mMagazineId, coverImage, mImageView);


            float imageWidth = mArticleSummary.getCoverImageInfo().getWidth();
            float imageHeight = mArticleSummary.getCoverImageInfo().getHeight();
            float focusX = mArticleSummary.getCoverImageInfo().getFocusX();
            float focusY = mArticleSummary.getCoverImageInfo().getFocusY();

            // The cover is placed in a 128 dp square box, with the summary's focus coordinates and
            // real size passed to ImageHelper.centerImage.
            ImageHelper.centerImage(Util.convertDpToPx(mContext, 128), Util.convertDpToPx(mContext, 128), imageWidth, imageHeight, focusX, focusY, mImageView);
        } else {
            mImageViewContainer.setVisibility(View.GONE);
            mLineView.setVisibility(View.VISIBLE);
        }

        // All three text views start hidden, so a row shows only the parts that the current
        // summary's items supply.
        mDeckView.setVisibility(View.GONE);
        mTitleView.setVisibility(View.GONE);
        mTeaserView.setVisibility(View.GONE);

        for (ArticleSummaryItem item : mArticleSummary.getItems()) {
            String itemText = item.getText();
            // Image and video items (article_items?add_videos) carry no text.
            if (itemText == null) continue;
            // Non-breaking spaces become plain spaces before the HTML is parsed. The cast relies
            // on HtmlHelper.fromHtml returning a SpannableStringBuilder.
            SpannableStringBuilder fromHtml = (SpannableStringBuilder) HtmlHelper.fromHtml(itemText.replace("\u00a0", " "), true, true, false, false);
            // Trailing newlines are removed one at a time, so "Title\n\n" becomes "Title" and the
            // view gets no blank lines below the text.
            while (fromHtml.length() > 0 && fromHtml.charAt(fromHtml.length() - 1) == '\n') {
                fromHtml = fromHtml.replace(fromHtml.length() - 1, fromHtml.length(), "");
            }
            // Semantic element 1 fills the deck, 2 the title and 4 the teaser, and any other value
            // is skipped. When several items share a value, the last one wins.
            switch (item.getSemanticElement()) {
                case 1:
                    // The deck follows the same featured rule as the cover: a missing or "small"
                    // featured value keeps it hidden.
                    if ((mArticleSummary.getFeatured() != null) &&
                            (!mArticleSummary.getFeatured().equals("small"))) {
                        mDeckView.setText(fromHtml);
                        mDeckView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    mTitleView.setText(fromHtml);
                    mTitleView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    mTeaserView.setText(fromHtml);
                    mTeaserView.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }


}
