package com.zenratra.keosklib.statistics;

import com.zenratra.keosklib.AsyncTaskThreadPool;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends one event of a statistics session: executeOnThreadPool(sessionId, StatisticsEventType, properties).
 * The properties go as given (Statistics encodes them where needed). The listener is told on the UI
 * thread once the request is done, whatever its result.
 */
public class SendTrackingEvent extends AsyncTaskThreadPool<Object, Void, Void> {

    private static final String LOG_TAG = SendTrackingEvent.class.getSimpleName();

    public interface SendTrackingEventListener {
        void onSendTrackingEventFinished();
    }

    private SendTrackingEventListener mListener;

    public void setSendTrackingEventListener(SendTrackingEventListener listener) {
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Object... params) {
        try {
            // The order and types are fixed: String session id, StatisticsEventType, String
            // properties. Anything else throws ClassCastException, which the IOException catch
            // does not take.
            String sessionId = (String) params[0];
            Statistics.StatisticsEventType type = (Statistics.StatisticsEventType) params[1];
            String properties = (String) params[2];
            // Only the session id is encoded here. A null properties value sends an empty "value".
            String body = "s=" + URLEncoder.encode(sessionId, "UTF-8") + "&type=" + type.getTypeCode()
                    + "&value=" + (properties == null ? "" : properties);
            // The status is ignored; a failure is only logged.
            post("/1.0/api/track_event.php", "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(LOG_TAG, "event not sent", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mListener != null) {
            mListener.onSendTrackingEventFinished();
        }
    }

    /**
     * POSTs a body to a path of the statistics server; returns the HTTP status.
     */
    static int post(String path, String contentType, byte[] body) throws IOException {
        // The path is appended to the statistics base URL, so it must start with '/'.
        HttpURLConnection connection = (HttpURLConnection) new URL(Util.getStatisticsServerUrlBase() + path).openConnection();
        try {
            // With output enabled, HttpURLConnection sends a POST instead of its default GET.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            // The stream is closed before the status is read, so the whole body is sent first.
            out.close();
            // A 4xx or 5xx comes back as the status code; only a failure to connect or read
            // throws.
            return connection.getResponseCode();
        } finally {
            // The connection is released on success and on exception alike.
            connection.disconnect();
        }
    }
}
