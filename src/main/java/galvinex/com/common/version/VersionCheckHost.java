/*
 * Host callbacks that SplashVersionChecker uses for its context, lifecycle check and dialog
 * outcome.
 */
package galvinex.com.common.version;

import android.app.Activity;

public interface VersionCheckHost {
    boolean isDestroyed();

    void onUpdateCancelled();

    void onUpdateAvailable();

    Activity getActivity();
}
