package com.zenratra.keosklib.util;

import com.zenratra.keosklib.AsyncTaskThreadPool;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Check if there is an active Internet connection by pinging
 * the server's up check
 */
public class CheckForInternetConnection extends AsyncTaskThreadPool<Void, Void, Boolean> {

    // Data
    private InternetConnectionListener mListener;

    /**
     * Callback interface if there is an Internet connection available
     */
    public interface InternetConnectionListener {
        public void onInternetConnectionCheckFinished(final boolean isOnline);
    }

    /**
     * Set the listener
     * @param l
     */
    public void setListener(final InternetConnectionListener l){
        mListener = l;
    }

    /**
     * Ping the server and check the response status code
     * @return boolean true if the pinging was successfull
     */
    private boolean checkInternetConnection() {

        // Ping the up check
        URLConnection connection = null;
        try {
            URL url = new URL("https://www.kiosk-server.example/clientapi/v1/up_check");
            // If this throws, connection stays null and setConnectTimeout below throws
            // NullPointerException.
            connection = url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the connect time is limited to 5 seconds; reading the response has no timeout set
        // here.
        connection.setConnectTimeout(5000);

        HttpURLConnection httpURLConnection = (HttpURLConnection) connection;

        // Stays -1 when getResponseCode fails, so the result is false.
        int statusCode = -1;
        try {
            statusCode = httpURLConnection.getResponseCode();
        } catch (IOException e) {
            Log.e("CheckForInternetConnection", e.getLocalizedMessage());
        }

        // Only 200 counts as online; the connection is disconnected only on the non-200 path.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            return true;
        }
        httpURLConnection.disconnect();

        return false;
    }

    @Override
    protected Boolean doInBackground(final Void... voids) {
        return checkInternetConnection();
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        if(mListener != null) {
            mListener.onInternetConnectionCheckFinished(result);
        }
    }
}
