/*
 * Represents one verse stored in the NewQuranItem table, with Arabic and romanized text persisted
 * and the translation, share URL and annotations carried in memory until saved. save(lang) looks
 * up an existing row with the same chapter and verse and copies favourite and note from a matching
 * legacy QuranItem row. If the row exists, the item adopts that row's id and user state; otherwise
 * it inserts itself, a QuranTranslation for the given language and each annotation linked to the
 * new id. delete removes those annotations before removing the verse row.
 */
package com.galvinex.solat.quran.entity;

import android.text.SpannableString;
import android.util.Log;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.galvinex.solat.PrivacyPolicy;
import com.galvinex.solat.R;
import com.galvinex.solat.common.doa.IDoaItem;

import common.network.RegionHelper;

import csu.org.dependency.volley.DefaultApplication;

import java.io.Serializable;
import java.util.List;

import unnamed.ListItem;

@Table(name = "NewQuranItem")
public class QuranItem extends IDoaItem implements Serializable, ListItem {
    /**
     * Multiplier that packs chapter and verse into one index, e.g. chapter 2 verse 255 becomes 2 *
     * 100000 + 255 = 200255.
     */
    private static final int NUM = 100000;

    @Column(name = "mp3Url")
    public String mp3Url;

    @Column(name = "arabicText")
    public String arabicText = "";

    @Column(name = "romajiText")
    public String romajiText = "";

    @Column(name = "chapter")
    public int chapter;

    @Column(name = "verse")
    public int verse;

    /**
     * The column is unique, so no two rows can hold the same index value.
     */
    @Column(name = "cIndex", unique = true)
    public int index;

    @Column(name = "hasRead")
    public boolean hasRead;

    @Column(name = "belongToQuran")
    public long belongToQuran = 0;

    @Column(name = "belongToJuz")
    public long belongToJuz = 0;

    @Column(name = "dailyVerse")
    public int dailyVerse = -1;

    @Column(name = "isPopular")
    public boolean isPopular;

    /**
     * These fields have no column annotation, so this table never stores them; save writes
     * translateText and shareUrl into a QuranTranslation row instead.
     */
    public String shareUrl = "";
    public String translateText = "";
    public int type = 0;
    public List<Annotation> annotations;

    @Override
    public String mp3Url() {
        return RegionHelper.localizeUrl(mp3Url);
    }

    public SpannableString spannedArabicText;

    @Override
    public String getTitle(int type) {
        return DefaultApplication.getInstance().getString(R.string.verse, chapter, verse);
    }

    @Override
    public int getItemType() {
        return type;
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
     * Returns 0 whatever the index field holds.
     */
    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public String getTranslate() {
        return translateText;
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Two items are equal when their getAAId ids match, and hashCode parses the same id's string
     * form as a long and narrows it to int, so equal items hash alike.
     */
    @Override
    public boolean equals(Object object) {
        boolean equals = false;
        if (object instanceof QuranItem) {
            equals = ((QuranItem) object).getAAId() == getAAId();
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

    public Long save(String lang) {
        Log.d("Instant run check", "5");
        Long mId;
        final QuranItem eNew = new Select()
                .from(QuranItem.class)
                .where("chapter = ? and verse = ?", chapter, verse)
                .executeSingle();
        // Any exception from the legacy lookup is printed and ignored, so save continues without
        // the old favourite and note.
        try {

            final QuranLegacyItem fromOld = new Select()
                    .from(QuranLegacyItem.class)
                    .where("chapter = ? and verse = ? and (favourite = 1 or note != ?)", chapter, verse, "")
                    .executeSingle();
            if (fromOld != null) {
                Log.d("QuranDAO", "save: found: " + chapter + ", " + verse + ": " + fromOld.favourite);
                favourite = fromOld.favourite;
                note = fromOld.note;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the verse already exists, nothing is inserted. That row's favourite, note and
        // hasRead override any values copied from the legacy row, and its id becomes this item's
        // id.
        if (eNew != null) {
            Log.d("QuranDAO", "verse " + chapter + ": " + verse + "exists, index " + index + ", id:" + eNew.mId);
            // The row is updated with this item's index, belongToQuran and belongToJuz only when
            // its stored index is at least NUM, e.g. 200255. Smaller stored indexes leave the row
            // untouched.
            if (eNew.index >= NUM) {
                Log.d("QuranDAO", "was ayat, now belong to quran = " + belongToQuran);
                new Update(QuranItem.class)
                        .set("cIndex = ?, belongToQuran = ?, belongToJuz = ?", index, belongToQuran, belongToJuz)
                        .where("Id = ?", eNew.mId).execute();
            }
            favourite = eNew.favourite;
            note = eNew.note;
            hasRead = eNew.hasRead;
            this.mId = eNew.mId;
            mId = eNew.mId;

        } else {
            // Inserts the verse first so its id exists before the annotations are linked to it.
            mId = super.save();
            // The translation goes into its own row keyed by chapter, verse and the given
            // language.
            final QuranTranslation quranTranslation = new QuranTranslation(chapter, verse, lang, translateText, shareUrl);
            final Long translationId = quranTranslation.save();
            Log.d("QuranDAO", "translateText " + index + ", "  + translationId);
            if (annotations != null) {
                for (Annotation annotation : annotations) {
                    annotation.setBelong(mId);
                    annotation.saveAndGetId();
                    Log.d("QuranDAO", "annotation of " + mId + ": " + annotation.getStart() + "," + annotation.getEnd());

                }
            }

            Log.d("QuranDAO", "save " + chapter + ": " + index + ", belong to quran = " + belongToQuran);
        }
        return mId;
    }

    /**
     * Deletes the annotations that point at this row's id before the row itself, so none are left
     * referring to a removed verse.
     */
    @Override
    public void delete() {
        new Delete().from(Annotation.class).where("belongTo = ?", mId).execute();
        super.delete();
    }
}
