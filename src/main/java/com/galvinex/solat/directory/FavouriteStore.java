/*
 * Persists the favourite flag of DirectoryEntry rows through ActiveAndroid queries.
 * syncFavouriteFlags copies stored flags and row ids onto fresh entries, so a later saveFavourite
 * updates the existing row instead of inserting another.
 */
package com.galvinex.solat.directory;

import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.galvinex.solat.directory.entity.common.DirectoryEntry;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FavouriteStore {

    public final List<DirectoryEntry> loadFavourites() {
        List<DirectoryEntry> entryList = new Select().from(DirectoryEntry.class)
                .where("isFavourite = 1").execute();
        Intrinsics.checkExpressionValueIsNotNull(entryList, "Select().from(DirectoryE\u2026execute<DirectoryEntry>()");
        return entryList;
    }

    /**
     * Runs one query per entry, matching on placeId; an entry with no stored row gets false and a
     * null id.
     */
    public final void syncFavouriteFlags(List<? extends DirectoryEntry> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        for (DirectoryEntry entry : list) {

            DirectoryEntry old = new Select().from(DirectoryEntry.class)
                    .where("placeId = ?", entry.placeId)
                    .executeSingle();

            entry.isFavourite = old != null ? old.isFavourite : false;
            entry.setAAId(old != null ? old.getAAId() : null);
        }
    }

    public final void saveFavourite(DirectoryEntry entry) {
        if (entry == null) {
            return;
        }

        // A null or zero id inserts the full entry; otherwise only the isFavourite column of that
        // row is written, as 1 or 0.
        if (entry.getAAId() == null || entry.getAAId() == 0) {
            entry.save();
        } else {
            new Update(DirectoryEntry.class).set("isFavourite = ?", entry.isFavourite ? 1 : 0)
                    .where("Id = ?", entry.getAAId()).execute();
        }
    }
}
