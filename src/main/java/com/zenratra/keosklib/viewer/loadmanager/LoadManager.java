/*
 * Runs background work items on a thread pool and delivers each result back on the thread that
 * created the manager. Callers wrap work in a WorkerCallable, pass it to executeLoadWorker, and
 * get back a LoadManagerTask future. On a pool thread, call sets the thread's OS priority and runs
 * doInBackground, and the task's done hook posts the result through the shared Handler to
 * doOnMainThread. The default constructor builds a pool whose queue is ordered by priority level
 * and then by submission order; the other constructor builds a fixed-size pool. stopAllTasks
 * discards the executor, and the next submission rebuilds one of the same kind.
 */
package com.zenratra.keosklib.viewer.loadmanager;

import android.os.Handler;
import android.os.Process;

import com.zenratra.keosklib.util.Log;

import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class LoadManager
{
    private static final long KEEP_ALIVE = 1L;

    private static final int CORE_POOL_SIZE = 5;

    private static final int MAXIMUM_POOL_SIZE = 20;

    private static final int QUEUE_SIZE = 30;

    private enum ExecutorType
    {
        BOUNDED, FIXED,
    }

    /**
     * Bound to the looper of the thread that runs the constructor, so that thread needs a looper,
     * and it receives all doOnMainThread calls.
     */
    private final Handler mHandler;

    /**
     * Kept so createExecutor can rebuild a fixed pool of the same size after stopAllTasks.
     */
    private int mNumOfFixedThreads;

    private BlockingQueue<Runnable> mWorkerRunnableQueue;

    private ThreadFactory mThreadFactory;
    private ThreadPoolExecutor mExecutor;

    /**
     * Records which pool kind createExecutor rebuilds when mExecutor is null.
     */
    private ExecutorType mExecutorType;

    // shared counter so tasks of equal priority keep their submission order
    private final AtomicLong mSequence = new AtomicLong(0);

    /*-- Public interface --------------------------------------------------*/

    public LoadManager()
    {
        mThreadFactory = new ThreadFactory()
        {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r)
            {
                // Thread numbers start at 1 and count up for each factory, giving names ending in
                // #1, #2, #3 and so on.
                return new Thread(r, "LoadManager Thread #" + mCount.getAndIncrement());
            }
        };

        mHandler = new Handler();
        mWorkerRunnableQueue = null;
        mExecutor = null;
        mNumOfFixedThreads = 1;

        createBoundedExecutor();
    }

    /**
     * Instantiate a new load manager with an executor with a fixed number of threads.
     *  @param numOfThreads
     *            Number of used threads.
     */
    public LoadManager(int numOfThreads)
    {
        mThreadFactory = new ThreadFactory()
        {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r)
            {
                return new Thread(r, "LoadManager Thread #" + mCount.getAndIncrement());
            }
        };
        mHandler = new Handler();
        mWorkerRunnableQueue = null;
        mExecutor = null;
        mNumOfFixedThreads = numOfThreads;

        createFixedExecutor(numOfThreads);
    }

    public abstract static class WorkerCallable implements Callable<Object>
    {
        /**
         * Levels set queue order in compareTo: a higher level is taken first, so UNLOAD (level 2)
         * is dequeued ahead of the three level-1 kinds.
         */
        public enum Priority
        {
            PRELOAD(1),
            LOAD(1),
            RENDER(1),
            UNLOAD(2);

            private int mLevel;

            Priority(int level)
            {
                mLevel = level;
            }

            public int getLevel()
            {
                return mLevel;
            }
        }

        private final Priority mPriority;

        public WorkerCallable(Priority priority)
        {
            mPriority = priority;
        }

        public Priority getPriority()
        {
            return mPriority;
        }

        @Override
        public Object call() throws Exception
        {
            // Sets the OS priority of the pooled thread before running the work; that priority
            // stays on the thread until the next task sets its own.
            switch (mPriority)
            {
                case PRELOAD:
                    Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                    break;

                case UNLOAD:
                case RENDER:
                    Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST); // low
                    break;

                case LOAD:
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    break;
            }

            return doInBackground();
        }

        /**
         * Runs on a pool thread. Its return value is passed to doOnMainThread, or null is passed
         * if it throws.
         */
        public abstract Object doInBackground();

        /**
         * Runs on the manager's Handler thread and is skipped when the task was cancelled.
         */
        public abstract void doOnMainThread(Object result);
    }

    public LoadManagerTask executeLoadWorker(WorkerCallable worker)
    {
        // The executor is null after stopAllTasks, so a new one of the kind chosen at construction
        // is built here.
        if (mExecutor == null)
        {
            createExecutor();
        }

        LoadManagerTask future = new LoadManagerTask(worker);

        // Using execute rather than submit means the LoadManagerTask itself is queued and ordered
        // by its compareTo.
        mExecutor.execute(future);

        return future;
    }

    public void removeLoadWorker(LoadManagerTask worker)
    {
        // Without an executor, the task is neither cancelled nor removed.
        if(mExecutor == null)
        {
            return;
        }

        // cancel(true) interrupts the worker if it is running, and remove drops it from the queue
        // if it is still waiting. Because done then sees the task as cancelled, nothing is posted.
        worker.cancel(true);
        mExecutor.remove(worker);
    }

    /**
     * Stops all currently scheduled and running load worker tasks.
     */
    public void stopAllTasks()
    {
        if (mExecutor != null)
        {
            // shutdownNow interrupts running tasks and drops queued ones. Dropped tasks are never
            // run or cancelled, so their done and doOnMainThread are not called.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

	/*-- Private methods --------------------------------------------------*/

    private void createBoundedExecutor()
    {
        // QUEUE_SIZE is only the initial capacity; a PriorityBlockingQueue grows as needed and
        // orders tasks by LoadManagerTask.compareTo.
        mWorkerRunnableQueue = new PriorityBlockingQueue<Runnable>(QUEUE_SIZE);

        // bounded number of threads
        mExecutorType = ExecutorType.BOUNDED;

        mExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE,
                TimeUnit.SECONDS,
                mWorkerRunnableQueue,
                mThreadFactory);
    }

    private void createFixedExecutor(int numOfThreads)
    {
        mWorkerRunnableQueue = new PriorityBlockingQueue<Runnable>(QUEUE_SIZE);

        // fixed number of threads
        mExecutorType = ExecutorType.FIXED;

        // The cast holds because newFixedThreadPool returns a ThreadPoolExecutor.
        mExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(numOfThreads, mThreadFactory);
    }


    private void createExecutor()
    {
        switch (mExecutorType)
        {
            case BOUNDED:
                createBoundedExecutor();
                break;

            case FIXED:
                createFixedExecutor(mNumOfFixedThreads);
                break;
        }
    }

    /*-- Inner class ---------------------------------------------------------*/

    public class LoadManagerTask extends FutureTask implements Comparable<LoadManagerTask>
    {
        private final String LOG_TAG = LoadManagerTask.class.getSimpleName();

        private final WorkerCallable mWorker;

        /**
         * Taken from the manager-wide counter at construction, so a lower number means the task
         * was created earlier.
         */
        private final long mSequenceNumber;

        public LoadManagerTask(WorkerCallable worker)
        {
            super(worker);

            mWorker = worker;

            mSequenceNumber = mSequence.getAndIncrement();
        }

        public WorkerCallable getWorker()
        {
            return mWorker;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void done()
        {
            Object result = null;

            try
            {
                // get does not block here because done runs only after the task has finished.
                if (!isCancelled())
                {
                    result = get();
                }
            }
            catch (InterruptedException e)
            {
                Log.e(LOG_TAG, String.format(Locale.US, "worker with prio %s interrupted: %s", mWorker.getPriority(), e.getLocalizedMessage()));
            }
            catch (ExecutionException e)
            {
                e.printStackTrace();
            }
            catch (CancellationException e)
            {
                e.printStackTrace();
            }

            // forward the result to the main thread unless the task was cancelled
            if(!isCancelled())
            {
                final Object resultFinal = result;

                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mWorker.doOnMainThread(resultFinal);
                    }
                });
            }
        } // end done()

        /**
         * @return negative if this task has higher priority or has been added before {@code other}, 0 if they are the same or 1 otherwise
         */
        @Override
        public int compareTo(LoadManagerTask other)
        {
            // Example: if this task is LOAD (1) and the other is UNLOAD (2), 1 < 2 returns 1, so
            // this task sorts after the UNLOAD one. Equal levels fall back to sequence numbers,
            // which keeps them first-in, first-out.
            if (getWorker().getPriority().getLevel() < other.getWorker().getPriority().getLevel())
            {
                return 1;
            }
            else if (getWorker().getPriority().getLevel() > other.getWorker().getPriority().getLevel())
            {
                return -1;
            }
            else if (this == other)
            {
                return 0;
            }
            else
            {
                return mSequenceNumber < other.mSequenceNumber ? -1 : 1;
            }
        }
    }
}
