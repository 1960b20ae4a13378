/*
 * Holds a clock time as hours, minutes and seconds that can pass through an Android Parcel and be
 * sorted. The Parcel constructor must read the three ints in the order writeToParcel writes them,
 * and CREATOR is how the platform rebuilds instances. compareTo hands off to compareTime.
 */
package com.tordarex;

import android.os.Parcel;
import android.os.Parcelable;

public class Time implements Parcelable, Comparable {
    public static final Parcelable.Creator<Time> CREATOR;
    private int hours;
    private int minutes;
    private int seconds;
    private final String timeFormat;

    protected Time(final Parcel in) {
        this.timeFormat = "%02d:%02d:%02d";
        this.hours = in.readInt();
        this.minutes = in.readInt();
        this.seconds = in.readInt();
    }

    /**
     * Each field is padded to two digits but never cut, so 5, 7, 9 prints "05:07:09".
     */
    public String toString() {
        return String.format(this.timeFormat, this.hours, this.minutes, this.seconds);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.hours);
        dest.writeInt(this.minutes);
        dest.writeInt(this.seconds);
    }

    static {
        CREATOR = new Parcelable.Creator<Time>() {
            @Override
            public Time createFromParcel(final Parcel in) {
                return new Time(in);
            }

            @Override
            public Time[] newArray(final int size) {
                return new Time[size];
            }
        };
    }

    /**
     * The first field that differs decides, so 10:05:00 against 10:04:59 is positive at minutes.
     */
    public int compareTime(final Time compareToTime) {
        int comp = Integer.compare(this.hours, compareToTime.hours);
        if (comp != 0) {
            return comp;
        }
        comp = Integer.compare(this.minutes, compareToTime.minutes);
        if (comp != 0) {
            return comp;
        }
        return Integer.compare(this.seconds, compareToTime.seconds);
    }

    /**
     * A non-Time argument makes the cast throw ClassCastException.
     */
    public int compareTo(final Object compareToTime) {
        return this.compareTime((Time)compareToTime);
    }
}
