/*
 * Inflates the Quran menu layout without attaching it, returning null when no inflater is given.
 * It empties its view cache whenever the view is destroyed.
 */
package com.galvinex.solat.common.quran;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseFragment;

import java.util.HashMap;

public final class QuranMenuFragment
        extends BaseFragment {
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater != null ? inflater.inflate(R.layout.fragment_quran_menu, container, false) : null;
    }

    public void clearViewCache()
    {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clearing after super releases any cached views belonging to the destroyed hierarchy.
        clearViewCache();
    }
}
