/*
 * Lets VerseMenuItem read the current chapter and pass back the picked verse as a zero-based row
 * index.
 */
package unnamed;

import com.galvinex.solat.common.quran.QuranVerse;

public interface VerseSelector {
	QuranVerse getCurrentChapter();
	void selectVerse(int verse);
}
