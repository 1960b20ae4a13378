/*
 * Hosts a two-page pager, with the calendar first and the event list second. A radio-group header
 * stands in the host activity's title bar. Page changes check the matching radio button and
 * rebuild the options menu, and checking a button scrolls the pager, so the two stay in step. The
 * add menu item opens EventAddFragment with no event.
 */
package com.galvinex.solat.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseSecondaryFragment;

import galvinex.com.common.base.BaseTerminalActivity;
import galvinex.com.common.base.TerminalLauncher;

public class HijriCalendarFragment extends BaseSecondaryFragment {

    /**
     * Created by the pager adapter's constructor, not by this fragment directly.
     */
    private CalCalendarFragment calendarFragment;
    private CalEventFragment eventFragment;
    private RadioGroup headerGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hijri_calendar, container, false);


        setupPager(v);
        return attachToSwipeBack(v);
    }

    private void setupPager(View rootView) {
        final ViewPager pager = (ViewPager) rootView.findViewById(R.id.calendar_pager);
        // getChildFragmentManager keeps the page fragments owned by this fragment.
        pager.setAdapter(new CalendarPagerAdapter(getChildFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 maps to the calendar button, and any other page maps to the event button.
                int radioId = i == 0 ? R.id.cal_header_cal : R.id.cal_header_event;
                // headerGroup is assigned further down, but this callback only runs after setup
                // finishes. Checking an already checked button does nothing, and setCurrentItem on
                // the current page fires no new selection, so the two listeners do not loop.
                headerGroup.check(radioId);
                _mActivity.invalidateOptionsMenu();
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }
        });
        // The root supplies layout params, but the header is not attached to it, because it is
        // shown in the activity's title bar.
        headerGroup = (RadioGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_calendar_header, (ViewGroup) rootView, false);
        headerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int position = checkedId == R.id.cal_header_cal ? 0 : 1;
                pager.setCurrentItem(position, true);
            }
        });
        ((BaseTerminalActivity) _mActivity).setTitleBarView(headerGroup);
    }

    @Override
    public int getMenuResId() {
        return R.menu.cal_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cal_add) {
            // Opens the editor for a new event, with no event passed.
            TerminalLauncher.Companion.launchFragment(getActivity(), EventAddFragment.class, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class CalendarPagerAdapter extends FragmentPagerAdapter {
        private String[] titles;

        private Fragment[] fragments;

        /**
         * Builds both page fragments once and stores them in the outer fields. Titles and
         * fragments share indexes 0 and 1.
         */
        CalendarPagerAdapter(FragmentManager fm) {
            super(fm);
            titles = new String[] {
                    getActivity().getString(R.string.cal_calendar),
                    getActivity().getString(R.string.cal_event)
            };
            calendarFragment = new CalCalendarFragment();
            eventFragment = new CalEventFragment();
            fragments = new Fragment[]
                    {calendarFragment, eventFragment};
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances, so the index order must match the radio mapping in
            // onPageSelected and onCheckedChanged.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

    }
}
