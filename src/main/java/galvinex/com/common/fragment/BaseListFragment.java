/*
 * Base for paged list screens: it inflates a layout holding a swipe-refresh RecyclerView, a
 * loading view, an error container and a nothing container, then installs the subclass's adapter.
 * Subclasses implement createAdapter and loadData. loadData receives the first item's props with
 * isRefreshing true on pull-to-refresh or reload, or the last item's props with false when the
 * adapter asks for more. Results come back through onDataLoaded, showEmpty or showError, which
 * hide the loading view, stop the spinner and switch paging on or off through the shared
 * loadMoreEnabled flag.
 */
package galvinex.com.common.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import galvinex.com.common.R;
import galvinex.com.common.base.BaseTerminalFragment;
import galvinex.com.common.view.recycler.WrapContentLinearLayoutManager;

import java.util.HashMap;
import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.BaseMultiItemAdapter;
import unnamed.BaseViewHolder;

/**
 * T is the item type, and its getProps value of type K is the paging key handed to loadData.
 */
public abstract class BaseListFragment<T extends PropsHolder<K>,K> extends BaseTerminalFragment implements BaseItemAdapter.LoadMoreListener {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public BaseMultiItemAdapter<T, BaseViewHolder> adapter;
    public View loadingLayout;
    public ViewGroup errorContainer;
    /**
     * Gate checked by onLoadMoreRequested. showError clears it, and so does showEmpty on a
     * non-refresh page; resetLoadMore sets it again after a successful refresh.
     */
    private boolean loadMoreEnabled = true;

    public final BaseMultiItemAdapter<T, BaseViewHolder> getAdapter() {
        return adapter;
    }

    public final View getLoadingLayout() {
        return loadingLayout;
    }

    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null when no inflater is given; otherwise the inflated view is not attached to
        // container, since the fragment manager adds it.
        return inflater != null ? inflater.inflate(R.layout.fragment_base_list, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingLayout = view.findViewById(R.id.loadingLyt);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLyt);
        recyclerView = view.findViewById(R.id.recyclerView);
        errorContainer = view.findViewById(R.id.error_container);
        // The four lookups must come first because setupViews dereferences swipeRefreshLayout and
        // recyclerView, and it stores the adapter that every other method uses.
        setupViews();
    }
    
    private void setupViews() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                log("swipeRefreshLyt");
                refreshData();
            }
        });
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = createAdapter();
        // With refresh disabled, both pull-to-refresh and load-more are turned off and this
        // fragment is not registered as the load-more listener.
        if (!isRefreshEnabled()) {
            swipeRefreshLayout.setEnabled(false);
            adapter.setEnableLoadMore(false);

        } else {
            adapter.setOnLoadMoreListener(BaseListFragment.this);
        }
        recyclerView.setAdapter(adapter);
    }

    public abstract BaseMultiItemAdapter<T, BaseViewHolder> createAdapter();


    public RecyclerView.LayoutManager createLayoutManager() {
        return new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    public abstract void loadData(K item, boolean isRefreshing);

    // Applies the default value (false) of "delay" when bit 4 of the mask is set.
    public static void onDataLoaded(BaseListFragment fragment, boolean isRefreshing, List list, boolean delay, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onDataLoaded");
        }
        fragment.onDataLoaded(isRefreshing, list, (mask & 4) != 0 ? false : delay);
    }

    public void onDataLoaded(boolean isRefreshing, List<T> list, boolean delay) {
        if (isDestroyed) return;
        // A null or empty page goes to showEmpty and leaves the adapter data untouched.
        if (null == list || list.isEmpty()) {
            showEmpty(isRefreshing);
            return;
        }
        errorContainer.setVisibility(View.GONE);
        FrameLayout nothing_container = (FrameLayout) findViewById(R.id.nothing_container);
        if (nothing_container != null) {
            nothing_container.setVisibility(View.GONE);
        }
        swipeRefreshLayout.setRefreshing(false);
        loadingLayout.setVisibility(View.GONE);
        if (isRefreshing) {
            updateAdapterData(list, delay);
            resetLoadMore();
            // refreshData switched load-more off, and it is switched on again 200 ms after the new
            // list is set. The post runs on a Handler bound to the calling thread's looper, so
            // that thread must have one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    getAdapter().setEnableLoadMore(true);
                }
            }, 200);
        } else {
            adapter.loadMoreComplete();
            // isRefreshing is always false in this branch, so the index is the current item count
            // and the page is appended; with 20 existing items, the new ones start at position 20.
            adapter.addData(isRefreshing ? 0 : adapter.getData() != null ? adapter.getData().size() : 0, list);
        }
    }


    public void updateAdapterData(List<? extends T> list, boolean clear) {
        // Overridable hook for the refresh path of onDataLoaded; by default it replaces the whole
        // adapter list.
        adapter.setNewData((List<T>) list);
    }

    public final void refreshData() {
        // Load-more stays off during the refresh until onDataLoaded's delayed post turns it back
        // on; showError and showEmpty do not turn it on.
        adapter.setEnableLoadMore(false);
        log("loadDataOnRefreshed");
        List<T> mList =
                adapter.getData() != null && adapter.getData().size() > 0
                        ? adapter.getData() : null;
        // The first item's props, cast unchecked to K, are the refresh key; an empty or null list
        // passes null, so loadData must accept null.
        if (mList != null) {
            loadData((K) mList.get(0).getProps(), true);
        } else {
            loadData(null, true);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        if (!loadMoreEnabled) {
            return;
        }
        List<T> mList = adapter.getData();
        int size = mList != null ? mList.size() : 0;
        // Nothing is requested for an empty list, because there is no last item whose props mark
        // where the next page starts.
        if (size > 0) {
            loadData(mList.get(size - 1).getProps(), false);
        }
    }

    protected final void showError() {
        if (isDestroyed) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        // Paging is fully disabled here, and only resetLoadMore, reached after a successful
        // refresh, turns the flag back on.
        loadMoreEnabled = false;
        adapter.setEnableLoadMore(false);
        adapter.loadMoreComplete();
        swipeRefreshLayout.setRefreshing(false);
        View errorView = createErrorView();
        // If createErrorView returns null, there is no error UI and no retry click.
        if (null != errorView) {
            errorContainer.setVisibility(View.VISIBLE);
            errorContainer.removeAllViews();
            errorContainer.addView(errorView);
            errorContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    reload();
                }
            });
        }
    }

    protected final void showEmpty(boolean isRefresh) {
        if (isDestroyed) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        // On a refresh, an empty result leaves paging alone; on a later page, it marks the end of
        // the list.
        if(!isRefresh) {
            log("nothing: " + isRefresh);
            loadMoreEnabled = false;
            adapter.loadMoreComplete();
            adapter.loadMoreEnd(false);
        }
        swipeRefreshLayout.setRefreshing(false);
        // The nothing view appears only when the adapter holds no items, so an empty extra page
        // keeps the existing list on screen.
        if (adapter.getData().isEmpty()) {
            View nothingView = createNothingView();
            if (null != nothingView) {
                FrameLayout nothing_container = (FrameLayout) findViewById(R.id.nothing_container);
                if (nothing_container != null) {
                    nothing_container.setVisibility(View.VISIBLE);
                }
                FrameLayout nothing_container1 = (FrameLayout) findViewById(R.id.nothing_container);
                if (nothing_container1 != null) {
                    nothing_container1.removeAllViews();
                }
                FrameLayout nothing_container2 = (FrameLayout) findViewById(R.id.nothing_container);
                if (nothing_container2 != null) {
                    nothing_container2.addView(nothingView);
                }
                // Tapping the nothing view retries the same way as tapping the error container.
                nothingView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public final void onClick(View it) {
                        reload();
                    }
                });
            }
        }
    }

    public void reload() {
        errorContainer.setVisibility(View.GONE);
        // The spinner is shown by hand because this refresh is started by code rather than by a
        // swipe.
        swipeRefreshLayout.setRefreshing(true);
        log("reload");
        refreshData();
    }

    public View createNothingView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_load_on_nothing, null);
    }

    public View createErrorView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_load_on_error, null);
    }
    
       public final void resetLoadMore() {
        loadMoreEnabled = true;
        adapter.resetLoadMoreView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached child views are dropped so that lookups after the view is recreated search the
        // new hierarchy.
        clearFindViewByIdCache();
    }

    public boolean isRefreshEnabled() {
        return true;
    }

    private HashMap viewCache;

    /**
     * Lookups are cached by id. This returns null while the fragment has no view. A null result is
     * stored but reads as a miss, so the next call searches for it again.
     */
    public View findViewById(int resId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        Object cachedView = viewCache.get(resId);
        if (null == cachedView) {
            View view = getView();
            if (null == view) {
                return null;
            }
            View findView = view.findViewById(resId);
            viewCache.put(resId, findView);
            return findView;
        }
        return (View) cachedView;
    }

    public void clearFindViewByIdCache() {
        if (viewCache != null) viewCache.clear();
    }

}
