/*
 * Base activity that creates a GeneralStorage for subclasses on create and reports lifecycle
 * events to Analytics: app create and destroy on start and stop, and session start and end on
 * resume and pause.
 */
package com.galvinex.solat.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galvinex.solat.Analytics;
import com.galvinex.solat.storage.GeneralStorage;

import unnamed.Logger;

public class BaseActivity extends AppCompatActivity {

  protected GeneralStorage storage;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Subclasses can use storage only after this super.onCreate call has run.
    storage = new GeneralStorage(this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override protected void onStop() {
    super.onStop();
    Analytics.onAppDestroy(this);
  }

  @Override protected void onStart() {
    super.onStart();
    Analytics.onAppCreate(this);
  }

  @Override protected void onResume() {
    super.onResume();
    Analytics.startSession(this);
  }

  @Override protected void onPause() {
    super.onPause();
    Analytics.endSession(this);
  }

  /**
   * Null messages are dropped, and the log tag is the simple name of the runtime subclass.
   */
  protected void logDebug(String message) {
    if (message != null) {
      Logger.debug(getClass().getSimpleName(), message);
    }
  }
}
