package com.zenratra.keosklib.serverapi.overview;

import android.content.Context;

import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.serverapi.auth.Authentificator;
import com.zenratra.keosklib.util.Log;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * Generic base class for overview api calls.
 * <p/>
 * This class handles the API call result in case the application needs to be reauthentificated.
 */
public abstract class AbstractGenericOverviewApiCall<ResponseObject> extends AbstractGenericAPICall<ResponseObject> implements Authentificator.AuthentificatorListener {

    private static final String LOG_TAG = AbstractGenericOverviewApiCall.class.getSimpleName();

    public AbstractGenericOverviewApiCall(Context context) {
        super(context);
    }

    protected abstract void onOverviewApiCallResponseReceived(String responseString, int statusCode);

    @Override
    protected void onResponseReceived(String responseString, int statusCode) {
        // Only 403 triggers reauthentication; the response body is then thrown away, and the
        // caller is asked to resend once onAuthentified fires.
        if (statusCode == HttpURLConnection.HTTP_FORBIDDEN)   //http 403 denotes expired app token
        {
            if (getContext() != null)   //if context is available, reauthentificate, otherwise there is no way to obtain the android id and to save the new credentials
            {
                Log.i(LOG_TAG, "need to reauthentificate the application");
                Authentificator authentificator = new Authentificator();
                // This object stays the listener, so the outcome of authentication arrives through
                // the callbacks below and not through the original response.
                authentificator.setListener(this);
                authentificator.authentificate(getContext());
            } else {
                Log.i(LOG_TAG, "cannot reauthentificate the application: mContext = null");
                if (getGenericListener() != null) {
                    // mStatusCode comes from the base class, so it should hold the 403 of this
                    // response.
                    getGenericListener().onCallAborted(getUrlString(), false, mStatusCode, "Authentification expired. Cannot authentificate, because context is not available.");
                }
            }
        } else {
            Log.i(LOG_TAG, "app is authentificated, continue as usual");
            onOverviewApiCallResponseReceived(responseString, statusCode);
        }
    }

    // use documentation of parent class

    @Override
    public void onAuthentified(String appToken) {
        Log.i(LOG_TAG, "app was reauthentified, api call must be sent again");
        if (getGenericListener() != null) {
            // No retry happens here; the generic listener must send the call again itself.
            getGenericListener().onCallNeedsToBeSentAgain(getUrlString());
        }
    }

    // use documentation of parent class

    @Override
    public void onAborted(boolean cancelled, String errorMessage) {
        Log.i(LOG_TAG, "app reauthentification failed: cancelled: " + cancelled + "; errorMessage: " + errorMessage);
        if (getGenericListener() != null) {
            getGenericListener().onCallAborted(getUrlString(), cancelled, mStatusCode, errorMessage);
        }
    }

    // use documentation of parent class

    @Override
    public void onAppTokenWarning(Date expireDate, String expiredLink, String message) {
        //nothing to do here; this is a good place to make use of the warning, perhaps alert the app user...
    }

    // use documentation of parent class

    @Override
    public void onAppTokenExpired(Date expireDate, String expiredLink, String message) {
        // expireDate is dereferenced directly, so a null date throws here.
        Log.i(LOG_TAG, "app reauthentification failed: expireDate: " + expireDate.toString() + "; expiredLink: " + expiredLink + "; message" + message);
        if (getGenericListener() != null) {
            getGenericListener().onCallAborted(getUrlString(), false, mStatusCode, message);
        }
    }
}
