/*
 * Shows selectable reading themes in a two-column grid: the stored QuranTheme rows with a built-in
 * theme inserted first. Each cell loads its preview and shows a tick when its name matches the
 * saved choice. Tapping a different theme saves it, posts a QuranTheme2 event and finishes the
 * host activity. Views are found through a per-fragment cache that is cleared when the view is
 * destroyed.
 */
package com.galvinex.solat.common.quran;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.activeandroid.query.Select;
import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseFragment;
import com.galvinex.solat.storage.GeneralStorage;

import common.network.ImageLoader;

import java.util.HashMap;
import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.BaseViewHolder;
import kotlin.jvm.internal.Intrinsics;

public final class QuranThemeFragment
        extends BaseFragment {
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater != null ? inflater.inflate(R.layout.fragment_quran_theme, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        GeneralStorage storage = this.mGeneralStorage;
        // The saved theme is read once here. Both the ticks and the click check compare against
        // this captured value.
        final String currentTheme = storage.getQuranTheme();
        final List themes = (new Select()).from(QuranTheme.class).execute();
        // the built-in theme always comes first
        themes.add(0, new QuranTheme("", "drawable://" + R.drawable.quran_theme_1));
        RecyclerView recyclerView = (RecyclerView)this.getCachedView(R.id.recyclerView);
        if (recyclerView != null) {
            recyclerView.setAdapter((RecyclerView.Adapter)(new BaseItemAdapter<QuranTheme, BaseViewHolder>(R.layout.item_quran_theme, themes) {
                @Override
                protected void bindItem(BaseViewHolder holder, final QuranTheme theme) {
                    if (holder == null) {
                        return;
                    }

                    if (theme == null) {
                        return;
                    }
                    // The cell's progress bar is hidden through ImageLoadCallback once the preview
                    // has loaded.
                    ImageLoader.getInstance().displayWithCallback(theme.getPreview(), (ImageView)holder.getView(R.id.theme), (ImageLoader.ImageCallback)(new ImageLoadCallback(holder)));
                    holder.setVisible(R.id.tick, Intrinsics.areEqual(currentTheme, theme.getTheme()));
                    holder.setOnClickListener(R.id.theme, (View.OnClickListener)(new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            // Tapping the theme that is already saved does nothing.
                            if (!Intrinsics.areEqual(currentTheme, theme.getTheme())) {
                                GeneralStorage themeStorage = QuranThemeFragment.this.mGeneralStorage;
                                themeStorage.setQuranTheme(theme.getTheme());
                                org.greenrobot.eventbus.EventBus.getDefault().post(new QuranTheme2(theme.getTheme()));
                                // The event is posted before the activity finishes, so listeners
                                // receive the new theme name while this screen closes.
                                QuranThemeFragment.this.getActivity().finish();
                            }

                        }
                    }));
                }
            }));
        }

        RecyclerView layoutView = (RecyclerView)this.getCachedView(R.id.recyclerView);
        if (layoutView != null) {
            // Lays the same recycler view out as a grid of 2 columns.
            layoutView.setLayoutManager((RecyclerView.LayoutManager)(new GridLayoutManager(this.getContext(), 2)));
        }

    }

    /**
     * The first lookup of an id calls findViewById and caches the result under the boxed id.
     * Before a view exists it returns null without caching anything. A stored null reads back as
     * null, so that id is looked up again next time.
     */
    public View getCachedView(int id)
    {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view;
        view = (View)this.viewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public void clearViewCache()
    {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clearing after the view is destroyed keeps a later view from receiving views cached from
        // the old hierarchy.
        this.clearViewCache();
    }
}
