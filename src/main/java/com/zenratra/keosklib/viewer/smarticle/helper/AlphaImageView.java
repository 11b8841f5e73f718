package com.zenratra.keosklib.viewer.smarticle.helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Base ImageView of the article and gallery images (ArticleImageViewController fades them in by
 * visibility). The constructors don't call init(); subclasses call it themselves after super().
 */
public class AlphaImageView extends AppCompatImageView {

    /**
     * ArticleFragment creates these in code, without attributes.
     */
    public AlphaImageView(Context context) {
        super(context);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here. Subclasses override it and call it after super().
     */
    public void init() {
    }
}
