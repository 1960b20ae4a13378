/*
 * Maps one row of the DoaItem table through ActiveAndroid and returns its texts by language code.
 * getTitle takes the code as an argument, but getTranslate and getShareUrl read the lang field, so
 * setLang must be called before them. Until then lang is 0 and the English variants are returned.
 * Codes 1 and 2 select the Malay or Bahasa column and the Indonesia column, and any other code
 * falls back to English.
 */
package com.galvinex.solat.doa.entity;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.galvinex.solat.common.doa.IDoaItem;
import com.galvinex.solat.common.entity.Searchable;

import common.network.RegionHelper;

import java.io.Serializable;

@Table(name = "DoaItem")
public class DoaItem extends IDoaItem implements Searchable, Serializable {

    @Column(name = "doaArabicText")
    public String doaArabicText;

    @Column(name = "doaEnglishTextwd")
    public String doaEnglishText;

    @Column(name = "doaMalayText")
    public String doaMalayText;

    @Column(name = "doaIndonesiaText")
    public String doaIndonesiaText;

    @Column(name = "doaRomajiText")
    public String doaRomajiText;

    @Column(name = "doaTitleText")
    public String doaTitleText;

    @Column(name = "doaBahasaTitleText")
    public String doaBahasaTitleText;

    @Column(name = "doaIndonesiaTitleText")
    public String doaIndonesiaTitleText;

    @Column(name = "mp3")
    public String mp3;


    @Column(name = "doaEnglishUrl")
    public String doaEnglishUrl;

    @Column(name = "doaMalayUrl")
    public String doaMalayUrl;

    @Column(name = "doaIndonesiaUrl")
    public String doaIndonesiaUrl;


    @Column(name = "doaType")
    public long doaTypeId;

    @Column(name = "cIndex")
    public int index;

    public DoaType doaType;

    /**
     * Shared by getTranslate and getShareUrl, so one setLang call switches both.
     */
    private int lang = 0;

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String mp3Url() {
        return RegionHelper.localizeUrl(mp3);
    }

    @Override
    public String getTitle(int lang) {
        // Example: getTitle(1) returns doaBahasaTitleText, and getTitle(7) falls to the default
        // and returns doaTitleText.
        switch (lang) {
            case 1:
                return doaBahasaTitleText;
            case 2:
                return doaIndonesiaTitleText;
            case 0:
            default:
                return doaTitleText;
        }
    }

    @Override
    public String getArabic() {
        return doaArabicText;
    }

    @Override
    public String getRomaji() {
        return doaRomajiText;
    }

    @Override
    public String getShareUrl() {
        // Uses the same mapping as getTranslate: 2 gives the Indonesia url, 1 the Malay url, and
        // anything else the English url.
        if (lang == 2) {
            return doaIndonesiaUrl;
        } else if (lang == 1) {
            return doaMalayUrl;
        }
        return doaEnglishUrl;
    }

    @Override
    public String getTranslate() {
        if (lang == 2) {
            return doaIndonesiaText;
        } else if (lang == 1) {
            return doaMalayText;
        }
        return doaEnglishText;
    }

    @Override
    public String getSeachable() {
        // Search matches the default title, whatever lang is set to.
        return doaTitleText;
    }

    @Override
    public void setLang(int lang) {
        this.lang = lang;
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their mp3 paths match, whatever their other fields hold.
        return o != null && o instanceof DoaItem && ((DoaItem) o).mp3.equals(mp3);
    }

    @Override
    public int getType() {
        return 3;
    }
}
