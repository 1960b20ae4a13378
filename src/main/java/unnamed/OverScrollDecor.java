package unnamed;

import android.view.View;

/**
 * A view decorated with elastic over-scroll (built by OverScrollDecorFactory).
 */
public interface OverScrollDecor {

    /** The decorated view. */
    View getView();

    /** Receives every offset change; null removes the listener. */
    void setUpdateListener(OverScrollUpdateListener listener);

    /** Same as setUpdateListener, under the name the screens use. */
    default void setOverScrollUpdateListener(OverScrollUpdateListener listener) {
        setUpdateListener(listener);
    }
}
