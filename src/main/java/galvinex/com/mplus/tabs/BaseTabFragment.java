/*
 * Caches views looked up by id under the fragment's root view, creating the map on first use and
 * emptying it when the view is destroyed, so no lookup returns a view from a discarded hierarchy.
 */
package galvinex.com.mplus.tabs;

import android.view.View;

import com.galvinex.solat.common.fragment.BaseFragment;

import java.util.HashMap;

public class BaseTabFragment extends BaseFragment {

    private HashMap viewCache;

    /**
     * Returns null without caching while there is no root view; a null findViewById result is
     * stored but counts as a miss on the next call.
     */
    public View findCachedView(int i) {
        if (viewCache == null) viewCache = new HashMap();
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = getView();
            if (view == null) return (null);
            view = view.findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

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
