/*
 * Clears a lazily created view cache when the fragment's view is destroyed, and does nothing if
 * the map was never created.
 */
package galvinex.com.mplus.tabs.home;

import com.galvinex.solat.common.fragment.BaseFragment;

import java.util.HashMap;

public final class HomeBarFragment extends BaseFragment {

    private HashMap viewCache;

    public void clearViewCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

}
