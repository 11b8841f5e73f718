/*
 * STAND-IN for the Play in-app review library's task (not served by the registries here); only what CoverManager
 * calls. A task of the stand-in is complete when it is made, so a listener is called as soon as it is added.
 */
package com.google.android.play.core.tasks;

public class Task<T> {

    private final boolean mSuccessful;
    private final T mResult;

    public Task(boolean successful, T result) {
        mSuccessful = successful;
        mResult = result;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public T getResult() {
        return mResult;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
