/*
 * Shows the juz title list, first from the cached JuzTitleItem rows and then from a server
 * refresh. loadData fills the screen from the local database, then fetchJuzList sends the stored
 * lastModifiedDate to the quran/juzinfos endpoint. A non-empty response replaces every cached row,
 * numbers chapters from 1 in response order and refills the list. The inherited storage field
 * carries the last-modified date from one request to the next.
 */
package com.galvinex.solat.juz;

import android.os.Bundle;
import android.view.View;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.galvinex.solat.common.ServerUrls;
import com.galvinex.solat.common.quran.BaseSecondaryQuranFragment;
import com.galvinex.solat.juz.entity.JuzList;
import com.galvinex.solat.juz.entity.JuzTitleItem;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.JsonRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RemoteCallbacks;

public class JuzFragment extends BaseSecondaryQuranFragment {
    public static JuzFragment newInstance() {
        return new JuzFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void loadData() {
        showProgressDialog();
        // Reads every row of the Juz table. An empty table gives an empty list, and the list and
        // dialog calls must handle that.
        List<JuzTitleItem> items = new Select().all().from(JuzTitleItem.class).execute();
        log("load quran title from db:" + (items == null ? "null" : "" + items.size()));
        populateList(items);
        dismissProgressDialog(items);

        // Runs after the cached rows are shown, so the list is not blank while the request is
        // pending.
        fetchJuzList();
    }

    private void fetchJuzList() {
        final RemoteCallbacks.ResponseListener<JuzList> listener = new RemoteCallbacks.ResponseListener<JuzList>() {
            @Override
            public void onResponse(JuzList response) {
                if (response == null) return;
                // Stored before the contents check, so the next request sends this date even when
                // no contents came back.
                storage.setLastModifiedDateJuz("" + response.lastModifiedDate);
                if (response.contents != null && response.contents.size() > 0) {
                    // Removes all old rows before saving, so no entry from an earlier list
                    // remains. The third item received is saved with chapter 3.
                    new Delete().from(JuzTitleItem.class).execute();
                    int chapter = 0;
                    for (JuzTitleItem item : response.contents) {
                        item.chapter = ++chapter;
                        item.save();
                    }

                    // Rows are saved before this check, so the cache updates even after the
                    // fragment is destroyed; only the UI calls are skipped.
                    if (isDestroyed) return;

                    populateList(response.contents);
                    dismissProgressDialog(response.contents);
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        // On JSONException the request is still sent, with the body "{}".
        try {
            jsonObject.put("lastModifiedDate", storage.getLastModifiedDateJuz());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonRequest<JuzList> request = new JsonRequest<>(ServerUrls.apiUrl + "quran/juzinfos", JuzList.class, jsonObject.toString(), listener);
        // The request is handed to the application's onEvent, which dispatches it.
        DefaultApplication.getInstance().onEvent(request);
    }
}
