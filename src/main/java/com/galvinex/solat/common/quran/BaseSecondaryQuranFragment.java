/*
 * Reads a one-based chapter and verse from the fragment arguments and, once the list is filled,
 * opens the detail screen for that chapter automatically after a short delay. createArguments
 * builds the bundle that onCreate reads back. onCreate turns the values into zero-based indices.
 * populateList fills the adapter and schedules openChapter, which builds detail arguments from the
 * adapter's items and launches QuranDetailFragment.
 */
package com.galvinex.solat.common.quran;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.List;

import galvinex.com.common.base.TerminalLauncher;

public abstract class BaseSecondaryQuranFragment extends BaseQuranFragment {
    private int chapterIndex = -1, verseIndex = -1;

    public static Bundle createArguments(int chapterIndex, int verseIndex, String fromSource, boolean isHomePage) {
        Bundle args = new Bundle();
        args.putInt("squran.chapter", chapterIndex);
        args.putInt("squran.verse", verseIndex);
        args.putString("from_source", fromSource);
        args.putBoolean("HOME",isHomePage);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The stored numbers are one-based, so subtracting one gives indices: chapter 3
            // becomes index 2. A missing key gives -1 - 1 = -2, which the non-negative checks in
            // populateList reject.
            chapterIndex = getArguments().getInt("squran.chapter", -1) - 1;
            verseIndex = getArguments().getInt("squran.verse", -1) - 1;
            log("buildNotification: wtf: " + getArguments().getString("wft", ""));
        }
    }

    @Override
    protected void openChapter(final List<? extends QuranVerse> verses, View view, int index, int verseRef) {
        // Returns without launching anything while hasPaused is set, so the delayed open from
        // populateList has no effect after a pause.
        if (hasPaused) {
            return;
        }
        log("onQuranClick: " + index + ":" + verseRef);

        String fromSource = "alquran_list";
        Bundle arguments = getArguments();
        if (arguments != null) {
            fromSource = arguments.getString("from_source", "alquran_list");
        }
        // The detail screen gets the adapter's current items, not the verses parameter, along with
        // the chapter index, the verse position and the tracking source.
        Bundle args = QuranDetailFragment.createDetailArguments(getAdapter().getItems(), index, verseRef, fromSource);
        TerminalLauncher.Companion.launchFragmentWithTheme(getContext(), QuranDetailFragment.class, 65536, args);
    }

    protected void populateList(final List<? extends QuranVerse> verses) {
        getAdapter().setItems(verses);
        // The chapter index must fall inside the list, but the verse index only needs to be
        // non-negative. The chapter opens 500 ms after the items are set.
        if (verses != null && chapterIndex >= 0 && chapterIndex < verses.size() && verseIndex >=0) {
            // open the requested chapter once the list has been shown
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openChapter(verses, null, chapterIndex, verseIndex);
                }
            }, 500);
        }
    }
}
