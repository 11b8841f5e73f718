/*
 * Runs on the thread pool: reads every stored offline event in one select, builds the CSV body in
 * memory and posts it in a single request through SendTrackingEvent.post. The table is cleared
 * with deleteAll only when the server answers 200, so a refused request or a network failure
 * leaves the rows for a later run.
 */
package com.zenratra.keosklib.statistics;

import android.content.Context;

import com.zenratra.keosklib.AsyncTaskThreadPool;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.OfflineTrackingInterface;
import com.zenratra.keosklib.util.Log;

import database.OfflineTracking;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Uploads the statistics events stored while offline as CSV (one row a line:
 * date in ms, magazine id, user id, event, properties) and deletes them once the server took them.
 */
public class CsvFileUpload extends AsyncTaskThreadPool<Void, Void, Void> {

    private final OfflineTrackingInterface mOfflineTracking;
    private final String mClientVersion;

    /**
     * The version is appended to the query string as given, so the caller must pass it already
     * URL-encoded.
     */
    public CsvFileUpload(Context context, String urlEncodedClientVersion) {
        mOfflineTracking = DatabaseManager.getInstance().getDAOFactory().getOfflineTrackingDAO(context);
        mClientVersion = urlEncodedClientVersion;
    }

    @Override
    protected Void doInBackground(Void... params) {
        List<OfflineTracking> rows = mOfflineTracking.select();
        // Nothing stored: no request is sent.
        if (rows.isEmpty()) {
            return null;
        }
        StringBuilder csv = new StringBuilder();
        for (OfflineTracking row : rows) {
            // A row without a date is written as 0 and missing properties as empty; e.g. such a
            // row gives 0,mag,user,event, followed by a newline.
            csv.append(row.getDate() == null ? 0 : row.getDate().getTime()).append(',')
                    .append(row.getMagID()).append(',')
                    .append(row.getUserID()).append(',')
                    .append(row.getEvent()).append(',')
                    .append(row.getProperties() == null ? "" : row.getProperties()).append('\n');
        }
        try {
            int status = SendTrackingEvent.post("/1.0/api/track_offline.php?client_version=" + mClientVersion,
                    "text/csv", csv.toString().getBytes(StandardCharsets.UTF_8));
            // Only 200 counts; any other status, including other 2xx codes, keeps the rows.
            if (status == HttpURLConnection.HTTP_OK) {
                mOfflineTracking.deleteAll();
            }
        } catch (IOException e) {
            // The rows stay stored, so the next run sends them again.
            Log.w(CsvFileUpload.class.getSimpleName(), "offline events not sent", e);
        }
        return null;
    }
}
