/*
 * Stores one chapter's heading in the QuranTitle table, with titles in several languages, the
 * chapter's starting index and its verse count, and exposes them through QuranVerse. getTitle and
 * getSeachable both return the romanized title, getMalay returns the bahasa column, getDbId
 * returns the database id and getType is fixed at 1.
 */
package com.galvinex.solat.quran.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.galvinex.solat.common.quran.QuranVerse;

@Table(name = "QuranTitle")
public class QuranTitleItem extends Model implements QuranVerse{
	private static final long serialVersionUID = 1L;

	@Column(name = "chapter")
	public int chapter;
	
	@Column(name = "englishTitleText")
	public String englishTitleText;
	
	@Column(name = "indonesiaTitleText")
	public String indonesiaTitleText;
	
	@Column(name = "bahasaTitleText")
	public String bahasaTitleText;
	
	@Column(name = "romajiTitleText")
	public String romajiTitleText;
	
	@Column(name = "arabicTitleText")
	public String arabicTitleText;

	@Column(name = "startingIndex")
	public int startingIndex;
	
	/**
	 * Number of verses in the chapter, returned by getTotalVerse.
	 */
	@Column(name = "totalVerse")
	public int totalVerse;

	@Column(name = "isPopular")
	public boolean isPopular;

	@Override
	public String getTitle(){
		return romajiTitleText;
	}

	@Override
	public String getEnglish() {
		return englishTitleText;
	}

	@Override
	public String getMalay() {
		return bahasaTitleText;
	}

	@Override
	public String getIndonesian() {
		return indonesiaTitleText;
	}

	@Override
	public String getArabic() {
		return arabicTitleText;
	}

	@Override
	public int getStartIndex() {
		return startingIndex;
	}

	@Override
	public int getTotalVerse() {
		return totalVerse;
	}

	@Override
	public int getChapter() {
		return chapter;
	}

	@Override
	public long getDbId() {
		return getAAId();
	}

	/**
	 * Search matches the romanized title, the same text getTitle shows.
	 */
	@Override
	public String getSeachable() {
		return romajiTitleText;
	}
	@Override
	public int getType() {
		return 1;
	}
}
