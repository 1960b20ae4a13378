/*
 * Caches the fragment's child views by id so repeated lookups can skip findViewById. The cache is
 * emptied when the fragment's view is destroyed, so views from an old layout are not handed back.
 */
package galvinex.com.mplus.ads;

import android.view.View;

import galvinex.com.abs.BaseAdFragment;

import java.util.HashMap;

public final class MPlusAdFragment extends BaseAdFragment {
    private HashMap viewCache;

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A miss also covers ids whose earlier lookup stored null, so those are searched again on
        // each call. While getView is null, before the view exists or after it is gone, nothing is
        // cached.
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}
