/*
 * Detail screen for a prayer, built on the shared doa detail fragment. `newInstance` hands the
 * prayer list and start position to the base class, and `createDetailFragment` lets the base
 * create more instances of this type. The overrides title each item as index plus title and always
 * show the romanised text.
 */
package com.galvinex.solat.prayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvinex.solat.common.doa.BaseDoaDetailFragment;
import com.galvinex.solat.common.doa.IDoaItem;

import java.util.List;

public class PrayerDetailFragment extends BaseDoaDetailFragment {

    @Override
    protected String chapterTitle(IDoaItem item) {
        // For an item with index 3 and title "Morning", the title reads "3.Morning".
        return item.getIndex() + "." + item.getTitle(lang);
    }

    @Override
    protected boolean isRomajiVisible() {
        return true;
    }

    public static PrayerDetailFragment newInstance(List<? extends IDoaItem> prayers, int position) {
        // The base `createFragment` receives the list, the start position and a third argument
        // fixed at 0, and its result is cast back to this type.
        return (PrayerDetailFragment) new PrayerDetailFragment().createFragment(prayers, position, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected BaseDoaDetailFragment createDetailFragment() {
        // Lets the base class create more detail fragments of this same type.
        return new PrayerDetailFragment();
    }
}
