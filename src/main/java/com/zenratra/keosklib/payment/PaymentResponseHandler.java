/*
 * Turns the payment callbacks of the parent receiver into user feedback on one activity: it
 * launches the purchase sender, shows toasts, runs the loading animation and offers a restore
 * dialog. The activity and a dialog width are the only state; the activity can be swapped later,
 * but the width is computed once in the constructor. Restore and synchronization each start the
 * loading animation in their started callback and stop it in the matching finished or failed
 * callback. A cancelled purchase, or confirming the already-bought dialog, goes on to call
 * PaymentDispatcher.restorePurchases.
 */
package com.zenratra.keosklib.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.util.Dimensions;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import java.util.Locale;

/**
 * The {@code PaymentResponseHandler} provides default implementations for the broadcast messages
 * sent from the {@link PaymentService}.
 */

public class PaymentResponseHandler extends PaymentBroadcastReceiver {

    private static final String LOG_TAG = "PaymentResponseHandler";
    /**
     * Used for every toast, dialog and sender launch, so it must be set to a live activity before
     * broadcasts arrive.
     */
    private Activity mActivity;
    /**
     * Width in pixels applied to the restore dialog's window.
     */
    private int mDialogSize;

    /**
     * Creates the handler for the given activity and computes the width of its dialogs.
     */
    public PaymentResponseHandler(Activity activity) {
        mActivity = activity;
        // Phones in portrait get the screen width from Util.getScreenWidth; tablets, and phones in
        // landscape, get 380 dp converted to pixels.
        if (!Dimensions.isTablet(activity.getResources()) && Util.deviceIsInPortrait(activity)) {
            mDialogSize = Util.getScreenWidth(activity, true);
        } else {
            mDialogSize = Util.convertDpToPx(activity, 380);
        }
    }

    /**
     * Replaces the target activity only; mDialogSize keeps the value computed from the activity
     * given to the constructor.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override protected void onPurchaseIntentReceived(PendingIntent purchaseIntent, int requestCode) {
        Log.i(LOG_TAG, "purchase intent received: " + purchaseIntent + "; request code: "
                + requestCode + "; activity " + mActivity);
        // A null PendingIntent is ignored, so no purchase UI starts and no callback follows.
        // Otherwise the sender's result comes back to the activity under requestCode.
        if (purchaseIntent != null) {
            try {
                mActivity.startIntentSenderForResult(purchaseIntent.getIntentSender(), requestCode,
                        null, 0, 0, 0);
                // Trying the sender might throw an exception
            } catch (IntentSender.SendIntentException e) {
                // The failure is only printed; the user sees no toast and onPurchaseFailed is not
                // called.
                e.printStackTrace();
            }
        }
    }

    @Override protected void onPurchaseFinished(String internalMagazineID, String productId) {
        Log.i(LOG_TAG, "purchase finished: magazineID: " + internalMagazineID +
                "; productID: " + productId);
        Toast.makeText(mActivity, mActivity.getString(R.string.purchase_successfull),
                Toast.LENGTH_LONG).show();
    }


    @Override protected void onPurchaseFailed(boolean isCancelled, boolean alreadyBought,
            String errorMessage) {
        // The parent receiver checks already-bought before the error message, so that case arrives
        // as (false, true, null) and the log shows a null message.
        if (!isCancelled) {
            Log.i(LOG_TAG, "purchase failed: " + errorMessage);
            if (!alreadyBought) {

                // The purchase_failed resource is a format string that receives errorMessage; with
                // Locale.US, formatting does not depend on the device locale.
                Toast.makeText(mActivity, String.format(Locale.US,
                                mActivity.getString(R.string.purchase_failed), errorMessage),
                        Toast.LENGTH_LONG).show();
            } else {
                showRestoreAlertDialog();
            }
        } else {
            // Purchase cancelled by the user, try restoring purchases
            PaymentDispatcher.restorePurchases(mActivity);
        }
    }

    /**
     * Public, so callers can offer the restore prompt outside a failed purchase.
     */
    public void showRestoreAlertDialog() {
        final AlertDialog.Builder alertDialog
                = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View dialogRestoreView = inflater.inflate(R.layout.restore_purchase_dialog, null);
        alertDialog.setView(dialogRestoreView);
        // The dialog is created before the listeners are attached so that both buttons can capture
        // it as a final local.
        final AlertDialog dialog = alertDialog.create();

        TextView tvMessage = (TextView) dialogRestoreView.findViewById(
                R.id.restore_dialog_message);
        tvMessage.setText(mActivity.getString(
                R.string.restore_error_message));

        Button cancelButton = (Button) dialogRestoreView.findViewById(
                R.id.restore_dialog_cancel_button);
        Button okButton = (Button) dialogRestoreView.findViewById(
                R.id.restore_dialog_ok_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // OK starts a restore through PaymentDispatcher and then closes the dialog; Cancel only
        // closes it.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // start restore purchases
                PaymentDispatcher.restorePurchases(mActivity);
                // dismiss dialog
                dialog.dismiss();
            }
        });
        // The dialog is not shown on an activity that is finishing. The width is set after show()
        // so that it applies to the displayed window.
        if (!mActivity.isFinishing()) {
            dialog.show();
            dialog.getWindow()
                    .setLayout(mDialogSize, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override protected void onRestoreStarted() {
        Log.i(LOG_TAG, "restore started");
        Toast.makeText(mActivity,
                com.zenratra.keosklib.R.string.restore_started,
                Toast.LENGTH_SHORT).show();
        // Stopped again in onRestoreFinished or onRestoreFailed.
        Util.startLoadingAnimation(mActivity);
    }

    @Override protected void onRestoreFinished(boolean hasPurchases) {
        Log.i(LOG_TAG, "restore finished: hasPurchases: " + hasPurchases);
        Util.stopLoadingAnimation();
        // A restore that finds no purchases ends silently, apart from the log line.
        if (hasPurchases) {
            Toast.makeText(mActivity,
                    com.zenratra.keosklib.R.string.restore_successfull,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override protected void onRestoreFailed(String errorMessage) {
        Log.i(LOG_TAG, "restore failed: " + errorMessage);
        Util.stopLoadingAnimation();
        // The restore_not_successfull resource is a format string that receives errorMessage.
        Toast.makeText(mActivity, String.format(Locale.US,
                        mActivity.getString(R.string.restore_not_successfull),
                        errorMessage),
                Toast.LENGTH_LONG
        ).show();
    }

    @Override protected void onPurchaseSynchronizationStarted() {
        Log.i(LOG_TAG, "purchase synchronization started");
        // Show loading view, because processing could take for a bit to finish
        Util.startLoadingAnimation(mActivity);
        Toast.makeText(mActivity, mActivity.getString(R.string.synchronization_started),
                Toast.LENGTH_LONG).show();
    }

    @Override protected void onPurchaseSynchronizationFinished() {
        Log.i(LOG_TAG, "purchase synchronization finished and should reload data");
        Util.stopLoadingAnimation();
        Toast.makeText(mActivity, mActivity.getString(R.string.synchronization_successfull),
                Toast.LENGTH_SHORT).show();
    }

    @Override protected void onPurchaseSynchronizationFailed(String errorMessage) {
        Log.i(LOG_TAG, "purchase synchronization failed: " + errorMessage);
        Util.stopLoadingAnimation();
        // The wording depends on whether a connection is available now, not when the
        // synchronization failed.
        if (Util.checkForInternetConnection()) {
            Toast.makeText(mActivity,
                    mActivity.getString(R.string.synchronization_not_successfull_online),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mActivity,
                    mActivity.getString(R.string.synchronization_not_successfull_offline),
                    Toast.LENGTH_LONG).show();
        }
    }
}
