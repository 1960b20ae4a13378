/*
 * Tab container, marked deprecated, that gives BaseTabsFragment its pager adapter. The adapter
 * holds two tab titles but only one page, a ChapterFragment that receives this fragment's
 * arguments. getCount follows the fragment array, so one tab is shown and the second title is
 * never used.
 */
package com.galvinex.solat.quran;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseTabsFragment;

@Deprecated
public class QuranFragment extends BaseTabsFragment {

    @Override
    public FragmentPagerAdapter getPagerAdapter() {

        // The child fragment manager keeps the pages nested under this fragment.
        QuranPagerAdapter adapter = new QuranPagerAdapter(getChildFragmentManager());
        return adapter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getArguments();
    }

    private class QuranPagerAdapter extends FragmentPagerAdapter {
        private Context context;

        private Fragment[] fragments;
        private String[] titles;

        QuranPagerAdapter(FragmentManager fm) {
            super(fm);
            // Needs an attached activity when it is constructed, because the titles are read from
            // it straight away.
            context = QuranFragment.this.getActivity();

            titles = new String[]{context.getString(R.string.chapter), context.getString(R.string.juz)};
            fragments = new Fragment[]{
                    ChapterFragment.newInstance(QuranFragment.this.getArguments())};
        }

        @Override
        public Fragment getItem(int i) {
            log("getItem");
            // The same ChapterFragment instance is returned on every call for index 0.
            return fragments[i];
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return titles[i];
        }

        @Override
        public int getCount() {
            // Counting fragments rather than titles keeps getItem inside the one-element array.
            return fragments.length;
        }

    }

}
