/*
 * Exercises OptimizerProvider only through the application's ContentResolver. Rows carrying _pkg,
 * _extra and _type are inserted, then the item MIME type, a filtered and sorted query, an update
 * and a delete are checked. Counts are checked after each change. One package is inserted with
 * _type 0 and the other with _type 1, and the update moves the first one to 1.
 */
package com.selvatia.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The optimiser's black and white lists, kept by the provider the manifest declares, through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class OptimizerProviderTest {

    /**
     * Builds an insert row with the given package and type and an empty _extra.
     */
    private static ContentValues row(String pkg, int type) {
        ContentValues values = new ContentValues();
        values.put("_pkg", pkg);
        values.put("_extra", "");
        values.put("_type", type);
        return values;
    }

    /**
     * Counts the rows matching selection; a null selection counts every row. try-with-resources
     * closes the cursor.
     */
    private static int count(ContentResolver resolver, String selection, String... args) {
        try (Cursor c = resolver.query(OptimizerProvider.CONTENT_URI, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void listsAreInsertedQueriedUpdatedAndDeleted() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri white = resolver.insert(OptimizerProvider.CONTENT_URI, row("com.example.keep", 0));
        assertNotNull(white);
        // The first insert into a fresh store gets id 1 in its returned uri.
        assertEquals(1, ContentUris.parseId(white));
        resolver.insert(OptimizerProvider.CONTENT_URI, row("com.example.kill", 1));
        assertEquals("vnd.android.cursor.item/vnd.opti", resolver.getType(white));

        // Projects only _pkg, keeps _type 1 and sorts by _pkg; only the "kill" row matches.
        try (Cursor c = resolver.query(OptimizerProvider.CONTENT_URI, new String[]{"_pkg"}, "_type = ?",
                new String[]{"1"}, "_pkg")) {
            c.moveToFirst();
            assertEquals(1, c.getCount());
            assertEquals("com.example.kill", c.getString(0));
        }

        ContentValues moved = new ContentValues();
        moved.put("_type", 1);
        // Moving "keep" to type 1 touches one row, leaving two rows of type 1.
        assertEquals(1, resolver.update(OptimizerProvider.CONTENT_URI, moved, "_pkg = ?", new String[]{"com.example.keep"}));
        assertEquals(2, count(resolver, "_type = ?", "1"));

        // Deleting "kill" leaves only "keep" in the provider.
        assertEquals(1, resolver.delete(OptimizerProvider.CONTENT_URI, "_pkg = ?", new String[]{"com.example.kill"}));
        assertEquals(1, count(resolver, null));
    }
}
