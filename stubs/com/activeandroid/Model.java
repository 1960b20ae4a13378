// Stand-in for ActiveAndroid (not served here): only the members this app calls.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.util.List;

/**
 * Base of every stored class. The row id lives in {@link #mId} (column "Id"); it is null until
 * the row was saved or loaded. {@link #save()} inserts a new row or updates the row of the id.
 */
public abstract class Model {
    /** Row id, null for an unsaved model. */
    protected Long mId = null;

    public Model() {
    }

    public Long getAAId() {
        return mId;
    }

    public void setAAId(Long id) {
        mId = id;
    }

    /** Gives the model the row id it had before (e.g. after it was copied). */
    public void restoreId(long id) {
        mId = id;
    }

    /** Called after an insert gave this model its new row id. */
    protected void onIdSet(long id) {
    }

    /**
     * Inserts the row (no id yet, or no row with that id any more) or updates it.
     * Returns the row id, or -1 when the insert failed (e.g. a unique column clash).
     */
    public Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = info.database();
        ContentValues values = info.toValues(this);
        if (mId != null) {
            int updated = db.update(TableInfo.quote(info.getTableName()), values,
                    TableInfo.quote(TableInfo.ID) + " = ?", new String[]{String.valueOf(mId)});
            if (updated > 0) {
                return mId;
            }
            if (mId > 0) {
                values.put(TableInfo.ID, mId);
            }
        }
        long id = db.insert(TableInfo.quote(info.getTableName()), null, values);
        mId = id;
        if (id != -1) {
            onIdSet(id);
        }
        return mId;
    }

    /** Deletes the row of this model's id; the model keeps its field values. */
    public void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = TableInfo.of(getClass());
        info.database().delete(TableInfo.quote(info.getTableName()),
                TableInfo.quote(TableInfo.ID) + " = ?", new String[]{String.valueOf(mId)});
    }

    /** The row of the given id, or null. */
    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where(TableInfo.quote(TableInfo.ID) + " = ?", id).executeSingle();
    }

    /** Rows of {@code type} whose column {@code foreignKey} holds this model's id. */
    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type)
                .where(TableInfo.quote(TableInfo.of(type).getTableName()) + "." + TableInfo.quote(foreignKey) + " = ?", getAAId())
                .execute();
    }
}
