/*
 * Lets an AsyncTask subclass run on its own ThreadPoolExecutor instead of AsyncTask's default
 * executor. Each instance builds its own pool in the constructor, and executeOnThreadPool hands
 * the task and its parameters to that pool.
 */
package com.zenratra.keosklib;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * AsyncTask that can be executed on its own thread pool instead of the default executor.
 */
public abstract class AsyncTaskThreadPool<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {

    final int corePoolSize = 50;
    final int maxPoolSize = 256;
    final int keepAlive = 1;
    final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    final Executor mCustomExecutor;

    public AsyncTaskThreadPool() {
        // Because the LinkedBlockingQueue is unbounded, ThreadPoolExecutor starts at most
        // corePoolSize (50) threads and queues further tasks. allowCoreThreadTimeOut lets idle
        // threads end after keepAlive, which is 1 second.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAlive, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);
        mCustomExecutor = executor;
    }

    public AsyncTask<Params, Progress, Result> executeOnThreadPool(Params... params) {

        return executeOnExecutor(mCustomExecutor, params);

    }
}
