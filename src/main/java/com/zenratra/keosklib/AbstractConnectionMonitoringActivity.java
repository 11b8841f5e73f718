/*
 * Watches connectivity broadcasts while the activity is in the foreground and turns them into
 * connection-lost and connection-reestablished events for subclasses. The receiver is registered
 * in onResume and unregistered in onPause and onDestroy, so events are handled only between those
 * calls. A lost connection is reported straight from the broadcast, once per outage. A regained
 * connection is first confirmed by an asynchronous internet check; then offline statistics are
 * sent, the subclass is notified and a fresh authentication starts. Its outcome flows through the
 * inner listener into the abstract callbacks, plus alert dialogs for failure, expiry and warnings.
 */
package com.zenratra.keosklib;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.payment.Constants;
import com.zenratra.keosklib.payment.PaymentBroadcastReceiver;
import com.zenratra.keosklib.payment.PaymentDispatcher;
import com.zenratra.keosklib.serverapi.auth.Authentificator;
import com.zenratra.keosklib.statistics.Statistics;
import com.zenratra.keosklib.util.CheckForInternetConnection;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import java.util.Date;
import java.util.Locale;

/**
 * The {@link AbstractConnectionMonitoringActivity} is an abstract activity that continuously monitors
 * the network connection and alerts the user if the connection gets lost or reestablished.
 */
public abstract class AbstractConnectionMonitoringActivity extends FragmentActivity {

    private static final String LOG_TAG = AbstractConnectionMonitoringActivity.class.getSimpleName();

    /* DATA MEMBERS */

    private ConnectionMonitor mConnectionReceiver;

    /**
     * Holds the value returned by the last authentificate call, and the listener reads it to
     * decide whether purchases are restored. It stays false until a reconnect starts
     * authentication.
     */
    private boolean mIsFirstLaunch = false;
    /**
     * True from a detected outage until a confirmed reconnect. It makes each outage report only
     * once and lets a reconnect act only after an outage was seen. Pause and resume leave it
     * untouched, so it carries over for the life of the activity instance.
     */
    private boolean mConnectionLost;

    /* Activity lifecycle */

    /**
     * Creates the connection receiver.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down then this
     *                           Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle).
     *                           Note: Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One receiver per activity instance, reused for every register and unregister call so
        // that each unregister targets the object that was registered.
        mConnectionReceiver = new ConnectionMonitor();
        mConnectionLost = false;
    }

    /**
     * Called after onCreate(Bundle) - or after onRestart() when the activity had been stopped, but is now again
     * being displayed to the user. It will be followed by onPostResume().
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registering here pairs with the unregister in onPause, so no connectivity events are
        // handled while the activity is in the background.
        startMonitoringConnection();
    }

    /**
     * Clean up all receivers, because some of them reference this activity as context...
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After onPause the receiver is normally already unregistered, and
        // stopMonitoringConnection catches the resulting exception.
        stopMonitoringConnection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopMonitoringConnection();
    }

    protected abstract void onConnectionLost();

    protected abstract void onConnectionEstablished();

    protected abstract void onAuthentificationSucceeded();

    protected abstract void onAuthentificationSucceededWithAppTokenWarning(Date date, String link, String message);

    protected abstract void onAuthentificationAborted(boolean isCancelled, String message);

    protected abstract void onAuthentificationAppTokenExpired(Date date, String link, String message);

    /**
     * Starts monitoring the device's connection to the internet.
     */
    private synchronized void startMonitoringConnection() {
        Log.i(LOG_TAG, "start monitoring connection");

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Only CONNECTIVITY_ACTION passes this filter; onReceive still checks the action before
        // acting.
        registerReceiver(mConnectionReceiver, filter);
    }

    /**
     * Stops monitoring the device's connection to the internet.
     */
    private synchronized void stopMonitoringConnection() {
        Log.i(LOG_TAG, "stop monitoring connection");

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example on the second stop from onDestroy after onPause. The exception
        // is logged and ignored.
        try {
            unregisterReceiver(mConnectionReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Receiver not registered.");
        }
    }

    /**
     * Creates and shows an AlertDialog with the given parameters.
     *
     * @param title                  The title.
     * @param message                The message.
     * @param positiveButtonText     The text for the positive button.
     * @param onClickListener        The OnClickListener for the positive dialog button.
     * @param onCancellationListener The OnCancelListener for the dialog.
     */
    private void createAndShowAlertDialog(String title, String message, String positiveButtonText,
                                          DialogInterface.OnClickListener onClickListener,
                                          DialogInterface.OnCancelListener onCancellationListener) {
        // The dialog is built on this activity's context. A null listener leaves the positive
        // button to only dismiss the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(positiveButtonText, onClickListener);
        alertDialogBuilder.setOnCancelListener(onCancellationListener);
        alertDialogBuilder.show();
    }

    /* INNER CLASSES */

    /**
     * The {@link ConnectionMonitor} is a {@link BroadcastReceiver} that receives connectivity broadcasts and fires
     * an event if connection loss or reestablishment has been detected. After a connection loss, if reestablished,
     * the {@link ConnectionMonitor} will immediately refresh authentification tokens.
     */
    private class ConnectionMonitor extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connectionLost = false;

            String action = intent.getAction();
            if (!(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))) return;

            // Before KITKAT the broadcast's EXTRA_NO_CONNECTIVITY flag decides, and it defaults to
            // false, so a missing extra counts as connected.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                connectionLost = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            } else {
                // From KITKAT on, the broadcast extras are ignored and the current state of every
                // network is queried instead.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
                // lost unless at least one network is connected
                connectionLost = true;
                // The first network in CONNECTED state ends the search. If the array is empty the
                // loop does nothing and the connection counts as lost.
                for (NetworkInfo i : networkInfos) {
                    if (i.getState() == NetworkInfo.State.CONNECTED) {
                        connectionLost = false;
                        break;
                    }
                }
            }

            // A loss is reported at once, without an internet check, and only on the first lost
            // broadcast of an outage. Repeated lost broadcasts are ignored.
            if (connectionLost) {
                if (!mConnectionLost) {
                    mConnectionLost = true;
                    Log.i(LOG_TAG, "connection lost");
                    onConnectionLost();
                }
            } else {
                // A connected network alone does not count as a reconnect. The asynchronous check
                // must confirm internet access, and something happens only if an outage was
                // recorded first, so a connected broadcast with no earlier loss does nothing.
                Util.checkForInternetConnection(new CheckForInternetConnection.InternetConnectionListener() {
                    @Override
                    public void onInternetConnectionCheckFinished(boolean hasInternet) {
                        if (hasInternet) {
                            if (mConnectionLost) {
                                // Cleared first so that later confirmations during the same
                                // connection do not rerun the reconnect steps.
                                mConnectionLost = false;
                                // connection reestablished
                                Log.i(LOG_TAG, "connection reestablished");
                                // The steps run in this order: offline tracking is sent, then the
                                // subclass is notified, then authentication starts.
                                Statistics.getInstance().sendOfflineTracking(AbstractConnectionMonitoringActivity.this);
                                onConnectionEstablished();

                                // A new Authentificator is created for each reconnect, and its
                                // result comes back through AuthentificationListener.
                                Authentificator authentificator = new Authentificator();
                                authentificator.setListener(new AuthentificationListener());
                                // The returned flag is kept for the listener, which restores
                                // purchases when it is true.
                                mIsFirstLaunch = authentificator.authentificate(AbstractConnectionMonitoringActivity.this);
                                Log.i(LOG_TAG, "on connection reestablished: authentificator started");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Maps authentication results to the subclass callbacks. On failure or token expiry it also
     * shows a dialog whose button or cancellation finishes the activity. The warning dialog only
     * closes itself.
     */
    private class AuthentificationListener implements Authentificator.AuthentificatorListener {

        @Override
        public void onAuthentified(String userId) {
            Log.i(LOG_TAG, "authentification succeeded");

            // A null userId skips local user setup. A non-SUCCESS database status is only logged,
            // and authentication still counts as succeeded.
            if (userId != null) {
                DatabaseFacade.DatabaseResponse response = new DatabaseFacade.DatabaseResponse();
                DatabaseFacade.initUser(response, AbstractConnectionMonitoringActivity.this, userId);
                if (response.status != DatabaseFacade.Status.SUCCESS) {
                    Log.e(LOG_TAG, response.message);
                }
            }

            // register PaymentBroadcastReceiver to init purchases, if this is the init fetching process of the app
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Constants.PaymentResponseActions.PAYMENT_SYSTEM_USER_ID_RECEIVED.getActionString());
            // This receiver unregisters itself on both success and failure. When mIsFirstLaunch is
            // true, purchases are restored once the payment system user id arrives, in addition to
            // the immediate restore below.
            PaymentDispatcher.registerBroadcastReceiver(AbstractConnectionMonitoringActivity.this, new PaymentBroadcastReceiver() {
                @Override
                protected void onPaymentSystemUserIDRetrievalFinished(String userId) {
                    if (mIsFirstLaunch) {
                        PaymentDispatcher.restorePurchases(AbstractConnectionMonitoringActivity.this);
                    }
                    PaymentDispatcher.unregisterBroadcastReceiver(AbstractConnectionMonitoringActivity.this, this);
                }

                @Override
                protected void onPaymentSystemUserIDRetrievalFailed(String errorMessage) {
                    PaymentDispatcher.unregisterBroadcastReceiver(AbstractConnectionMonitoringActivity.this, this);
                }
            }, intentFilter);
            // Restores purchases right away as well, without waiting for the user id broadcast.
            if (mIsFirstLaunch) {
                PaymentDispatcher.restorePurchases(AbstractConnectionMonitoringActivity.this);
            }

            // The subclass is notified last, after user setup and registration of the payment
            // receiver.
            AbstractConnectionMonitoringActivity.this.onAuthentificationSucceeded();
        }

        @Override
        public void onAborted(boolean isCancelled, String message) {
            Log.i(LOG_TAG, String.format(Locale.US, "authentification failed: cancelled: %s; error: %s;",
                    String.valueOf(isCancelled), message));

            AbstractConnectionMonitoringActivity.this.onAuthentificationAborted(isCancelled, message);

            // The error text is followed by a close-app hint. Both the button and cancelling the
            // dialog finish the activity, so the user cannot continue after a failed
            // authentication.
            createAndShowAlertDialog(getString(R.string.error),
                    message + "\n\n" + getString(R.string.close_app),
                    getString(R.string.close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AbstractConnectionMonitoringActivity.this.finish();
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AbstractConnectionMonitoringActivity.this.finish();
                        }
                    }
            );
        }

        @Override
        public void onAppTokenExpired(Date date, String link, String message) {
            // date.toString is called directly, so this callback requires a non-null date, as does
            // onAppTokenWarning.
            Log.i(LOG_TAG, String.format(Locale.US,
                    "authentification failed due to expiration: date: %s; link: %s; message: %s;", date.toString(), link, message));

            AbstractConnectionMonitoringActivity.this.onAuthentificationAppTokenExpired(date, link, message);

            // The message is shown unchanged and the button reads exit. Both ways of closing the
            // dialog finish the activity.
            createAndShowAlertDialog(getString(R.string.warning),
                    message,
                    getString(R.string.exit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AbstractConnectionMonitoringActivity.this.finish();
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AbstractConnectionMonitoringActivity.this.finish();
                        }
                    }
            );
        }

        @Override
        public void onAppTokenWarning(Date date, String link, String message) {
            Log.i(LOG_TAG, String.format(Locale.US,
                    "authentification succeeded with expiration warning: date: %s; link: %s; message: %s;", date.toString(), link, message));

            AbstractConnectionMonitoringActivity.this.onAuthentificationSucceededWithAppTokenWarning(date, link, message);

            // Passing null for both listeners lets the dialog simply close while the activity
            // keeps running.
            createAndShowAlertDialog(getString(R.string.warning),
                    message,
                    getString(R.string.close),
                    null, null
            );
        }
    }
}
