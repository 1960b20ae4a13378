/*
 * Maps each lowercase prayer key to an icon drawable and a background drawable, held in two static
 * read-only maps. The static getters and the Companion instance both expose these maps. Companion
 * also offers lookups that fall back to a fixed drawable when a key is missing. Keys match
 * case-sensitively: "subuh" finds ic_fajr, but the capitalised "Subuh" that
 * PrayTimeEntity.getFormatKey produces misses and gets the fallback. Callers should therefore pass
 * the raw key.
 */
package com.galvinex.solat.home;

import com.galvinex.solat.R;

import java.util.Map;

import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;

public final class PrayTimeDrawables {
    public static final Companion Companion = new Companion(null);
    /**
     * Icon ids for the six prayer keys; getIconRes reads this map.
     */
    private static final Map<String, Integer> icons = MapsKt.mapOf(
            TuplesKt.to("subuh", Integer.valueOf(R.drawable.ic_fajr)),
            TuplesKt.to("syuruk", Integer.valueOf(R.drawable.ic_sunrise)),
            TuplesKt.to("asar", Integer.valueOf(R.drawable.ic_asar)),
            TuplesKt.to("isyak", Integer.valueOf(R.drawable.ic_isha)),
            TuplesKt.to("maghrib", Integer.valueOf(R.drawable.ic_maghrib)),
            TuplesKt.to("zohor", Integer.valueOf(R.drawable.ic_zuhr))
    );
    /**
     * Background ids for the same six keys; the two background lookups read this map.
     */
    private static final Map<String, Integer> backgrounds = MapsKt.mapOf(
            TuplesKt.to("subuh", Integer.valueOf(R.drawable.bg_pray_time_1)),
            TuplesKt.to("syuruk", Integer.valueOf(R.drawable.bg_pray_time_2)),
            TuplesKt.to("asar", Integer.valueOf(R.drawable.bg_pray_time_4)),
            TuplesKt.to("isyak", Integer.valueOf(R.drawable.bg_pray_time_6)),
            TuplesKt.to("maghrib", Integer.valueOf(R.drawable.bg_pray_time_5)),
            TuplesKt.to("zohor" , Integer.valueOf(R.drawable.bg_pray_time_3)));

    public static final Map getIcons() {
        return icons;
    }

    public static final Map getBackgrounds() {
        return backgrounds;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Map<String, Integer> getIcons() {
            return PrayTimeDrawables.getIcons();
        }

        public final Map<String, Integer> getBackgrounds() {
            return PrayTimeDrawables.getBackgrounds();
        }

        /**
         * Returns the background for the key, or bg_pray_time_5 for an unknown key, which is also
         * the maghrib background. A null key fails the Kotlin parameter check first.
         */
        public final int getBackgroundRes(String key) {
            Integer background;
            Intrinsics.checkParameterIsNotNull(key, "key");
            Integer value = (Integer)getBackgrounds().get(key);
            if (value != null) {
                background = value;
            }
            else {
                background = Integer.valueOf(R.drawable.bg_pray_time_5);
            }
            return background.intValue();
        }

        /**
         * Returns the same result as getBackgroundRes, with the same bg_pray_time_5 fallback.
         */
        public final int getBackgroundResOrDefault(String key) {
            Integer background;
            Intrinsics.checkParameterIsNotNull(key, "key");
            Integer value = (Integer)getBackgrounds().get(key);
            if (value != null) {
                background = value;
            }
            else {
                background = Integer.valueOf(R.drawable.bg_pray_time_5);
            }
            return background.intValue();
        }

        /**
         * Returns the icon for the key, or ic_sunrise for an unknown key, which is the icon syuruk
         * maps to.
         */
        public final int getIconRes(String key) {
            Integer icon;
            Intrinsics.checkParameterIsNotNull(key, "key");
            Integer value = (Integer)getIcons().get(key);
            if (value != null) {
                icon = value;
            }
            else {
                icon = Integer.valueOf(R.drawable.ic_sunrise);
            }
            return icon.intValue();
        }
    }
}
