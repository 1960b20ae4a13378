/*
 * Builds an OK-only dialog with two wheels: chapters labelled by position and title, and verse
 * numbers 1 to the selected chapter's verse count. Choosing another chapter rebuilds the verse
 * wheel and returns it to the first verse. OK goes through
 * QuranPickerDialog$PickerConfirmListener, which reads both wheels.
 */
package com.galvinex.solat.common.quran;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.galvinex.solat.R;
import com.galvinex.solat.view.wheel.OnWheelSelectedListener;
import com.galvinex.solat.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

public final class QuranPickerDialog {
    private final Context context;
    private final List<QuranVerse> verses;

    public interface OnVerseSelectedListener {
        void onVerseSelected(int chapterIndex, int verseNumber);
    }

    public QuranPickerDialog(Context context, List<? extends QuranVerse> titles) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(titles, "titles");
        this.context = context;
        // The caller's list is kept as the same object; getVerses returns it and the chapter
        // listener reads it on each change.
        this.verses = (List<QuranVerse>) titles;
    }

    public final List<QuranVerse> getVerses() {
        return this.verses;
    }

    public final void showPicker(final OnVerseSelectedListener listener, int chapterIndex, int verseIndex) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        View quranPickerView = LayoutInflater.from(this.context).inflate(R.layout.layout_quran_picker, null, false);

        final WheelView chapterWv = (WheelView) quranPickerView.findViewById(R.id.picker_chapter);
        final WheelView verseWv = (WheelView) quranPickerView.findViewById(R.id.picker_verse);

        int index = 0;
        ArrayList chapters = new ArrayList();
        // Labels are numbered from 1 in list order, so the first entry reads "1." followed by its
        // title.
        for (QuranVerse quranVerse : this.verses) {
            index += 1;
            chapters.add(String.valueOf(index) + "." + quranVerse.getTitle());
        }

        // chapterIndex is zero-based and must be inside the list. Its verse count sets the verse
        // entries: 7 gives "1" through "7", and 0 gives an empty wheel. verseIndex is zero-based
        // into these entries.
        String[] verseNumbers = new String[this.verses.get(chapterIndex).getTotalVerse()];
        int length = verseNumbers.length;
        for (int i2 = 0; i2 < length; i2++) {
            verseNumbers[i2] = String.valueOf(i2 + 1);
        }
        List numbers = ArraysKt.asList(verseNumbers);
        chapterWv.setEntries((List) chapters);
        chapterWv.setCurrentIndex(chapterIndex, false);
        verseWv.setEntries(numbers);
        verseWv.setCurrentIndex(verseIndex, true);

        chapterWv.setOnWheelSelectedListener((OnWheelSelectedListener) new OnWheelSelectedListener() {
            @Override
            public final void onWheelSelected(WheelView wheelView, int position) {
                // position is the zero-based chapter index, so the entries always match the
                // chapter now on the wheel.
                String[] verseNumbers = new String[QuranPickerDialog.this.getVerses().get(position).getTotalVerse()];
                int length3 = verseNumbers.length;
                for (int i3 = 0; i3 < length3; i3++) {
                    verseNumbers[i3] = String.valueOf(i3 + 1);
                }
                List asList = ArraysKt.asList(verseNumbers);
                verseWv.setEntries(asList);
                // The verse resets to the first entry on every chapter change, so the earlier
                // verse choice is dropped.
                verseWv.setCurrentIndex(0, true);
            }
        });

        (new android.support.v7.app.AlertDialog.Builder(this.context)).setView(quranPickerView).setPositiveButton(R.string.ok, (DialogInterface.OnClickListener) new QuranPickerDialog$PickerConfirmListener(listener, chapterWv, verseWv)).show();

    }



}
