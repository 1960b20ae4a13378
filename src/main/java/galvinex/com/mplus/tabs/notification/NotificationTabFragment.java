/*
 * Inflates the notification tab layout and sets its toolbar title, finding child views through a
 * per-fragment map from view id to found view. The map fills on lookup and is emptied in
 * onDestroyView, so lookups after the view is recreated search the new hierarchy.
 */
package galvinex.com.mplus.tabs.notification;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galvinex.com.mplus.R;
import galvinex.com.mplus.tabs.BaseTabFragment;

import java.util.HashMap;

public final class NotificationTabFragment extends BaseTabFragment {
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null inflater no view is created and null is returned.
        return inflater != null ? inflater.inflate(R.layout.fragment_notification_tab, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView already returns the view from onCreateView by the time onViewCreated runs, so
        // this lookup can succeed.
        Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menu_home_notification));
    }

    @Override
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // Ids are autoboxed to Integer keys; an id that is not found stores null, so it is
        // searched for again on the next call.
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            // Before onCreateView or after the view is destroyed there is no root, so null is
            // returned and nothing is cached.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
