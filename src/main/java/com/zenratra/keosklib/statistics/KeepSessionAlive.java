/*
 * On the thread pool, posts the session id from params[0], form-encoded as s=…, to the keep-alive
 * path of the statistics server; the answer's status is ignored, and an IOException is only
 * logged.
 */
package com.zenratra.keosklib.statistics;

import com.zenratra.keosklib.AsyncTaskThreadPool;
import com.zenratra.keosklib.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Tells the statistics server that the session given to executeOnThreadPool is still open.
 */
public class KeepSessionAlive extends AsyncTaskThreadPool<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
        try {
            String body = "s=" + URLEncoder.encode(params[0], "UTF-8");
            SendTrackingEvent.post("/1.0/api/keep_alive.php", "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(KeepSessionAlive.class.getSimpleName(), "keep alive not sent", e);
        }
        return null;
    }
}
