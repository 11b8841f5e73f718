package com.zenratra.keosklib.viewer.contentbox;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Static helpers that send content box events over LocalBroadcastManager, so they stay inside this
 * app process.
 */
public class ContentBoxDispatcher {
	/**
	 * The filter must list every action ContentBoxBroadcastReceiver handles; an action missing
	 * here never reaches onReceive.
	 */
	public static final void registerBroadcastReceiver(Context context, ContentBoxBroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenratra.contentbox.OPEN");
		filter.addAction("com.zenratra.contentbox.OPENED");
		filter.addAction("com.zenratra.contentbox.CLOSE");
		filter.addAction("com.zenratra.contentbox.CLOSED");
		filter.addAction("com.zenratra.contentbox.CLOSE_EXCEPT_ID");
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}
	
	/**
	 * Pair each register with this call on the same receiver, or the manager keeps a reference to
	 * it.
	 */
	public static final void unregisterBroadcastReceiver(Context context, ContentBoxBroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
	
	/**
	 * Open content box with given ID.
	 * @param context
	 * @param contentBoxId
	 * @param animated
	 * @param closeOthers if true then close all other open content boxes
	 */
	public static void openContentBox(Context context, String contentBoxId, boolean animated, boolean closeOthers) {
		// The close-others broadcast is sent first and always animated, whatever the animated
		// argument says.
		if (closeOthers) {
			closeContentBoxAllExceptID(context, contentBoxId, true);
		}
		// No ID is checked here; a null ID makes receivers ignore the intent.
		Intent intent = new Intent("com.zenratra.contentbox.OPEN");
		intent.putExtra("com.zenratra.contentbox.ID", contentBoxId);
		intent.putExtra("com.zenratra.contentbox.ANIMATED", animated);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Send opened event for content box with given ID.
	 * @param context
	 * @param contentBoxId
	 */
	public static void contentBoxOpened(Context context, String contentBoxId) {
		Intent intent = new Intent("com.zenratra.contentbox.OPENED");
		intent.putExtra("com.zenratra.contentbox.ID", contentBoxId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Close the content box with the given ID.
	 * @param context
	 * @param contentBoxId
	 * @param animated
	 */
	public static void closeContentBox(Context context, String contentBoxId, boolean animated) {
		Intent intent = new Intent("com.zenratra.contentbox.CLOSE");
		intent.putExtra("com.zenratra.contentbox.ID", contentBoxId);
		intent.putExtra("com.zenratra.contentbox.ANIMATED", animated);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Send closed event for content box with given ID.
	 * @param context
	 * @param contentBoxId
	 */
	public static void contentBoxClosed(Context context, String contentBoxId) {
		Intent intent = new Intent("com.zenratra.contentbox.CLOSED");
		intent.putExtra("com.zenratra.contentbox.ID", contentBoxId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Close all content boxes except the one with given ID.
	 * @param context
	 * @param contentBoxId
	 * @param animated
	 */
	public static void closeContentBoxAllExceptID(Context context, String contentBoxId, boolean animated) {
		Intent intent = new Intent("com.zenratra.contentbox.CLOSE_EXCEPT_ID");
		intent.putExtra("com.zenratra.contentbox.ID", contentBoxId);
		intent.putExtra("com.zenratra.contentbox.ANIMATED", animated);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
