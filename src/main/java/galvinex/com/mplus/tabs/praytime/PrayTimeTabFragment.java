/*
 * Inflates the prayer-time tab layout and keeps a map from view id to found view for lookups,
 * filled as views are asked for and emptied when the view is destroyed.
 */
package galvinex.com.mplus.tabs.praytime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galvinex.com.mplus.R;
import galvinex.com.mplus.tabs.BaseTabFragment;

import java.util.HashMap;

public final class PrayTimeTabFragment extends BaseTabFragment {
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null inflater yields no view.
        return inflater != null ? inflater.inflate(R.layout.fragment_pray_time_tab, container, false) : null;
    }

    @Override
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A cached null, from an id absent in the layout, counts as a miss and repeats the search.
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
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
        // Clearing here stops a recreated view from being answered with views of the old
        // hierarchy.
        clearViewCache();
    }
}
