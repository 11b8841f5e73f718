/*
 * Routes local content-box broadcasts to five abstract callbacks, one per action, so a subclass
 * can react to open and close requests and to opened and closed notices for a box ID. A broadcast
 * is dropped when it has no extras, has no ID, or has an action other than the five handled.
 */
package com.zenratra.keosklib.viewer.contentbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class ContentBoxBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent receivedIntent) {
		Bundle bundle = receivedIntent.getExtras();
		if (bundle != null) {
			final String id = bundle.getString("com.zenratra.contentbox.ID");
			if (id != null) {
				// ANIMATED is read only for OPEN, CLOSE and CLOSE_EXCEPT_ID, and getBoolean gives
				// false when the extra is absent.
				if ("com.zenratra.contentbox.OPEN".equals(receivedIntent.getAction())) {
					onOpenContentBox(id, bundle.getBoolean("com.zenratra.contentbox.ANIMATED"));
				} else if ("com.zenratra.contentbox.OPENED".equals(receivedIntent.getAction())) {
					onContentBoxOpened(id);
				} else if ("com.zenratra.contentbox.CLOSE".equals(receivedIntent.getAction())) {
					onCloseContentBox(id, bundle.getBoolean("com.zenratra.contentbox.ANIMATED"));
				} else if ("com.zenratra.contentbox.CLOSED".equals(receivedIntent.getAction())) {
					onContentBoxClosed(id);
				} else if ("com.zenratra.contentbox.CLOSE_EXCEPT_ID".equals(receivedIntent.getAction())) {
					onCloseAllContentBoxExceptID(id, bundle.getBoolean("com.zenratra.contentbox.ANIMATED"));
				}
			}
		}
	}
	
	protected abstract void onOpenContentBox(String id, boolean animated);
	protected abstract void onContentBoxOpened(String id);
	protected abstract void onCloseContentBox(String id, boolean animated);
	protected abstract void onContentBoxClosed(String id);
	protected abstract void onCloseAllContentBoxExceptID(String id, boolean animated);
}
