/*
 * Handles the OK button of the Quran picker dialog: it reads both wheels, passes the chapter as
 * its zero-based wheel index and the verse as a one-based number to the listener, then closes the
 * dialog.
 */
package com.galvinex.solat.common.quran;

import android.content.DialogInterface;

import com.galvinex.solat.view.wheel.WheelView;

import kotlin.jvm.internal.Intrinsics;

final class QuranPickerDialog$PickerConfirmListener implements DialogInterface.OnClickListener {
    final QuranPickerDialog.OnVerseSelectedListener listener;
    final WheelView chapterWheel;
    final WheelView verseWheel;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        QuranPickerDialog.OnVerseSelectedListener verseSelectedListener = this.listener;
        Intrinsics.checkExpressionValueIsNotNull(this.chapterWheel, "chapterWv");
        int chapterIndex = this.chapterWheel.getCurrentIndex();
        Intrinsics.checkExpressionValueIsNotNull(this.verseWheel, "verseWv");
        // Verse wheel index 0 holds the entry "1", so index 6 is reported as verse 7; the chapter
        // index is passed through unchanged.
        verseSelectedListener.onVerseSelected(chapterIndex, this.verseWheel.getCurrentIndex() + 1);
        dialogInterface.dismiss();

    }

    QuranPickerDialog$PickerConfirmListener(
            QuranPickerDialog.OnVerseSelectedListener listener,
            WheelView chapterWv,
            WheelView verseWv
    ) {
        this.listener = listener;
        this.chapterWheel = chapterWv;
        this.verseWheel = verseWv;
    }

}
