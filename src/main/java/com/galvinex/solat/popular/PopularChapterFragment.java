/*
 * Shows the popular Quran chapters and opens a chosen chapter in the detail screen. `loadData`
 * puts the cached popular titles on screen at once, then calls `fetchTitles` to ask the server for
 * changes since the stored last-modified date. A non-empty reply replaces every cached
 * `QuranTitleItem` row. `filterPopular` saves each row and keeps the popular ones for the adapter.
 * `openChapter` reads the full cached title list back so the detail screen can page through every
 * chapter, not just the popular ones.
 */
package com.galvinex.solat.popular;

import android.os.Bundle;
import android.view.View;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.galvinex.solat.common.ServerUrls;
import com.galvinex.solat.common.quran.BaseQuranFragment;
import com.galvinex.solat.common.quran.QuranDetailFragment;
import com.galvinex.solat.common.quran.QuranVerse;
import com.galvinex.solat.quran.entity.QuranTitleItem;
import com.galvinex.solat.quran.entity.QuranTitleList;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.JsonRequest;

import galvinex.com.common.base.TerminalLauncher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.QuranDao;
import unnamed.RemoteCallbacks;

public class PopularChapterFragment extends BaseQuranFragment {


    @Override
    protected void loadData() {

        showProgressDialog();

        // Cached titles are shown first, so the list appears without waiting for the network.
        List<QuranVerse> items = new QuranDao().getPopularTitles();
        log("load quran title :" + (items == null ? "null" : items.size()));
        // The rows are copied into a fresh list so the adapter always gets a non-null list, which
        // is empty when the cache returns null.
        List<QuranVerse> display = new ArrayList<>();
        if(items != null){
            display.addAll(items);
        }
        getAdapter().setItems(display);
        dismissProgressDialog(display);

        // Runs after the cached list is shown; the server reply may later replace the adapter
        // contents.
        fetchTitles(items);
    }

    @Override
    protected void openChapter(List<? extends QuranVerse> list, View view, int position, int itemType) {
        QuranVerse verse = list.get(position);
        // Loads all cached titles rather than the popular subset, because the detail screen is
        // given the whole list and a start index.
        List<QuranTitleItem> items = new Select().from(QuranTitleItem.class).execute();
        if (items == null) {
            return;
        }
        // Becomes the index in `items` of the first title whose chapter equals the tapped verse's
        // chapter, and that index is where the detail screen starts.
        int voluePosition = 0;
        for (QuranTitleItem qti : items) {
            if (qti.chapter == verse.getChapter()) {
                break;
            }
            voluePosition++;
        }
        Bundle args = QuranDetailFragment.newArguments(items, voluePosition);
        TerminalLauncher.Companion.launchFragmentWithTheme(getActivity(), QuranDetailFragment.class, 65536, args);
    }

    private ArrayList<QuranVerse> filterPopular(List<QuranTitleItem> items) {
        ArrayList<QuranVerse> popular = new ArrayList<>();
        for (QuranTitleItem item : items) {
            // Every row is saved, popular or not, so the cache keeps the full title list that
            // `openChapter` depends on.
            item.save();
            if (item.isPopular) {
                popular.add(item);
            }
        }
        return popular;
    }

    private void fetchTitles(final List<QuranVerse> currentList) {

        RemoteCallbacks.Listener<QuranTitleList> listener = new RemoteCallbacks.Listener<QuranTitleList>() {
            @Override
            public void onResponse(QuranTitleList quranTitleList) {

                if (quranTitleList == null) {
                    return;
                }
                // The date is stored before the contents check, so a reply with no contents still
                // moves the date forward and leaves the cached rows as they are.
                storage.setLastModifiedDateQuranTitle(quranTitleList.lastModifiedDate + "");

                if (quranTitleList.contents == null || quranTitleList.contents.size() <= 0) {
                    return;
                }

                // Clearing the table before saving means no title missing from the reply survives
                // in the cache.
                new Delete().from(QuranTitleItem.class).execute();

                ArrayList<QuranVerse> popular = filterPopular(quranTitleList.contents);

                // The database is still updated after the fragment is destroyed; only the adapter
                // update is skipped.
                if (!isDestroyed) {
                    getAdapter().setItems(popular);
                }
            }
        };
        JSONObject json = new JSONObject();
        try {
            // The request body carries the last stored date so the server can answer with changes
            // only.
            json.put("lastModifiedDate", storage.getLastModifiedDateQuranTitle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonRequest<QuranTitleList> request = new JsonRequest<QuranTitleList>(
                ServerUrls.apiUrl + "quran/titles",
                QuranTitleList.class, json.toString(), listener);
        DefaultApplication.getInstance().onEvent(request);
    }
}
