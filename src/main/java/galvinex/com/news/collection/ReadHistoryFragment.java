/*
 * Shows the read history on top of BaseCollectionNewsFragment, without the loading layout or an
 * active refresh spinner. Both a swipe refresh and reload call refreshData; reload first clears
 * the adapter, in a Runnable posted to a Handler. findViewById keeps looked-up views in a map
 * until onDestroyView clears it.
 */
package galvinex.com.news.collection;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.util.HashMap;

import unnamed.ViewTypes;

public final class ReadHistoryFragment extends BaseCollectionNewsFragment {
    private HashMap viewCache;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 8 is View.GONE, which hides the loading layout.
        this.getLoadingLayout().setVisibility(8);
        this.getSwipeRefreshLayout().setRefreshing(false);
        this.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                ReadHistoryFragment.this.refreshData();
            }
        });
    }

    @Override
    public void reload() {
        (new Handler()).post(new Runnable() {
            @Override
            public final void run() {
                ReadHistoryFragment.this.getAdapter().clear();
                ReadHistoryFragment.this.refreshData();
            }
        });
    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public int getSize() {
        // The size returned here is ViewTypes' type zero.
        return ViewTypes.Companion.getTypeZero();
    }

    // Looks up views by id, caching them until the view is destroyed.
    @Override
    public View findViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        // A null result is also stored, but it reads back as null, so the lookup is repeated on
        // the next call.
        if(view == null) {
            View rootView = this.getView();
            if(rootView == null) {
                return null;
            } else {
                view = rootView.findViewById(id);
                this.viewCache.put(Integer.valueOf(id), view);
                return view;
            }
        } else {
            return view;
        }
    }

    @Override
    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache keeps views from the destroyed hierarchy from being returned after
        // the view is recreated.
        this.clearViewCache();
    }
}
