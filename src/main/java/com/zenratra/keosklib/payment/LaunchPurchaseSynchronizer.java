package com.zenratra.keosklib.payment;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The {@code LaunchPurchaseSynchronizer} provides convenience methods for synchronizing purchases,
 * for example once the app is launched, but ensuring that synchronizations do not happen too
 * often.
 */

public class LaunchPurchaseSynchronizer {

    /**
     * The time stamp when purchases were synchronized the last time, from a call of {@link
     * #synchronizePurchases(Context, boolean)}.
     */
    private static final String LAST_SYNCRHONIZATION_TIMESTAMP_KEY = "LastSynchTimeStampKey";

    /**
     * Both the timestamp and the file name are private to this class, so no other component resets
     * the throttle.
     */
    private static final String PURCHASE_SYNCHRONIZER_SHARED_PREFERENCES =
            "PurchaseSynchronizerSharedPreferences";

    /**
     * 20 * 60 * 1000 = 1,200,000 ms, which is 20 minutes, compared against
     * System.currentTimeMillis differences.
     */
    private static final int SYNCH_INTERVAL = 20 * 60 * 1000;


    /**
     * Synchronizes purchases if they have not been synchronized during the last 20 minutes.
     *
     * @param context        the {@link Context}.
     * @param startSyncForce if {@code true}, purchases are synchronized regardless of the time of
     *                       the last synchronization
     */
    public static void synchronizePurchases(Context context, boolean startSyncForce) {
        // MODE_PRIVATE keeps the file for this app only. The file persists across launches, so the
        // throttle survives restarts.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PURCHASE_SYNCHRONIZER_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // The default of 0 makes the first call after install always synchronize, because the
        // elapsed time is far above the interval.
        long lastSynchronization = sharedPreferences.getLong(LAST_SYNCRHONIZATION_TIMESTAMP_KEY, 0);
        long currentTime = System.currentTimeMillis();
        // The comparison is strict, so a call exactly 20 minutes later does not synchronize. If
        // the clock moves backwards, the difference becomes negative and synchronization is
        // skipped until forced.
        if (currentTime - lastSynchronization > SYNCH_INTERVAL || startSyncForce) {
            // The timestamp is written after dispatching, so a forced call also restarts the 20
            // minute window.
            PaymentDispatcher.synchronizePurchases(context);
            // Store current time as last synchronization time so we do not synch all over the place
            sharedPreferences.edit().putLong(LAST_SYNCRHONIZATION_TIMESTAMP_KEY, currentTime)
                    .commit();
        }
    }
}
