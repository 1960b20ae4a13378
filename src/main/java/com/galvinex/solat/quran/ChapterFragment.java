/*
 * Quran chapter list screen. Creating the view starts requests for themes and rules and a verse
 * patch sync. loadData shows the stored chapter titles at once, then asks the API for titles newer
 * than the stored date and, if any arrive, replaces the whole title table and the list. onResume
 * fills the last-read banner from storage and takes the Arabic title from the adapter's matching
 * item.
 */
package com.galvinex.solat.quran;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.activeandroid.query.Delete;
import com.galvinex.solat.R;
import com.galvinex.solat.common.quran.BaseSecondaryQuranFragment;
import com.galvinex.solat.common.quran.QuranVerse;
import com.galvinex.solat.quran.entity.QuranItem;
import com.galvinex.solat.quran.entity.QuranList;
import com.galvinex.solat.quran.entity.QuranTitleItem;
import com.galvinex.solat.quran.entity.QuranTitleList;

import galvinex.com.common.base.BaseTerminalActivity;

import java.util.List;

import unnamed.PremiumDialogLauncher;
import unnamed.QuranDao;
import unnamed.QuranRequests;
import unnamed.RemoteCallbacks;

public class ChapterFragment extends BaseSecondaryQuranFragment {

  public static ChapterFragment newInstance(Bundle arguments) {
    ChapterFragment fragment = new ChapterFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  protected List<QuranTitleItem> titles;
  /**
   * Only onResume reads and clears this. Nothing in this class sets it to true.
   */
  private boolean pendingLastRead = false;

  public ChapterFragment() {
    log("construct");
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    log("attached");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (getActivity() instanceof BaseTerminalActivity) {
      getActivity().setTitle(R.string.home_quran);
    }

    new QuranRequests().fetchQuranThemes(getContext());

    syncQuranPatch();
    initQuranSession();

  }

  private void initQuranSession() {
    QuranRequests apiClient = new QuranRequests();
    apiClient.fetchRules(getContext());
  }

  /**
   * For each verse in the patch that already exists locally, the old row is deleted and the new
   * one saved under the current language. Verses not stored locally are skipped, so a patch only
   * replaces rows. The date is saved even when contents is null.
   */
  private void syncQuranPatch() {
    final String lang = storage.getLangString();
    QuranRequests apiClient = new QuranRequests();
    apiClient.fetchPairUpdates(lang,
        storage.getLastModifiedDateQuranPatch(),
        new QuranRequests.QuranListCallback() {
          @Override
          public void onLoaded(QuranList result) {
            if (result == null) return;
            storage.setLastModifiedDateQuranPatch(result.lastModifiedDate);

            if (result.contents == null) return;
            for (QuranItem item : result.contents) {
              QuranItem dbItem = new QuranDao().getQuranItem(item.chapter, item.verse);
              if (dbItem != null) {
                // delete old data, insert new one
                dbItem.delete();
                item.save(lang);
              }
            }
          }
        }, null);
  }

  @Override
  public void onResume() {
    super.onResume();

    //last read
    String title = storage.getLastReadQuran();
    // An empty stored title means nothing has been read yet, so the banner is hidden.
    if ("".equals(title)) {
      lastReadView.setVisibility(View.GONE);
    } else {
      lastReadView.setVisibility(View.VISIBLE);
      lastReadTextView.setText(title + " (" + storage.getLastReadVerse() + ")");

      // Stops at the first item whose title matches. Only a QuranTitleItem supplies Arabic text. A
      // match of another type leaves the previous text in place.
      List<QuranVerse> list = adapter.getItems();
      if (list != null && !list.isEmpty()) {
        for (QuranVerse v : list) {
          if (title.equals(v.getTitle())) {
            if (v instanceof QuranTitleItem) {
              arabicTextView.setText(((QuranTitleItem) v).arabicTitleText);
            }
            break;
          }
        }
      }
    }

    if (pendingLastRead) {
      // Cleared before the dialog opens, so a later resume does not show it again.
      pendingLastRead = false;

      PremiumDialogLauncher.Companion.showBillingDialogThen(((Activity) getActivity()), null);
    }
  }

  @Override
  protected void loadData() {
    showProgressDialog();

    QuranDao dao = new QuranDao();
    // Local titles are shown first, so the list appears before the network reply.
    List<QuranTitleItem> titles = dao.getQuranTitlesList();
    log("load quran title from db:" + titles.size());
    this.titles = titles;
    populateList(this.titles);
    dismissProgressDialog(this.titles);

    syncQuranTitles();
  }


  private void syncQuranTitles() {
    // fetch from api
    RemoteCallbacks.ResponseListener<QuranTitleList> callback = new RemoteCallbacks.ResponseListener<QuranTitleList>() {
      @Override
      public void onResponse(QuranTitleList response) {
        if (response != null) {
          // The date is stored as a string, and it is stored even when contents is empty.
          storage.setLastModifiedDateQuranTitle("" + response.lastModifiedDate);

          List<QuranTitleItem> newList = response.contents;
          // A null or empty list leaves the table and the screen unchanged. A non-empty one
          // deletes every stored title before the new ones are saved, so stale chapters do not
          // linger.
          if (newList != null && newList.size() > 0) {
            new Delete().from(QuranTitleItem.class).execute();

            for (QuranTitleItem qi : newList) {
              qi.save();
            }

            // synced OK
            if (isDestroyed) return;

            titles = newList;
            populateList(titles);
            dismissProgressDialog(titles);
          }
        }
      }
    };

    // The stored date string is sent as the lower bound for the title request.
    String max = storage.getLastModifiedDateQuranTitle();
    QuranRequests apiClient = new QuranRequests();
    apiClient.fetchTitles(max, callback, reloadHelper.createLoadCallback());
  }

}
