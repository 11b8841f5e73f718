package com.zenratra.keosklib.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

  /** The loading indicator is a dialog on the calling Activity (an application context has no window token to
   *  show it on a device), shown until stopLoadingAnimation. */
  @Test
  public void loadingDialogShowsOnTheActivity() throws Exception {
    // Resets AppConfig's statics so that settings from another test cannot choose the indicator.
    // The getInstance(activity) call must come before startLoadingAnimation.
    AppConfigTest.restartProcess();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AppConfig.getInstance(activity);
    Util.startLoadingAnimation(activity);
    // Runs posted main-thread work, so a dialog shown from a posted task exists before the latest
    // dialog is read.
    shadowOf(Looper.getMainLooper()).idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The dialog's context wraps the Activity, so the wrapped base context is compared.
    assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
    assertTrue(dialog.isShowing());
    Util.stopLoadingAnimation();
    assertFalse(dialog.isShowing());
  }
}
