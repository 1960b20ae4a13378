/*
 * Inflates the layout given by getLayoutRes without attaching it to the container, and clears the
 * cache map when the view is destroyed.
 */
package com.galvinex.solat.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class BaseLazyContentFragment extends BaseFragment {

    private HashMap cache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null inflater gives no view at all.
        if (inflater != null) {
            return inflater.inflate(getLayoutRes(), container, false);
        }

        return null;
    }

    public abstract int getLayoutRes();

    public void clearCache(){
        if(cache!=null){
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
