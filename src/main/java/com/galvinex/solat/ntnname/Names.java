/*
 * Stores one row of the ActiveAndroid table ntnNames: a title in Arabic, romaji, Indonesian and
 * English. The fields have getters but no setters. Their values therefore come only from the
 * constructor or from ActiveAndroid when it loads a row.
 */
package com.galvinex.solat.ntnname;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import kotlin.jvm.internal.Intrinsics;

@Table(name = "ntnNames")
public final class Names extends Model {
    public final String getArabicTitle() {
        return this.arabicTitleText;
    }

    public final String getRomajiTitle() {
        return this.romajiTitleText;
    }

    public final String getIndonesiaTitle() {
        return this.indonesiaTitleText;
    }

    public final String getEnglishTitle() {
        return this.englishTitleText;
    }

    @Column(
            name = "arabicTitleText"
    )
    private String arabicTitleText;
    @Column(
            name = "romajiTitleText"
    )
    private String romajiTitleText;
    @Column(
            name = "indonesiaTitleText"
    )
    private String indonesiaTitleText;
    @Column(
            name = "englishTitleText"
    )
    private String englishTitleText;

    /**
     * Each argument goes through Kotlin's parameter check. A null argument throws before any field
     * is assigned.
     */
    public Names(String arabicTitleText, String romajiTitleText, String indonesiaTitleText, String englishTitleText) {
        super();
        Intrinsics.checkParameterIsNotNull(arabicTitleText, "arabicTitleText");
        Intrinsics.checkParameterIsNotNull(romajiTitleText, "romajiTitleText");
        Intrinsics.checkParameterIsNotNull(indonesiaTitleText, "indonesiaTitleText");
        Intrinsics.checkParameterIsNotNull(englishTitleText, "englishTitleText");
        this.arabicTitleText = arabicTitleText;
        this.romajiTitleText = romajiTitleText;
        this.indonesiaTitleText = indonesiaTitleText;
        this.englishTitleText = englishTitleText;
    }

    /**
     * ActiveAndroid needs this no-argument constructor to build instances from query results; it
     * sets all four titles to "".
     */
    public Names() {
        this("", "", "", "");
    }
}
