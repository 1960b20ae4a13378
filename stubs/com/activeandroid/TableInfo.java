// Stand-in for ActiveAndroid (not served here): only the members this app calls.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Table name and columns of one model class, read from its annotations (the class and its
 * superclasses up to {@link Model}). Maps field values to SQLite values and back:
 * String as TEXT; int/long/short/byte/boolean (and boxed) as INTEGER; double/float as REAL;
 * a Model field as the INTEGER id of the referenced row; a List of models as a JSON array of
 * ids; any other List, array or object as JSON text (Gson).
 */
public final class TableInfo {
    public static final String ID = "Id";

    private static final Map<Class<?>, TableInfo> INFOS = new HashMap<>();
    private static final Set<String> CREATED = new HashSet<>();
    private static final Gson GSON = new Gson();
    /** Rows loaded during one query, by table and id, so that cyclic references resolve. */
    private static final ThreadLocal<Map<String, Model>> LOADING = new ThreadLocal<>();

    private final Class<? extends Model> type;
    private final String tableName;
    private final LinkedHashMap<String, Field> columns = new LinkedHashMap<>();
    private final Set<String> uniqueColumns = new HashSet<>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = null;
        for (Class<?> c = type; c != null && c != Model.class && table == null; c = c.getSuperclass()) {
            table = c.getAnnotation(Table.class);
        }
        tableName = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())
                        || columns.containsKey(column.name())) {
                    continue;
                }
                field.setAccessible(true);
                columns.put(column.name(), field);
                if (column.unique()) {
                    uniqueColumns.add(column.name());
                }
            }
        }
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            INFOS.put(type, info);
        }
        return info;
    }

    static synchronized void resetCreatedTables() {
        CREATED.clear();
    }

    public String getTableName() {
        return tableName;
    }

    public Class<? extends Model> getType() {
        return type;
    }

    /** Opens the database and makes sure this table and all its columns exist. */
    public SQLiteDatabase database() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        synchronized (TableInfo.class) {
            // In this stub, a table is created, and any missing columns are added with ALTER
            // TABLE, the first time it is used after initialize. ActiveAndroid instead creates the
            // tables of all its models when the database file is created and changes the schema
            // only through its migration scripts.
            if (!CREATED.contains(tableName)) {
                createOrUpgrade(db);
                CREATED.add(tableName);
            }
        }
        return db;
    }

    private void createOrUpgrade(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName))
                .append(" (").append(quote(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            sql.append(", ").append(definition(e.getKey(), e.getValue()));
            if (uniqueColumns.contains(e.getKey())) {
                sql.append(" UNIQUE ON CONFLICT FAIL");
            }
        }
        sql.append(")");
        db.execSQL(sql.toString());

        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            if (!existing.contains(e.getKey())) {
                db.execSQL("ALTER TABLE " + quote(tableName) + " ADD COLUMN " + definition(e.getKey(), e.getValue()));
            }
        }
    }

    private static String definition(String name, Field field) {
        return quote(name) + " " + sqlType(field.getType());
    }

    static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || Model.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }

    /** Column values of a model, for insert or update (the id is not included). */
    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            String name = e.getKey();
            Field field = e.getValue();
            Object value;
            try {
                value = field.get(model);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
            Class<?> t = field.getType();
            if (value == null) {
                values.putNull(name);
            } else if (t == String.class) {
                values.put(name, (String) value);
            } else if (value instanceof Character) {
                values.put(name, value.toString());
            } else if (value instanceof Boolean) {
                values.put(name, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                values.put(name, ((Number) value).intValue());
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Model) {
                Long id = ((Model) value).getAAId();
                if (id == null) {
                    values.putNull(name);
                } else {
                    values.put(name, id);
                }
            } else if (value instanceof Collection && modelElementType(field) != null) {
                List<Long> ids = new ArrayList<>();
                for (Object o : (Collection<?>) value) {
                    ids.add(o == null ? null : ((Model) o).getAAId());
                }
                values.put(name, GSON.toJson(ids));
            } else {
                values.put(name, GSON.toJson(value, field.getGenericType()));
            }
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Model> modelElementType(Field field) {
        if (!List.class.isAssignableFrom(field.getType()) && !Collection.class.isAssignableFrom(field.getType())) {
            return null;
        }
        Type generic = field.getGenericType();
        if (generic instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
            if (args.length == 1 && args[0] instanceof Class && Model.class.isAssignableFrom((Class<?>) args[0])) {
                return (Class<? extends Model>) args[0];
            }
        }
        return null;
    }

    /**
     * Runs a query with typed {@code ?} arguments (Long, Integer, Double, String, byte[], null;
     * Boolean as 1/0, a Model as its id, anything else as its text).
     */
    public Cursor rawQuery(String sql, final Object[] args) {
        SQLiteDatabase db = database();
        return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                for (int i = 0; args != null && i < args.length; i++) {
                    bind(query, i + 1, args[i]);
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    private static void bind(SQLiteProgram program, int index, Object arg) {
        if (arg instanceof Model) {
            arg = ((Model) arg).getAAId();
        }
        if (arg == null) {
            program.bindNull(index);
        } else if (arg instanceof Boolean) {
            program.bindLong(index, ((Boolean) arg) ? 1 : 0);
        } else if (arg instanceof Long || arg instanceof Integer || arg instanceof Short || arg instanceof Byte) {
            program.bindLong(index, ((Number) arg).longValue());
        } else if (arg instanceof Double || arg instanceof Float) {
            program.bindDouble(index, ((Number) arg).doubleValue());
        } else if (arg instanceof byte[]) {
            program.bindBlob(index, (byte[]) arg);
        } else {
            program.bindString(index, arg.toString());
        }
    }

    /** Runs a query and turns every row into a model of this class. */
    public <T> ArrayList<T> query(String sql, Object[] args) {
        boolean outer = LOADING.get() == null;
        if (outer) {
            LOADING.set(new HashMap<String, Model>());
        }
        ArrayList<T> result = new ArrayList<>();
        try {
            Cursor cursor = rawQuery(sql, args);
            try {
                while (cursor.moveToNext()) {
                    @SuppressWarnings("unchecked")
                    T row = (T) fromCursor(cursor);
                    result.add(row);
                }
            } finally {
                cursor.close();
            }
        } finally {
            if (outer) {
                LOADING.remove();
            }
        }
        return result;
    }

    private Model fromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndex(ID);
        Long id = idIndex >= 0 && !cursor.isNull(idIndex) ? cursor.getLong(idIndex) : null;
        Map<String, Model> loading = LOADING.get();
        String key = tableName + "#" + id;
        if (id != null && loading != null && loading.containsKey(key)) {
            return loading.get(key);
        }
        Model model = newInstance();
        model.mId = id;
        if (id != null && loading != null) {
            loading.put(key, model);
        }
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            int index = cursor.getColumnIndex(e.getKey());
            if (index < 0) {
                continue;
            }
            Field field = e.getValue();
            try {
                Object value = readValue(cursor, index, field);
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(model, value);
                }
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return model;
    }

    private Object readValue(Cursor cursor, int index, Field field) {
        Class<?> t = field.getType();
        if (cursor.isNull(index)) {
            return null;
        }
        if (t == String.class) {
            return cursor.getString(index);
        }
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        }
        if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        }
        if (t == short.class || t == Short.class) {
            return cursor.getShort(index);
        }
        if (t == byte.class || t == Byte.class) {
            return (byte) cursor.getInt(index);
        }
        if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (t == double.class || t == Double.class) {
            return cursor.getDouble(index);
        }
        if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        }
        if (t == char.class || t == Character.class) {
            String s = cursor.getString(index);
            return s.isEmpty() ? null : s.charAt(0);
        }
        if (Model.class.isAssignableFrom(t)) {
            @SuppressWarnings("unchecked")
            Class<? extends Model> refType = (Class<? extends Model>) t;
            return Model.load(refType, cursor.getLong(index));
        }
        String json = cursor.getString(index);
        Class<? extends Model> elementType = modelElementType(field);
        if (elementType != null) {
            Long[] ids = GSON.fromJson(json, Long[].class);
            List<Model> list = new ArrayList<>();
            if (ids != null) {
                for (Long refId : ids) {
                    list.add(refId == null ? null : Model.load(elementType, refId));
                }
            }
            return list;
        }
        return GSON.fromJson(json, field.getGenericType());
    }

    private Model newInstance() {
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
    }
}
