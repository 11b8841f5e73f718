package com.zenratra.keosklib.cover;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zenratra.keosklib.AsyncTaskThreadPool;
import com.zenratra.keosklib.R;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.serverapi.auth.Authentificator;
import com.zenratra.keosklib.serverapi.overview.AppChecksumApiCall;
import com.zenratra.keosklib.serverapi.overview.MagazineListSizeApiCall;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Log;

import java.util.Date;
import java.util.concurrent.ExecutionException;

/**
 * Starts the program after the EntryActivity: sets up the app configuration, authenticates the app (a failed or
 * expired authentication ends in a dialog that closes the app), reads the checksum date and the size of the issue
 * list, and opens the {@link CoverManager}. A "mag_ext_id" (and "page") in the start intent is a deep link: it is
 * passed on with the deep-link flag set, so that the CoverManager opens that issue.
 */
public class CoverManagerStartup extends Activity {

    private static final String LOG_TAG = CoverManagerStartup.class.getSimpleName();

    private static final String EXTRA_MAG_EXT_ID = "mag_ext_id";
    private static final String EXTRA_PAGE = "page";

    /**
     * Both onAuthentified and the dismissed warning can call prepareAndStart; this flag lets the
     * storefront open only once.
     */
    private boolean mStarted;
    // the expiry warning comes before onAuthentified; the start waits until it is closed
    private boolean mWarningOpen;

    /**
     * @return the intent that opens the storefront
     */
    public static Intent getCoverManagerIntent(Context context) {
        return new Intent(context, CoverManager.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the config with the application context before anything calls
        // AppConfig.getInstance() without one.
        AppConfig.getInstance(getApplicationContext());

        Authentificator authentificator = new Authentificator();
        authentificator.setListener(new StartupAuthentificationListener());
        authentificator.authentificate(this);
    }

    /**
     * Reads the checksum date and the list size (both stored in the preferences) and then opens the storefront.
     */
    private void prepareAndStart() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        // the list size call reads the checksum date, so it runs after the checksum call
        AppChecksumApiCall checksumApiCall = new AppChecksumApiCall(this);
        // Every outcome of the checksum call, whether it finishes, aborts or needs resending, goes
        // on to the list size, so the storefront opens even without a checksum.
        checksumApiCall.setListener(new AbstractGenericAPICall.GenericApiCallListener<Long>() {
            @Override
            public void onCallFinished(String requestUrl, Long creationDate, int statusCode) {
                new ListSizeLoading().executeOnThreadPool();
            }

            @Override
            public void onCallAborted(String requestUrl, boolean cancelled, int statusCode, String errorMessage) {
                new ListSizeLoading().executeOnThreadPool();
            }

            @Override
            public void onCallNeedsToBeSentAgain(String requestUrl) {
                new ListSizeLoading().executeOnThreadPool();
            }
        });
        checksumApiCall.executeOnThreadPool();
    }

    private void startCoverManager() {
        Intent intent = getCoverManagerIntent(this);
        Bundle extras = getIntent().getExtras();
        // Only a mag_ext_id marks a deep link; a page alone is ignored. Both are passed on as
        // Strings whatever type they came in, so an int page 5 becomes "5".
        if (extras != null && extras.get(EXTRA_MAG_EXT_ID) != null) {
            AppConfig.getInstance().setIsStartedFromDeeplink(true);
            intent.putExtra(EXTRA_MAG_EXT_ID, String.valueOf(extras.get(EXTRA_MAG_EXT_ID)));
            if (extras.get(EXTRA_PAGE) != null) {
                intent.putExtra(EXTRA_PAGE, String.valueOf(extras.get(EXTRA_PAGE)));
            }
        }
        startActivity(intent);
        // Finished so that back from the storefront does not return to this screen.
        finish();
    }

    private void showDialog(int titleId, String message, int buttonId, final boolean closeApp) {
        // A finishing activity gets no dialog, so its dismiss listener never runs either.
        if (isFinishing()) {
            return;
        }
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing leads to the dismiss listener. That listener also runs when the
                // dialog is closed any other way, so every close takes the same path.
                dialog.dismiss();
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(buttonId, onClick)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mWarningOpen = false;
                // closeApp ends the app here. Otherwise the start that waited for the warning goes
                // on.
                if (closeApp) {
                    finish();
                } else {
                    prepareAndStart();
                }
            }
        });
        dialog.show();
    }

    private class StartupAuthentificationListener implements Authentificator.AuthentificatorListener {

        @Override
        public void onAuthentified(String userId) {
            Log.i(LOG_TAG, "authentification succeeded");
            // A user id sets up the local user. A failure is only logged, and the start goes on.
            if (userId != null) {
                DatabaseFacade.DatabaseResponse response = new DatabaseFacade.DatabaseResponse();
                DatabaseFacade.initUser(response, CoverManagerStartup.this, userId);
                if (response.status != DatabaseFacade.Status.SUCCESS) {
                    Log.e(LOG_TAG, response.message);
                }
            }
            // While the expiry warning is open, the start waits; closing the warning calls
            // prepareAndStart.
            if (!mWarningOpen) {
                prepareAndStart();
            }
        }

        @Override
        public void onAborted(boolean isCancelled, String message) {
            Log.i(LOG_TAG, "authentification failed: " + message);
            showDialog(R.string.error, message + "\n\n" + getString(R.string.close_app), R.string.close, true);
        }

        @Override
        public void onAppTokenExpired(Date date, String link, String message) {
            Log.i(LOG_TAG, "app token expired: " + date);
            // An expired app token closes the app once the dialog is closed.
            showDialog(R.string.warning, message, R.string.exit, true);
        }

        @Override
        public void onAppTokenWarning(Date date, String link, String message) {
            Log.i(LOG_TAG, "app token expires: " + date);
            // Set before the dialog shows, so an onAuthentified that follows does not start the
            // storefront behind it.
            mWarningOpen = true;
            showDialog(R.string.warning, message, R.string.close, false);
        }
    }

    /**
     * The list size call stores its answer without calling back, so it is waited for here.
     */
    private class ListSizeLoading extends AsyncTaskThreadPool<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // get() blocks this background thread until the call has stored its answer. A
                // failure is only logged, and the storefront still opens.
                new MagazineListSizeApiCall(CoverManagerStartup.this, "magazineListSize").executeOnThreadPool().get();
            } catch (InterruptedException | ExecutionException e) {
                Log.w(LOG_TAG, "list size not loaded", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground, whether or not the size was loaded.
            startCoverManager();
        }
    }
}
