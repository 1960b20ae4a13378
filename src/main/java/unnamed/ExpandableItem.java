/*
 * Keeps a node's expanded flag and its list of sub items. The list is created on the first add,
 * and every lookup treats a null list as empty. Positions are checked, not trusted: reads and
 * removals outside the range give null or false, and inserts outside it append instead.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A list entity that owns sub items. When expanded in a {@link BaseItemAdapter} its sub items are shown
 * right below it; {@link #getLevel()} is its depth in the tree (0 = top).
 */
public abstract class ExpandableItem<T> {
    /**
     * Holds the expanded state that isExpanded returns; items start collapsed.
     */
    protected boolean mExpandable = false;
    /**
     * Stays null until setSubItems or the first add. setSubItems keeps the caller's list itself,
     * so later adds change that list.
     */
    protected List<T> mSubItems;

    public abstract int getLevel();

    public boolean isExpanded() {
        return mExpandable;
    }

    public void setExpanded(boolean expanded) {
        mExpandable = expanded;
    }

    public List<T> getSubItems() {
        return mSubItems;
    }

    public void setSubItems(List<T> list) {
        mSubItems = list;
    }

    public boolean hasSubItem() {
        return mSubItems != null && mSubItems.size() > 0;
    }

    public T getSubItem(int position) {
        if (hasSubItem() && position >= 0 && position < mSubItems.size()) {
            return mSubItems.get(position);
        }
        return null;
    }

    public int getSubItemPosition(T subItem) {
        return mSubItems != null ? mSubItems.indexOf(subItem) : -1;
    }

    public void addSubItem(T subItem) {
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        mSubItems.add(subItem);
    }

    public void addSubItem(int position, T subItem) {
        // With 3 sub items, position 3 or 7 falls through to an append rather than throwing.
        if (mSubItems != null && position >= 0 && position < mSubItems.size()) {
            mSubItems.add(position, subItem);
        } else {
            addSubItem(subItem);
        }
    }

    /** Inserts the sub items at the position (appends them when the position is out of range). */
    public void addSubItems(int position, List<? extends T> subItems) {
        if (subItems == null) {
            return;
        }
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        // Unlike addSubItem, position equal to the size is accepted here; with 3 items, position 3
        // inserts at the end.
        if (position >= 0 && position <= mSubItems.size()) {
            mSubItems.addAll(position, subItems);
        } else {
            mSubItems.addAll(subItems);
        }
    }

    public void addAll(List<? extends T> subItems) {
        if (subItems == null) {
            return;
        }
        // Each item goes through addSubItem, which creates the list when needed.
        for (T subItem : subItems) {
            addSubItem(subItem);
        }
    }

    public boolean contains(T subItem) {
        return mSubItems != null && mSubItems.contains(subItem);
    }

    public boolean removeSubItem(T subItem) {
        // Removes only the first equal element; returns false when none matches or there is no
        // list.
        return mSubItems != null && mSubItems.remove(subItem);
    }

    public boolean removeSubItem(int position) {
        if (mSubItems != null && position >= 0 && position < mSubItems.size()) {
            mSubItems.remove(position);
            return true;
        }
        return false;
    }

    public void clear() {
        // Empties the list in place. It stays non-null, so hasSubItem turns false.
        if (mSubItems != null) {
            mSubItems.clear();
        }
    }
}
