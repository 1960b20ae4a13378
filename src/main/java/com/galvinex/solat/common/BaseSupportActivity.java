/*
 * Swipe-back activity base that makes the same Analytics calls as BaseActivity, each after the
 * super call: app create and destroy on start and stop, and session start and end on resume and
 * pause.
 */
package com.galvinex.solat.common;

import com.galvinex.solat.Analytics;

import me.yokeyword.fragmentation_swipeback.SwipeBackActivity;

public abstract class BaseSupportActivity extends SwipeBackActivity {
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
}
