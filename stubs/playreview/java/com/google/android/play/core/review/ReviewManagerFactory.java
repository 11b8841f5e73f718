/*
 * STAND-IN for the Play in-app review library (not served by the registries here); only what CoverManager calls.
 */
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    /**
     * The context is ignored here; the library builds its manager from it.
     */
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
