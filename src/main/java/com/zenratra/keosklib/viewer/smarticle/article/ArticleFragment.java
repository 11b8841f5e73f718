package com.zenratra.keosklib.viewer.smarticle.article;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.serverapi.article.ArticleCoverImageInfo;
import com.zenratra.keosklib.serverapi.article.ArticleSummary;
import com.zenratra.keosklib.serverapi.article.ArticleSummaryItem;
import com.zenratra.keosklib.viewer.smarticle.SmarticleContainerInterface;
import com.zenratra.keosklib.viewer.smarticle.helper.AlphaImageView;
import com.zenratra.keosklib.viewer.smarticle.helper.HtmlHelper;
import com.zenratra.keosklib.viewer.smarticle.helper.ImageGallery;
import com.zenratra.keosklib.viewer.smarticle.helper.ImageHelper;

import java.util.ArrayList;
import java.util.List;


/**
 * One article of the article viewer: its cover image and the text items of its summary (deck,
 * title, teaser), and its body (text, images, image galleries) only when the reader has full
 * access to it (access type "full" or a free article); otherwise the teaser stands alone.
 *
 * The pager calls preload and load before the fragment has a view, so loading only marks the
 * article as wanted and the view is filled once it exists.
 */
public class ArticleFragment extends Fragment {

    /**
     * Type ids matched in showMedia; items of any other type id are left out of the media area.
     */
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_GALLERY = 3;

    private SmarticleContainerInterface mSmarticleContainerInterface;
    private ArticleSummary mArticleSummary;
    private CoverItem mCoverItem;
    private Object mCustomTag;

    private View mView;
    /**
     * mLoadRequested keeps a load that came before the view existed. mShown stops show from
     * filling the same view twice.
     */
    private boolean mLoadRequested = false;
    private boolean mShown = false;
    private boolean mVisible = false;
    private ArticleImageViewController mCoverImageController;
    /**
     * Kept so unload can stop the downloads of the body images.
     */
    private final List<ArticleImageViewController> mBodyImageControllers = new ArrayList<>();

    /**
     * Used by the fragment manager when it re-creates the fragment; the container is then the
     * activity.
     */
    public ArticleFragment() {
        super();
    }

    public ArticleFragment(SmarticleContainerInterface smarticleContainerInterface) {
        super();
        mSmarticleContainerInterface = smarticleContainerInterface;
    }

    public void setArticleSummary(ArticleSummary articleSummary) {
        mArticleSummary = articleSummary;
    }

    public ArticleSummary getArticleSummary() {
        return mArticleSummary;
    }

    public void setCoverItem(CoverItem coverItem) {
        mCoverItem = coverItem;
    }

    public void setCustomTag(Object customTag) {
        mCustomTag = customTag;
    }

    public Object getCustomTag() {
        return mCustomTag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A re-created fragment has no container from the constructor, so the activity is used. If
        // the activity is not one, the field stays null and show does nothing.
        if (mSmarticleContainerInterface == null && getActivity() instanceof SmarticleContainerInterface) {
            mSmarticleContainerInterface = (SmarticleContainerInterface) getActivity();
        }
        Bundle args = getArguments();
        if (args != null) {
            // Values given through the setters win over the arguments.
            if (mArticleSummary == null) {
                mArticleSummary = (ArticleSummary) args.getSerializable("article_summary");
            }
            if (mCoverItem == null) {
                mCoverItem = (CoverItem) args.getSerializable("article_coverItem");
            }
        }
        mView = inflater.inflate(R.layout.smarticle_article_fragment, container, false);
        // A fresh view is empty even if the previous one was filled, so show has to run again.
        mShown = false;
        if (mLoadRequested) {
            show();
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        // unload clears mLoadRequested, so a view created later stays empty until load is called
        // again.
        unload();
        mView = null;
        super.onDestroyView();
    }

    /**
     * Preloading asks for the article at once; without it the article is loaded when the pager
     * calls load.
     */
    public void preload(Activity activity, boolean preload) {
        if (preload) {
            load(activity);
        }
    }

    /**
     * Fills the view with the article; further calls while it is shown do nothing.
     */
    public void load(Activity activity) {
        mLoadRequested = true;
        // Without a view only the request is kept; onCreateView then calls show.
        if (mView != null && !mShown) {
            show();
        }
    }

    /**
     * Stops the image loads and removes the body images; a later load fills the view again.
     */
    public void unload() {
        mLoadRequested = false;
        mShown = false;
        if (mCoverImageController != null) {
            mCoverImageController.stopImageDownload();
            // The cover view stays in the layout, so its image is cleared for the next show.
            mCoverImageController.getImageView().setImageDrawable(null);
            mCoverImageController = null;
        }
        for (ArticleImageViewController controller : mBodyImageControllers) {
            controller.stopImageDownload();
        }
        // Galleries have no controller here; their views go with removeAllViews below.
        mBodyImageControllers.clear();
        if (mView != null) {
            ((ViewGroup) mView.findViewById(R.id.article_media)).removeAllViews();
        }
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    /**
     * Nothing inside an article takes the Back key.
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * The subject and text to share for this article: its title, then its teaser or title.
     */
    public String[] handleOnShareClick(View view) {
        // Returns null when there is no summary; otherwise {subject, text}.
        if (mArticleSummary == null) {
            return null;
        }
        String title = mArticleSummary.getTitleNonFormatted();
        String teaser = mArticleSummary.getTeaser();
        // The teaser HTML is shared as plain trimmed text. The title is used only when there is no
        // teaser.
        String text = teaser != null ? HtmlHelper.fromHtml(teaser, true, false, false, false).toString().trim() : title;
        return new String[]{title, text};
    }

    /**
     * True when the reader may read the whole article.
     */
    boolean hasFullAccess() {
        // Needs mArticleSummary to be set.
        return mArticleSummary.isIsFree() || mArticleSummary.getAccessType() == ArticleSummary.AccessType.FULL;
    }

    private void show() {
        // Returning early leaves mShown false, so a later load tries again.
        if (mArticleSummary == null || mSmarticleContainerInterface == null) {
            return;
        }
        mShown = true;

        showCoverImage();

        TextView deckView = mView.findViewById(R.id.article_deck);
        TextView titleView = mView.findViewById(R.id.article_title);
        TextView teaserView = mView.findViewById(R.id.article_teaser);
        StringBuilder body = new StringBuilder();
        if (mArticleSummary.getItems() != null) {
            // Items without text are skipped. Elements 1, 2 and 4 fill deck, title and teaser, and
            // a later item replaces an earlier one. All element 3 texts are joined in order into
            // the body. Other elements are ignored.
            for (ArticleSummaryItem item : mArticleSummary.getItems()) {
                if (item.getText() == null) {
                    continue;
                }
                switch (item.getSemanticElement()) {
                    case 1:
                        showHtml(deckView, item.getText());
                        break;
                    case 2:
                        showHtml(titleView, item.getText());
                        break;
                    case 3:
                        body.append(item.getText());
                        break;
                    case 4:
                        showHtml(teaserView, item.getText());
                        break;
                }
            }
        }

        TextView bodyView = mView.findViewById(R.id.article_body);
        // Body text and media are shown only with full access. Without it the body view is hidden
        // and the teaser stands alone.
        if (hasFullAccess() && body.length() > 0) {
            showHtml(bodyView, body.toString());
        } else {
            bodyView.setVisibility(View.GONE);
        }
        if (hasFullAccess() && mArticleSummary.getItems() != null) {
            showMedia((ViewGroup) mView.findViewById(R.id.article_media));
        }
    }

    /**
     * The article's images (type 2) and image galleries (type 3), in their order.
     */
    private void showMedia(ViewGroup mediaView) {
        for (ArticleSummaryItem item : mArticleSummary.getItems()) {
            // Images without a URL are skipped. Each image takes the full width, and
            // adjustViewBounds sets its height from the image's proportions.
            if (item.getTypeId() == TYPE_IMAGE && item.getUrl() != null) {
                AlphaImageView imageView = new AlphaImageView(getActivity());
                imageView.setAdjustViewBounds(true);
                mediaView.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ArticleImageViewController controller = new ArticleImageViewController(getActivity());
                controller.setImageView(imageView);
                controller.setArticleItem(item);
                controller.setImageUrl(item.getUrl());
                controller.downloadImage();
                mBodyImageControllers.add(controller);
            } else if (item.getTypeId() == TYPE_GALLERY && item.getItems() != null && !item.getItems().isEmpty()) {
                ImageGallery gallery = (ImageGallery) LayoutInflater.from(getActivity()).inflate(R.layout.smarticle_image_gallery, mediaView, false);
                // the gallery loads its first image when it is attached
                gallery.setArticleItem(item);
                mediaView.addView(gallery);
            }
        }
    }

    private void showCoverImage() {
        final String imageUrl = mArticleSummary.getCoverImageUrl();
        final ArticleCoverImageInfo imageInfo = mArticleSummary.getCoverImageInfo();
        final View coverContainer = mView.findViewById(R.id.article_cover_container);
        // The cover box is hidden when there is no URL, the URL is empty, or there is no image
        // info to place it by.
        if (imageUrl == null || imageUrl.equals("") || imageInfo == null) {
            coverContainer.setVisibility(View.GONE);
            return;
        }
        coverContainer.setVisibility(View.VISIBLE);
        final AlphaImageView imageView = mView.findViewById(R.id.article_cover_image);
        mCoverImageController = new ArticleImageViewController(getActivity());
        mCoverImageController.setImageView(imageView);
        mCoverImageController.setArticleCoverImageInfo(imageInfo);
        mCoverImageController.setImageUrl(imageUrl);
        // Fades the cover in to full opacity once it has loaded.
        mCoverImageController.fadeInImageAfterLoadedToAlpha(1f, true);
        mCoverImageController.downloadImage();
        // the image fills the box around its focus point once the box has its size
        coverContainer.post(new Runnable() {
            @Override
            public void run() {
                // Skipped when the box is not laid out yet or the image info has no size.
                if (coverContainer.getWidth() > 0 && imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0) {
                    ImageHelper.centerImage(coverContainer.getWidth(), coverContainer.getHeight(),
                            imageInfo.getWidth(), imageInfo.getHeight(), imageInfo.getFocusX(), imageInfo.getFocusY(), imageView);
                }
            }
        });
    }

    private static void showHtml(TextView view, String html) {
        // Non-breaking spaces become plain spaces before the HTML is parsed.
        Spanned text = HtmlHelper.fromHtml(html.replace("\u00a0", " "), true, true, true, true);
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }
}
