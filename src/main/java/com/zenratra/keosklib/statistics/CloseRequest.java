package com.zenratra.keosklib.statistics;

import com.zenratra.keosklib.AsyncTaskThreadPool;
import com.zenratra.keosklib.util.Util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends a close request for the given log data to the statistics server.
 * <p/>
 * Problems while sending the request are only logged.
 */
public class CloseRequest extends AsyncTaskThreadPool<String, Void, Void> {

    private final String mCloseRequestUrl;

    public CloseRequest() {
        mCloseRequestUrl = Util.getStatisticsServerUrlBase() + "/1.0/api/track_close.php";
    }

    /**
     * Expects the log data JSON as the first parameter; a null value sends nothing.
     */
    @Override
    protected Void doInBackground(String... params) {
        String logDataJson = params[0];

        if (logDataJson != null)
            closeSession(logDataJson);

        return null;
    }

    /**
     * this method sends server close-request of the provided logdata-json-string
     */
    private void closeSession(String logDataJson) {

        HttpsURLConnection urlConnection = null;
        DataOutputStream wr = null;


        try {
            URL url = new URL(mCloseRequestUrl);
            urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            wr = new DataOutputStream(urlConnection.getOutputStream());

            // send close request to the server
            String urlParameters = "s=" + URLEncoder.encode(logDataJson, "UTF-8");
            wr.write(urlParameters.getBytes());
            wr.close();
            // The request is sent only when its response is asked for; its result is not checked.
            urlConnection.getResponseCode();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // The stream may already be closed in the try block; closing it again here covers the
            // exception path.
            try {
                if (wr != null) {
                    wr.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
