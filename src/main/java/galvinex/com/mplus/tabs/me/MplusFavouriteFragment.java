/*
 * Shows favourites in two swipeable tabs, a news list and a second list titled home_quran, in a
 * ViewPager linked to a TabLayout. onCreateView inflates the layout. onViewCreated builds the
 * pages and titles, sets the adapter and links the tabs to the pager. Views found by id are cached
 * in a map that onDestroyView empties.
 */
package galvinex.com.mplus.tabs.me;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvinex.solat.common.fragment.BaseFragment;
import com.galvinex.solat.setting.collections.FavouriteFragment;

import galvinex.com.common.base.MenuResourceProvider;
import galvinex.com.mplus.R;
import galvinex.com.news.collection.FavouriteNewsFragment;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class MplusFavouriteFragment extends BaseFragment implements MenuResourceProvider {
    private HashMap viewCache;

    @Override // galvinex.com.common.base.MenuResourceProvider
    public int getMenuResId() {
        return R.menu.invisible_menu;
    }

    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Without an inflater no view is created and null is returned.
        if (layoutInflater != null) {
            return layoutInflater.inflate(R.layout.fragment_favourite_mplus, viewGroup, false);
        }
        return null;
    }

    @Override // android.support.v4.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Titles and fragments are paired by index: position 0 is news and position 1 is the
        // second list. getCount uses only fragments, so titles must keep the same length and order
        // or getPageTitle reads past its end.
        Integer[] titles = {R.string.news, R.string.home_quran};
        Fragment[] fragments = {new FavouriteNewsFragment(), new FavouriteFragment()};
        // The child fragment manager makes the pages belong to this fragment rather than its
        // activity, and the pages are built anew each time the view is created.
        PagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String string = MplusFavouriteFragment.this.getString(titles[position].intValue());
                Intrinsics.checkExpressionValueIsNotNull(string, "getString(titles[p])");
                return string;
            }
        };
        ViewPager viewPager = (ViewPager) findCachedView(R.id.viewPager);
        Intrinsics.checkExpressionValueIsNotNull(viewPager, "viewPager");
        // The adapter is set before setupWithViewPager so the tabs can be built from its page
        // titles.
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findCachedView(R.id.tabLayout)).setupWithViewPager((ViewPager) findCachedView(R.id.viewPager));
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View view2 = getView();
            // Returns null and caches nothing when the view does not exist yet or has been
            // destroyed.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public void clearViews() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override // android.support.v4.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here keeps views from the destroyed layout from being returned after
        // recreation.
        clearViews();
    }
}
