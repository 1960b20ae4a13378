/*
 * List entry that can expand to show QuranTitleItem2 children, carrying a fixed depth and sort
 * order plus a mutable selection flag. Its item type is its level, which is 0, while
 * QuranTitleItem2 reports 1.
 */
package com.galvinex.solat.common.quran.menu;

import unnamed.ExpandableItem;
import unnamed.ListItem;

public final class NestedMenuItem extends ExpandableItem<QuranTitleItem2> implements ListItem {

	private final int depth;
	private final int sortOrder;
	private boolean selected = false;

	public final int getDepth() {
	return this.depth;
}

	public final int getSortOrder() {
	return this.sortOrder;
}

	public NestedMenuItem(int depth, int sortOrder) {
		super();
		this.depth = depth;
		this.sortOrder = sortOrder;
	}

	public final void setSelected(boolean value) {
		this.selected = value;
	}

	public final boolean isSelected() {
		return this.selected;
	}

	public int getItemType() {
		// Always 0, since getLevel returns a constant.
		return this.getLevel();
	}

	public int getLevel() {
		return 0;
	}

}
