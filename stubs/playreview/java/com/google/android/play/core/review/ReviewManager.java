/*
 * STAND-IN for the Play in-app review library (not served by the registries here); only what CoverManager calls.
 * There is no store here: a review flow can be requested, and launching it shows nothing and completes.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    ReviewManager() {
    }

    /**
     * This request always succeeds here, whereas the library's request can fail.
     */
    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(true, new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return new Task<>(true, null);
    }
}
