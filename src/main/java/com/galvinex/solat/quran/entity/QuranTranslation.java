/*
 * Stores one verse translation in the QuranTranslation table, keyed by chapter, verse and language
 * code, together with its share URL. QuranItem.save creates one through the five-argument
 * constructor whenever it inserts a new verse.
 */
package com.galvinex.solat.quran.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "QuranTranslation")
public class QuranTranslation extends Model {
    @Column(name = "verse")
    public int verse;

    @Column(name = "chapter")
    public int chapter;

    @Column(name = "lang")
    public String lang;

    @Column(name = "translation")
    public String translateText;

    @Column(name = "shareUrl")
    public String shareUrl;

    /**
     * ActiveAndroid builds rows through a no-argument constructor when loading, and the
     * five-argument constructor also chains to it.
     */
    public QuranTranslation() {
    }

    public QuranTranslation(int chapter, int verse, String lang, String translateText, String shareUrl) {
        this();
        this.chapter = chapter;
        this.verse = verse;
        this.lang = lang;
        this.translateText = translateText;
        this.shareUrl = shareUrl;
    }

    @Override
    public Long save() {
        return super.save();
    }
}
