/*
 * Bound Android service that starts server calls for cover lists, single cover info and magazine
 * products on a thread pool, and passes each result to every registered CoverTasksListener. A
 * client binds, gets the service from CoverTasksBinder, registers a listener, then calls a
 * download method; results arrive later through the listener callbacks. Every cover list or cover
 * info response first gets purchase marks from the database (setPurchasedCovers) and then the
 * payment-provider rule (modifiyCovers). A null or empty list is reported as an abort that is not
 * session-expired. Resend requests are retried up to three times, and then reported as an
 * expired-session abort; the cover request counts live in the shared mAuthRetry map under one tag
 * per request type.
 */
package com.zenratra.keosklib.cover;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.serverapi.overview.CoverDownloadApiCall;
import com.zenratra.keosklib.serverapi.overview.CoverDownloadBrandedApiCall;
import com.zenratra.keosklib.serverapi.overview.CoverInfoDownloadApiCall;
import com.zenratra.keosklib.serverapi.overview.GroupCoverDownloadApiCall;
import com.zenratra.keosklib.serverapi.overview.MagazineListSizeApiCall;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall;
import com.zenratra.keosklib.tracking.TrackingManager;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import database.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * This class is not thread safe!
 */
public class CoverTasksService extends Service {
    private static final String LOG_TAG = CoverTasksService.class.getSimpleName();

    /**
     * Created once in onCreate and returned by every onBind, so all bound clients reach the same
     * service instance.
     */
    private CoverTasksBinder mBinder;
    private TrackingManager mTrackingManager;

    /**
     * Every result callback loops over this list. onDestroy sets it to null, which is why each
     * loop checks for null first: results that arrive after destruction reach no one.
     */
    private List<CoverTasksListener> mListenerList;
    /**
     * Only the cover info, branded covers and previous issues tags are written here. Each count is
     * reset to 0 when its request finishes or aborts.
     */
    private HashMap<String, Integer> mAuthRetry; //key condition from the tag, value = sent again counter

    // not thread safe
    private boolean isDownloading;

    @Override
    public void onCreate() {
        super.onCreate();

        // These must exist before any client binds, since addListener and the retry code use them
        // directly.
        mListenerList = new ArrayList<CoverTasksListener>();
        mTrackingManager = TrackingManager.getInstance();
        mAuthRetry = new HashMap<String, Integer>();

        mBinder = new CoverTasksBinder();
    }

    public void addListener(CoverTasksListener listener) {
        // A null listener or one already in the list (by equals) is ignored, so a listener
        // registered twice is still notified only once per event.
        if(mListenerList.contains(listener) == false && listener != null) {
            mListenerList.add(listener);
        }
    }

    public void removeListener(CoverTasksListener listener) {
        // Null is ignored, and removing a listener that is not registered leaves the list as it
        // was.
        if(listener != null) {
            mListenerList.remove(listener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Clearing first drops the references to registered listeners; the null then makes every
        // later callback skip notification.
        mListenerList.clear();
        mListenerList = null;
        super.onDestroy();
    }

    /**
     * Keys into mAuthRetry, so each request type keeps its own resend count; a branded retry does
     * not use up the cover info budget.
     */
    public static final String AUTH_RETRY_CATEGORY_COVERS_TAG = "categoryCovers";
    public static final String AUTH_RETRY_COVER_INFO_TAG = "coverInfo";
    public static final String AUTH_RETRY_OWERVIEW_SEARCH_TAG = "overviewSearch";
    public static final String AUTH_RETRY_PREVIOUS_ISSUES_TAG = "previousIssues";
    public static final String AUTH_RETRY_ROOT_CATEGORY_TAG = "rootCategory";

    public static final String AUTH_RETRY_BRANDED_COVERS_TAG = "brandedCategoryCovers";

    public static final int NO_CATEGORY = -1;
    public static final String NO_GROUP = "-1";

    public static final int NO_PAGING = 0;

    public static final String BRANDED_MAGAZINE_LIST_SIZE_TAG = "magazineListSize";


    /**
     * A null item is reported at once as a non-expired abort with a null item, and no request is
     * sent. Retry requests send the call again up to three times, then are reported as an
     * expired-session abort.
     */
    public void downloadMagazineProduct(final CoverItem coverItem) {
        if(coverItem == null) {
            if(mListenerList != null) {
                for(CoverTasksListener listener : mListenerList) {
                    listener.onMagazineProductsDownloadAborted(false, null);
                }
            }
            return;
        }

        // The retry count here is a field of this anonymous listener, not an entry in mAuthRetry.
        // It survives resends because the resend reuses the same listener object.
        MagazineProductsApiCall downloadMagazineProductApiCall = new MagazineProductsApiCall(this, coverItem);
        downloadMagazineProductApiCall.setListener(new AbstractGenericAPICall.GenericApiCallListener<MagazineProductsApiCall.MagazineProductsResponse>() {
            private int mRetryCounter = 0;

            @Override
            public void onCallFinished(String requestUrl, MagazineProductsApiCall.MagazineProductsResponse structuredResponse, int statusCode) {
                if(mListenerList != null) {
                    for (CoverTasksListener listener : mListenerList) {
                        listener.onMagazineProductsReceived(structuredResponse);
                    }
                }
            }

            @Override
            public void onCallAborted(String requestUrl, boolean sessionExpired, int statusCode, String errorMessage) {
                if (mListenerList != null) {
                    for (CoverTasksListener listener : mListenerList) {
                        listener.onMagazineProductsDownloadAborted(sessionExpired, coverItem);
                    }
                }
            }

            @Override
            public void onCallNeedsToBeSentAgain(String requestUrl) {
                int threeRetries = 3;
                // Trace: resends happen at counts 0, 1 and 2, which become 1, 2 and 3. The fourth
                // resend request sees 3 and aborts, so at most three resends follow the first
                // call.
                if (mRetryCounter < threeRetries) {
                    mRetryCounter++;
                    MagazineProductsApiCall apiCall = new MagazineProductsApiCall(CoverTasksService.this, coverItem);
                    apiCall.setListener(this);
                    apiCall.executeOnThreadPool();
                } else {
                    // Reports sessionExpired true with the original coverItem. The error message
                    // is passed to onCallAborted, but that method does not forward it to
                    // listeners.
                    onCallAborted(requestUrl, true, 0, getString(R.string.internet_error));
                }
            }
        });
        downloadMagazineProductApiCall.executeOnThreadPool();
    }

    /**
     * Indicates if the service is currently downloading the xml.
     * @return
     */
    public boolean isDownloading() {
        // Set to true only by downloadBrandedGroupCovers. The cover listeners set it back to false
        // when their calls complete.
        return isDownloading;
    }

    public void getMagazineListSize(Context context, String categoryContentPageid) {
        MagazineListSizeApiCall apiCall = new MagazineListSizeApiCall(this, categoryContentPageid);
        try {
            // get() blocks the calling thread until the call completes. Its result is not used
            // here, and an interruption or execution failure just ends the method.
            apiCall.executeOnThreadPool().get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }
    }

    public void downloadCovers(int categoryId, String group, int limit, int offset) {
        // Only limit and offset are passed on, so every cover list request made through this
        // method goes to the branded call.
        downloadBrandedGroupCovers(limit, offset);
    }

    public void downloadPreviousIssuesCovers(String previousIssuesPath, int limit, int offset) {
        GroupCoverDownloadApiCall coverDownloadApiCall = new GroupCoverDownloadApiCall(this, previousIssuesPath, limit, offset);
        coverDownloadApiCall.setListener(new PreviousIssuesCoversDownloadListener());
        coverDownloadApiCall.executeOnThreadPool();
    }

    public void downloadCoverInfo(String magazineId) {
        // Example: a magazineId of 42 gives the server base followed by
        // /clientapi/v1/magazines/42/info. A resend reuses this same URL through requestUrl.
        String requestUrl = Util.getServerUrlBase() + "/clientapi/v1/magazines/" + magazineId + "/info";

        CoverInfoDownloadApiCall coverInfoDownloadApiCall = new CoverInfoDownloadApiCall(this, requestUrl);
        coverInfoDownloadApiCall.setListener(new CoverInfoDownloadListener());
        coverInfoDownloadApiCall.executeOnThreadPool();
    }

    private void downloadGroupCovers(String groupContentPageId, int limit, int offset) {
    }

    private void downloadBrandedGroupCovers(int limit, int offset) {
        // Set before the call starts, so isDownloading reports true at once.
        // BrandedCategoryCoversDownloadListener clears it when the call completes.
        isDownloading = true;

        CoverDownloadBrandedApiCall coverDownloadApiCall = new CoverDownloadBrandedApiCall(CoverTasksService.this, limit, offset);
        coverDownloadApiCall.setListener(new BrandedCategoryCoversDownloadListener());
        coverDownloadApiCall.executeOnThreadPool();
    }


    /**
     * Modifies the cover items. If the payment provider is ALL_FREE, all covers are marked for free download.
     * @param coverItemList the cover items to be modified
     * @return the converted list
     */
    private CoverItemList modifiyCovers(CoverItemList coverItemList) {
        AppConfig appConfig = AppConfig.getInstance();
        switch (appConfig.getPaymentProvider()) {
            case ALL_FREE:
                //all magazines will be converted to free
                return convertToFreeMagazines(coverItemList);
            default:
                // Any other provider gets the same list object back, unchanged.
                return coverItemList;
        }
    }

    /**
     * Extracts the free magazines from the list and returns them in a CoverItemList.
     * @param coverItemList which contains covers that are sale- and free magazines
     * @return the CoverItemList containing only the free magazines
     */
    private CoverItemList getFreeMagazines(CoverItemList coverItemList) {
        List<CoverItem> coverItems = coverItemList.getCoverItems();
        List<CoverItem> freeCoverItems = new ArrayList<CoverItem>();
        int numberOfItems = coverItems.size();
        for(int i = 0; i<numberOfItems; i++) {
            CoverItem coverItem = coverItems.get(i);
            if(!coverItem.isForSale()) {
                freeCoverItems.add(coverItem);
            }
        }

        return new CoverItemList(freeCoverItems);
    }

    private CoverItemList convertToFreeMagazines(CoverItemList coverItemList) {
        // Changes every item in place and returns the same list object, so the list passed in is
        // also altered.
        List<CoverItem> coverItems = coverItemList.getCoverItems();
        int numberOfCoverItems = coverItems.size();
        for(int i = 0; i<numberOfCoverItems; i++) {
            CoverItem coverItem = coverItems.get(i);
            coverItem.setForSale(false);
        }
        return coverItemList;
    }

    private void setPurchasedCovers(CoverItemList coverItemList) {
        // getPurchases fills in the response's status and message; the purchases list is only used
        // when the status is SUCCESS.
        DatabaseFacade.DatabaseResponse response = new DatabaseFacade.DatabaseResponse();
        List<Purchase> purchases = DatabaseFacade.getPurchases(response, CoverTasksService.this);
        if(response.status == DatabaseFacade.Status.SUCCESS) {
            if(purchases != null && coverItemList != null) {
                List<CoverItem> coverItems = coverItemList.getCoverItems();
                // Compares every purchase with every item. Example: with one purchase of magazine
                // M1 and items M1 and M2, only M1 is set not for sale. Items with a null id, and
                // purchases with a null id, are skipped.
                for (Purchase purchase : purchases) {
                    for (CoverItem coverItem : coverItems) {
                        if(coverItem != null  && coverItem.getMagId()!= null && purchase.getMagID() != null) {
                            if(coverItem.getMagId().equals(purchase.getMagID())) {
                                coverItem.setForSale(false);
                            }
                        }
                    }
                }
            }

        } else {
            // On failure the message is only logged, and the list goes on to listeners without
            // purchase marks.
            Log.i(LOG_TAG, response.message);
        }
    }

    /**
     * Handles the single-magazine info call. Each resend creates a new instance, so the resend
     * count has to live in mAuthRetry under the cover info tag.
     */
    private class CoverInfoDownloadListener implements AbstractGenericAPICall.GenericApiCallListener<CoverDownloadApiCall.CoverDownloadResponse>{

        @Override
        public void onCallFinished(String requestUrl, CoverDownloadApiCall.CoverDownloadResponse structuredResponse, int statusCode) {
            Log.d(LOG_TAG, "Cover info download completed");
            // Success resets the count, so the next info request again gets three resends.
            mAuthRetry.put(AUTH_RETRY_COVER_INFO_TAG, 0);
            CoverItemList coverItemList = structuredResponse.getCoverItemList();
            // A null or empty result reaches listeners only as a non-expired abort.
            if(coverItemList == null || coverItemList.getCoverItems().size() == 0) {
                if(mListenerList != null) {
                    for(CoverTasksListener l : mListenerList) {
                        l.onCoverInfoDownloadAborted(false);
                    }
                }
            } else {
                // Purchase marks come first, then the payment-provider rule; under ALL_FREE every
                // item ends up not for sale either way.
                setPurchasedCovers(coverItemList);
                coverItemList = modifiyCovers(coverItemList);

                if(mListenerList != null) {
                    for (CoverTasksListener l: mListenerList) {
                        // Only the first item of the response is delivered.
                        l.onCoverInfoDownloadFinished(coverItemList.getCoverItems().get(0));
                    }
                }
            }
            isDownloading = false;
        }

        @Override
        public void onCallAborted(String requestUrl, boolean sessionExpired, int statusCode, String errorMessage) {
            // Reset on every abort, including the abort after the third resend, so the next
            // request starts with a fresh count.
            mAuthRetry.put(AUTH_RETRY_COVER_INFO_TAG, 0);
            // Both server-reported session expiry and the abort after the third resend take this
            // path.
            if(sessionExpired) {
                if(mListenerList != null) {
                    for (CoverTasksListener l: mListenerList) {
                        l.onCoverInfoDownloadAborted(true);
                    }
                }
                Log.d(LOG_TAG, "XML download cancelled");
                return;
            }
            Log.d(LOG_TAG, "XML download aborted " + errorMessage);
            if(mListenerList != null) {
                for (CoverTasksListener l: mListenerList) {
                    l.onCoverInfoDownloadAborted(false);
                }
            }
            isDownloading = false;
        }

        @Override
        public void onCallNeedsToBeSentAgain(String requestUrl) {
            int retryCounter = 0;
            // A missing key counts as 0, so the first resend for this tag works without any setup.
            if(mAuthRetry.get(AUTH_RETRY_COVER_INFO_TAG) != null) {
                retryCounter = mAuthRetry.get(AUTH_RETRY_COVER_INFO_TAG);
            }
            int threeRetries = 3;

            // Trace: stored counts 0, 1 and 2 lead to resends and become 1, 2 and 3. A count of 3
            // turns the next request into an expired-session abort.
            if(retryCounter < threeRetries) {
                retryCounter++;
                mAuthRetry.put(AUTH_RETRY_COVER_INFO_TAG, retryCounter);

                CoverInfoDownloadApiCall coverInfoApiCall = new CoverInfoDownloadApiCall(CoverTasksService.this, requestUrl);
                coverInfoApiCall.setListener(new CoverInfoDownloadListener());
                coverInfoApiCall.executeOnThreadPool();
            } else {
                String errorMessage = getString(R.string.internet_error);
                // The request URL is passed as null here; onCallAborted in this listener does not
                // read it.
                onCallAborted(null, true, 0, errorMessage);
            }
        }

    }

    /**
     * Same flow as the cover info listener, but it delivers the whole processed list, and its
     * resend count is kept under the branded tag.
     */
    private class BrandedCategoryCoversDownloadListener implements AbstractGenericAPICall.GenericApiCallListener<CoverDownloadApiCall.CoverDownloadResponse> {

    @Override
        public void onCallFinished(String requestUrl, CoverDownloadApiCall.CoverDownloadResponse structuredResponse, int statusCode) {
            Log.d(LOG_TAG, "Branded XML download completed");
            mAuthRetry.put(AUTH_RETRY_BRANDED_COVERS_TAG, 0); //new authentication cycle now
            CoverItemList coverItemList = structuredResponse.getCoverItemList();
            if(coverItemList == null || coverItemList.getCoverItems().size() == 0) {
                if(mListenerList != null) {
                    for(CoverTasksListener l : mListenerList) {
                        l.onBrandedCoversDownloadAborted(false);
                    }
                }
            } else {
                setPurchasedCovers(coverItemList);
                coverItemList = modifiyCovers(coverItemList);

                if(mListenerList != null) {
                    for (CoverTasksListener l: mListenerList) {
                        l.onBrandedCoversDownloadFinished(coverItemList);
                    }
                }
            }
            // Clears the flag that downloadBrandedGroupCovers set.
            isDownloading = false;
        }

        @Override
        public void onCallAborted(String requestUrl, boolean sessionExpired, int statusCode, String errorMessage) {
            mAuthRetry.put(AUTH_RETRY_BRANDED_COVERS_TAG, 0); //new authentication cycle next time
            if(sessionExpired) {
                if(mListenerList != null) {
                    for (CoverTasksListener l: mListenerList) {
                        l.onBrandedCoversDownloadAborted(true);
                    }
                }
                Log.d(LOG_TAG, "XML download cancelled");
                return;
            }
            Log.d(LOG_TAG, "XML download aborted " + errorMessage);
            if(mListenerList != null) {
                for (CoverTasksListener l: mListenerList) {
                    l.onBrandedCoversDownloadAborted(false);
                }
            }
            isDownloading = false;
        }

        @Override
        public void onCallNeedsToBeSentAgain(String requestUrl) {
            int retryCounter = 0;
            if(mAuthRetry.get(AUTH_RETRY_BRANDED_COVERS_TAG) != null) {
                retryCounter = mAuthRetry.get(AUTH_RETRY_BRANDED_COVERS_TAG);
            }
            int threeRetries = 3;

            if(retryCounter < threeRetries) {
                retryCounter++;
                mAuthRetry.put(AUTH_RETRY_BRANDED_COVERS_TAG, retryCounter);

                // The resend is built from the failed request's URL rather than from the limit and
                // offset given to downloadBrandedGroupCovers.
                CoverDownloadBrandedApiCall downloadApiCall = new CoverDownloadBrandedApiCall(CoverTasksService.this, requestUrl);
                downloadApiCall.setListener(new BrandedCategoryCoversDownloadListener());
                downloadApiCall.executeOnThreadPool();
            } else {
                String errorMessage = getString(R.string.internet_error);
                onCallAborted(requestUrl, true, 0, errorMessage);
            }
        }

    }

    /**
     * Handles the calls started by downloadPreviousIssuesCovers. Unlike the other two cover
     * listeners, its abort clears isDownloading on both the expired and the non-expired path.
     */
    private class PreviousIssuesCoversDownloadListener implements AbstractGenericAPICall.GenericApiCallListener<CoverDownloadApiCall.CoverDownloadResponse> {
        @Override
        public void onCallFinished(String requestUrl, CoverDownloadApiCall.CoverDownloadResponse structuredResponse, int statusCode) {
            // Success resets the previous-issues count, so the next such request again gets three
            // resends.
            mAuthRetry.put(AUTH_RETRY_PREVIOUS_ISSUES_TAG, 0); //new authentication cycle next time
            CoverItemList coverItemList = structuredResponse.getCoverItemList();
            if(coverItemList == null || coverItemList.getCoverItems().size() == 0) {
                if(mListenerList != null) {
                    for(CoverTasksListener l : mListenerList) {
                        l.onPreviousIssuesCoversDownloadAborted(false);
                    }
                }
            } else {
                setPurchasedCovers(coverItemList); //marks items found in the purchase table as not for sale
                coverItemList = modifiyCovers(coverItemList); //applies the payment provider setting

                if(mListenerList != null) {
                    for (CoverTasksListener l: mListenerList) {
                        l.onPreviousIssuesCoversDownloadFinished(coverItemList);
                    }
                }
            }
            isDownloading = false;
        }

        @Override
        public void onCallAborted(String requestUrl, boolean sessionExpired, int statusCode, String errorMessage) {
            mAuthRetry.put(AUTH_RETRY_PREVIOUS_ISSUES_TAG, 0); //new authentication cycle next time
            if(sessionExpired) {
                if(mListenerList != null) {
                    for (CoverTasksListener l: mListenerList) {
                        l.onPreviousIssuesCoversDownloadAborted(true);
                    }
                }
                Log.d(LOG_TAG, "XML download cancelled");
            } else {
                Log.d(LOG_TAG, "XML download aborted " + errorMessage);
                if(mListenerList != null) {
                    for (CoverTasksListener l: mListenerList) {
                        l.onPreviousIssuesCoversDownloadAborted(false);
                    }
                }
            }
            // Runs after either abort branch.
            isDownloading = false;
        }

        @Override
        public void onCallNeedsToBeSentAgain(String requestUrl) {
            // A missing key counts as 0.
            int retryCounter = 0;
            if(mAuthRetry.get(AUTH_RETRY_PREVIOUS_ISSUES_TAG) != null) {
                retryCounter = mAuthRetry.get(AUTH_RETRY_PREVIOUS_ISSUES_TAG);
            }
            int threeRetries = 3;

            if(retryCounter < threeRetries) {
                retryCounter++;
                mAuthRetry.put(AUTH_RETRY_PREVIOUS_ISSUES_TAG, retryCounter);

                // The resend reuses the failed request's URL and gets a new listener; the shared
                // map carries the count between them.
                GroupCoverDownloadApiCall downloadApiCall = new GroupCoverDownloadApiCall(CoverTasksService.this, requestUrl);
                downloadApiCall.setListener(new PreviousIssuesCoversDownloadListener());
                downloadApiCall.executeOnThreadPool();
            } else {
                String errorMessage = getString(R.string.internet_error);
                onCallAborted(requestUrl, true, 0, errorMessage);
            }
        }
    }

    /**
     * This class is used to support interaction between service and UI (e.g. activity).
     */
    public class CoverTasksBinder extends Binder {
        /**
         * The binder is an inner class, so it holds the outer service. A bound client uses it to
         * call addListener and the download methods directly.
         */
        public CoverTasksService getService() {
        return CoverTasksService.this;
    }
}

    /**
     * A listener to get the results back from the cover loading service.
     */
    public interface CoverTasksListener {
        /**
         * Fired when the cover download for branded magazines has finished.
         */
        void onBrandedCoversDownloadFinished(CoverItemList structuredResponse);
        /**
         * Receives true when the server reported an expired session or when the third resend was
         * used up, and false for other failures and for empty results.
         */
        void onBrandedCoversDownloadAborted(boolean sessionExpired);

        void onPreviousIssuesCoversDownloadFinished(CoverItemList structuredResponse);
        /**
         * Uses the same true/false meaning as the branded abort, for requests made by
         * downloadPreviousIssuesCovers.
         */
        void onPreviousIssuesCoversDownloadAborted(boolean sessionExpired);

        /**
         * Receives only the first item of the info response, after purchase marks and the
         * payment-provider rule.
         */
        void onCoverInfoDownloadFinished(CoverItem coverItem);
        /**
         * Receives false when the info response is null or empty.
         */
        void onCoverInfoDownloadAborted(boolean sessionExpired);

        void onMagazineProductsReceived(MagazineProductsApiCall.MagazineProductsResponse structuredResponse);
        /**
         * coverItem is the item that was requested, or null when downloadMagazineProduct was
         * called with null.
         */
        void onMagazineProductsDownloadAborted(boolean sessionExpired, CoverItem coverItem);
    }
}
