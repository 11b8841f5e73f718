/*
 * Subclasses set the URL and optional parameters, then run the call on the thread pool.
 * doInBackground performs one HTTP request and returns the body text; onPostExecute hands it, with
 * the status, to onResponseReceived. Failures never throw out of the task: an I/O error or a
 * skipped download yields "", and the status stays 0 when no response code was read. The listener
 * is only stored here, and subclasses decide which of its callbacks to fire.
 */
package com.zenratra.keosklib.serverapi;

import android.content.Context;

import com.zenratra.keosklib.AsyncTaskThreadPool;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class of the kiosk server API calls: sends the request on the thread pool (GET, or the put
 * parameters as form or JSON body) with the app token, and hands the body and status to
 * onResponseReceived on the UI thread. The body is never null: "" when nothing was downloaded, so the
 * subclass reads its cache.
 */
public abstract class AbstractGenericAPICall<ResponseObject> extends AsyncTaskThreadPool<Void, Void, String> {

    private static final String LOG_TAG = AbstractGenericAPICall.class.getSimpleName();
    public static final String APP_TOKEN_HEADER = "X-App-Token";
    /**
     * Milliseconds: both connecting and reading time out after 30 seconds.
     */
    private static final int TIMEOUT = 30000;

    public interface GenericApiCallListener<T> {
        void onCallFinished(String requestUrl, T response, int statusCode);

        void onCallAborted(String requestUrl, boolean cancelled, int statusCode, String errorMessage);

        void onCallNeedsToBeSentAgain(String requestUrl);
    }

    /** FORM: PUT form-urlencoded; JSON: PUT of the entry named JSON; POST: POST form-urlencoded. */
    public enum PutParamDataType {FORM, JSON, POST}

    /**
     * Protected so subclasses can read it; 0 until a response code is read.
     */
    protected int mStatusCode;
    private final Context mContext;
    private String mUrlString;
    private GenericApiCallListener<ResponseObject> mListener;
    /**
     * Form keys and values; in JSON mode, the whole body is the value under the key "JSON", the
     * enum constant's name.
     */
    private final HashMap<String, String> mPutParameters = new HashMap<>();
    private PutParamDataType mPutParamDataType = PutParamDataType.FORM;

    public AbstractGenericAPICall(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getUrlString() {
        return mUrlString;
    }

    protected void setUrlString(String url) {
        mUrlString = url;
    }

    public void setListener(GenericApiCallListener<ResponseObject> listener) {
        mListener = listener;
    }

    public GenericApiCallListener<ResponseObject> getGenericListener() {
        return mListener;
    }

    protected HashMap<String, String> getPutParameters() {
        return mPutParameters;
    }

    protected void setPutParamDataType(PutParamDataType type) {
        mPutParamDataType = type;
    }

    protected abstract void onResponseReceived(String responseString, int statusCode);

    protected abstract boolean shouldDownloadData();

    @Override
    protected String doInBackground(Void... params) {
        // A subclass that chooses not to download gets "" with status 0 in onResponseReceived.
        if (!shouldDownloadData()) {
            return "";
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrlString).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // No header is sent when no token is known.
            String appToken = AppConfig.getInstance().getAppToken();
            if (appToken != null) {
                connection.setRequestProperty(APP_TOKEN_HEADER, appToken);
            }
            byte[] body = null;
            if (mPutParamDataType == PutParamDataType.JSON) {
                // JSON mode expects an entry under "JSON"; its text is sent unchanged as UTF-8.
                body = mPutParameters.get(PutParamDataType.JSON.toString()).getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", "application/json");
            } else if (!mPutParameters.isEmpty() || mPutParamDataType == PutParamDataType.POST) {
                body = encodeForm(mPutParameters).getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            if (body != null) {
                // FORM and JSON both send PUT; only POST sends POST.
                connection.setRequestMethod(mPutParamDataType == PutParamDataType.POST ? "POST" : "PUT");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            mStatusCode = connection.getResponseCode();
            // Statuses of 400 and above read the error stream, so an error body still reaches the
            // subclass; a null error stream becomes "".
            InputStream in = mStatusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return in == null ? "" : readAll(in);
        } catch (IOException e) {
            Log.w(LOG_TAG, "request failed: " + mUrlString, e);
            return "";
        } finally {
            // Disconnecting in finally releases the connection on every path, including the
            // returns inside try.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        onResponseReceived(result, mStatusCode);
    }

    /**
     * Entries follow HashMap order, which is unspecified, and a null value becomes an empty value.
     * Example: {a="x y"} gives "a=x+y".
     */
    public static String encodeForm(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Reads to the end in 8 KB chunks and closes the stream, then decodes the whole buffer as
     * UTF-8, so characters split across chunks decode correctly.
     */
    public static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
