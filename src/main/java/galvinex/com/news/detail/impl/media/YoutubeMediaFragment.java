/*
 * Media page built for items of type 2; binding an item and player readiness do nothing here. It
 * keeps its own id-to-view cache, and because findViewCached and clearViewCache are overridden,
 * lookups and clears from either class use this map rather than the parent's.
 */
package galvinex.com.news.detail.impl.media;

import android.view.View;

import galvinex.com.news.entity.v2.NewsItem;

import java.util.HashMap;

public final class YoutubeMediaFragment extends BaseMediaFragment {
    private HashMap _$_findViewCache;

    @Override
    protected void bindItem(NewsItem item) {
    }

    public final void onPlayerReady() {
    }

    @Override
    public View findViewCached(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        // With no root view the result is null and nothing is cached.
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        view = view2.findViewById(id);
        this._$_findViewCache.put(Integer.valueOf(id), view);
        return view;
    }

    @Override
    public void clearViewCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
