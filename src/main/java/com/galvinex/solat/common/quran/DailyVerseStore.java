/*
 * Keeps daily verse picks and read flags in the private "dailyVerse" preferences file. Each pick
 * is stored as "chapter,verse" under "isDailyVerse" plus its index, and "index" holds the index of
 * the latest save. getDailyVerses walks from that index down to 0. Read flags are separate
 * booleans keyed by chapter and verse.
 */
package com.galvinex.solat.common.quran;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DailyVerseStore {
    private final SharedPreferences prefs;

    public DailyVerseStore(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        SharedPreferences prefs = context.getSharedPreferences("dailyVerse", Context.MODE_PRIVATE);
        this.prefs = prefs;
    }

    /**
     * Saving index 3 with chapter 2 and verse 255 writes isDailyVerse3 = "2,255" and index = 3. A
     * later save at a lower index lowers "index", so getDailyVerses stops listing at that slot.
     */
    public final void saveDailyVerse(int index, int chapter, int verse) {
        prefs.edit()
                .putString("isDailyVerse" + index, chapter + "," + verse)
                .putInt("index", index)
                .apply();
    }

    public final Integer[] getDailyVerse(int index) {
        final String value = prefs.getString("isDailyVerse" + index, "");
        Intrinsics.checkExpressionValueIsNotNull(value, "value");
        // A slot that was never saved gives null instead of an array.
        if (value.length() == 0) {
            return null;
        }
        // Stored values always have two comma-separated integers, so parts 0 and 1 are chapter and
        // verse.
        final List<String> split = StringsKt.split((CharSequence) value, new String[]{","}, false, 0);
        return new Integer[]{Integer.parseInt(split.get(0)), Integer.parseInt(split.get(1))};
    }

    public final boolean hasRead(int chapter, int verse) {
        // The key is "hadRead:" plus chapter and verse, so chapter 2 verse 255 uses
        // "hadRead:2,255".
        return prefs.getBoolean("hadRead" + ':' + chapter + ',' + verse, false);
    }

    public final void markRead(int chapter, int verse) {
        prefs.edit().putBoolean("hadRead" + ':' + chapter + ',' + verse, true).apply();
    }

    public final List<Integer[]> getDailyVerses() {
        List<Integer[]> verses = new ArrayList<>();
        // The list is newest index first. Missing slots fall back to "0,0" and give {0, 0}, so
        // with nothing saved the result is one entry {0, 0} for index 0.
        for (int i = prefs.getInt("index", 0); i >= 0; i--) {
            String string = prefs.getString("isDailyVerse" + i, "0,0");
            Intrinsics.checkExpressionValueIsNotNull(string, "(sp.getString(\"isDailyVerse\"+(i--), \"0,0\"))");
            List<String> split = StringsKt.split((CharSequence) string, new String[]{","}, false, 0);
            verses.add(new Integer[]{Integer.parseInt(split.get(0)), Integer.parseInt(split.get(1))});
        }
        return (List)verses;
    }
}
