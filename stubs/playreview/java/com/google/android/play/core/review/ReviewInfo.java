/*
 * STAND-IN for the Play in-app review library (not served by the registries here); only what CoverManager calls.
 */
package com.google.android.play.core.review;

public final class ReviewInfo {

    ReviewInfo() {
    }

    @Override
    public String toString() {
        return "ReviewInfo(stand-in)";
    }
}
