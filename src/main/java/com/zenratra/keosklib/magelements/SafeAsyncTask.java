/*
 * Runs background work on the thread-pool task base without losing it when the pool is full.
 * safeExecute submits to the pool; if the pool rejects the task, it runs the same lifecycle
 * synchronously on the calling thread. On completion onPostExecuteHook runs and then an optional
 * listener is told; on cancellation the listener is told first, then onStopHook. Subclasses supply
 * both hooks.
 */
package com.zenratra.keosklib.magelements;

import com.zenratra.keosklib.AsyncTaskThreadPool;
import com.zenratra.keosklib.util.Log;

import java.util.concurrent.RejectedExecutionException;

abstract public class SafeAsyncTask<Params, Progress, Result> extends AsyncTaskThreadPool<Params, Progress, Result> {

    private SafeAsyncTaskListener<Params, Progress, Result> mListener;

    public SafeAsyncTaskListener<Params, Progress, Result> getListener() {
        return mListener;
    }

    public void setListener(SafeAsyncTaskListener<Params, Progress, Result> listener) {
        this.mListener = listener;
    }

    /**
     * The fallback keeps the normal order: onPreExecute, then either onCancelled if the task was
     * cancelled meanwhile, or doInBackground followed by onPostExecute. All of it blocks the
     * caller.
     */
    public void safeExecute(Params... params) {

        try {

            executeOnThreadPool(params);

        } catch(RejectedExecutionException e) {

            Log.i("SafeAsyncTask", "execute task on main thread: " + this.toString());

            onPreExecute();

            if (isCancelled()) {
                onCancelled();
            } else {
                Result result = doInBackground(params);
                onPostExecute(result);
            }

        }

    }

    public boolean stop(boolean mayInterruptIfRunning) {
        return super.cancel(mayInterruptIfRunning);
    }

    @Override protected void onPostExecute(final Result result) {
        super.onPostExecute(result);

        onPostExecuteHook(result);

        if (null != mListener) {
            mListener.onPostExecuteFinished(this);
        }

    }

    /**
     * The listener is notified before onStopHook and before the base class handling.
     */
    @Override protected void onCancelled(final Result result) {

        if (null != mListener) {
            mListener.onCancelledFinished(this);
        }

        onStopHook();

        super.onCancelled(result);
    }

    protected abstract void onPostExecuteHook(Result result);
    protected abstract void onStopHook();

    public interface SafeAsyncTaskListener<Params, Progress, Result> {
        void onPostExecuteFinished(SafeAsyncTask<Params, Progress, Result> task);
        void onCancelledFinished(SafeAsyncTask<Params, Progress, Result> task);
    }

}
