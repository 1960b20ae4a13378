/*
 * Displays a fixed certificate drawable in a PhotoView. Views are found through findCachedView,
 * which memoizes findViewById results by id. onDestroyView clears that cache so that, after the
 * view is recreated, lookups go to the new view tree.
 */
package com.galvinex.solat.common.quran.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseFragment;

import galvinex.com.common.view.photoview.PhotoView;

import java.util.HashMap;

public final class CertificateFragment extends BaseFragment {

  public CertificateFragment() {
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A null inflater yields a null view.
    return inflater != null ? inflater.inflate(R.layout.fragment_certificate, container, false) : null;
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      PhotoView photoView = (PhotoView)findCachedView(R.id.photoView);
      photoView.setImageResource(R.drawable.certificate);
  }

    /**
     * Raw map keyed by boxed Integer ids; created lazily on first lookup.
     */
    private HashMap viewCache;

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = getView();
            // Before the view exists, returns null without caching anything.
            if (root == null) return null;
            view = root.findViewById(id);
            // An id that is not found is stored as null, so the next call looks it up again.
            this.viewCache.put(id, view);
        }

        return view;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the parent teardown so cached references to the destroyed views are dropped.
        clearViewCache();
    }
}
