/*
 * Stores one prayer time as a row of the ActiveAndroid table prayTime, holding a date, a prayer
 * key and a time value. The three-argument constructor turns each null argument into an empty
 * string. Two entities are equal when date followed by key gives the same string. Entities sort by
 * comparing their value strings character by character. Being Serializable lets AzhanService
 * receive one as the "data" intent extra.
 */
package com.galvinex.solat.home.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "prayTime")
public class PrayTimeEntity extends Model implements Serializable, Comparable<PrayTimeEntity> {
    @Column(name = "cDate")
    public String date;

    @Column(name = "cKey")
    public String key;

    @Column(name = "cValue")
    public String value;

    @Column(name = "cSound")
    @Deprecated
    public boolean isSoundOn = true;

    /**
     * Leaves date, key and value null; ActiveAndroid fills them when it loads a row.
     */
    public PrayTimeEntity() {

    }

    public PrayTimeEntity(String d, String k, String v) {
        date = d != null ? d : "";
        key = k != null ? k : "";
        value = v != null ? v : "";
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof PrayTimeEntity) {
            PrayTimeEntity l = (PrayTimeEntity) o;
            return (date + key).equals(l.date + l.key);
        }

        // A non-PrayTimeEntity argument falls back to Model's own equality.
        return super.equals(o);
    }

    public boolean sameKey(PrayTimeEntity next) {
        // Safe for a null argument, but this entity's key must be non-null.
        return next != null && key.equals(next.key);
    }

    /**
     * Capitalises only the first character, so "subuh" becomes "Subuh"; a null or empty key gives
     * "".
     */
    public String getFormatKey() {
        if (key == null || key.isEmpty()) return "";
        String pre = "" + key.charAt(0);
        pre = pre.toUpperCase();
        String last = key.substring(1);
        return pre + last;
    }

    @Override
    public int compareTo(PrayTimeEntity o) {
        // String order, not numeric order; a null value here or in the argument throws.
        return value.compareTo(o.value);
    }

    @Override
    public Long save() {
        return super.save();
    }
}
