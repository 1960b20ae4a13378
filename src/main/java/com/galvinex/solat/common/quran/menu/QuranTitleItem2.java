/*
 * Leaf entry of the Quran title list, holding one QuranVerse together with its position and a
 * selection flag. It reports item type 1, while NestedMenuItem reports 0, so the two kinds can be
 * told apart.
 */
package com.galvinex.solat.common.quran.menu;

import com.galvinex.solat.common.quran.QuranVerse;

import unnamed.ListItem;

public final class QuranTitleItem2 implements ListItem {

	/**
	 * Set only by the constructor.
	 */
	private int position = 0;
	private boolean selected = false;

	private QuranVerse title;

	public QuranTitleItem2(QuranVerse title, int position) {
		this.title = title;

		this.position = position;
	}

	public final QuranVerse getTitle() {
		return this.title;
	}

	public final int getPosition() {
		return this.position;
	}

	public final void setSelected(boolean value) {
		this.selected = value;
	}

	public final boolean isSelected() {
		return this.selected;
	}

	public int getItemType() {
		// A fixed type that does not depend on the verse or its position.
		return 1;
	}
}
