/*
 * Hosts a two-page pager (popular chapters, then a second popular page) under a tab header.
 * `onCreateView` inflates the layout. `onViewCreated` then looks up the pager and title bar
 * through `getCachedView` and wires the pager adapter and `TabHeaderController` to them. Views
 * found by `getCachedView` are kept in a map keyed by id until `onDestroyView` empties it, so no
 * view from a destroyed layout is reused.
 */
package com.galvinex.solat.popular;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseComponentFragment;
import com.galvinex.solat.common.fragment.BaseSecondaryFragment;
import com.galvinex.solat.common.fragment.TabHeaderController;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class PopularFragment extends BaseComponentFragment {

    /**
     * Map from view id to the view found under the current root; it is created on first lookup.
     */
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_popular, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each checked lookup throws if the view or value is null, so this setup must run after
        // `onCreateView` has produced a root containing these ids.
        ViewPager pager = (ViewPager) this.getCachedView(R.id.popular_pager);
        Intrinsics.checkExpressionValueIsNotNull(pager, "popular_pager");
        FragmentManager childFragmentManager = this.getChildFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
        pager.setAdapter((PagerAdapter)(new PopularPagerAdapter(childFragmentManager)));
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        // The header controller is given the same pager view, found again through the cache, so
        // tabs and pages stay in step.
        ViewPager headerPager = (ViewPager) this.getCachedView(R.id.popular_pager);
        Intrinsics.checkExpressionValueIsNotNull(headerPager, "popular_pager");
        RelativeLayout titleBar = (RelativeLayout) this.getCachedView(R.id.base_title_bar);
        Intrinsics.checkExpressionValueIsNotNull(titleBar, "base_title_bar");
        this.tabHeaderController = new TabHeaderController(context, headerPager, (ViewGroup) titleBar);
    }

    /**
     * Returns the cached view for `id`, otherwise searches the fragment's root and caches the
     * result. It returns null when there is no root yet.
     */
    public View getCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if(view == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }

            view = root.findViewById(id);
            // A null search result is stored too, but it is not treated as a hit: the next call
            // finds null and searches again.
            this.viewCache.put(id, view);
        }

        return view;
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is torn down so a rebuilt layout does not get views from the old
        // one.
        this.clearViewCache();
    }

    /**
     * Set in `onViewCreated` and public so other code can reach the header.
     */
    public TabHeaderController tabHeaderController;

    /**
     * Pages and titles are matched by index: page 0 uses `titles[0]`, and so on.
     */
    public final class PopularPagerAdapter extends FragmentPagerAdapter {
        private final BaseSecondaryFragment[] pages;
        private final String[] titles;

        @Override
        public Fragment getItem(int position) {
            PopularFragment.this.log("getItem");
            // The same fragment instance is returned for a position every time; the array is built
            // once per adapter.
            return (Fragment)this.pages[position];
        }

        @Override
        public int getCount() {
            PopularFragment.this.log("getCount: " + this.pages.length);
            return this.pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = this.titles[position];
            Intrinsics.checkExpressionValueIsNotNull(title, "titles[position]");
            return (CharSequence)title;
        }

        public PopularPagerAdapter(FragmentManager fm) {
            super(fm);
            // The page count comes from this array (2 entries), so a new page must be added here
            // with a matching title in the resource array.
            this.pages = new BaseSecondaryFragment[]{(BaseSecondaryFragment)(new PopularChapterFragment()), (BaseSecondaryFragment)(new PopularAyatFragment())};
            FragmentActivity activity = PopularFragment.this.getActivity();
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
            // Needs the hosting activity at construction, so the adapter can only be built while
            // the fragment is attached.
            this.titles = activity.getResources().getStringArray(R.array.popular_titles);
        }
    }
}
