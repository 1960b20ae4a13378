// Stand-in for Tray (net.grandcentrix.tray, not served here): only the members this app calls.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.SharedPreferencesImport;
import net.grandcentrix.tray.core.TrayItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Key-value storage of one module, every value kept as text (so a value put as a number can be
 * read back as a string and the other way round). Backed by the SharedPreferences file
 * "tray_" + module, apart from any legacy SharedPreferences file of the module's own name
 * that {@link #migrate} imports from. The module version is kept in "tray_versions"; the first
 * access to a module that has no version yet calls {@link #onCreate(int)}.
 */
public class TrayPreferences {
    private static final String VERSIONS_FILE = "tray_versions";

    private final Context context;
    private final String module;
    private final int version;
    private final SharedPreferences storage;
    private boolean versionChecked;

    public TrayPreferences(Context context, String module, int version) {
        if (version < 1) {
            throw new IllegalArgumentException("version must be 1 or higher, was " + version);
        }
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.module = module;
        this.version = version;
        this.storage = this.context.getSharedPreferences("tray_" + module, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    /** Called once, on the first access to a module that was never created. */
    protected void onCreate(int initialVersion) {
    }

    private synchronized void checkVersion() {
        if (versionChecked) {
            return;
        }
        versionChecked = true;
        SharedPreferences versions = context.getSharedPreferences(VERSIONS_FILE, Context.MODE_PRIVATE);
        int stored = versions.getInt(module, 0);
        if (stored == 0) {
            onCreate(version);
        }
        if (stored != version) {
            versions.edit().putInt(module, version).commit();
        }
    }

    /** Imports each legacy value that is still present, then lets the import drop it. */
    public void migrate(SharedPreferencesImport... migrations) {
        checkVersion();
        for (SharedPreferencesImport migration : migrations) {
            if (migration.shouldMigrate()) {
                Object data = migration.getData();
                write(migration.getTrayKey(), data == null ? null : String.valueOf(data));
                migration.onPostMigrate();
            }
        }
    }

    private void write(String key, String value) {
        checkVersion();
        if (value == null) {
            storage.edit().remove(key).commit();
        } else {
            storage.edit().putString(key, value).commit();
        }
    }

    private String read(String key) {
        checkVersion();
        Object value = storage.getAll().get(key);
        return value == null ? null : String.valueOf(value);
    }

    public boolean put(String key, String value) {
        write(key, value);
        return true;
    }

    public boolean put(String key, boolean value) {
        write(key, String.valueOf(value));
        return true;
    }

    public boolean put(String key, int value) {
        write(key, String.valueOf(value));
        return true;
    }

    public boolean put(String key, long value) {
        write(key, String.valueOf(value));
        return true;
    }

    public boolean put(String key, float value) {
        write(key, String.valueOf(value));
        return true;
    }

    public String getString(String key, String defaultValue) {
        String value = read(key);
        return value == null ? defaultValue : value;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = read(key);
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        String value = read(key);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException ignored) {
                // not a number: the default applies
            }
        }
        return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        String value = read(key);
        if (value != null) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException ignored) {
                // not a number: the default applies
            }
        }
        return defaultValue;
    }

    public float getFloat(String key, float defaultValue) {
        String value = read(key);
        if (value != null) {
            try {
                return Float.parseFloat(value.trim());
            } catch (NumberFormatException ignored) {
                // not a number: the default applies
            }
        }
        return defaultValue;
    }

    public boolean contains(String key) {
        return read(key) != null;
    }

    public boolean remove(String key) {
        checkVersion();
        storage.edit().remove(key).commit();
        return true;
    }

    /** Every stored key of this module with its value. */
    public Collection<TrayItem> getAll() {
        checkVersion();
        Collection<TrayItem> items = new ArrayList<>();
        for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
            items.add(new TrayItem(module, entry.getKey(),
                    entry.getValue() == null ? null : String.valueOf(entry.getValue())));
        }
        return items;
    }
}
