/*
 * Shows the stored compass themes in a two-column grid, each drawn from its base and pointer image
 * URLs, with a tick on the selected one. The selected theme and the theme list are read once in
 * onViewCreated. Tapping a theme other than the selected one saves it as selected and closes the
 * host activity. Views are looked up through a per-fragment id-to-view map, which is emptied in
 * onDestroyView.
 */
package com.galvinex.solat.qibla;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseFragment;

import java.util.HashMap;
import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.BaseViewHolder;
import kotlin.jvm.internal.Intrinsics;

public final class CompassFragment extends BaseFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater == null ? null : inflater.inflate(R.layout.fragment_qiblat_theme, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // This snapshot is used for both the tick and the click check. Nothing refreshes it, because a
    // successful pick ends the activity.
    final QiblatTheme selectedTheme = QiblatUtils.getSelectedTheme();
    List<QiblatTheme> themeList = QiblatUtils.getThemeList();

    RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recyclerView);
    if (recyclerView != null) {

      recyclerView.setAdapter(new BaseItemAdapter<QiblatTheme, BaseViewHolder>(R.layout.item_qiblat_theme, themeList) {
        @Override
        protected void convert(final BaseViewHolder holder, final QiblatTheme theme) {
          if (holder == null) return;
          if (theme == null) return;

          holder.setImageUrl(R.id.compass_base, theme.baseUrl);
          holder.setImageUrl(R.id.compass_pointer, theme.pointerUrl);
          // areEqual falls through to QiblatTheme.equals, which compares baseUrl. When nothing is
          // stored as selected, the default built by getSelectedTheme matches the default that
          // getThemeList puts first, so that row gets the tick.
          holder.setVisible(R.id.compass_tick, Intrinsics.areEqual(selectedTheme, theme));
          holder.setOnClickListener(R.id.compass_base, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (!Intrinsics.areEqual(selectedTheme, theme)) {
                QiblatUtils.setSelectedTheme(theme, selectedTheme);

                getActivity().finish();
              }
            }
          });
        }
      });
    }

    RecyclerView recyclerView2 = (RecyclerView) findCachedView(R.id.recyclerView);
    if (recyclerView2 != null) {
      // Two columns per row.
      recyclerView2.setLayoutManager(new GridLayoutManager(getContext(), 2));
    }
  }

  private HashMap cache;

  /**
   * Memoises findViewById by id. It returns null while the fragment has no view. A lookup that
   * found nothing is stored as null, so the next call searches again.
   */
  public View findCachedView(int i) {
    View child;
    if (cache == null) {
      cache = new HashMap();
    }
    child = (View) cache.get(i);
    if (child == null) {
      View view = this.getView();
      if (view == null) return null;
      child = view.findViewById(i);
      cache.put(i, child);
    }
    return child;
  }

  public void clearViewCache () {
    if (cache != null) {
      cache.clear();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // The cached views belong to the destroyed hierarchy, so they are dropped here, before a new
    // view can be created.
    clearViewCache();
  }

}
