package com.galvinex.solat.parytime;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import net.grandcentrix.tray.TrayPreferences;

import net.grandcentrix.tray.core.SharedPreferencesImport;

/**
 * Tray preferences of the pray time module. The legacy shared preferences of the same name
 * are imported when the storage is created.
 */
public class PrayTimeMigration extends TrayPreferences {

    public PrayTimeMigration(Context context) {
        super(context, "praytime_preferences", 1);
    }

    @Override
    protected void onCreate(int initialVersion) {
        super.onCreate(initialVersion);
        // This runs only when the Tray storage is first created, so the legacy file is imported
        // once. Each entry keeps its key, and an empty legacy file imports nothing.
        SharedPreferences praySound = getContext().getSharedPreferences("praytime_preferences", Context.MODE_PRIVATE);
        Map<String,?> keys = praySound.getAll();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            migrate(new SharedPreferencesImport(getContext(), "praytime_preferences", entry.getKey(), entry.getKey()));
        }
    }

}
