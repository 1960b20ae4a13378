/*
 * Shows and hides a fragment's load-failure view around a retryable load. createLoadCallback
 * returns an error callback that dismisses the progress dialog and shows the view when no Reloader
 * is set or the Reloader allows a retry. setReloader makes a tap hide the view and call retry. The
 * view is looked up once at construction; if the fragment has no view then, it stays null and
 * showing or hiding is skipped.
 */
package unnamed;

import android.view.View;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseFragment;

public final class LoadFailureController {
  private final BaseFragment fragment;
  private Reloader reloader;
  private final View loadFailureView;

  public final BaseFragment getFragment() {
    return this.fragment;
  }

  public final Reloader getReloader() {
    return this.reloader;
  }

  public LoadFailureController(BaseFragment fragment) {
    this.fragment = fragment;
    final View view = this.fragment.getView();
    this.loadFailureView = view != null ? view.findViewById(R.id.load_failure_view) : null;
  }

  public final View getLoadFailureView() {
    return this.loadFailureView;
  }

  public final void setReloader(Reloader reloader) {
    this.reloader = reloader;
    final View loadFailureView = this.loadFailureView;
    if (loadFailureView != null) {
      // 8 is View.GONE. Each setReloader call replaces the listener, and the listener retries
      // through the reloader passed to that call.
      loadFailureView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(final View view) {
          LoadFailureController.this.getLoadFailureView().setVisibility(8);
          reloader.retry();
        }
      });
    }
  }

  public final RemoteCallbacks.ErrorCallback createLoadCallback() {
    return new RemoteCallbacks.ErrorCallback() {
      @Override
      public final void onError(final AuthorError authorError) {
        LoadFailureController.this.getFragment().dismissProgressDialog();
        final Reloader reloader = LoadFailureController.this.getReloader();
        if (reloader == null || reloader.canRetry()) {
          final View loadFailureView = LoadFailureController.this.getLoadFailureView();
          if (loadFailureView != null) {
            // 0 is View.VISIBLE.
            loadFailureView.setVisibility(0);
          }
        }
      }
    };
  }
}
