package com.zenratra.keosklib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenratra.keosklib.cover.CoverManagerStartup;

/**
 * Entry point that hands the launching intent over to {@link CoverManagerStartup} only if it is the root
 * of its task, so that no further activities get stacked onto an already running task.
 */
public class EntryActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When launched into a task that already has activities, nothing is started and this activity
    // simply closes, returning to the existing stack.
    if (isTaskRoot()) {
      // App has been launched by intent, EntryActivity is root, hand over to CoverManagerStartup
      Intent i = getIntent();
      // The original intent is reused, so its action, data and extras reach CoverManagerStartup
      // unchanged.
      i.setClass(this, CoverManagerStartup.class);
      startActivity(i);
    }
    finish();
  }
}
