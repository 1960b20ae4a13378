/*
 * Immutable snapshot of a playback position and total duration in milliseconds for a QuranItem,
 * which QuranPlayer's poll loop posts on EventBus about every 400 ms. formatStart and formatEnd
 * both go through formatTime, which renders the value with TimeUtil.formatMillisClock.
 */
package com.galvinex.solat.component;

import com.galvinex.solat.quran.entity.QuranItem;

import kotlin.jvm.internal.Intrinsics;
import unnamed.TimeUtil;

public final class PlaybackRange {

    private final QuranItem item;
    private final int start;
    private final int end;


    public PlaybackRange(QuranItem quran, int start, int end) {
        Intrinsics.checkParameterIsNotNull(quran, "quran");
        item = quran;
        this.start = start;
        this.end = end;
    }

    public final int getStart() {
        return start;
    }

    public final int getEnd() {
        return end;
    }

    public final String formatStart() {
        return formatTime(start);
    }

    public final String formatEnd() {
        return formatTime(end);
    }

    /**
     * Throws through the Kotlin null check if TimeUtil returns null, so callers always get a
     * non-null string.
     */
    public final String formatTime(int ms) {
        String b = TimeUtil.formatMillisClock(ms);
        Intrinsics.checkExpressionValueIsNotNull(b, "TimeUtil.format(ms)");
        return b;
    }

}
