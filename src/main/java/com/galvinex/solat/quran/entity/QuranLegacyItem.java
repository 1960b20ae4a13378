/*
 * Maps the older QuranItem table so that QuranItem.save can read favourite and note from it when
 * storing verses in the newer table. Only the Arabic text, the romanized text and the title
 * reflect stored data. The other IDoaItem methods return fixed values: index 0, type 1, an empty
 * mp3 URL, and null for the share URL and translation.
 */
package com.galvinex.solat.quran.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.galvinex.solat.common.doa.IDoaItem;

import java.io.Serializable;

@Table(name = "QuranItem")
public class QuranLegacyItem extends IDoaItem implements Serializable {
    private static final int NUM = 100000;

    @Column(name = "mp3Url")
    public String mp3Url;

    @Column(name = "arabicText")
    public String arabicText;

    @Column(name = "romajiText")
    public String romajiText;

    /**
     * Per-language text columns; QuranItem keeps its translations in QuranTranslation rows
     * instead.
     */
    @Column(name = "englishText")
    @Deprecated
    public String englishText;

    @Column(name = "indonesiaText")
    @Deprecated
    public String indonesiaText;

    @Column(name = "bahasaText")
    @Deprecated
    public String bahasaText;

    @Column(name = "chapter")
    public int chapter;

    @Column(name = "verse")
    public int verse;

    /**
     * setIndexByVerse fills this as chapter * NUM + verse, e.g. chapter 1 verse 7 gives 100007.
     * The column is unique.
     */
    @Column(name = "cIndex", unique = true)
    public int index;

    @Column(name = "hasRead")
    public boolean hasRead;

    @Column(name = "belongToQuran")
    public long belongToQuran = 0;

    @Column(name = "belongToJuz")
    public long belongToJuz = 0;

    @Column(name = "chapterMp3Url")
    public String chapterMp3Url;

    @Column(name = "englishUrl")
    public String englishUrl;

    @Column(name = "indonesiaUrl")
    public String indonesiaUrl;

    @Column(name = "bahasaUrl")
    public String bahasaUrl;

    @Column(name = "isPopular")
    public boolean isPopular;

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String mp3Url() {
        return "";
    }

    @Override
    public String getShareUrl() {
        return null;
    }

    @Override
    public String getTranslate() {
        return null;
    }

    @Override
    public String getTitle(int lang) {
        // Builds the title directly from chapter and verse, whereas QuranItem takes it from a
        // string resource.
        return "verse " + chapter + ":" + verse;
    }

    @Override
    public void setLang(int LANG) {

    }

    @Override
    public String getArabic() {
        return arabicText;
    }

    @Override
    public String getRomaji() {
        return romajiText;
    }

    /**
     * Equality and hashCode both depend only on getAAId.
     */
    @Override
    public boolean equals(Object object) {
        boolean equals = false;
        if (object instanceof QuranLegacyItem) {
            equals = ((QuranLegacyItem) object).getAAId() == getAAId();
        }

        return equals;
    }

    @Override
    public int hashCode() {
        return (int) Long.parseLong(getAAId() + "");
    }

    public void setIndexByVerse() {
        index = chapter * NUM + verse;
    }
}
