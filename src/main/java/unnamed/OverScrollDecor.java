package unnamed;

import android.view.View;

/**
 * An over-scroll effect attached to one scrollable view (see OverScrollDecorFactory).
 */
public interface OverScrollDecor {
    View getView();

    /** A null listener stops the updates. */
    void setOverScrollUpdateListener(OverScrollUpdateListener listener);
}
