/*
 * Shows a fixed layout with no data loading. It keeps a view-cache map that is emptied when the
 * view is destroyed.
 */
package com.galvinex.solat.popular;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseComponentFragment;

import java.util.HashMap;

public final class PopularIndoFragment extends BaseComponentFragment {
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Returns null instead of inflating when no inflater is passed.
        if(inflater != null) {
            view = inflater.inflate(R.layout.fragment_popular_indo, container, false);
        } else {
            view = null;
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
        // The cache map is never filled here, so clearing only applies if a subclass or caller
        // populates it.
        this.clearViewCache();
    }
}
