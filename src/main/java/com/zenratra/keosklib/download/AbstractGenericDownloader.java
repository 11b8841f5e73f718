/*
 * A task resolves its result in a fixed order: a "file:" URL read from the cache folder, then the
 * memory LRU keyed by URL plus put parameters, then a cache file still within its age, and last a
 * network fetch with one optional retry after a back-off sleep. Fetched bytes become T through the
 * subclass hooks and are then written to the file and the memory cache. Every task registers in a
 * shared list between onPreExecute and its end, so cancelDownloads can reach it. The listener
 * hears start, progress and then exactly one of complete or abort.
 */
package com.zenratra.keosklib.download;

import android.os.AsyncTask;
import android.util.LruCache;

import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Base class of the downloaders: loads a URL on a thread pool (GET, or POST of the put parameters),
 * keeps the result in a memory cache and in a cache file (named by the caller or by the md5 of the
 * URL and POST parameters), serves "file:&lt;name&gt;" URLs from the cache folder, and reports to its
 * listener on the UI thread.
 */
public abstract class AbstractGenericDownloader<T> {

    private static final String LOG_TAG = AbstractGenericDownloader.class.getSimpleName();
    public static final String FILE_URL_PREFIX = "file:";
    /**
     * Milliseconds. It is always used as the read timeout, and as the connect timeout whenever the
     * caller passes zero or less.
     */
    private static final int DEFAULT_TIMEOUT = 30000;

    /**
     * When null, the cache-named download passes no file, so that task neither reads nor writes a
     * cache file. A null folder also makes downloads into named target files exclusive in
     * doInBackground.
     */
    private final File mCacheDir;
    /**
     * Checked in load as now minus lastModified below this times 1000. For example, 600 accepts a
     * file written 500 s ago (500000 < 600000) but refetches one written 700 s ago.
     */
    private final int mMaxCacheFileAge;
    /**
     * getCacheFile appends this after a dot, so name "abc" with "json" becomes "abc.json". Null
     * leaves the name unchanged.
     */
    private final String mCacheFileExtension;
    /**
     * Null when memory caching is off or the entry limit is not positive; every use checks for
     * null first.
     */
    private final LruCache<String, T> mMemoryCache;
    /**
     * Defaults to AsyncTask's shared pool, so downloads run in parallel; setCustomExecutor only
     * affects tasks executed after the call.
     */
    private Executor mExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
    /**
     * One mutable map shared by all tasks of this downloader. Each task reads it when it builds
     * its cache key and opens its connection, so a change made while tasks run alters their
     * request and key.
     */
    private final HashMap<String, String> mPutParameters = new HashMap<>();
    /**
     * Only POST sends the parameters as a request body. With the default FORM, openConnection
     * issues a plain GET, though the parameters still enter the cache key.
     */
    private AbstractGenericAPICall.PutParamDataType mPutParamDataType = AbstractGenericAPICall.PutParamDataType.FORM;
    /**
     * Guarded by synchronizing on the list itself. It holds tasks from onPreExecute until
     * onPostExecute or onCancelled removes them.
     */
    private final List<DataDownloaderTask> mTasks = new ArrayList<>();
    /**
     * Absolute paths of exclusive downloads currently running, guarded by synchronizing on the set
     * itself.
     */
    private final Set<String> mRunningFiles = new HashSet<>();

    /**
     * @param maxCacheFileAge seconds a cache file stays valid; -1 keeps it for ever
     */
    public AbstractGenericDownloader(boolean cacheToMemory, File cacheDir, int memCacheMaxEntries, int memCacheInitialCapacity,
                                     int maxCacheFileAge, String cacheFileExtension, boolean useAppCache) {
        mCacheDir = cacheDir;
        mMaxCacheFileAge = maxCacheFileAge;
        mCacheFileExtension = cacheFileExtension;
        // With no sizeOf override, LruCache counts each entry as one, so memCacheMaxEntries is a
        // number of cached results.
        mMemoryCache = cacheToMemory && memCacheMaxEntries > 0 ? new LruCache<String, T>(memCacheMaxEntries) : null;
    }

    public void setCustomExecutor(Executor executor) {
        mExecutor = executor;
    }

    /**
     * A cancelled task later gets onCancelled instead of onPostExecute, which drops it from the
     * list and reports an abort. With mayInterruptIfRunning, the interrupt can end a back-off
     * sleep early.
     */
    public void cancelDownloads(boolean mayInterruptIfRunning) {
        synchronized (mTasks) {
            for (DataDownloaderTask task : new ArrayList<>(mTasks)) {
                task.cancel(mayInterruptIfRunning);
            }
        }
    }

    /**
     * Returns the live map, so subclasses fill it directly; entries stay in effect for every later
     * download until removed.
     */
    protected HashMap<String, String> getPutParameters() {
        return mPutParameters;
    }

    protected void setPutParamDataType(AbstractGenericAPICall.PutParamDataType type) {
        mPutParamDataType = type;
    }

    /**
     * Downloads into the cache folder, as cacheFileName (or the md5 of the request) plus the extension.
     */
    public void download(String url, DataDownloadListener<T> listener, String cacheFileName, int connectTimeout, long backOff) {
        File file = null;
        if (mCacheDir != null) {
            file = getCacheFile(cacheFileName != null ? cacheFileName : Util.createMd5Hash(getCacheKey(url)));
        }
        execute(forceCreateDownloadTask(url, listener, file, connectTimeout, backOff));
    }

    /**
     * Downloads into targetDir/targetFileName (the name may hold sub folders).
     */
    public void download(String url, DataDownloadListener<T> listener, File targetDir, String targetFileName, int connectTimeout, long backOff) {
        // The path is never null here, so the task always saves its result. An existing file
        // within the maximum age is returned without any network request.
        execute(forceCreateDownloadTask(url, listener, new File(targetDir, targetFileName), connectTimeout, backOff));
    }

    protected DataDownloaderTask forceCreateDownloadTask(String url, DataDownloadListener<T> listener, File filePath, int connectTimeout, long backOff) {
        // Saving to file is enabled exactly when a path is given.
        return new DataDownloaderTask(url, listener, filePath != null, filePath, connectTimeout, backOff);
    }

    protected void execute(DataDownloaderTask task) {
        // By AsyncTask's rules this must run on the UI thread, and each task object can execute
        // only once.
        task.executeOnExecutor(mExecutor);
    }

    protected File getCacheFile(String name) {
        return new File(mCacheDir, mCacheFileExtension != null ? name + "." + mCacheFileExtension : name);
    }

    private String getCacheKey(String url) {
        return mPutParameters.isEmpty() ? url : url + "?" + mPutParameters;
    }

    /**
     * Returning null makes load throw an IOException, which the listener receives as an abort.
     */
    protected abstract T deserializeDataFromByteArray(byte[] data);

    /**
     * Returning null for a cache file makes load fall through to the network; for a "file:" URL,
     * the null is passed on as the result.
     */
    protected abstract T deserializeDataFromFile(File file);

    /**
     * Receives both the parsed data and the raw bytes. load passes a freshly opened
     * FileOutputStream and does not close it itself, so closing falls to this method.
     */
    protected abstract void serializeDataToStream(T data, byte[] raw, OutputStream out) throws IOException;

    /**
     * Opens the connection of a download: GET, or POST of the put parameters when their type is POST.
     */
    protected HttpURLConnection openConnection(String url, int connectTimeout, long offset) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout > 0 ? connectTimeout : DEFAULT_TIMEOUT);
        connection.setReadTimeout(DEFAULT_TIMEOUT);
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        if (mPutParamDataType == AbstractGenericAPICall.PutParamDataType.POST && !mPutParameters.isEmpty()) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(AbstractGenericAPICall.encodeForm(mPutParameters).getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        return connection;
    }

    /**
     * mFromCache and mError are written in doInBackground and read in onPostExecute; AsyncTask
     * makes those writes visible on the UI thread.
     */
    public class DataDownloaderTask extends AsyncTask<Void, Integer, T> {
        private final String mUrl;
        private final DataDownloadListener<T> mListener;
        private final boolean mSaveToFile;
        protected final File mFile;
        private final int mConnectTimeout;
        private final long mBackOff;
        /**
         * Set when the result came from a "file:" URL, the memory cache or a cache file.
         */
        private boolean mFromCache;
        /**
         * When non-null, onPostExecute reports an abort instead of a completion.
         */
        private String mError;

        public DataDownloaderTask(String url, DataDownloadListener<T> listener, boolean saveToFile, File filePath, int connectTimeout, long backOff) {
            mUrl = url;
            mListener = listener;
            mSaveToFile = saveToFile;
            mFile = filePath;
            mConnectTimeout = connectTimeout;
            mBackOff = backOff;
        }

        public String getUrl() {
            return mUrl;
        }

        /**
         * Runs on the UI thread before any background work, so the task is cancellable from the
         * moment its listener hears onDownloadStart.
         */
        @Override
        protected void onPreExecute() {
            synchronized (mTasks) {
                mTasks.add(this);
            }
            if (mListener != null) {
                mListener.onDownloadStart(this);
            }
        }

        /**
         * A second task for a path already in the set is not queued: it returns null at once with
         * an error. Because that return comes before the try, its finally cannot remove the
         * running task's path. Any exception from load becomes the error text, with a null result.
         */
        @Override
        protected T doInBackground(Void... params) {
            // downloads into named target files (no cache folder) run once per file at a time
            boolean exclusive = mFile != null && mCacheDir == null;
            if (exclusive) {
                synchronized (mRunningFiles) {
                    if (!mRunningFiles.add(mFile.getAbsolutePath())) {
                        mError = "already downloading " + mFile.getName();
                        return null;
                    }
                }
            }
            try {
                return load();
            } catch (Exception e) {
                Log.w(LOG_TAG, "download failed: " + mUrl, e);
                mError = e.toString();
                return null;
            } finally {
                if (exclusive) {
                    synchronized (mRunningFiles) {
                        mRunningFiles.remove(mFile.getAbsolutePath());
                    }
                }
            }
        }

        /**
         * The order matters: each earlier source that yields data skips the network entirely. A
         * "file:" URL never touches the network and fails if its file is missing.
         */
        private T load() throws Exception {
            if (mUrl.startsWith(FILE_URL_PREFIX)) {
                File file = getCacheFile(mUrl.substring(FILE_URL_PREFIX.length()));
                mFromCache = true;
                if (!file.exists()) {
                    throw new IOException("no file " + file);
                }
                return deserializeDataFromFile(file);
            }
            String key = getCacheKey(mUrl);
            if (mMemoryCache != null && mMemoryCache.get(key) != null) {
                mFromCache = true;
                return mMemoryCache.get(key);
            }
            // The file must exist and be non-empty, and must either be kept for ever (-1) or be
            // younger than the maximum age.
            if (mFile != null && mFile.exists() && mFile.length() > 0 && (mMaxCacheFileAge == -1
                    || System.currentTimeMillis() - mFile.lastModified() < mMaxCacheFileAge * 1000L)) {
                T data = deserializeDataFromFile(mFile);
                if (data != null) {
                    mFromCache = true;
                    putInMemory(key, data);
                    return data;
                }
            }
            byte[] bytes;
            // Only an IOException is retried, only once, and only with a positive back-off on a
            // task not yet cancelled. A second failure propagates, and an interrupt during the
            // sleep ends the task with an error.
            try {
                bytes = fetch();
            } catch (IOException e) {
                if (mBackOff <= 0 || isCancelled()) {
                    throw e;
                }
                Thread.sleep(mBackOff);
                bytes = fetch();
            }
            T data = deserializeDataFromByteArray(bytes);
            if (data == null) {
                throw new IOException("could not read the data of " + mUrl);
            }
            // Creates missing parent folders, so a target name "a/b/c.pdf" creates targetDir/a/b
            // before writing.
            if (mSaveToFile && mFile != null) {
                mFile.getParentFile().mkdirs();
                serializeDataToStream(data, bytes, new FileOutputStream(mFile));
            }
            putInMemory(key, data);
            return data;
        }

        /**
         * Any status of 400 or above throws. The whole body is buffered in memory, and
         * cancellation is checked after each read, stopping within one 8192-byte buffer.
         */
        private byte[] fetch() throws IOException {
            HttpURLConnection connection = openConnection(mUrl, mConnectTimeout, 0);
            try {
                int status = connection.getResponseCode();
                if (status >= 400) {
                    throw new IOException("HTTP " + status + " for " + mUrl);
                }
                int length = connection.getContentLength();
                InputStream in = connection.getInputStream();
                // The content length is -1 when the server sends none; the buffer then starts at
                // 1024 bytes, and progress reports -1 as the total.
                ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(length, 1024));
                byte[] buffer = new byte[8192];
                int read;
                int total = 0;
                while ((read = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, read);
                    total += read;
                    // The running total and the content length arrive on the UI thread as
                    // values[0] and values[1].
                    publishProgress(total, length);
                }
                in.close();
                return out.toByteArray();
            } finally {
                connection.disconnect();
            }
        }

        private void putInMemory(String key, T data) {
            if (mMemoryCache != null && data != null) {
                mMemoryCache.put(key, data);
            }
        }

        /** Reports progress from doInBackground (to onBytesReceived on the UI thread). */
        protected void reportProgress(int received, int total) {
            publishProgress(received, total);
        }

        /**
         * Used by subclasses that replace doInBackground, since the base load is what normally
         * sets this flag.
         */
        protected void setFromCache(boolean fromCache) {
            mFromCache = fromCache;
        }

        /**
         * Setting an error makes onPostExecute call onDownloadAbort(false, error) in place of
         * onDownloadComplete.
         */
        protected void setError(String error) {
            mError = error;
        }

        /** The third value handed to onDownloadComplete: the name of the written file. */
        protected String getResultName() {
            return mFile != null ? mFile.getName() : null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mListener != null) {
                mListener.onBytesReceived(values[0], values[1]);
            }
        }

        @Override
        protected void onPostExecute(T result) {
            synchronized (mTasks) {
                mTasks.remove(this);
            }
            if (mListener == null) {
                return;
            }
            if (mError != null) {
                mListener.onDownloadAbort(false, mError);
            } else {
                mListener.onDownloadComplete(result, mFromCache, getResultName());
            }
        }

        @Override
        protected void onCancelled(T result) {
            synchronized (mTasks) {
                mTasks.remove(this);
            }
            if (mListener != null) {
                mListener.onDownloadAbort(true, "cancelled");
            }
        }
    }
}
