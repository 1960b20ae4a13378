// Stand-in for Tray (net.grandcentrix.tray, not served here): only the members this app calls.
package net.grandcentrix.tray.core;

/** One stored key and its value (kept as text) of a Tray module. */
public final class TrayItem {
    private final String module;
    private final String key;
    private final String value;

    public TrayItem(String module, String key, String value) {
        this.module = module;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return module + ": " + key + " = " + value;
    }
}
