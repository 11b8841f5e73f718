/*
 * STAND-IN for the Play in-app review library's task listener (not served by the registries here); only what
 * CoverManager calls.
 */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
