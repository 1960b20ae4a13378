/*
 * Dialog that lists the app languages with flags and checks one of them. It preselects a row from
 * the device locale; tapping a row moves the check, and Select stores the chosen index through
 * GeneralStorage.setLang and closes the dialog. Rows are built by index from two string resource
 * arrays and a fixed icon array. Each row's id is its index, so the selection, the adapter
 * position and the language id are the same number.
 */
package com.galvinex.solat.quran;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvinex.solat.R;
import com.galvinex.solat.storage.GeneralStorage;

import galvinex.com.mplus.tabs.quran.LanguageItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

import unnamed.BaseItemAdapter;
import unnamed.BaseViewHolder;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

public final class GuideLanguageFragment extends DialogFragment {

  /**
   * Row index of the checked language.
   */
  private int selectedLanguage;

  public final int getSelectedLanguage() {
    return selectedLanguage;
  }

  public final void setSelectedLanguage(int selectedLanguage) {
    this.selectedLanguage = selectedLanguage;
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater == null ? null : inflater.inflate(R.layout.fragment_guide_selections, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    String lang = Locale.getDefault().getLanguage();

    String[] languageCodes = GeneralStorage.LanguageList.languageCodes;
    // The value is −1 when the device language is not in languageCodes. In that case "ar" maps to
    // row 5 and any other language to row 0; for example "fr" gives 0.
    int currentIndex = ArraysKt.indexOf(languageCodes, lang);
    if (currentIndex == -1) {
      currentIndex = Intrinsics.areEqual("ar", lang)
          ? 5
          : 0;
    }
    selectedLanguage = currentIndex;

    String[] array = getResources().getStringArray(R.array.languages);
    String[] from = getResources().getStringArray(R.array.language_from);

    // Seven entries, with rows 5 and 6 both using the Arabic flag. The languages array must have
    // no more than seven items, and language_from must be at least as long as it, or indexing
    // throws.
    Integer[] icons = new Integer[]{R.drawable.flag_usa, R.drawable.flag_my, R.drawable.flag_id, R.drawable.flag_hi, R.drawable.flag_urdu, R.drawable.flag_arabic, R.drawable.flag_arabic};
    Collection<LanguageItem> destination = new ArrayList<>();
    int index = 0;
    for (String l : array) {
      destination.add(new LanguageItem(index, icons[index], l, from[index]));
      index++;
    }
    final ArrayList<LanguageItem> languages = (ArrayList<LanguageItem>) destination;

    RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    RecyclerView recyclerView1 = (RecyclerView) findCachedView(R.id.recyclerView);
    recyclerView1.setAdapter(new BaseItemAdapter<LanguageItem, BaseViewHolder>(R.layout.layout_language_guide_item, languages) {
      @Override
      protected void convert(final BaseViewHolder holder, final LanguageItem item) {
        if (holder != null && item != null) {
          holder.setImageResource(R.id.icon_flag, item.getSortOrder());
          holder.setText(R.id.text_language, (CharSequence) item.getLanguageName());
          holder.setText(R.id.text_language_from, (CharSequence) item.getOrigin());
          // The row whose language id equals the selection gets the ticked image; all other rows
          // get the unticked one.
          holder.setImageResource(R.id.checkbox, GuideLanguageFragment.this.getSelectedLanguage() == item.getLanguageId() ? R.drawable.cb_theme_tick : R.drawable.cb_theme_untick);
          holder.setOnClickListener(R.id.background, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
              // The adapter position is stored as the selection. The comparison in convert relies
              // on it matching the item's language id, which holds because each id is its index.
              GuideLanguageFragment.this.setSelectedLanguage(holder.getAdapterPosition());
              // refresh the adapter so the check marks follow the selection
              notifyDataSetChanged();
            }
          });
        }
      }
    });
    TextView selectButton = (TextView) findCachedView(R.id.btn_select);
    selectButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        (new GeneralStorage(GuideLanguageFragment.this.getContext())).setLang(GuideLanguageFragment.this.getSelectedLanguage());
        GuideLanguageFragment.this.dismiss();
      }
    });
  }

  private HashMap viewCache;

  /**
   * Same id-to-view memoisation as CompassFragment: null before the view exists, and a missed
   * lookup is retried on the next call.
   */
  public View findCachedView(int id) {
    View child;
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    child = (View) viewCache.get(id);
    if (child == null) {
      View view = this.getView();
      if (view == null) return null;
      child = view.findViewById(id);
      viewCache.put(id, child);
    }
    return child;
  }

  public void clearViewCache () {
    if (viewCache != null) {
      viewCache.clear();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Drops views from the destroyed hierarchy.
    clearViewCache();

  }


}
