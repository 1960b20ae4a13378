/*
 * Fragment that only shows the persistent-notification layout; apart from inflating it, it just
 * clears its view cache when the view is destroyed.
 */
package com.galvinex.solat.parytime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseFragment;

import java.util.HashMap;

public final class PersistentNotificationFragment extends BaseFragment {
   private HashMap viewCache;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Returns null when no inflater is passed, leaving the fragment without a view.
      return inflater != null ? inflater.inflate(R.layout.fragment_persistent_notification, container, false) : null;
   }

   public void clearViewCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }
}
