/*
 * Read-only, serializable, searchable record of one chapter's texts, title, verse count,
 * numbering, type and database id; QuranPickerDialog reads its title and verse count.
 */
package com.galvinex.solat.common.quran;

import com.galvinex.solat.common.entity.Searchable;

import java.io.Serializable;

public interface QuranVerse extends Searchable, Serializable {

    String getIndonesian();

    String getEnglish();

    String getArabic();

    String getTitle();

    int getTotalVerse();

    int getChapter();

    int getStartIndex();

    int getType();

    long getDbId();

    String getMalay();
}
