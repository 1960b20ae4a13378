/*
 * Reads and updates the Quran, doa, prayer, title, annotation and translation tables through
 * ActiveAndroid queries. The doa and prayer readers stamp the requested language onto each row in
 * memory. getQuranItemsWithTranslation fills each verse's translation fields from a separate query
 * per verse. The toggle and note methods write the changed column by the item's Id and then post
 * an event on the default EventBus; ticking or unticking a QuranItem also moves its chapter's read
 * count in ChapterReadStore.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.galvinex.solat.common.entity.Favouritable;
import com.galvinex.solat.common.quran.QuranVerse;
import com.galvinex.solat.doa.entity.DoaItem;
import com.galvinex.solat.PrivacyPolicy;
import com.galvinex.solat.prayer.PrayerItem;
import com.galvinex.solat.quran.entity.Annotation;
import com.galvinex.solat.quran.entity.QuranItem;
import com.galvinex.solat.quran.entity.QuranTitleItem;
import com.galvinex.solat.quran.entity.QuranTranslation;
import com.galvinex.solat.setting.collections.FavouriteEvent;
import com.galvinex.solat.setting.collections.NoteChangeEvent;
import com.galvinex.solat.setting.collections.TickChangeEvent;

import csu.org.dependency.volley.DefaultApplication;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public final class QuranDao {

    public final QuranItem getQuranItem(int chapter, int verse) {

        return new Select().from(QuranItem.class).where("chapter = ? and verse = ?", Integer.valueOf(chapter), Integer.valueOf(verse)).executeSingle();
    }

    /**
     * langId is not part of the query; setLang applies it to each returned row, and a null result
     * is returned as is.
     */
    public final List<DoaItem> getDoaItems(int langId, long doaType) {

        final List execute = new Select().all().from(DoaItem.class).where("doaType = ?", Long.valueOf(doaType)).execute();
        if (execute != null) {
            for (final DoaItem doaItem : (List<DoaItem>) execute) {
                doaItem.setLang(langId);
            }
        }
        return (List<DoaItem>) execute;
    }

    public final List<PrayerItem> getPrayerItems(int langId) {
        final List execute = new Select().all().from(PrayerItem.class).execute();
        if (execute != null) {
            for (final PrayerItem prayerItem : (List<PrayerItem>) execute) {
                prayerItem.setLang(langId);
            }
        }
        return (List<PrayerItem>) execute;
    }

    public final List<QuranItem> getQuranItemsWithTranslation(int startIndex, int count, String lang) {
        // Selects verses whose cIndex lies in the half-open range from startIndex to startIndex +
        // count; for example, 10 and 5 give cIndex 10 through 14.
        final List<QuranItem> execute = new Select().from(QuranItem.class).where("cIndex >= ? and cIndex < ?", Integer.valueOf(startIndex), Integer.valueOf(startIndex + count)).execute();
        if (execute != null) {
            for (final QuranItem quranItem : execute) {
                // Annotations are loaded only while PrivacyPolicy reports that consent is needed,
                // with one query per verse.
                if (PrivacyPolicy.Companion.needsConsent()) {
                    final Long aaId = quranItem.getAAId();
                    quranItem.annotations = this.getAnnotations(aaId);
                }
                // One translation query runs per verse; when no row matches the chapter, verse and
                // language, translateText and shareUrl keep their loaded values.
                final QuranTranslation translation = this.getTranslation(quranItem, lang);
                if (translation != null) {
                    quranItem.translateText = translation.translateText;
                    quranItem.shareUrl = translation.shareUrl;
                }
            }
        }
        return execute;
    }

    public final List<Annotation> getAnnotations(long l) {
        return new Select().from(Annotation.class).where("belongTo = ?", l).execute();
    }

    public final QuranTranslation getTranslation(QuranItem quranItem, String lang) {
        return new Select().from(QuranTranslation.class).where("chapter = ? and verse = ? and lang = ? ", Integer.valueOf(quranItem.chapter), Integer.valueOf(quranItem.verse), lang).executeSingle();
    }

    public final List<QuranItem> getNotedQuranItems() {
        // In SQL a NULL note also fails note != '', so rows with a NULL note are excluded along
        // with empty ones.
        return new Select().from(QuranItem.class).where("note != ?", "").execute();
    }

    public final List<QuranTitleItem> getQuranTitles() {
        return new Select().all().from(QuranTitleItem.class).execute();
    }

    public final List<QuranTitleItem> getQuranTitlesList() {
        final List execute = new Select().all().from(QuranTitleItem.class).execute();
        return execute;
    }

    public final List<QuranVerse> getPopularTitles() {
        return new Select().all().from(QuranTitleItem.class).where("isPopular = 1").execute();
    }

    public final List<QuranItem> getPopularQuranItems(int chapter, int verse, int limit) {
        // Keeps verses strictly after the given position: a later chapter, or the same chapter
        // with a higher verse. For chapter 2, verse 255 this admits 2:256 and 3:1 but not 2:255,
        // and limit caps the count.
        return new Select().all().from(QuranItem.class).where("isPopular = 1 and (chapter > ? or (chapter = ? and verse > ?))", Integer.valueOf(chapter), Integer.valueOf(chapter), Integer.valueOf(verse)).limit(limit).execute();
    }

    public final void toggleTick(Favouritable item) {
        // The flag is flipped in memory first, so the database write and the posted event both
        // carry the new state.
        item.tick ^= true;
        new Update(item.getClass()).set("tick = ?", Integer.valueOf(item.tick ? 1 : 0)).where("Id = ?", item.getAAId()).execute();
        // Only QuranItem ticks touch the chapter counter: a tick adds one read and an untick
        // removes one, never going below zero.
        if (item instanceof QuranItem) {
            if (item.tick) {
                final Context convertContext = (Context) DefaultApplication.getInstance();
                new ChapterReadStore(convertContext).markChapterRead(((QuranItem) item).chapter);
            }
            else {
                final Context convertContext2 = (Context) DefaultApplication.getInstance();
                new ChapterReadStore(convertContext2).markChapterUnread(((QuranItem) item).chapter);
            }
        }
        EventBus.getDefault().post(new TickChangeEvent(item));
    }

    public final void toggleFavourite(Favouritable item) {
        item.favourite ^= true;
        // The flag is stored as 1 or 0 in the table of the item's own class.
        new Update(item.getClass()).set("favourite = ?", Integer.valueOf(item.favourite ? 1 : 0)).where("Id = ?", item.getAAId()).execute();
        if (item instanceof QuranItem) {
            final QuranItem quranItem = (QuranItem) item;
            Log.d("FavouriteDAO", "remove: " + quranItem.getAAId() + ", " + quranItem.chapter + ':' + quranItem.verse);
        }
        EventBus.getDefault().post(new FavouriteEvent(item));
    }

    public final void updateNote(Favouritable item) {
        new Update(QuranItem.class).set("note = ?", item.note).where("Id = ?", item.getAAId()).execute();
        EventBus.getDefault().post(new NoteChangeEvent(item));
    }
}
