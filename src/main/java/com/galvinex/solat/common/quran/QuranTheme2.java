/*
 * Immutable holder for one theme string, checked for null on construction and returned by
 * getTheme.
 */
package com.galvinex.solat.common.quran;

import kotlin.jvm.internal.Intrinsics;

public final class QuranTheme2 {
    private final String theme;

    public QuranTheme2(String theme) {
        Intrinsics.checkParameterIsNotNull(theme, "theme");
        this.theme = theme;
    }

    public final String getTheme() {
        return this.theme;
    }
}
