/*
 * Database entity for one prayer, stored in the `PrayerItem` table and filled from the server's
 * prayer list. It carries Arabic, romanised and three translation texts with share URLs. An
 * in-memory `lang` value, set by `setLang`, chooses which translation and URL the getters return.
 */
package com.galvinex.solat.prayer;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.galvinex.solat.common.doa.IDoaItem;
import com.galvinex.solat.common.entity.Searchable;

import java.io.Serializable;

@Table(name = "PrayerItem")
public class PrayerItem extends IDoaItem implements Searchable, Serializable {

    /**
     * Stored in the column named `cIndex`, not `index`.
     */
    @Column(name = "cIndex")
    public int index;

    @Column(name = "prayerTitleText")
    public String prayerTitleText;

    @Column(name = "prayerArabicText")
    public String prayerArabicText;

    /**
     * Defaults to an empty string, so `getRomaji` gives "" rather than null when no value is set.
     */
    @Column(name = "prayerRomajiText")
    public String prayerRomajiText = "";

    @Column(name = "prayerEnglishText")
    public String prayerEnglishText;

    @Column(name = "prayerEnglishUrl")
    public String prayerEnglishUrl;

    @Column(name = "prayerIndonesiaText")
    public String prayerIndonesiaText;

    @Column(name = "prayerIndonesiaUrl")
    public String prayerIndonesiaUrl;

    @Column(name = "prayerMalayText")
    public String prayerMalayText;

    @Column(name = "prayerMalayUrl")
    public String prayerMalayUrl;

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getTitle(int lang) {
        // The `lang` argument is ignored; every language gets the same title.
        return prayerTitleText;
    }

    @Override
    public String getArabic() {
        return prayerArabicText;
    }

    @Override
    public String getRomaji() {
        return prayerRomajiText;
    }

    @Override
    public String getShareUrl() {
        // lang 2 gives the Indonesia URL, 1 the Malay URL, and any other value (default 0) the
        // English URL.
        if (lang == 2) {
            return prayerIndonesiaUrl;
        } else if (lang == 1) {
            return prayerMalayUrl;
        } else {
            return prayerEnglishUrl;
        }
    }

    @Override
    public String mp3Url() {
        // Prayers have no audio, so the URL is always empty.
        return "";
    }

    @Override
    public String getTranslate() {
        // Uses the same language mapping as `getShareUrl`.
        if (lang == 2) {
            return prayerIndonesiaText;
        } else if (lang == 1) {
            return prayerMalayText;
        } else {
            return prayerEnglishText;
        }
    }

    @Override
    public String getSeachable() {
        return prayerTitleText;
    }

    @Override
    public void setLang(int lang) {
        this.lang = lang;
    }

    /**
     * Has no column annotation, so it is not stored with the row; every item loaded from the
     * database starts at 0 until `setLang` is called.
     */
    private int lang = 0;

    @Override
    public int getType() {
        return 2;
    }
}
