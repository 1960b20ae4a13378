/*
 * Event value wrapping one DirectoryEntry whose favourite state changed. equals and hashCode
 * delegate to the entry, so two events for equal entries compare equal.
 */
package com.galvinex.solat.directory;

import com.galvinex.solat.directory.entity.common.DirectoryEntry;

import kotlin.jvm.internal.Intrinsics;

public final class FavouriteChangeEvent {
    private final DirectoryEntry entry;

    public FavouriteChangeEvent(DirectoryEntry entry) {
        this.entry = entry;
    }

    public final DirectoryEntry getEntry() {
        return entry;
    }

    @Override
    public boolean equals(Object o) {
        // Identity shortcut: the same object is always equal.
        if (!(this != o)) {
            return true;
        }
        // areEqual tolerates null, so two events both holding null are equal.
        if ((o instanceof FavouriteChangeEvent) && Intrinsics.areEqual(entry, ((FavouriteChangeEvent) o).entry)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        DirectoryEntry directoryEntry = entry;
        // A null entry hashes to 0.
        return directoryEntry != null ? directoryEntry.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "FavouriteChangeEvent(item=" + entry + ")";
    }
}
