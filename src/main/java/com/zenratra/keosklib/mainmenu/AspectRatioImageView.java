package com.zenratra.keosklib.mainmenu;

import android.content.Context;
import android.util.AttributeSet;

import com.zenratra.keosklib.cover.newstorefront.customviews.NewStorefrontBorderedImageView;

/**
 * Image view whose height follows the drawable's aspect ratio at the given width. The measuring is the one of
 * {@link NewStorefrontBorderedImageView}; its border is drawn transparent here.
 */
public class AspectRatioImageView extends NewStorefrontBorderedImageView {

    public AspectRatioImageView(Context context) {
        super(context);
        // Set in both constructors, so views built in code and views inflated from layouts get the
        // same transparent border.
        useTransparentBorder(true);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        useTransparentBorder(true);
    }
}
