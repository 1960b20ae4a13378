/*
 * Inflates the qibla tab layout and resolves child views by id through a map that keeps each
 * lookup until onDestroyView clears it.
 */
package galvinex.com.mplus.tabs.qibla;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galvinex.com.mplus.R;
import galvinex.com.mplus.tabs.BaseTabFragment;

import java.util.HashMap;

public final class QiblaTabFragment extends BaseTabFragment {
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null instead of a view when no inflater is given.
        return inflater != null ? inflater.inflate(R.layout.fragment_qibla_tab, container, false) : null;
    }

    @Override
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            // Without a root view, before creation or after destruction, the lookup returns null
            // and leaves the cache untouched.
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
            // The map object is kept and only emptied, so the next lookup refills it.
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
