/*
 * Dialog that lets the user pick one sound setting for all prayer times: azan, silence or none.
 * While the dialog is open the choice lives in selectedIndex, and each row draws its checkbox from
 * it. The select button saves the choice to SoundPreferences as the global state, posts a
 * PraySoundEvent with no entity if the value changed, and closes the dialog.
 */
package com.galvinex.solat.parytime;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvinex.solat.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.BaseItemAdapter;
import unnamed.BaseViewHolder;
import kotlin.collections.CollectionsKt;

public final class GuideAllSettingsFragment extends DialogFragment {
   private HashMap viewCache;
   /**
    * Index into the three choices built in onViewCreated; 2, the last row, is preselected.
    */
   private int selectedIndex = 2;

   public final int getSelectedIndex() {
      return this.selectedIndex;
   }

   public final void setSelectedIndex(int index) {
      this.selectedIndex = index;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater != null ? inflater.inflate(R.layout.fragment_guide_selections, container, false) : null;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      ((TextView)this.getViewById(R.id.title)).setText(R.string.all_prayer_time);
      final SoundPreferences soundPreferences = new SoundPreferences(this.getContext());
      // Row order sets the value saved as the global state: 0 adhan, 1 silence, 2 none.
      SelectionItem[] elements = new SelectionItem[]{
         new SelectionItem(R.string.adhan, R.drawable.btn_sound_on_theme),
         new SelectionItem(R.string.silence, R.drawable.ic_sound_off),
         new SelectionItem(R.string.none, R.drawable.ic_disable_dark),
      };
      ArrayList selections = CollectionsKt.arrayListOf(elements);
      RecyclerView recyclerView = (RecyclerView)this.getViewById(R.id.recyclerView);
      // Orientation 1 is vertical; the list is not reversed.
      recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), 1, false));
      RecyclerView recyclerView1 = (RecyclerView)this.getViewById(R.id.recyclerView);
      recyclerView1.setAdapter(new BaseItemAdapter<SelectionItem, BaseViewHolder>(R.layout.layout_pray_time_all_settings, selections) {
         @Override
         protected void convert(BaseViewHolder helper, SelectionItem itemData) {
            helper.setText(R.id.pray_time_key, itemData.getTitleRes());
            helper.setImageResource(R.id.pray_time_icon, itemData.getIconRes());
            // A row is checked when its position equals selectedIndex, so exactly one row shows as
            // checked.
            helper.setChecked(R.id.checkbox, GuideAllSettingsFragment.this.getSelectedIndex() == helper.getAdapterPosition());
            helper.setOnClickListener(R.id.background, new View.OnClickListener() {
               @Override
               public final void onClick(View v) {
                  GuideAllSettingsFragment.this.setSelectedIndex(helper.getAdapterPosition());
                  // Rebinds every row, so the old checkbox clears and the new one is set.
                  notifyDataSetChanged();
               }
            });
         }
      });

      TextView selectButton = (TextView)this.getViewById(R.id.btn_select);
      selectButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            // Only a changed value is saved and announced; choosing the current state just closes
            // the dialog.
            if(GuideAllSettingsFragment.this.getSelectedIndex() != soundPreferences.getGlobalState()) {
               soundPreferences.setGlobalState(GuideAllSettingsFragment.this.getSelectedIndex());
               EventBus.getDefault().post(new PraySoundEvent(null));
            }
            GuideAllSettingsFragment.this.dismiss();
         }
      });
   }

   /**
    * Finds each view under the fragment's root once per id and caches it. Returns null before the
    * view exists; a lookup that finds nothing caches null and is retried on the next call.
    */
   public View getViewById(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(id));
      if(view == null) {
         View root = this.getView();
         if(root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(Integer.valueOf(id), view);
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
      // Cached views belong to the destroyed view hierarchy and must not be returned once the view
      // is recreated.
      this.clearViewCache();
   }

   /**
    * Title and icon resource ids for one row of the choice list.
    */
   public static final class SelectionItem {
      private final int titleRes;
      private final int iconRes;

      public SelectionItem(int titleRes, int iconRes) {
         this.titleRes = titleRes;
         this.iconRes = iconRes;
      }

      public final int getTitleRes() {
         return this.titleRes;
      }

      public final int getIconRes() {
         return this.iconRes;
      }
   }
}
