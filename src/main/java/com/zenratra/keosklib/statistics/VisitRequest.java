/*
 * Sends one visit-tracking request to the statistics server and passes the parsed XML reply to a
 * listener. Callers set any of the string fields, register a listener, then run the task.
 * doInBackground calls getSessionId, which opens an HTTPS connection, POSTs the form body built by
 * getPostParameters, and reads the reply into mResponseData through parseXML. The listener is then
 * called from doInBackground with mResponseData, which is still null if the connection, the server
 * status or the parsing failed. Errors are printed or logged and never rethrown, so the caller
 * sees a failure only as a null result.
 */
package com.zenratra.keosklib.statistics;

import com.zenratra.keosklib.AsyncTaskThreadPool;
import com.zenratra.keosklib.XmlModel;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class VisitRequest extends AsyncTaskThreadPool<Void, Void, String> implements XmlModel {
    /**
     * Parsed reply, written only by parseXML and handed to the listener; it stays null until a
     * parse succeeds.
     */
    VisitResponseObject mResponseData;

    private String mUid;
    private String mMagid;
    private String mUrl;
    private String mRef;
    private String mClient;
    private String mClientVersion;
    private String mDevice;
    private String mOS;
    private String mOsVersion;
    private String mResolution;
    private String mFlash;
    private String mJs;
    private String mMvm;
    private final String mTAG = VisitRequest.class.getSimpleName();
    private VisitRequestListener mVisitRequestListener;

    /**
     * Built once per instance from Util's base, so the endpoint is fixed at construction.
     */
    private final String mVisitRequestUrl = Util.getStatisticsServerUrlBase() + "/1.0/api/track_visit.php";
    /**
     * Simple XML deserializer that turns the response stream into a VisitResponseObject.
     */
    private final Serializer mSerializer = new Persister();

    /**
     * Receives the parsed reply, or null when the request or parsing failed.
     */
    public interface VisitRequestListener {
        void onVisitRequestFinished(VisitResponseObject visitResponseObject);
    }

    /**
     * Every field starts null, and getPostParameters leaves out any field that is still null, so
     * unset values are not sent at all.
     */
    public VisitRequest() {
        this.mUid = null;
        this.mMagid = null;
        this.mUrl = null;
        this.mRef = null;
        this.mClient = null;
        this.mClientVersion = null;
        this.mDevice = null;
        this.mOS = null;
        this.mOsVersion = null;
        this.mResolution = null;
        this.mFlash = null;
        this.mJs = null;
        this.mMvm = null;

        this.mResponseData = null;
    }

    public void setVisitRequestListener(VisitRequestListener visitRequestListener) {
        this.mVisitRequestListener = visitRequestListener;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public void setMagid(String magid) {
        this.mMagid = magid;
    }

    public void setUrl(String urlString) {
        this.mUrl = urlString;
    }

    public void setRef(String ref) {
        this.mRef = ref;
    }

    public void setClient(String client) {
        this.mClient = client;
    }

    public void setClientVersion(String version) {
        this.mClientVersion = version;
    }

    public void setDevice(String device) {
        this.mDevice = device;
    }

    public void setOs(String os) {
        this.mOS = os;
    }

    public void setOsVersion(String version) {
        this.mOsVersion = version;
    }

    public void setResolution(String resolution) {
        this.mResolution = resolution;
    }

    public void setFlash(String flash) {
        this.mFlash = flash;
    }

    public void setJs(String javascript) {
        this.mJs = javascript;
    }

    public void setMvm(String multiPointTouchValue) {
        this.mMvm = multiPointTouchValue;
    }

    /**
     * The request runs synchronously inside this method, and the listener is notified afterwards
     * even on failure. The return value is always null, so results reach the caller only through
     * the listener.
     */
    @Override
    protected String doInBackground(Void... voids) {
        getSessionId();
        if (mVisitRequestListener != null) {
            mVisitRequestListener.onVisitRequestFinished(mResponseData);
        }

        return null;
    }

    /**
     * The false argument turns off strict mode, so reply elements that VisitResponseObject does
     * not map are ignored instead of failing. Any exception is printed and leaves mResponseData
     * unchanged.
     */
    private void parseXML(final InputStream inputStream) {
        try {
            mResponseData = mSerializer.read(VisitResponseObject.class, inputStream, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, this performs the whole HTTPS exchange: it writes the body, reads the
     * reply and parses it.
     */
    private void getSessionId() {
        HttpsURLConnection httpsURLConnection = null;
        DataOutputStream dataOutputStream = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(mVisitRequestUrl);
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            // Enabling output turns the request into a POST, and it must be set before
            // getOutputStream is called.
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
            final String postParameters = getPostParameters();
            // If every field is null getPostParameters returns null and the body is sent empty.
            if (postParameters != null) {
                dataOutputStream.write(postParameters.getBytes(StandardCharsets.UTF_8));
            }

            // Reading the input stream completes the request; an error status from the server
            // makes this throw an IOException, so parsing is skipped and mResponseData stays null.
            inputStream = httpsURLConnection.getInputStream();
            parseXML(inputStream);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each resource is closed only if it was actually opened before a failure.
            try {
                if (dataOutputStream != null) dataOutputStream.close();
                if (inputStream != null) inputStream.close();
                if (httpsURLConnection != null) httpsURLConnection.disconnect();
            } catch (IOException e) {
                Log.w(mTAG, "Error while trying to close OutputStream");
            }
        }
    }

    /**
     * Joins the non-null fields with '&' in a fixed order, the first one without a leading '&'.
     * The page URL and the referrer are URL-encoded here; the other values are sent as set.
     * Example: uid "7" and os "android" give "uid=7&os=android".
     * Returns null when no field is set.
     */
    private String getPostParameters() {
        // Null means nothing has been added yet; each block below checks it to decide whether to
        // prefix '&'.
        String postParameters = null;

        if (mUid != null) postParameters = "uid=" + mUid;

        if (mMagid != null) {
            if (postParameters != null) {
                postParameters += "&magid=" + mMagid;
            } else {
                postParameters = "magid=" + mMagid;
            }
        }

        if (mUrl != null) {
            if (postParameters != null) {
                // The page URL goes under the key "urlString".
                postParameters += "&urlString=" + Util.createEncodedString(mUrl, "UTF-8");
            } else {
                postParameters = "urlString=" + Util.createEncodedString(mUrl, "UTF-8");
            }
        }

        if (mRef != null) {
            if (postParameters != null) {
                postParameters += "&ref=" + Util.createEncodedString(mRef, "UTF-8");
            } else {
                postParameters = "ref=" + Util.createEncodedString(mRef, "UTF-8");
            }
        }

        if (mClient != null) {
            if (postParameters != null) {
                postParameters += "&client=" + mClient;
            } else {
                postParameters = "client=" + mClient;
            }
        }

        if (mClientVersion != null) {
            if (postParameters != null) {
                postParameters += "&client_version=" + mClientVersion;
            } else {
                postParameters = "client_version=" + mClientVersion;
            }
        }

        if (mDevice != null) {
            if (postParameters != null) {
                postParameters += "&device=" + mDevice;
            } else {
                postParameters = "device=" + mDevice;
            }
        }

        if (mOS != null) {
            if (postParameters != null) {
                postParameters += "&os=" + mOS;
            } else {
                postParameters = "os=" + mOS;
            }
        }

        if (mOsVersion != null) {
            if (postParameters != null) {
                postParameters += "&os_version=" + mOsVersion;
            } else {
                postParameters = "os_version=" + mOsVersion;
            }
        }

        if (mResolution != null) {
            if (postParameters != null) {
                postParameters += "&resolution=" + mResolution;
            } else {
                postParameters = "resolution=" + mResolution;
            }
        }

        if (mFlash != null) {
            if (postParameters != null) {
                postParameters += "&flash=" + mFlash;
            } else {
                postParameters = "flash=" + mFlash;
            }
        }

        if (mJs != null) {
            if (postParameters != null) {
                postParameters += "&js=" + mJs;
            } else {
                postParameters = "js=" + mJs;
            }
        }

        if (mMvm != null) {
            if (postParameters != null) {
                postParameters += "&mvm=" + mMvm;
            } else {
                postParameters = "mvm=" + mMvm;
            }
        }

        return postParameters;
    }
}
