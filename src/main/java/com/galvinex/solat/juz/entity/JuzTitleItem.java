/*
 * Holds one juz entry as a row of the ActiveAndroid table Juz and presents it through QuranVerse.
 * Both title getters and getSeachable return the romaji text whatever language is asked for.
 * getEnglish returns the Arabic info text, and the Arabic, Indonesian and Malay getters return
 * empty strings.
 */
package com.galvinex.solat.juz.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.galvinex.solat.common.entity.Favouritable;
import com.galvinex.solat.common.quran.QuranVerse;

@Table(name = "Juz")
public class JuzTitleItem extends Favouritable implements QuranVerse {
    /**
     * Assigned 1-based in response order by JuzFragment before each save.
     */
    @Column(name = "chapter")
    public int chapter;

    @Column(name = "isPopular")
    public boolean isPopular;

    @Column(name = "arabicInfoText")
    public String arabicInfoText;

    /**
     * The database column is named romajiTitleText while the field is romajiInfoText; renaming
     * either one changes which column the field maps to.
     */
    @Column(name = "romajiTitleText")
    public String romajiInfoText;

    @Column(name = "startLineIndex")
    public int startLineIndex;

    @Column(name = "verseLineCount")
    public int verseLineCount;

    @Override
    public String getTitle(int lang) {
        return romajiInfoText;
    }

    @Override
    public String getTitle() {
        return romajiInfoText;
    }

    @Override
    public String getEnglish() {
        return arabicInfoText;
    }

    @Override
    public int getStartIndex() {
        return startLineIndex;
    }

    @Override
    public int getTotalVerse() {
        return verseLineCount;
    }

    @Override
    public int getChapter() {
        return chapter;
    }

    @Override
    public long getDbId() {
        // Returns the value of getAAId as the database id.
        return getAAId();
    }

    @Override
    public String getSeachable() {
        return romajiInfoText;
    }

    @Override
    public String getArabic() {
        return "";
    }

    @Override
    public String getIndonesian() {
        return "";
    }

    @Override
    public String getMalay() {
        return "";
    }

    @Override
    public int getType() {
        // Returns the same type code, 4, for every juz.
        return 4;
    }
}
