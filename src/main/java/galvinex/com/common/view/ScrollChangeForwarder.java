/*
 * Adapts the platform View.OnScrollChangeListener, available from API 23, to ScrollCallback. The
 * view and its new and old scroll positions are passed straight through.
 */
package galvinex.com.common.view;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(23)
public class ScrollChangeForwarder implements View.OnScrollChangeListener {
    private final ScrollCallback callback;

    public ScrollChangeForwarder(ScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        callback.onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY);
    }
}
