/*
 * Delivers the scroll changes of registered views to a ScrollCallback. On API 23 and up, each view
 * gets its own platform scroll listener. Below that, one shared ViewTreeObserver listener compares
 * each tracked view's scroll position on every tree scroll event. A layout listener re-attaches
 * that shared listener when a view's observer changes. A WeakHashMap holds the views, so an entry
 * can disappear once its view is no longer strongly referenced elsewhere.
 */
package galvinex.com.common.view;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Main class for setting up scroll listeners on views.
 */
public class ScrollWatcher {

  /**
   * Maps each view to its last seen position, its callback and its observer. On API 23 and up the
   * value stored is null, because the platform reports old positions itself.
   */
  private final WeakHashMap<View, ViewScrollState> viewStates = new WeakHashMap<>();

  private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
    @Override
    public void onScrollChanged() {
      for (Map.Entry<View, ViewScrollState> entry : viewStates.entrySet()) {
        int newl = Math.round(entry.getKey().getScrollX());
        int newt = Math.round(entry.getKey().getScrollY());
        int oldl = entry.getValue().position.x;
        int oldt = entry.getValue().position.y;

        // A tree scroll event fires for any scroll in the tree, so views that did not move are
        // skipped. Example: stored (0, 40) and now (0, 64) gives t = 64 and oldt = 40, then (0,
        // 64) is stored for the next event.
        if (newl != oldl || newt != oldt) {
          entry.getValue().callback.onScrollChanged(entry.getKey(), newl, newt, oldl, oldt);
          entry.getValue().position.x = newl;
          entry.getValue().position.y = newt;
        }
      }
    }
  };

  private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      final ViewScrollState viewState = viewStates.get(v);
      // Views registered on API 23 and up have a null state and nothing to move.
      if (viewState == null) {
        return;
      }

      // A view's ViewTreeObserver can be replaced, for example when it is attached to a window.
      // The shared listener is moved so it keeps receiving scroll events.
      if (viewState.observer != v.getViewTreeObserver()) {
        detachScrollListener(viewState.observer, scrollListener);
        viewState.observer = v.getViewTreeObserver();
        attachScrollListener(viewState.observer, scrollListener);
      }
    }
  };

  /**
   * Start listening for scroll changes on a given view.
   *
   * @param view     View to setup scroll listener on.
   * @param callback Callback that is notified of scroll changes.
   */
  @SuppressLint("NewApi")
  public void registerScrollListener(View view, ScrollCallback callback) {
    // Null input is ignored rather than registered.
    if (view == null || callback == null) {
      return;
    }
    if (supportsScrollCallbacks()) {
      view.setOnScrollChangeListener(new ScrollChangeForwarder(callback));
      viewStates.put(view, null);
    } else {
      // Listeners are added only on first registration. The remove before each add keeps them from
      // being registered twice. Registering a view again only replaces its state and callback.
      if (!viewStates.containsKey(view)) {
        view.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        view.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        view.removeOnLayoutChangeListener(layoutListener);
        view.addOnLayoutChangeListener(layoutListener);
      }

      // The position is captured at registration, so the first callback reports movement from that
      // point.
      ViewScrollState scrollState = new ViewScrollState(new Point(view.getScrollX(), view
              .getScrollY()), callback, view.getViewTreeObserver());
      viewStates.put(view, scrollState);
    }

  }

  private static void attachScrollListener(ViewTreeObserver observer, ViewTreeObserver.OnScrollChangedListener listener) {
    // Calls on an observer that is no longer alive throw IllegalStateException, so a dead observer
    // is skipped.
    if (observer.isAlive()) {
      observer.addOnScrollChangedListener(listener);
    }
  }

  private static void detachScrollListener(ViewTreeObserver observer, ViewTreeObserver.OnScrollChangedListener listener) {
    if (observer.isAlive()) {
      observer.removeOnScrollChangedListener(listener);
    }
  }

  private static boolean supportsScrollCallbacks() {
    return Build.VERSION.SDK_INT >= 23;
  }

  private static class ViewScrollState {
    Point position;
    ScrollCallback callback;
    ViewTreeObserver observer;

    public ViewScrollState(Point position, ScrollCallback callback, ViewTreeObserver observer) {
      this.position = position;
      this.callback = callback;
      this.observer = observer;
    }
  }

}
