/*
 * Gives the host an invisible menu resource and rebuilds the activity's options menu each time
 * this fragment resumes.
 */
package com.galvinex.solat.common.fragment;

import android.view.MenuItem;

import com.galvinex.solat.R;

import galvinex.com.common.base.MenuResourceProvider;

public class BaseSecondaryFragment extends BaseFragment implements MenuResourceProvider {
    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();

        log("resume fragment");

        getActivity()
                .invalidateOptionsMenu();
    }

    @Override
    public int getMenuResId() {
        return R.menu.invisible_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning true marks every menu item as handled here.
        return true;
    }
}
