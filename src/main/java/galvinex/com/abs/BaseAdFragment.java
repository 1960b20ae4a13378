/*
 * Fragment base that caches findViewById results in a map keyed by view id. Lookups go through the
 * fragment's root view. If that view is not created yet, null is returned and nothing is cached.
 * onDestroyView empties the map, so views from a destroyed hierarchy are not returned after the
 * view is recreated.
 */
package galvinex.com.abs;

import android.view.View;

import galvinex.com.common.base.BaseSupportFragment;

import java.util.HashMap;

public class BaseAdFragment extends BaseSupportFragment {
    private HashMap _$_findViewCache;
    public BaseAdFragment() {}

    public void _$_clearFindViewByIdCache() {
        if(this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    public View _$_findCachedViewById(int id) {
        if(this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View)this._$_findViewCache.get(Integer.valueOf(id));
        if(view == null) {
            View rootView = this.getView();
            if(rootView == null) {
                view = null;
            } else {
                view = rootView.findViewById(id);
                // A null result is stored too, but get returns null for it, so the next call
                // searches the view again.
                this._$_findViewCache.put(Integer.valueOf(id), view);
            }
        }
        return view;
    }

    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }
}
