package galvinex.com.common.view;

import android.view.View;

/**
 * Callback for view scrolling.
 */
public interface ScrollCallback {

  /**
   * Called when a scroll event has occurred.
   *
   * @param view       View that was scrolled.
   * @param l          Current horizontal scroll origin.
   * @param t          Current vertical scroll origin.
   * @param oldl      Previous horizontal scroll origin.
   * @param oldt      Previous vertical scroll origin.
   */
  void onScrollChanged(View view, int l, int t, int oldl, int oldt);

}
